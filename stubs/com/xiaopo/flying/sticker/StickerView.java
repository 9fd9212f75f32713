// Stand-in for the StickerView library (com.xiaopo.flying.sticker): a view that shows stickers
// over what lies beneath it. A touch selects the sticker under it and drags it; the selected one
// gets a border and the corner handles set with setIcons. When locked, no border, no handles and
// no touch.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's StickerView is a FrameLayout that draws its stickers over its child views; this
 * stub is a plain View, so it cannot hold children.
 */
public class StickerView extends View {

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private Sticker currentSticker;
    private BitmapStickerIcon activeIcon;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;
    private boolean moved;
    private float downX, downY;
    private long lastClickTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** Keeps a dragged sticker's centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Adds the sticker in the middle of the view, shrunk to fit it, and selects it. */
    public void addSticker(final Sticker sticker) {
        stickers.add(sticker);
        currentSticker = sticker;
        if (getWidth() > 0) {
            place(sticker);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    place(sticker);
                }
            });
        }
    }

    private void place(Sticker sticker) {
        float scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()));
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
        invalidate();
        if (listener != null) listener.onStickerAdded(sticker);
    }

    /** Puts the sticker in the selected one's place. */
    public void replace(Sticker sticker) {
        if (currentSticker == null) return;
        sticker.matrix.set(currentSticker.matrix);
        stickers.set(stickers.indexOf(currentSticker), sticker);
        currentSticker = sticker;
        invalidate();
    }

    void removeCurrentSticker() {
        Sticker removed = currentSticker;
        stickers.remove(removed);
        currentSticker = null;
        invalidate();
        if (listener != null) listener.onStickerDeleted(removed);
    }

    void flipCurrentSticker() {
        currentSticker.matrix.preScale(-1, 1, currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f);
        invalidate();
        if (listener != null) listener.onStickerFlipped(currentSticker);
    }

    void zoomAndRotateCurrentSticker(MotionEvent event) {
        Sticker sticker = currentSticker;
        sticker.matrix.set(downMatrix);
        float[] points = sticker.mappedPoints();
        float cx = points[8], cy = points[9];
        double from = Math.hypot(downX - cx, downY - cy), to = Math.hypot(event.getX() - cx, event.getY() - cy);
        float scale = from == 0 ? 1 : (float) (to / from);
        float degrees = (float) Math.toDegrees(Math.atan2(event.getY() - cy, event.getX() - cx) - Math.atan2(downY - cy, downX - cx));
        sticker.matrix.postScale(scale, scale, cx, cy);
        sticker.matrix.postRotate(degrees, cx, cy);
        invalidate();
    }

    void zoomFinished() {
        if (listener != null) listener.onStickerZoomFinished(currentSticker);
    }

    private BitmapStickerIcon iconAt(float x, float y) {
        if (currentSticker == null) return null;
        float[] points = currentSticker.mappedPoints();
        for (BitmapStickerIcon icon : icons) {
            float radius = Math.max(icon.drawable.getIntrinsicWidth(), icon.drawable.getIntrinsicHeight()) / 2f;
            if (Math.hypot(x - points[icon.position * 2], y - points[icon.position * 2 + 1]) <= radius) return icon;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return false;
        float x = event.getX(), y = event.getY();
        // Only a single pointer is handled here. The library also scales and turns the selected
        // sticker with a second finger, but this stub ignores any extra pointer.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                activeIcon = iconAt(x, y);
                if (activeIcon == null) {
                    currentSticker = null;
                    for (int i = stickers.size() - 1; i >= 0 && currentSticker == null; i--) {
                        if (stickers.get(i).contains(x, y)) currentSticker = stickers.get(i);
                    }
                }
                invalidate();
                if (currentSticker == null) return false;
                downMatrix.set(currentSticker.matrix);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activeIcon != null) {
                    if (activeIcon.iconEvent != null) activeIcon.iconEvent.onActionMove(this, event);
                } else if (currentSticker != null) {
                    moved |= Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    float dx = x - downX, dy = y - downY;
                    if (constrained) {
                        float[] points = currentSticker.mappedPoints();
                        dx = Math.max(-points[8], Math.min(getWidth() - points[8], dx));
                        dy = Math.max(-points[9], Math.min(getHeight() - points[9], dy));
                    }
                    currentSticker.matrix.set(downMatrix);
                    currentSticker.matrix.postTranslate(dx, dy);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (activeIcon != null) {
                    if (activeIcon.iconEvent != null) activeIcon.iconEvent.onActionUp(this, event);
                } else if (currentSticker != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(currentSticker);
                    } else if (event.getEventTime() - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                        listener.onDoubleTapped(currentSticker);
                    } else {
                        lastClickTime = event.getEventTime();
                        listener.onStickerClicked(currentSticker);
                    }
                }
                activeIcon = null;
                return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || currentSticker == null) return;
        float[] p = currentSticker.mappedPoints();
        canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
        canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
        canvas.drawLine(p[6], p[7], p[4], p[5], borderPaint);
        canvas.drawLine(p[4], p[5], p[0], p[1], borderPaint);
        for (BitmapStickerIcon icon : icons) {
            int halfWidth = icon.drawable.getIntrinsicWidth() / 2, halfHeight = icon.drawable.getIntrinsicHeight() / 2;
            int cx = (int) p[icon.position * 2], cy = (int) p[icon.position * 2 + 1];
            icon.drawable.setBounds(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
            icon.drawable.draw(canvas);
        }
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onDoubleTapped(Sticker sticker);
    }
}
