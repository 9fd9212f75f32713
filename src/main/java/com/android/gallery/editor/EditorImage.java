package com.android.gallery.editor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.gallery.activities.PhotoEffectsActivity;

import java.io.IOException;

/** Reads the photo an editor works on, upright as the photo screen shows it. */
class EditorImage {

    static Bitmap load(Activity activity, String uri) {
        Uri imageUri = Uri.parse(uri);
        Bitmap bitmap = PhotoEffectsActivity.loadBitmapFromUri(imageUri, activity);
        try {
            return bitmap == null ? null : PhotoEffectsActivity.applyExifRotation(bitmap, imageUri.getPath());
        } catch (IOException e) {
            return bitmap;
        }
    }
}
