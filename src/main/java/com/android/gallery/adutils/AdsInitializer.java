/*
 * Two static entry points that share no state. init hands one context to both ad SDKs.
 * showNativeAd reads the ad gate and AppState.nativeId once at its start, then lets the load
 * listener decide whether the slot is shown or hidden.
 */
package com.android.gallery.adutils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.android.gallery.AdChecker;
import com.android.gallery.AppState;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

/** Starts the ad SDKs, and fills a screen's native ad slot with the native unit of the ad settings. */
public class AdsInitializer {

    /**
     * Initialization runs in the background and its completion callback is empty, so nothing here
     * waits for it before ads are requested.
     */
    public static void init(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AudienceNetworkAds.initialize(context);
    }

    /** The slot shows the ad once it loads and is hidden when ads are off or none fills. */
    public static void showNativeAd(final Activity activity, final FrameLayout container) {
        // A null or empty nativeId is handled the same as ads being off. The null check comes
        // first so isEmpty is never called on null.
        if (!AdChecker.canShowAds(activity) || AppState.nativeId == null || AppState.nativeId.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        // Each call builds a new NativeAd, so calling again for the same container starts a
        // second, separate load.
        final NativeAd nativeAd = new NativeAd(activity, AppState.nativeId);
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                MediaView media = new MediaView(activity);
                // The container is cleared first so that a repeat load does not stack a second
                // MediaView in the slot.
                container.removeAllViews();
                container.addView(media);
                // The one MediaView serves as the media view, the icon view and the only clickable
                // view.
                nativeAd.registerViewForInteraction(container, media, media, Collections.<View>singletonList(media));
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        }).build());
    }
}
