/*
 * Checks the exit splash screen's timing on Robolectric's paused main looper: it is shown right
 * after setup, still open after 500 ms, and finishing after 1,100 ms in all, which brackets a
 * one-second delay.
 */
package com.android.gallery.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitSplashActivityTest {

    @Test
    public void showsItsLayoutThenFinishesAfterOneSecond() {
        ActivityController<ExitSplashActivity> controller = Robolectric.buildActivity(ExitSplashActivity.class).setup();
        ExitSplashActivity activity = controller.get();
        assertTrue(activity.findViewById(android.R.id.content).isShown());
        // Advancing 500 ms and then 600 ms more puts the finish between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
    }
}
