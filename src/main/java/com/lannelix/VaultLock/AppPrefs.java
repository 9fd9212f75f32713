package com.lannelix.VaultLock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the vault and of the app lock, kept in one file: the lock flags and the stored
 * values (PIN, security question and answer).
 */
public class AppPrefs {
    public static final String VAULT_PASS_PREF_NAME = "vault_prefs";
    // The vault's lock-on flag, written by setPasswordEnabled.
    public static final String KEY_VAULT_SETUP = "vault_password_enabled";
    // The app lock's flag.
    public static final String LOCK_KEY = "app_lock_enabled";
    private static final String KEY_PASSWORD_SAVED = "vault_password_saved";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(VAULT_PASS_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** The stored value of key, as it was stored, or defValue when there is none. */
    public static Object getValue(Context context, Class<?> type, String key, Object defValue) {
        Object value = prefs(context).getAll().get(key);
        return type.isInstance(value) ? value : defValue;
    }

    /** Stores a Boolean as a boolean and anything else as its text. */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static boolean isPasswordEnabled(Context context) {
        return getBoolean(context, KEY_VAULT_SETUP, false);
    }

    public static void setPasswordEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_VAULT_SETUP, enabled);
    }

    public static boolean isSetupDone(Context context) {
        return getBoolean(context, KEY_PASSWORD_SAVED, false);
    }

    public static void setPasswordSaved(Context context, boolean saved) {
        putBoolean(context, KEY_PASSWORD_SAVED, saved);
    }
}
