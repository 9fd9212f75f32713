package com.android.gallery.activities;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's scanner calls back once per scanned path; Robolectric's does not. The media-store
 * stand-in reads the files at every query, so only the callback is missing.
 */
@Implements(MediaScannerConnection.class)
public class ScanCallbackShadow {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback != null) {
            for (String path : paths) {
                callback.onScanCompleted(path, null);
            }
        }
    }
}
