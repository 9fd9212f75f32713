package adconfig;

import android.app.Activity;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * Guards the taps that lead to an ad: a second tap within a second of the last one on the same
 * screen is throttled, so an action does not run twice.
 */
public class AdController {

    private static final long THROTTLE_MS = 1000L;

    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static long lastClickTime;

    /** The screen now in front; its first tap is never throttled. */
    public static void setActivity(Activity activity) {
        if (currentActivity.get() != activity) {
            currentActivity = new WeakReference<>(activity);
            lastClickTime = 0L;
        }
    }

    /** True when this tap comes too soon after the last one; otherwise records it. */
    public static boolean isClickThrottled() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0L && now - lastClickTime < THROTTLE_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
