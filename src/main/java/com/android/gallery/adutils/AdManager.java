package com.android.gallery.adutils;

import android.app.Activity;
import android.content.Context;

import com.android.gallery.AdChecker;
import com.android.gallery.AppState;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * The interstitial ads of the app. init preloads one for AppState.interstitialId while the ad
 * gate allows ads; the screens then ask to show it before they go on. When no ad is loaded the
 * screen goes on at once: showInterstitial returns false, and showAd calls onAdSkipped.
 */
public class AdManager {

    /** Told when a shown interstitial closes, with the feature the screen asked for. */
    public interface AdListener {
        void onAdClosed(String feature);
    }

    /**
     * The outcome of showAd: the ad closed after showing, a loaded ad failed to show, or no ad was
     * loaded (skipped). onAdUnavailable, a fallback ad for a screen that waits for its return, is
     * not called here: with no ad loaded the screen goes on at once.
     */
    public interface AdCallback {
        void onAdClosed();

        void onAdFailed();

        void onAdSkipped();

        void onAdUnavailable();
    }

    private static AdManager instance;

    private Context context;
    private InterstitialAd interstitialAd;
    private Runnable onClosed;

    public static synchronized AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    /** Starts loading an interstitial unless one is loaded or loading. */
    public void init(Activity activity) {
        context = activity.getApplicationContext();
        load();
    }

    /** Shows the loaded interstitial; true when it is shown, and the listener then hears its close. */
    public boolean showInterstitial(final String feature, final AdListener listener) {
        return show(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed(feature);
            }
        });
    }

    public void showAd(Activity activity, final AdCallback callback) {
        if (!AdChecker.canShowAds(activity) || !isLoaded()) {
            callback.onAdSkipped();
        } else if (!show(new Runnable() {
            @Override
            public void run() {
                callback.onAdClosed();
            }
        })) {
            callback.onAdFailed();
        }
    }

    /** Loads the interstitial with that id and shows it once loaded; the screen goes on when the user comes back. */
    public void openAd(Activity activity, String adId) {
        final InterstitialAd ad = new InterstitialAd(activity, adId);
        ad.loadAd(ad.buildLoadAdConfig().withAdListener(new Listener() {
            @Override
            public void onAdLoaded(Ad loaded) {
                ad.show();
            }
        }).build());
    }

    private void load() {
        if (interstitialAd != null || !AdChecker.canShowAds(context)) return;
        interstitialAd = new InterstitialAd(context, AppState.interstitialId);
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new Listener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                interstitialAd = null;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Runnable closed = onClosed;
                onClosed = null;
                interstitialAd = null;
                load();
                if (closed != null) closed.run();
            }
        }).build());
    }

    private boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated();
    }

    private boolean show(Runnable closed) {
        if (!isLoaded()) return false;
        onClosed = closed;
        if (interstitialAd.show()) return true;
        onClosed = null;
        return false;
    }

    private static class Listener implements InterstitialAdListener {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }
}
