package com.android.gallery;

/**
 * The ad unit ids of one ad settings JSON (see AppUtils.parseAdConfig): an object whose members
 * are named as the fields here, e.g. {"bannerId": "...", "interstitialId": "..."}.
 */
public class AdConfig {
    private String bannerId;
    private String interstitialId;
    private String nativeId;
    private String rewardId;
    private String appOpenId;
    private String splashId;
    private String exitId;

    public String getBannerId() {
        return bannerId;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public String getNativeId() {
        return nativeId;
    }

    public String getRewardId() {
        return rewardId;
    }

    public String getAppOpenId() {
        return appOpenId;
    }

    public String getSplashId() {
        return splashId;
    }

    public String getExitId() {
        return exitId;
    }
}
