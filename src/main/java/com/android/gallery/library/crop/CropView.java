/*
 * Lets the user pick a crop area over a zoomable image. Highlights added through addHighlight are
 * drawn over the bitmap. A press selects one, and dragging moves or resizes it. On release the
 * image is zoomed and panned to frame it. Each highlight keeps its own matrix, which the pan, zoom
 * and layout overrides keep in step with the image's unrotated matrix. The owner must set context
 * to a CropImageActivity before touches arrive, because every touch asks it whether it is busy.
 */
package com.android.gallery.library.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.gallery.activities.CropImageActivity;

import java.util.ArrayList;

// Image view that draws crop highlight views and lets the user move or resize them.
public class CropView extends ImageViewTouchBase {
    /**
     * Drawn in list order; on a press the first one hit wins.
     */
    public ArrayList<HighlightView> highlights = new ArrayList<HighlightView>();
    public HighlightView selectedHighlight;
    public Context context;
    /**
     * Pointer id recorded at the press; moves from any other id are ignored.
     */
    private int activePointerId;
    /**
     * Code from getHit for the selected highlight, passed to handleMotion on every move.
     */
    private int hitMode;
    private float lastTouchX;
    private float lastTouchY;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Pans the image so that the highlight's draw rect lies inside the view bounds.
    private void keepInBounds(HighlightView hv) {
        Rect r = hv.drawRect;
        int panDeltaX1 = Math.max(0, getLeft() - r.left);
        int panDeltaX2 = Math.min(0, getRight() - r.right);
        int panDeltaY1 = Math.max(0, getTop() - r.top);
        int panDeltaY2 = Math.min(0, getBottom() - r.bottom);
        // The left or top overflow wins when both sides overflow. Example: a view spanning 0 to
        // 500 and a rect from 10 to 530 give 0 and -30, so the image pans by -30.
        int paddingX = panDeltaX1 != 0 ? panDeltaX1 : panDeltaX2;
        int paddingY = panDeltaY1 != 0 ? panDeltaY1 : panDeltaY2;
        if (paddingX != 0 || paddingY != 0)
            panBy(paddingX, paddingY);
    }

    @Override
    protected void postTranslate(float distanceX, float distanceY) {
        super.postTranslate(distanceX, distanceY);
        for (HighlightView hv : highlights) {
            // Applies the same shift to each highlight's matrix so the crop boxes move with the
            // image.
            hv.matrix.postTranslate(distanceX, distanceY);
            hv.invalidate();
        }
    }

    @Override
    protected void zoomTo(float scaleFactor,
            float xPivot, float yPivot) {
        super.zoomTo(scaleFactor, xPivot, yPivot);
        for (HighlightView hv : highlights) {
            // After a zoom, each highlight's matrix is reset from the image's unrotated matrix
            // rather than scaled on its own.
            hv.matrix.set(getUnrotatedMatrix());
            hv.invalidate();
        }
    }

    public void focusOn(HighlightView hv) {
        Rect r = hv.drawRect;
        float cropWidth = r.width();
        float cropHeight = r.height();
        // Aims for the crop to fill 60% of the view along its tighter side, never below scale 1.
        // Example: a 1000x800 view, a 500x200 draw rect and scale 1 give min(2, 4) = 2, so 1.2.
        float scale = 0.6F * Math.min(getWidth() / cropWidth, getHeight() / cropHeight);
        float imageScale = Math.max(1F, scale * getScale());
        // Zooms only on a change above 10%; 1.2 against 1 gives 0.2 / 1.2, about 0.17, so it
        // zooms.
        if (Math.abs(imageScale - getScale()) / imageScale > 0.1) {
            float viewTrueCenter[] = new float[] {
                    hv.cropRect.centerX(), hv.cropRect.centerY(),
            };
            getUnrotatedMatrix().mapPoints(viewTrueCenter);
            animateZoomTo(imageScale, viewTrueCenter[0], viewTrueCenter[1], 300);
        }
        keepInBounds(hv);
    }

    public void addHighlight(HighlightView hv) {
        highlights.add(hv);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : highlights) {
            hv.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Skipped until a bitmap is shown; then every matrix is resynced and a focused highlight
        // is framed again.
        if (bitmapDisplayed.getBitmap() != null) {
            for (HighlightView hv : highlights) {
                hv.matrix.set(getUnrotatedMatrix());
                hv.invalidate();
                if (hv.hasFocus()) {
                    focusOn(hv);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CropImageActivity cropImageActivity = (CropImageActivity) context;
        // Returning false while busy ignores the touch; on a press the view then gets none of that
        // gesture.
        if (cropImageActivity.isBusy())
            return false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            for (HighlightView hv : highlights) {
                int edge = hv.getHit(event.getX(), event.getY());
                // 1 means the touch missed this highlight, 32 means it hit the inside (move)
                if (edge != 1) {
                    hitMode = edge;
                    selectedHighlight = hv;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    activePointerId = event.getPointerId(event.getActionIndex());
                    selectedHighlight.setMode(edge == 32
                            ? HighlightView.ModifyMode.Move
                            : HighlightView.ModifyMode.Grow);
                    break;
                }
            }
            // Returns true even on a miss, so the following moves and the release still arrive.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (null != selectedHighlight) {
                int pointerIndex = event.getActionIndex();
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    float x = event.getX();
                    float y = event.getY();
                    // Passes the change since the last event, then makes this position the new
                    // base.
                    selectedHighlight.handleMotion(hitMode, x - lastTouchX, y - lastTouchY);
                    lastTouchX = x;
                    lastTouchY = y;
                }

            }

            // When zoomed, returns before center(); only at scale 1 is the image recentred after a
            // drag.
            if (getScale() != 1) {
                return true;
            }

            break;
        case MotionEvent.ACTION_UP:
            if (null != selectedHighlight) {
                focusOn(selectedHighlight);
                selectedHighlight.setMode(HighlightView.ModifyMode.None);
            }

            selectedHighlight = null;
            break;
        default:
            // Other actions, such as cancel, return without recentring and leave the selection
            // set.
            return true;
        }

        center();
        return true;
    }
}
