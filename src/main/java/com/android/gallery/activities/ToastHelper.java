package com.android.gallery.activities;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

/** Toasts shown by the screens, and the path a file gets in a target folder. */
public class ToastHelper {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /** The path the file at filePath has once copied or moved into targetDir. */
    public static String buildPath(String filePath, String targetDir) {
        return new File(targetDir, new File(filePath).getName()).getAbsolutePath();
    }
}
