package com.android.gallery.adutils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.gallery.AdChecker;
import com.android.gallery.AppState;
import com.android.gallery.AppUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner ads. A screen hands in its bottom and top banner slots; the banner goes into the top one
 * when bannerLayout is "TOP" (the stored setting), else the bottom one, and the other slot is
 * hidden. The ad units are tried in turn: the screen's banner unit, then the primary to quaternary
 * units of the stored ad settings. bannerMode (bannerIndex for refreshBanner) is the unit tried
 * next; a screen sets it to 0 before a fresh load. When no unit fills, the slot is hidden.
 */
public class BannerAds {

    public static int bannerMode;
    public static int bannerIndex;
    public static String bannerLayout = "TOP";

    public static void loadBanner(Activity activity, View banner, View topBanner) {
        loadBanner(activity, banner, topBanner, null, AppState.bannerId);
    }

    /** As above, with a placeholder shown while the banner loads and a unit to try first. */
    public static void loadBanner(Activity activity, View banner, View topBanner, View shimmer, String adUnitId) {
        ViewGroup slot = slot(activity, banner, topBanner, shimmer);
        if (slot != null) request(activity, slot, shimmer, units(adUnitId), false);
    }

    /** Loads a new banner into the slot, starting at unit bannerIndex. */
    public static void refreshBanner(Activity activity, FrameLayout banner, FrameLayout topBanner) {
        ViewGroup slot = slot(activity, banner, topBanner, null);
        if (slot != null) request(activity, slot, null, units(AppState.bannerId), true);
    }

    private static ViewGroup slot(Activity activity, View banner, View topBanner, View shimmer) {
        View slot = "TOP".equalsIgnoreCase(bannerLayout) ? topBanner : banner;
        View other = slot == topBanner ? banner : topBanner;
        if (other != null && other != slot) other.setVisibility(View.GONE);
        if (slot instanceof ViewGroup && AdChecker.canShowAds(activity)) {
            slot.setVisibility(View.VISIBLE);
            if (shimmer != null) shimmer.setVisibility(View.VISIBLE);
            return (ViewGroup) slot;
        }
        hide(slot, shimmer);
        return null;
    }

    private static List<String> units(String first) {
        List<String> units = new ArrayList<>();
        for (String unit : new String[]{first, AppState.adUnitPrimary, AppState.adUnitSecondary, AppState.adUnitTertiary, AppState.adUnitQuaternary}) {
            if (unit != null && !unit.isEmpty() && !units.contains(unit)) units.add(unit);
        }
        return units;
    }

    private static void request(final Activity activity, final ViewGroup slot, final View shimmer, final List<String> units, final boolean refresh) {
        int next = refresh ? bannerIndex : bannerMode;
        if (next >= units.size() || !AppUtils.isActivityAlive(activity)) {
            hide(slot, shimmer);
            return;
        }
        final AdView adView = new AdView(activity, units.get(next), AdSize.BANNER_HEIGHT_50);
        slot.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                slot.removeView(adView);
                adView.destroy();
                if (refresh) bannerIndex++;
                else bannerMode++;
                request(activity, slot, shimmer, units, refresh);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (shimmer != null) shimmer.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        adView.loadAd();
    }

    private static void hide(View slot, View shimmer) {
        if (slot != null) slot.setVisibility(View.GONE);
        if (shimmer != null) shimmer.setVisibility(View.GONE);
    }
}
