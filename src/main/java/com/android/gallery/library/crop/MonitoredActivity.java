/*
 * Forwards the create, start, stop and destroy callbacks to registered listeners, each after the
 * platform's own handling, in the order the listeners were added.
 */
package com.android.gallery.library.crop;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class MonitoredActivity extends AppCompatActivity {

    private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    /**
     * Duplicates, judged by equals, are ignored, so a listener is called once per event. A
     * listener added after onCreate gets no create call.
     */
    public void addListener(LifecycleListener listener) {
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callbacks must not add or remove listeners, since the list is iterated directly and its
        // iterator would throw.
        for (LifecycleListener listener : listeners) {
            listener.onHostCreate(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : listeners) {
            listener.onHostDestroy(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : listeners) {
            listener.onHostStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : listeners) {
            listener.onHostStop(this);
        }
    }

    public interface LifecycleListener {
        void onHostCreate(MonitoredActivity host);

        void onHostDestroy(MonitoredActivity host);

        void onHostStart(MonitoredActivity host);

        void onHostStop(MonitoredActivity host);
    }

    /**
     * Empty callbacks, so a listener can extend this and override only the events it uses.
     */
    public static class NoOpLifecycleListener implements LifecycleListener {

        @Override
        public void onHostCreate(MonitoredActivity host) {

        }

        @Override
        public void onHostDestroy(MonitoredActivity host) {

        }

        @Override
        public void onHostStart(MonitoredActivity host) {

        }

        @Override
        public void onHostStop(MonitoredActivity host) {

        }
    }
}
