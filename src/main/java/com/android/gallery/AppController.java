/*
 * Application subclass whose onCreate prepares process-wide services before any activity runs. On
 * Android P and later it first gives WebView a separate data directory in secondary processes. It
 * then starts the Google Mobile Ads SDK, registers fixed test devices with both ad networks, and
 * initializes Audience Network and SdkInitializer. Last, it creates an AppOpenManager unless the
 * stored ad-free flag is set. Each group sits in its own try block, so a failure in one still lets
 * the later ones run.
 */
package com.android.gallery;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import com.android.gallery.adutils.prefs.AdPreferenceHelper;
import com.android.gallery.adutils.ad.open.AppOpenManager;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.List;

import sdk.startup.core.SdkInitializer;

public class AppController extends Application {


    @Override
    public void onCreate() {
        super.onCreate();


        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = getProcessName();
                String packageName = getPackageName();
                // WebView cannot share one data directory across processes, so any process whose
                // name differs from the package name (the main process) gets its own suffix.
                if(!packageName.equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }

            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {}
            });

            // Devices registered with Audience Network here are served test ads rather than live
            // ones.
            AdSettings.addTestDevice("9f8bcbe2-dae9-4f23-a243-e42ccb0e0b42");
            AdSettings.addTestDevice("19e722fb-6dfc-42f8-84c1-f8185c798839");
            AdSettings.addTestDevice("e214da53-62a4-48b0-94c1-16487b60bd40");
            AdSettings.addTestDevice("2dfbc133-5989-4f04-af13-cf62f1a7bf41");

            // The request configuration applies to all later AdMob requests and marks these IDs as
            // test devices; an exception earlier in this try block skips this step too.
            List<String> testDeviceAdMob = Arrays.asList(
                    "92546D58B8C95254F016C0ECF65E1136",
                    "4F9AD3A3959EF48BF287EB358873AEF8",
                    "187EFBA72F2BB4085CE2B64427153B37",
                    "58B5130039D2D4C61AF4950A7C9C4C01",
                    "6A88FC423C71B0EA055F5975435506E3",
                    "2276602F3A0EECA86EE6119C67BC54A7",
                    "7DAEEAB543A12A168ED033B2B3A43BBA",
                    "AB5A3059D69A8C77A73ED5B9F807BDF2",
                    "874A1F5383D3849CA88D96ED3E2D378C",
                    "536F7EF0C405FCD4A65E484B6736544A",
                    "04B321FD1D65AEDDDEF2EF2DEDDC3909",
                    "BDCF8D04CA7C10361BC670DAF3803DF4"
                    );
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceAdMob).build();
            MobileAds.setRequestConfiguration(configuration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AudienceNetworkAds.initialize(this);
        } catch (Exception e) {
        }

        try {
            SdkInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The app-open manager is built after all SDK initialization above, and only when the
        // ad-free flag is false.
        if (!isAdFree()) {
            new AppOpenManager(this);
        }

    }

    /**
     * Reads KEY_ADS_FREE through AdPreferenceHelper; returns true only when that stored boolean is
     * true.
     */
    private boolean isAdFree() {
        boolean adFree = false;
        AdPreferenceHelper preferenceHelper = new AdPreferenceHelper(this);
        if (preferenceHelper.getBoolean(AdPreferenceHelper.KEY_ADS_FREE)) {
            adFree = true;
        }
        return adFree;
    }

}
