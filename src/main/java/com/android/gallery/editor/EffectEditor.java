/*
 * Loads the photo, lists the renderer's effect names and hands the listener the photo rendered
 * with the picked effect. The listener gets null when the photo can't be read or the dialog is
 * cancelled, so callers must handle a null bitmap.
 */
package com.android.gallery.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import androidx.appcompat.app.AlertDialog;

import com.android.gallery.gleffects.EffectRenderer;
import com.threestar.gallery.R;

/** Applies the effect the user picks; reports null when the photo can't be read or nothing is picked. */
public class EffectEditor {

    private final Listener listener;
    private final String uri;

    private EffectEditor(Listener listener, String uri) {
        this.listener = listener;
        this.uri = uri;
    }

    public static EffectEditor create(Listener listener, String uri) {
        return new EffectEditor(listener, uri);
    }

    public void show(Activity activity) {
        final Bitmap source = EditorImage.load(activity, uri);
        if (source == null) {
            listener.onEffectApplied(null);
            return;
        }
        final EffectRenderer renderer = new EffectRenderer(activity);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.editors_effect)
                .setItems(renderer.names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Renders the full-size photo inside the click callback, on the main
                        // thread, so a large photo holds the screen until it is done.
                        listener.onEffectApplied(renderer.render(source, which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onEffectApplied(null);
                    }
                })
                .show();
    }

    public interface Listener {
        void onEffectApplied(Bitmap bitmap);
    }
}
