// Stand-in for the ColorArcProgressBar widget library (com.shinelw.library): a small view that
// draws a 270-degree arc filled to the current value (0-100) with the value in its middle.
package com.shinelw.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws fixed colours and sizes taken from the view's size alone, ignoring the custom XML
 * attributes the library styles its bar with; values outside 0–100 are clamped.
 */
public class ColorArcProgressBar extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float currentValues;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
    }

    public void setCurrentValues(float value) {
        currentValues = Math.max(0f, Math.min(100f, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        arcPaint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        arcPaint.setColor(Color.DKGRAY);
        canvas.drawArc(bounds, 135, 270, false, arcPaint);
        arcPaint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        canvas.drawArc(bounds, 135, 270 * currentValues / 100f, false, arcPaint);
        textPaint.setTextSize(stroke * 2.5f);
        canvas.drawText(Math.round(currentValues) + "%", getWidth() / 2f, getHeight() / 2f + stroke, textPaint);
    }
}
