package com.android.gallery.activities;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own wallpaper shadow names a class that SDK 35 lacks, so WallpaperManager
 * cannot load with it; this one keeps the bitmap that is set.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {

    static Bitmap wallpaper;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = fullImage;
        return 1;
    }
}
