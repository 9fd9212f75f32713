/*
 * Loads the photo, lists the rotate actions and hands the listener a turned or mirrored bitmap for
 * the picked position. An unreadable photo shows no dialog and reports nothing.
 */
package com.android.gallery.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import androidx.appcompat.app.AlertDialog;

import com.android.gallery.activities.PhotoEffectsActivity;
import com.threestar.gallery.R;

/** Turns the photo a quarter right or left, or mirrors it across or upside down. */
public class RotateEditor {

    private final Listener listener;
    private final String uri;

    private RotateEditor(Listener listener, String uri) {
        this.listener = listener;
        this.uri = uri;
    }

    public static RotateEditor create(Listener listener, String uri) {
        return new RotateEditor(listener, uri);
    }

    public void show(Activity activity) {
        final Bitmap source = EditorImage.load(activity, uri);
        if (source == null) return;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.editors_rotate)
                .setItems(R.array.editors_rotate_actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions 0 and 1 rotate by 90 and 270 degrees; 2 and 3 call flipBitmap
                        // with just one of its two flags set. The order of
                        // R.array.editors_rotate_actions must match these indices, and any later
                        // position calls flipBitmap with both flags false.
                        listener.onRotated(which < 2 ? PhotoEffectsActivity.rotateBitmap(source, which == 0 ? 90 : 270)
                                : PhotoEffectsActivity.flipBitmap(source, which == 2, which == 3));
                    }
                })
                .show();
    }

    public interface Listener {
        void onRotated(Bitmap bitmap);
    }
}
