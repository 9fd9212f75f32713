package com.android.gallery.font.settings;

import android.graphics.Typeface;

/** The font chosen by the stored settings at start. */
public class FontSettings {
    public static Typeface selectedFont;
}
