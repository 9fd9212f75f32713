package com.android.gallery.gleffects;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the photo with the chosen effect. The effect is computed on the bitmap by the adapter's
 * EffectRenderer, so {@link #renderedBitmap} is both what is shown and what is saved.
 */
public class ImageBlurGLSurfaceView extends ImageView {

    public static Bitmap renderedBitmap;
    private Bitmap source;
    private EffectAdapter effectAdapter;
    private int currentEffectId;

    public ImageBlurGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSource(Bitmap source) {
        this.source = source;
        renderedBitmap = source;
        setImageBitmap(source);
    }

    public void setEffectAdapter(EffectAdapter effectAdapter) {
        this.effectAdapter = effectAdapter;
    }

    public void setCurrentEffectId(int currentEffectId) {
        this.currentEffectId = currentEffectId;
    }

    public void requestRender() {
        renderedBitmap = effectAdapter.renderer.render(source, currentEffectId);
        setImageBitmap(renderedBitmap);
    }
}
