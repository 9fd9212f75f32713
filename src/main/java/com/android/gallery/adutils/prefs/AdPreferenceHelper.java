/*
 * Each instance wraps the private "ad_preferences" file. Writes go through apply, which returns at
 * once and saves to disk later, while reads on the same instance already see the new value.
 * isAdsFree is a static field that this class never reads from or writes to the file.
 */
package com.android.gallery.adutils.prefs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Collection;
import java.util.HashSet;

/**
 * Ad preferences: the ads-free flag, the ad settings copied from Remote Config and the packages of
 * the store apps the user has opened.
 */
public class AdPreferenceHelper {

    public static final String KEY_ADS_FREE = "ads_free";
    public static final String KEY_ADMOB_JSON = "admob_json";
    public static final String KEY_IS_BANNER_TOP = "is_banner_top";
    public static final String KEY_AD_UNIT_PRIMARY = "ad_unit_primary";
    public static final String KEY_AD_UNIT_SECONDARY = "ad_unit_secondary";
    public static final String KEY_AD_UNIT_TERTIARY = "ad_unit_tertiary";
    public static final String KEY_AD_UNIT_QUATERNARY = "ad_unit_quaternary";
    public static final String KEY_AD_UNIT_DEFAULT = "ad_unit_default";
    private static final String KEY_SAVED_PACKAGES = "saved_packages";

    public static boolean isAdsFree;

    private final SharedPreferences preferences;

    public AdPreferenceHelper(Context context) {
        preferences = context.getSharedPreferences("ad_preferences", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string, not null. Use getStringWithDefault when the
        // caller needs another fallback.
        return preferences.getString(key, "");
    }

    public String getStringWithDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public Collection<String> getSavedPackages() {
        // The stored set is copied into a new HashSet, because SharedPreferences sets must not be
        // changed in place. The empty default means no package has been saved yet.
        return new HashSet<>(preferences.getStringSet(KEY_SAVED_PACKAGES, new HashSet<>()));
    }

    public void savePackage(String packageName) {
        // Saving a package that is already present leaves the set as it was. The write stores a
        // fresh copy of the set.
        Collection<String> packages = getSavedPackages();
        packages.add(packageName);
        preferences.edit().putStringSet(KEY_SAVED_PACKAGES, new HashSet<>(packages)).apply();
    }

    /** Opens the app's page in the store app, or on the store's web site when no store app is there. */
    public static void openStorePage(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Reached only when no activity handles the market: link. This second start is not
            // wrapped, so if it finds no handler either, its exception reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
