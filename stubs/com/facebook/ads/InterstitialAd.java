// Stand-in for Audience Network's InterstitialAd: a load reports NO_FILL to the listener, so the
// ad is never loaded and show() shows nothing.
package com.facebook.ads;

import android.content.Context;

/**
 * Every load reports NO_FILL to the config's listener instead of requesting an ad as Audience
 * Network does, so isAdLoaded and show always return false.
 */
public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        AdError.reportNoFill(this, config.listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public static class InterstitialAdLoadConfigBuilder {
        private final InterstitialLoadAdConfig config = new InterstitialLoadAdConfig();

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            config.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return config;
        }
    }

    public static class InterstitialLoadAdConfig {
        InterstitialAdListener listener;
    }
}
