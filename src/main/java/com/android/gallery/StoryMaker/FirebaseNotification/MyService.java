/*
 * A started, unbound service. Each time it starts or its task is removed, it broadcasts an intent
 * with a fixed action and extra, then schedules itself to start again about one second later
 * through AlarmManager. onStartCommand hands off directly to onTaskRemoved, so every start
 * schedules the next one. onDestroy sends the same broadcast; all exceptions are silently ignored.
 */
package com.android.gallery.StoryMaker.FirebaseNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

public class MyService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        try {
            Intent in = new Intent(
                    "com.stylish.photoanimation.galleryapp");
            in.putExtra("yourvalue", "torestore");
            sendBroadcast(in);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Runs the task-removed path on every start, so each start broadcasts and schedules
            // another start.
            onTaskRemoved(intent);
        } catch (Exception e) {
        }
        // NOT_STICKY stops the system from recreating the service after killing it, so the alarm
        // below is the only restart path.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            Intent in = new Intent(
                    "com.stylish.photoanimation.galleryapp");
            in.putExtra("yourvalue", "torestore");
            sendBroadcast(in);
        } catch (Exception e) {
        }
        try {
            Intent restartServiceIntent = new Intent(getApplicationContext(),
                    this.getClass());
            restartServiceIntent.setPackage(getPackageName());

            // Request code 1 with FLAG_ONE_SHOT makes this pending intent usable for a single
            // start.
            PendingIntent restartServicePendingIntent = PendingIntent.getService(
                    getApplicationContext(), 1, restartServiceIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);
            if(alarmService != null) {
                // ELAPSED_REALTIME counts time since boot but does not wake the device, so the
                // restart can be delayed while the device sleeps.
                alarmService.set(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + 1000,
                        restartServicePendingIntent);
            }
        } catch (Exception e) {
        }

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}
