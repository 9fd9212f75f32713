package com.android.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.threestar.gallery.R;

/**
 * State the screens share for the life of the process, plus the stored theme colour. The ad unit
 * ids are filled by SplashActivity from the stored ad settings.
 */
public class AppState {

    private static final String PREFS = "app_state";

    // gallery screens
    public static boolean imageMode;
    public static int themeColor;
    public static int itemCount;
    public static boolean refreshNeeded;
    public static boolean operationRunning;
    public static boolean copyMode;
    public static boolean allSelected;
    public static String pendingOperation;
    public static boolean colorPickerEnabled;
    public static boolean returnFromAd;
    public static boolean finishOnResume;

    // ads: an interstitial is due until one has been offered
    public static boolean interstitialPending = true;
    public static int interstitialState;
    public static int adStage;
    public static boolean adFailed;
    public static boolean useFacebookNative;
    public static String facebookNativeId;
    public static String nativeAdPlacementId;
    public static String interstitialPlacementId;

    // ad units from the stored ad settings
    public static String adUnitPrimary;
    public static String adUnitSecondary;
    public static String adUnitTertiary;
    public static String adUnitQuaternary;
    public static String bannerId;
    public static String interstitialId;
    public static String nativeId;
    public static String rewardId;
    public static String appOpenId;
    public static String splashId;
    public static String exitId;
    /** The ad settings JSON used while none is stored: no ad unit ids. */
    public static String defaultAdUnit = "{}";

    // the old main screen: its native ad is due; its more-apps dialog's views
    public static boolean adPending;
    public static RecyclerView moreAppsList;
    public static ProgressBar moreAppsProgress;
    public static ImageView moreAppsImage;

    /** The stored colour, or the app's primary colour when none is stored. */
    public static int readColor(Context context, String key) {
        return prefs(context).getInt(key, ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
