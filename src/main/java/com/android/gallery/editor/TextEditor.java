/*
 * Loads the photo, asks for text in a dialog and, on the add button, draws that text centred onto
 * a copy of the photo, which goes to the listener. An unreadable photo, empty text or a closed
 * dialog reports nothing.
 */
package com.android.gallery.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.threestar.gallery.R;

/** Writes the text the user types across the middle of the photo. */
public class TextEditor {

    private final Listener listener;
    private final String uri;

    private TextEditor(Listener listener, String uri) {
        this.listener = listener;
        this.uri = uri;
    }

    public static TextEditor create(Listener listener, String uri) {
        return new TextEditor(listener, uri);
    }

    public void show(Activity activity) {
        final Bitmap source = EditorImage.load(activity, uri);
        if (source == null) return;
        // The cast requires the root view of R.layout.editor_text to be an EditText.
        final EditText input = (EditText) LayoutInflater.from(activity).inflate(R.layout.editor_text, null);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.editors_text)
                .setView(input)
                .setPositiveButton(R.string.editors_add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        if (text.isEmpty()) return;
                        // A Canvas needs a mutable bitmap, so the text goes on a mutable ARGB_8888
                        // copy and the loaded bitmap stays unchanged.
                        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setColor(Color.WHITE);
                        // The black shadow, 4 pixels of blur offset 2 down and right, keeps white
                        // text readable on light photos.
                        paint.setShadowLayer(4, 2, 2, Color.BLACK);
                        // Text size follows the photo's width: a 1080-pixel-wide photo gets
                        // 108-pixel text.
                        paint.setTextSize(result.getWidth() / 10f);
                        paint.setTextAlign(Paint.Align.CENTER);
                        // With CENTER alignment x is the middle of the text, while y is its
                        // baseline, so the letters sit just above the vertical centre.
                        new Canvas(result).drawText(text, result.getWidth() / 2f, result.getHeight() / 2f, paint);
                        listener.onTextAdded(result);
                    }
                })
                .show();
    }

    public interface Listener {
        void onTextAdded(Bitmap bitmap);
    }
}
