/*
 * Copies a bitmap's pixels into an int array, changes them per effect and builds a new ARGB_8888
 * bitmap from them. Blur runs a box blur along rows, then along columns; every other id goes
 * through a 4x5 colour matrix applied to each pixel. Ids colorMatrix doesn't match, including 0,
 * get the identity matrix and so return an unchanged copy.
 */
package com.android.gallery.gleffects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import com.threestar.gallery.R;

/**
 * Computes the photo effects on a bitmap, pixel by pixel. The effect ids are the positions in
 * {@code R.array.effect_names}: original, grayscale, sepia, invert, bright, blur, warm, cool.
 */
public class EffectRenderer {

    /**
     * The only id that skips the colour matrix.
     */
    public static final int BLUR = 5;

    public final String[] names;

    public EffectRenderer(Context context) {
        names = context.getResources().getStringArray(R.array.effect_names);
    }

    /** Returns a new bitmap: the source with the effect applied. */
    public Bitmap render(Bitmap source, int effectId) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (effectId == BLUR) {
            // The radius is one percent of the longer side, at least 1: a 96-pixel thumbnail blurs
            // 1 pixel each way, a 4000-pixel photo 40.
            int radius = Math.max(1, Math.max(width, height) / 100);
            int[] pass = new int[pixels.length];
            // The row pass writes into pass and the column pass reads it back into pixels, so the
            // blurred result ends in pixels.
            boxBlur(pixels, pass, width, height, radius, true);
            boxBlur(pass, pixels, width, height, radius, false);
        } else {
            float[] m = colorMatrix(effectId).getArray();
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i];
                int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // Offsets 0, 5, 10 and 15 pick the red, green, blue and alpha rows of the
                // row-major matrix; each channel is clamped to 0..255 before it is shifted back.
                pixels[i] = channel(m, 15, r, g, b, a) << 24 | channel(m, 0, r, g, b, a) << 16
                        | channel(m, 5, r, g, b, a) << 8 | channel(m, 10, r, g, b, a);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int channel(float[] m, int row, int r, int g, int b, int a) {
        // For bright, the red row gives r + 60, so red 220 becomes 280 and is clamped to 255.
        float value = m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3] * a + m[row + 4];
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private static ColorMatrix colorMatrix(int effectId) {
        ColorMatrix matrix = new ColorMatrix();
        ColorMatrix tint = new ColorMatrix();
        switch (effectId) {
            case 1:
                matrix.setSaturation(0);
                break;
            case 2:
                matrix.setSaturation(0);
                tint.setScale(1f, 0.9f, 0.7f, 1f);
                // postConcat applies the tint after the greyscale: grey 200 becomes red 200, green
                // 180, blue 140.
                matrix.postConcat(tint);
                break;
            case 3:
                matrix.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            case 4:
                matrix.set(new float[]{1, 0, 0, 0, 60, 0, 1, 0, 0, 60, 0, 0, 1, 0, 60, 0, 0, 0, 1, 0});
                break;
            case 6:
                matrix.setScale(1.15f, 1f, 0.8f, 1f);
                break;
            case 7:
                matrix.setScale(0.8f, 1f, 1.15f, 1f);
                break;
        }
        return matrix;
    }

    /** One pass of a box blur, along rows or along columns. */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean alongRows) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = -radius; k <= radius; k++) {
                    int sx = alongRows ? x + k : x, sy = alongRows ? y : y + k;
                    if (sx < 0 || sy < 0 || sx >= width || sy >= height) continue;
                    int c = src[sy * width + sx];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // n counts only samples inside the bitmap, so edge pixels average fewer
                // neighbours; the centre sample is inside, so n is at least 1.
                dst[y * width + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
