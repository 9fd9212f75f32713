package com.android.gallery.font.loader;

import android.content.Context;
import android.graphics.Typeface;

/** The app's fonts, loaded from assets. */
public class AppFonts {

    public static Typeface getTypeface(Context context) {
        return loadFont(context, "fonts/GoogleSans-Regular_0.ttf");
    }

    public static Typeface getBoldTypeface(Context context) {
        return loadFont(context, "fonts/GoogleSans-Bold_0.ttf");
    }

    /** The font at that path in assets, or the default font when there is none. */
    public static Typeface loadFont(Context context, String fontName) {
        try {
            return Typeface.createFromAsset(context.getAssets(), fontName);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }
}
