/*
 * Wraps one private SharedPreferences file with a getter and a setter per key. Each setter writes
 * with apply, so later reads in the process see the new value at once while the disk write happens
 * in the background. When a key is unset, the getters return 3 for both remote limits, 0 for the
 * counters, grid and update time, true for the ad toggle and false for SD card access.
 */
package com.android.gallery.activities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small stored settings and counters: update check, back-press and launch counters with
 * their remote limits, SD card access, grid size (0 = fit as many as the width allows) and the
 * ad toggle of the folder screen.
 */
public class ActivityPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("activity_prefs", Context.MODE_PRIVATE);
    }

    public static long getNextUpdateTime(Context context) {
        // 0 when no update time has been stored yet.
        return prefs(context).getLong("next_update_time", 0);
    }

    public static void setNextUpdateTime(Context context, long time) {
        prefs(context).edit().putLong("next_update_time", time).apply();
    }

    public static int getLatestVersionCode(Context context) {
        return prefs(context).getInt("latest_version_code", 0);
    }

    public static void setLatestVersionCode(Context context, int versionCode) {
        prefs(context).edit().putInt("latest_version_code", versionCode).apply();
    }

    /** The remote "exit" value: back presses between two exit ads. */
    public static int getBackPressLimit(Context context) {
        // Defaults to 3 until setExitTimeout stores the remote value; both methods use the
        // exit_limit key.
        return prefs(context).getInt("exit_limit", 3);
    }

    public static void setExitTimeout(Context context, int limit) {
        prefs(context).edit().putInt("exit_limit", limit).apply();
    }

    public static int getBackPressCount(Context context) {
        return prefs(context).getInt("back_press_count", 0);
    }

    public static void setBackPressCount(Context context, int count) {
        prefs(context).edit().putInt("back_press_count", count).apply();
    }

    public static boolean hasSdCardAccess(Context context) {
        return prefs(context).getBoolean("sd_card_access", false);
    }

    /**
     * Only ever sets the flag to true; nothing here clears it.
     */
    public static void setSdCardAccessGranted(Context context) {
        prefs(context).edit().putBoolean("sd_card_access", true).apply();
    }

    public static int getGridValue(Context context) {
        return prefs(context).getInt("grid_value", 0);
    }

    public static void saveGridValue(Context context, int value) {
        prefs(context).edit().putInt("grid_value", value).apply();
    }

    public static boolean isAdEnabled(Context context) {
        return prefs(context).getBoolean("ad_enabled", true);
    }

    public static void setAdEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("ad_enabled", enabled).apply();
    }

    public static int getSplashCounter(Context context) {
        return prefs(context).getInt("splash_counter", 0);
    }

    public static void setSplashCounter(Context context, int counter) {
        prefs(context).edit().putInt("splash_counter", counter).apply();
    }

    /** The remote "Splas" value: launches between two splash ads. */
    public static int getRemoteCounter(Context context) {
        // Defaults to 3; setSplashTimeout writes the same splash_limit key.
        return prefs(context).getInt("splash_limit", 3);
    }

    public static void setSplashTimeout(Context context, int limit) {
        prefs(context).edit().putInt("splash_limit", limit).apply();
    }

    /**
     * Write-only here: this class has no getter for app_open_ad_count.
     */
    public static void setAppOpenAdCount(Context context, int count) {
        prefs(context).edit().putInt("app_open_ad_count", count).apply();
    }
}
