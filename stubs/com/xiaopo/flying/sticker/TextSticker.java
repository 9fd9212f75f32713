// Stand-in for the StickerView library (com.xiaopo.flying.sticker): a sticker that shows a text,
// over an optional background drawable.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {

    private final Context context;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private Drawable drawable;
    private float maxTextSize = 24;
    private float minTextSize = 24;
    private StaticLayout layout;

    /**
     * Without a drawable, the library's TextSticker uses its own transparent background and sizes
     * the text to that background. This stub keeps the drawable null instead, so the sticker takes
     * the text's own width and height.
     */
    public TextSticker(Context context) {
        this.context = context;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /** Sizes in scaled pixels. */
    public void setMaxTextSize(float size) {
        maxTextSize = size;
    }

    public void setMinTextSize(float size) {
        minTextSize = size;
    }

    /**
     * Lays the text out at the largest size. Without a drawable the sticker is as large as its
     * text; with one, the size goes down towards the smallest until the text fits its height.
     */
    public void resizeText() {
        float size = maxTextSize;
        do {
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                    context.getResources().getDisplayMetrics()));
            int width = drawable != null ? drawable.getIntrinsicWidth()
                    : (int) Math.ceil(Layout.getDesiredWidth(text, paint));
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, width))
                    .setAlignment(alignment).build();
            size--;
        } while (drawable != null && layout.getHeight() > drawable.getIntrinsicHeight() && size >= minTextSize);
    }

    @Override
    public int getWidth() {
        return drawable != null ? drawable.getIntrinsicWidth() : layout.getWidth();
    }

    @Override
    public int getHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : layout.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
