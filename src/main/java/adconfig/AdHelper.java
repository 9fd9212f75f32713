package adconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.gallery.AppState;

/**
 * Reads the stored ad settings of the editor screens: whether an ad is opened when the
 * interstitial fails (KEY_SHOW_AD, "false" = no) and the ad id to open then (KEY_AD_ID).
 * Creating one also takes the banner unit id for the screen that builds it.
 */
public class AdHelper {

    public static final String KEY_SHOW_AD = "show_ad";
    public static final String KEY_AD_ID = "ad_id";
    public static String bannerAdId;

    private final SharedPreferences settings;

    public AdHelper(Context context) {
        settings = context.getSharedPreferences("ad_settings", Context.MODE_PRIVATE);
        bannerAdId = AppState.bannerId;
    }

    /** The stored value, "" when there is none. */
    public String getSetting(String key) {
        return settings.getString(key, "");
    }
}
