/*
 * Checks under Robolectric that each AppController.onCreate registers an AppOpenManager as an
 * activity lifecycle callback unless the ads-free preference is set. The count is read by
 * reflection from Application's private "mActivityLifecycleCallbacks" list.
 */
package com.android.gallery;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.gallery.adutils.ad.open.AppOpenManager;
import com.android.gallery.adutils.prefs.AdPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    private static long appOpenManagers(Application app) {
        List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        return callbacks.stream().filter(c -> c instanceof AppOpenManager).count();
    }

    @Test
    public void startCreatesTheAppOpenManagerOnlyWithoutTheAdsFreeFlag() {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        // Robolectric already ran onCreate once at startup with the flag unset, which gives one
        // manager.
        assertEquals(1, appOpenManagers(app));

        new AdPreferenceHelper(app).setBoolean(AdPreferenceHelper.KEY_ADS_FREE, true);
        app.onCreate();
        // With the flag true, a second onCreate adds none, so the count stays at 1.
        assertEquals(1, appOpenManagers(app));

        new AdPreferenceHelper(app).setBoolean(AdPreferenceHelper.KEY_ADS_FREE, false);
        app.onCreate();
        // With the flag false again a third onCreate adds one more, giving 2, because earlier
        // registrations are never removed.
        assertEquals(2, appOpenManagers(app));
    }
}
