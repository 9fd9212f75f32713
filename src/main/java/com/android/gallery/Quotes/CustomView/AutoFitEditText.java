/*
 * Keeps the starting text size as the upper bound and 8sp as the floor; after every text or size
 * change, fitText lays the text out at sizes stepping down by one pixel from the upper bound and
 * applies the first one whose height fits. With a stroke turned on, onDraw draws the text twice:
 * first as outlines in the stroke colour with any shader removed, then normally on top. The
 * drawingStroke flag suppresses the redraw requests that the temporary colour swaps would
 * otherwise make.
 */
package com.android.gallery.Quotes.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.content.res.ColorStateList;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that shrinks its text size, from the size it was given down to a minimum, until the
 * whole text fits its height; with a stroke set, each glyph is outlined in the stroke colour.
 */
public class AutoFitEditText extends AppCompatEditText {

    /**
     * Size from the layout attributes at construction, in pixels; fitting never goes above it, so
     * text that shortens later grows back up to it.
     */
    private final float maxTextSize;
    private final float minTextSize;
    private boolean stroke;
    private int strokeColor;
    private float strokeWidth;
    private boolean drawingStroke;

    public AutoFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        // 8sp converted to pixels for this display; for example, at a scaled density of 2 it is
        // 16px.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    private void fitText() {
        // Width and height inside the compound padding, which is the area the text actually gets.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the first layout the view has no size, so fitting waits until onSizeChanged
        // supplies one.
        if (width <= 0 || height <= 0 || maxTextSize == 0)
            return;
        // A copy of the paint, so the trial sizes do not alter the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // If no tested size fits, the loop stops at the first value not above the minimum and uses
        // it untested; for example, from 40px with a 16px minimum, a failing 17 leaves 16.
        while (size > minTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getHeight() <= height)
                break;
            size--;
        }
        // The size is set only when it changed, because setTextSize triggers another layout.
        if (size != getTextSize())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    @Override
    public void invalidate() {
        // Swapping the colour for the stroke pass asks for a redraw; that one is not needed.
        if (!drawingStroke)
            super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stroke) {
            ColorStateList textColors = getTextColors();
            // The shader is saved and cleared so a gradient fill does not paint the outline; it is
            // put back after the stroke pass.
            Shader shader = getPaint().getShader();
            drawingStroke = true;
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeWidth);
            getPaint().setShader(null);
            // The stroke colour is applied only for this first super.onDraw pass; the outline
            // thickness comes from strokeWidth.
            setTextColor(strokeColor);
            super.onDraw(canvas);
            getPaint().setStyle(Paint.Style.FILL);
            getPaint().setShader(shader);
            // The original colour list and fill style are restored, so the second super.onDraw
            // draws the normal text over the outline.
            setTextColor(textColors);
            drawingStroke = false;
        }
        super.onDraw(canvas);
    }
}
