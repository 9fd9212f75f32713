package com.android.gallery;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Starts the app's analytics; the old main screen calls it while ads may be shown. */
public class AnalyticsInit {

    public static void init(Context context) {
        FirebaseAnalytics.getInstance(context);
    }
}
