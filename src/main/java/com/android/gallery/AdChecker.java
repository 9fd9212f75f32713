package com.android.gallery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.gallery.adutils.prefs.AdPreferenceHelper;

/** The ad gate: ads are shown only to a user without the ads-free purchase, while online. */
public class AdChecker {

    public static boolean canShowAds(Context context) {
        if (AdPreferenceHelper.isAdsFree || new AdPreferenceHelper(context).getBoolean(AdPreferenceHelper.KEY_ADS_FREE)) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return network != null && network.isAvailable() && network.isConnected();
    }
}
