/*
 * Loads the photo through EditorImage, lists the crop ratios in a dialog and, on a pick, hands the
 * listener the largest centred rectangle of that ratio cut from the photo. An unreadable photo
 * shows no dialog, and a dismissed dialog reports nothing.
 */
package com.android.gallery.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import androidx.appcompat.app.AlertDialog;

import com.threestar.gallery.R;

/** Crops the photo to the largest centred part of the aspect ratio the user picks. */
public class CropEditor {

    /**
     * Width-to-height pairs indexed by the picked list position, so their order must follow
     * R.array.editors_crop_ratios.
     */
    private static final int[][] RATIOS = {{1, 1}, {4, 3}, {3, 4}, {16, 9}};

    private final Listener listener;
    private final String uri;

    private CropEditor(Listener listener, String uri) {
        this.listener = listener;
        this.uri = uri;
    }

    public static CropEditor create(Listener listener, String uri) {
        return new CropEditor(listener, uri);
    }

    public void show(Activity activity) {
        final Bitmap source = EditorImage.load(activity, uri);
        if (source == null) return;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.editors_crop)
                .setItems(R.array.editors_crop_ratios, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int width = source.getWidth(), height = source.getHeight();
                        // Cross-multiplying compares the photo's shape with the ratio without
                        // division: a 4000x3000 photo at 1:1 has 4000 > 3000, so width becomes
                        // 3000; at 16:9, 48000 > 48000 fails, so height becomes 4000*9/16 = 2250.
                        if (width * RATIOS[which][1] > height * RATIOS[which][0]) {
                            width = height * RATIOS[which][0] / RATIOS[which][1];
                        } else {
                            height = width * RATIOS[which][1] / RATIOS[which][0];
                        }
                        // Halving the spare width and height centres the cut; integer division
                        // drops an odd leftover pixel.
                        listener.onCropped(Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                                (source.getHeight() - height) / 2, width, height));
                    }
                })
                .show();
    }

    public interface Listener {
        void onCropped(Bitmap bitmap);
    }
}
