/*
 * Drives the splash screen under Robolectric and checks which activity it starts next. With ads
 * off it goes to the main screen, and once the app lock flag is set it goes to the lock screen
 * instead. Unpaid launches also reach the main screen while a splash counter in ActivityPrefs
 * counts up and starts over at a remote limit. The last test follows the permission screen from
 * its allow button through the system settings round trip. Every launch depends on setUp having
 * registered the media store and granted storage.
 */
package com.android.gallery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.gallery.adutils.prefs.AdPreferenceHelper;
import com.android.gallery.lock.LockScreenActivity;
import com.android.gallery.permission.PermissionActivity;
import com.lannelix.VaultLock.AppPrefs;
import com.threestar.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Context context;

    @Before
    public void setUp() {
        // The application context is where preferences are written, so values set here are what
        // each launched activity reads.
        context = RuntimeEnvironment.getApplication();
        TestMedia.registerMediaStore();
        TestMedia.grantStorage();
    }

    /**
     * Builds and starts a fresh splash and runs the main looper for five virtual seconds so any
     * posted navigation fires. It then checks that the splash is finishing and returns the class
     * name of the activity it started.
     */
    private static String launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void adsFreeGoesStraightOnAndTheAppLockLeadsToTheLockScreen() {
        new AdPreferenceHelper(context).setBoolean(AdPreferenceHelper.KEY_ADS_FREE, true);
        assertEquals(NewMainActivity.class.getName(), launch());

        // The ads-free flag stays set from the first launch, so this second launch differs from
        // the first only by the lock flag.
        AppPrefs.putBoolean(context, AppPrefs.LOCK_KEY, true);
        assertEquals(LockScreenActivity.class.getName(), launch());
    }

    @Test
    public void unpaidLaunchesCountToTheAdThenGoOn() {
        // After one launch below the limit the counter reads 1.
        assertEquals(NewMainActivity.class.getName(), launch());
        assertEquals(1, ActivityPrefs.getSplashCounter(context));

        // At the remote limit the counter starts over and the splash plays before the ad.
        ActivityPrefs.setSplashCounter(context, ActivityPrefs.getRemoteCounter(context));
        assertEquals(NewMainActivity.class.getName(), launch());
        assertEquals(0, ActivityPrefs.getSplashCounter(context));
    }

    @Test
    public void permissionScreenGoesOnOnceAllFilesAccessIsGranted() {
        // Tapping allow must ask for the system all-files-access page through a start-for-result,
        // which the shadow records as the next request.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.findViewById(R.id.mBtnAllowAccess).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.intent.getAction());

        // The settings page is left with back, which gives a canceled result.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // Even a canceled result leads on to the main screen, started with
        // FLAG_ACTIVITY_CLEAR_TASK so the task holds only the new screen.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
