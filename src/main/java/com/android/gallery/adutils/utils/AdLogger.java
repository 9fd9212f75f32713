package com.android.gallery.adutils.utils;

import android.util.Log;

/** Debug log of the ad and store flows. */
public class AdLogger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
