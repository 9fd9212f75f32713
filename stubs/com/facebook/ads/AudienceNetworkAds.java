// Stand-in for the Audience Network SDK entry point: initialization does nothing, no ad is served.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
