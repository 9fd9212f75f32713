package utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Screen and action events, sent to Firebase Analytics. */
public class AnalyticsLogger {

    public static void logEvent(Context context, String event) {
        FirebaseAnalytics.getInstance(context).logEvent(event, new Bundle());
    }
}
