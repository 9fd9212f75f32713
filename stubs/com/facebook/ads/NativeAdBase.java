// Stand-in for Audience Network's NativeAdBase: a load reports NO_FILL to the listener, so no ad
// content is ever there to show.
package com.facebook.ads;

import android.content.Context;

/**
 * Every loadAd overload reports NO_FILL to the listener instead of requesting an ad as Audience
 * Network does, so the text getters return null and hasCallToAction false.
 */
public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag { ALL }

    private NativeAdListener listener;

    public NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd() {
        AdError.reportNoFill(this, listener);
    }

    public void loadAd(MediaCacheFlag flag) {
        AdError.reportNoFill(this, listener);
    }

    public void loadAd(NativeLoadAdConfig config) {
        if (config.listener != null) listener = config.listener;
        AdError.reportNoFill(this, listener);
    }

    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public static class NativeAdLoadConfigBuilder {
        private final NativeLoadAdConfig config = new NativeLoadAdConfig();

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            config.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return config;
        }
    }

    public static class NativeLoadAdConfig {
        NativeAdListener listener;
    }
}
