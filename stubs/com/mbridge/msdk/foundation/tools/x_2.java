// Stand-in for the MBridge SDK's logger: writes to the device log.
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

public class x_2 {
    public static void b(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void b(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }

    public static void d(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
