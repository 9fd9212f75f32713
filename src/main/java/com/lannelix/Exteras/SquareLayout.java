/*
 * A RelativeLayout that measures itself as a square, taking the side length from the width it is
 * offered and handing that same width spec to its children as their height.
 */
package com.lannelix.Exteras;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);

    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         // The width spec is passed for both dimensions, so children lay out inside a square area;
         // a 300px-wide spec yields a 300x300 layout.
         super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int measuredSize = MeasureSpec.getSize(widthMeasureSpec);
        this.setMeasuredDimension(measuredSize,measuredSize);

    }
}
