// Stand-in for Audience Network's NativeAd (see NativeAdBase): never filled.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * getAdBodyText gives null and view registration does nothing, as no ad is ever loaded.
 */
public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public String getAdBodyText() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
    }
}
