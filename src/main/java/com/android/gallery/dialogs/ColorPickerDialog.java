package com.android.gallery.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.gallery.AppState;
import com.threestar.gallery.R;

/**
 * The folder colour picker of the settings: a row of colour swatches; a tap hands the swatch's
 * colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final OnColorSelectedListener listener;

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_picker);
        ViewGroup swatches = findViewById(R.id.ll_color_swatches);
        for (int i = 0; i < swatches.getChildCount(); i++) {
            swatches.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View swatch) {
                    listener.onColorSelected(((ColorDrawable) swatch.getBackground()).getColor());
                    dismiss();
                }
            });
        }
    }

    /** Each showing lets the settings store one picked colour (AppState.colorPickerEnabled). */
    @Override
    public void show() {
        AppState.colorPickerEnabled = true;
        super.show();
    }
}
