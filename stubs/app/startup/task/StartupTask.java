// Stand-in for the outside start-up library (`com.e.a.g` in the first commit) that both main screens run once created: does nothing.
package app.startup.task;

import android.content.Context;

public class StartupTask {

    public static StartupTask with(Context context) {
        return new StartupTask();
    }

    public void run() {
    }
}
