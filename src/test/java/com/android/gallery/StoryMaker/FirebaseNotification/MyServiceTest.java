/*
 * Follows the alarm chain around MyService. Building the main activity schedules a wall-clock
 * wake-up alarm, and firing that alarm starts MyService. The service's start command then sends
 * one broadcast with the action and "yourvalue" extra checked below. It also schedules an
 * elapsed-time alarm one second ahead whose pending intent starts MyService again, so each run
 * arms the next. Nothing runs for real: the test reads the alarms, service starts and broadcasts
 * that Robolectric records.
 */
package com.android.gallery.StoryMaker.FirebaseNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.android.gallery.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    @Test
    public void startedByTheMainScreensAlarmItBroadcastsAndArmsItsNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only setup matters here, since creating the activity is what schedules the first alarm.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        // Firing the alarm sends its pending intent, which records a start of MyService on the
        // application.
        alarms.fireAlarm(first);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), start.getComponent().getClassName());

        // Creates the service and hands it the recorded intent with start id 1, the path a real
        // start would take.
        Robolectric.buildService(MyService.class, start).create().startCommand(0, 1);

        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.stylish.photoanimation.galleryapp", broadcast.getAction());
        assertEquals("torestore", broadcast.getStringExtra("yourvalue"));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, next.getType());
        // Robolectric's SystemClock stands still unless a test advances it, so the trigger is
        // exactly now plus 1000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 1000, next.getTriggerAtMs());
        assertTrue(shadowOf(next.operation).isServiceIntent());
        assertEquals(MyService.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }
}
