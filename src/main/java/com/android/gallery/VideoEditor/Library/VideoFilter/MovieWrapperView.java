package com.android.gallery.VideoEditor.Library.VideoFilter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the filter player view, centred at the size the screen gives it.
 */
public class MovieWrapperView extends FrameLayout {

    public MovieWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp.width, lp.height, Gravity.CENTER);
    }
}
