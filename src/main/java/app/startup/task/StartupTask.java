package app.startup.task;

import android.content.Context;

/**
 * The start-up step the main screen runs once it is created. No file shows what work it stood
 * for, so it does none.
 */
public class StartupTask {

    public static StartupTask with(Context context) {
        return new StartupTask();
    }

    public void run() {
    }
}
