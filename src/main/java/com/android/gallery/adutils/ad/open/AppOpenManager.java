package com.android.gallery.adutils.ad.open;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * App-open ads: watches the app's activities and, each time the app comes back to the foreground,
 * is the point where an app-open ad would be shown. Returning from an app this app launched itself
 * (a share target) sets launchingExternalApp, and that one return shows nothing. No app-open ad
 * network is part of this build, so no ad ever fills.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    public static boolean launchingExternalApp;

    private int startedActivities;

    public AppOpenManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0 && launchingExternalApp) {
            launchingExternalApp = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
