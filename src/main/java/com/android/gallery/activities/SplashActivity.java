/*
 * Launch screen that decides whether to show an interstitial before handing off to the lock screen
 * or the main screen. onCreate applies the saved language, then reads the stored ads-free flag. An
 * ads-free user goes straight on. Otherwise billing purchases are queried, and a history without
 * the ads-free product leads to loading an interstitial, fetching remote config and running the
 * launch counter. The counter is kept in ActivityPrefs and lets the ad appear only on launches
 * where it has reached the remote limit. Ad settings flow from remote config into
 * AdPreferenceHelper and then into static AppState and BannerAds fields, and every path ends in
 * goToNextActivity, which finishes this activity.
 */
package com.android.gallery.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.gallery.AdChecker;
import com.android.gallery.AdConfig;
import com.android.gallery.AppPreferences;
import com.android.gallery.AppState;
import com.android.gallery.AppUtils;
import com.android.gallery.adutils.BannerAds;
import com.android.gallery.adutils.AdManager;
import com.android.gallery.adutils.utils.AdLogger;
import com.android.gallery.adutils.prefs.AdPreferenceHelper;
import com.android.gallery.billing.BillingHelper;
import com.android.gallery.font.loader.AppFonts;
import com.android.gallery.font.settings.FontSettings;
import com.lannelix.VaultLock.AppPrefs;
import com.android.gallery.lock.LockScreenActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.threestar.gallery.R;

import java.util.List;
import java.util.Locale;

public class SplashActivity extends Activity {
    /**
     * Persistent store for ad settings and the ads-free flag; created in onCreate before any
     * method reads it.
     */
    AdPreferenceHelper configStore;
    ImageView iconView;
    private AppPreferences prefs;
    private FirebaseRemoteConfig remoteConfig;
    TextView galleryTitleView;
    TextView poweredByView;

    /**
     * Launch limit read from ActivityPrefs and compared with splashCounter in handleSplashCounter.
     */
    private int remoteCounter;
    /**
     * Last purchase list delivered to onPurchaseHistory.
     */
    List<Purchase> skuDetailsList;

    BillingHelper helper_billing;

    /**
     * Set when billing is not ready at creation, so onServiceConnected runs the purchase query
     * once and then clears it.
     */
    boolean pendingPurchaseCheck;

    // The interstitial is only shown once the launch counter reaches the remote limit.
    private void handleSplashCounter() {


        // Example: with a stored counter of 2 and a remote limit of 3, the counter is saved as 3
        // and the user moves on without an ad; on the next launch 3 >= 3 resets it to 0 and the ad
        // path runs.
        splashCounter = ActivityPrefs.getSplashCounter(getApplicationContext());
        this.remoteCounter = ActivityPrefs.getRemoteCounter(getApplicationContext());

        AdLogger.log("===test splash counter: ", " " + splashCounter);

        AdLogger.log("===test splash remotcounter: ", " " + remoteCounter);
        if (splashCounter >= this.remoteCounter) {

            // The reset happens before the ad check, so the cycle restarts even when ads cannot be
            // shown.
            ActivityPrefs.setSplashCounter(this, 0);
            if (AdChecker.canShowAds(this)) {
                initViews();
                playLogoAnimation();

                AdLogger.log("==test IN IF: ", " ");
                // The 2000 ms delay lets the logo animation play before the interstitial is
                // requested; the return keeps the increment below from running.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdLogger.log("==test IN IF: ", "run ");
                        SplashActivity.this.showInterstitialAd();
                    }
                }, 2000L);
                return;
            } else {
                AdLogger.log("==test IN ELSE: ", " ");
                AdLogger.log("===test_findNextActivity  ", " 33==");
                goToNextActivity();
                return;
            }
        }


        // Reached only while below the limit; the saved value is what the next launch compares.
        splashCounter++;

        ActivityPrefs.setSplashCounter(getApplicationContext(), splashCounter);

        AdLogger.log("===test_findNextActivity  ", " 44==");
        goToNextActivity();


    }

    /**
     * Loads the stored ads-free flag into the static AdPreferenceHelper.isAdsFree and applies the
     * stored ad config before choosing a path, so AppState holds the saved IDs even before remote
     * config arrives.
     */
    private void checkAdsFreeStatus() {
        AdPreferenceHelper.isAdsFree = configStore.getBoolean(AdPreferenceHelper.KEY_ADS_FREE);
        applyAdConfig();

        AdLogger.log("isAdsFree == ", "=== " + AdPreferenceHelper.isAdsFree);

        if (!AdPreferenceHelper.isAdsFree) {
            // The listener's callbacks drive the rest of the flow: onServiceConnected runs a
            // deferred query and onPurchaseHistory chooses between moving on and the ad path.
            helper_billing = new BillingHelper(this, createPurchaseListener());
            // Query once the billing service is connected if it is not ready yet
            if (helper_billing == null || !helper_billing.isReady())
                pendingPurchaseCheck = true;
            else
                helper_billing.queryPurchases("inapp");
        } else {
            AdLogger.log("===test_findNextActivity  ", " 11==");
            goToNextActivity();
        }


    }

    private void runCounterFlow() {
        handleSplashCounter();
    }

    /**
     * Must run before playLogoAnimation, which uses all three views; it is called only on the ad
     * path, so the other paths never look up these views.
     */
    private void initViews() {
        AdLogger.log("==test IN IF: ", "intitViews ");

        this.iconView = (ImageView) findViewById(R.id.mImgIcon);
        this.poweredByView = (TextView) findViewById(R.id.mTxtPoweredBy);
        this.galleryTitleView = (TextView) findViewById(R.id.mTxtGallery);
        this.poweredByView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/GoogleSans-Regular_0.ttf"));
        this.galleryTitleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/GoogleSans-Bold_0.ttf"));
    }

    /**
     * Called from showAdsThenNext before fetchRemoteConfig starts.
     */
    private void loadInterstitialAd() {
        AdManager.getInstance().init(this);
    }

    /**
     * Runs from the fetch completion listener: copies each ad key from remote config into
     * configStore, then reruns applyAdConfig so AppState reflects the new values.
     */
    private void applyRemoteConfig() {
        try {
            configStore.putString(AdPreferenceHelper.KEY_ADMOB_JSON, this.remoteConfig.getString(AdPreferenceHelper.KEY_ADMOB_JSON));
            configStore.putString(AdPreferenceHelper.KEY_IS_BANNER_TOP, this.remoteConfig.getString(AdPreferenceHelper.KEY_IS_BANNER_TOP));
            configStore.putString(AdPreferenceHelper.KEY_AD_UNIT_PRIMARY, this.remoteConfig.getString(AdPreferenceHelper.KEY_AD_UNIT_PRIMARY));
            configStore.putString(AdPreferenceHelper.KEY_AD_UNIT_SECONDARY, this.remoteConfig.getString(AdPreferenceHelper.KEY_AD_UNIT_SECONDARY));
            configStore.putString(AdPreferenceHelper.KEY_AD_UNIT_TERTIARY, this.remoteConfig.getString(AdPreferenceHelper.KEY_AD_UNIT_TERTIARY));
            configStore.putString(AdPreferenceHelper.KEY_AD_UNIT_QUATERNARY, this.remoteConfig.getString(AdPreferenceHelper.KEY_AD_UNIT_QUATERNARY));
            configStore.putString(AdPreferenceHelper.KEY_AD_UNIT_DEFAULT, this.remoteConfig.getString(AdPreferenceHelper.KEY_AD_UNIT_DEFAULT));
            AdLogger.log("**KEY_ADMOB_JSON_DATA", "" + this.remoteConfig.getString(AdPreferenceHelper.KEY_ADMOB_JSON));
            AdLogger.log("**KEY_IS_BANNER_TOP", "" + this.remoteConfig.getString(AdPreferenceHelper.KEY_IS_BANNER_TOP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if copying failed, so AppState still gets whatever configStore holds.
        applyAdConfig();
        try {
            // Remote longs are narrowed with intValue, so values beyond int range wrap.
            ActivityPrefs.setSplashTimeout(getApplicationContext(), Long.valueOf(this.remoteConfig.getLong("Splas")).intValue());
            ActivityPrefs.setExitTimeout(getApplicationContext(), Long.valueOf(this.remoteConfig.getLong("exit")).intValue());
            ActivityPrefs.setAppOpenAdCount(getApplicationContext(), Long.valueOf(this.remoteConfig.getLong("app_openad_count")).intValue());
            // The version is saved only for a non-blank string; a non-numeric value makes parseInt
            // throw, which the catch absorbs, and the font load below is then skipped.
            if (this.remoteConfig.getString("app_version_update") != null && !this.remoteConfig.getString("app_version_update").trim().isEmpty()) {
                int versionNo = Integer.parseInt(this.remoteConfig.getString("app_version_update"));
                ActivityPrefs.setLatestVersionCode(getApplicationContext(), versionNo);
            }
            FontSettings.selectedFont = AppFonts.loadFont(this, this.remoteConfig.getString("mobilests"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves stored settings from configStore into static AppState and BannerAds fields; an empty
     * stored ad unit leaves the current AppState value in place.
     */
    private void applyAdConfig() {


        if (!configStore.getString(AdPreferenceHelper.KEY_AD_UNIT_PRIMARY).isEmpty()) {
            AppState.adUnitPrimary = configStore.getString(AdPreferenceHelper.KEY_AD_UNIT_PRIMARY);
        }
        if (!configStore.getString(AdPreferenceHelper.KEY_AD_UNIT_SECONDARY).isEmpty()) {
            AppState.adUnitSecondary = configStore.getString(AdPreferenceHelper.KEY_AD_UNIT_SECONDARY);
        }
        if (!configStore.getString(AdPreferenceHelper.KEY_AD_UNIT_TERTIARY).isEmpty()) {
            AppState.adUnitTertiary = configStore.getString(AdPreferenceHelper.KEY_AD_UNIT_TERTIARY);
        }
        if (!configStore.getString(AdPreferenceHelper.KEY_AD_UNIT_QUATERNARY).isEmpty()) {
            AppState.adUnitQuaternary = configStore.getString(AdPreferenceHelper.KEY_AD_UNIT_QUATERNARY);
        }


        try {

            // When no ad JSON is stored, AppState.defaultAdUnit is parsed instead.
            AdConfig adConfig = AppUtils.parseAdConfig(
                    !configStore.getString(AdPreferenceHelper.KEY_ADMOB_JSON).isEmpty() ? configStore.getStringWithDefault(AdPreferenceHelper.KEY_ADMOB_JSON, AppState.defaultAdUnit
                    ) : AppState.defaultAdUnit);

            // A null result leaves every ID unchanged.
            if (adConfig != null) {
                AppState.bannerId = adConfig.getBannerId();
                AppState.interstitialId = adConfig.getInterstitialId();
                AppState.nativeId = adConfig.getNativeId();
                AppState.rewardId = adConfig.getRewardId();

                AppState.appOpenId = adConfig.getAppOpenId();
                AppState.splashId = adConfig.getSplashId();
                AppState.exitId = adConfig.getExitId();
            }
        } catch (Exception ex) {

            ex.printStackTrace();

        }
        try {
            // Falls back to TOP when no banner position is stored.
            BannerAds.bannerLayout = configStore.getStringWithDefault(AdPreferenceHelper.KEY_IS_BANNER_TOP, "TOP");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AdLogger.log("**KEY_ADMOB_JSON_DATA", "" + configStore.getStringWithDefault(AdPreferenceHelper.KEY_ADMOB_JSON, AppState.defaultAdUnit));
        AdLogger.log("**LAYOUT_BANNER", BannerAds.bannerLayout);
    }

    /**
     * Launch count since the last ad cycle; loaded and saved through ActivityPrefs in
     * handleSplashCounter.
     */
    int splashCounter;

    /**
     * Chains three animations: zoom_out on the icon, then a 600 ms fade-in of the title when it
     * ends, then a 500 ms fade-in of the powered-by text; each stage catches its own exceptions so
     * a failure does not stop the delayed ad.
     */
    private void playLogoAnimation() {
        try {
            AdLogger.log("==test IN IF: ", "setAnimation ");
            Animation zoomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
            this.iconView.startAnimation(zoomAnimation);
            zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    AdLogger.log("==test", " onAnimationEnd22");
                    try {
                        SplashActivity.this.galleryTitleView.setVisibility(View.VISIBLE);
                        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                        fadeIn.setDuration(600L);
                        SplashActivity.this.galleryTitleView.startAnimation(fadeIn);
                        fadeIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation anim2) {
                                AdLogger.log("==test", " onAnimationStart");
                            }

                            @Override
                            public void onAnimationEnd(Animation anim2) {
                                AdLogger.log("==test", " onAnimationEnd");
                                try {
                                    SplashActivity.this.poweredByView.setVisibility(View.VISIBLE);
                                    AlphaAnimation poweredByFadeIn = new AlphaAnimation(0.0f, 1.0f);
                                    poweredByFadeIn.setDuration(500L);
                                    SplashActivity.this.poweredByView.startAnimation(poweredByFadeIn);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation anim2) {
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }
            });
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Reads the language code saved under "sp language", falling back to English, and writes it
     * into this activity's resource configuration.
     */
    private void applyLanguage() {
        Resources res = getResources();
        String defLang = Locale.ENGLISH.getLanguage();
        String langCode = this.prefs.getString("sp language", defLang);
        Locale locale = new Locale(langCode);
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Sets up remote config, starts a fetch and registers applyRemoteConfig for completion.
     */
    private void fetchRemoteConfig() {
        try {
            this.remoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings.Builder config = new FirebaseRemoteConfigSettings.Builder();
            config.setMinimumFetchIntervalInSeconds(3L);
            remoteConfig.setConfigSettingsAsync(config.build());
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            FirebaseRemoteConfig.getInstance().fetch(0L);

            remoteConfig.activate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    remoteConfig.activate();
                    SplashActivity.this.applyRemoteConfig();
                }
            });
        } catch (Exception e) {
        }
        // Called outside the try, so the launch continues whether or not setup threw, and without
        // waiting for the fetch to finish.
        runCounterFlow();


    }

    /**
     * Runs from the delayed handler. If the activity is still alive it asks AdManager to
     * show the ad with adCloseListener; a false return means no ad was shown, so
     * onAdClosed("next") moves on directly, and an exception falls back to goToNextActivity.
     */
    private void showInterstitialAd() {
        try {
            AdLogger.log("===test_showAdmobInterstitalAds ", " IN==");
            AdLogger.log("===test_isFinishing ", " 00==" + isFinishing());
            if (!isFinishing()) {
                try {
                    AdLogger.log("===test_showInterstitialAd  ", " Check==");
                    boolean moveNext = AdManager.getInstance().showInterstitial("next", this.adCloseListener);
                    if (!moveNext) {
                        AdLogger.log("===test_showInterstitialAd  ", " FALSE==");
                        onAdClosed("next");
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    goToNextActivity();
                    return;
                }
            }
            AdLogger.log("===test_isFinishing ", " ==" + isFinishing());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Ad path taken from onPurchaseHistory when no ads-free purchase is found.
     */
    private void showAdsThenNext() {
        AdLogger.log("===test_showAdsAndGoToNext ", "==");
        loadInterstitialAd();
        fetchRemoteConfig();
    }

    /**
     * Filled by checkLockScreen; stays false unless a stored lock state says otherwise.
     */
    boolean lockScreenEnabled = false;

    /**
     * When no lock state is stored yet, writes false so later reads find a value;
     * lockScreenEnabled then keeps its false default.
     */
    public void checkLockScreen() {
        if (AppPrefs.contains(this, AppPrefs.LOCK_KEY))
            lockScreenEnabled = AppPrefs.getBoolean(this, AppPrefs.LOCK_KEY, false);
        else AppPrefs.putBoolean(this, AppPrefs.LOCK_KEY, false);
    }

    /**
     * Single exit of the splash: routes to LockScreenActivity or NewMainActivity, then finishes so
     * Back does not return here.
     */
    public void goToNextActivity() {
        AdLogger.log("===test_findNextActivity ", " IN==");

        checkLockScreen();

        Intent intent = lockScreenEnabled ? new Intent(this, LockScreenActivity.class) : new Intent(this, NewMainActivity.class);
        startActivity(intent);
        finish();
    }

    public BillingHelper.PurchaseListener createPurchaseListener() {
        return new BillingHelper.PurchaseListener() {
            @Override
            public void onSkuDetails(List<SkuDetails> skuDetails) {

            }

            @Override
            public void onPurchaseHistory(List<Purchase> skuDetail) {
                try {
                    skuDetailsList = skuDetail;
                    AdLogger.log("SPLASH test skuDetails=onPurchasehistoryResponse===", "====" + skuDetail);
                    // A null or empty history means no purchase, so the ad path runs.
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        try {
                            for (int i = 0; i < skuDetailsList.size(); i++) {
                                // A purchase with product ads_free_app stores the flag and
                                // navigates; any other product starts the ad path.
                                switch (skuDetailsList.get(i).getSku()) {
                                    case "ads_free_app":
                                        configStore.setBoolean(AdPreferenceHelper.KEY_ADS_FREE, true);
                                        AdLogger.log("===test_findNextActivity  ", " 22==");
                                        goToNextActivity();
                                        break;
                                    default:
                                        showAdsThenNext();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        showAdsThenNext();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Completes the query deferred in checkAdsFreeStatus; clearing the flag keeps a later
            // connection from querying again.
            @Override
            public void onServiceConnected(int i) {
                AdLogger.log("Splash", "onServiceConnected: " + i);

                try {

                    if (pendingPurchaseCheck) {
                        helper_billing.queryPurchases("inapp");
                        pendingPurchaseCheck = false;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }

            // Only records the ads-free flag and never navigates; for a result of 0 with a
            // non-empty list, only the first purchase's product is checked.
            @Override
            public void onPurchaseResult(int result, List<Purchase> purchases) {
                try {
                    if (result == 0 && purchases != null && purchases.size() > 0) {
                        String productId = purchases.get(0).getSku();
                        switch (productId) {
                            case "ads_free_app":
                                configStore.setBoolean(AdPreferenceHelper.KEY_ADS_FREE, true);

                                break;
                        }
                    } else if (result == 7) {
                        // Item already owned
                        configStore.setBoolean(AdPreferenceHelper.KEY_ADS_FREE, true);
                    } else {
                        AdLogger.log("purchase", "Failed" + result);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        };
    }

    /**
     * Moves on only for the "next" source, compared case-insensitively; null, blank or other
     * sources are ignored.
     */
    public void onAdClosed(String from) {
        AdLogger.log("===test_findNextActivity  ", " 55==");

        if (from != null && !from.trim().isEmpty() && from.equalsIgnoreCase("next")) {
            goToNextActivity();
        }
    }

    /**
     * Handed to AdManager in showInterstitialAd; forwards the close event to onAdClosed.
     */
    AdManager.AdListener adCloseListener = new AdManager.AdListener() {
        @Override
        public void onAdClosed(String from) {
            SplashActivity.this.onAdClosed(from);
        }
    };

    /**
     * Order matters: prefs must exist before applyLanguage reads it, and configStore before
     * checkAdsFreeStatus, which starts the whole navigation flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_new);
        this.prefs = new AppPreferences(this);

        this.configStore = new AdPreferenceHelper(this);
        applyLanguage();
        checkAdsFreeStatus();
    }

}
