package com.android.gallery;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's general settings, such as the chosen language under "sp language". */
public class AppPreferences {

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
