/*
 * Runs off the UI thread and touches the progress bar only through tasks posted with
 * runOnUiThread. The monitor reads activity.logPath at construction, so logPath must already be
 * set then, as startTranscode does.
 */
package com.android.gallery.VideoEditor.Activity;

import transcoding.ProgressMonitor;

// Reads the transcoding log every 300 ms and pushes the progress to the UI until it reaches 100.
class ProgressPoller extends Thread {

    final VideoCropActivity activity;
    ProgressMonitor monitor;
    Float progress;

    ProgressPoller(VideoCropActivity activity) {
        this.activity = activity;
        monitor = new ProgressMonitor(activity.logPath);
        progress = -1f;
    }

    public void run() {
        try {
            while (true) {
                try {
                    Thread.sleep(300);

                    progress = monitor.getProgress(
                            activity.durationSeconds,
                            activity.frameRate);

                    // Values strictly between 0 and 100 post an update, and exactly 100 posts the
                    // final task and ends the loop; 0, negatives and values above 100 post nothing
                    // and polling goes on.
                    if (progress != 0 && progress < 100) {
                        activity.runOnUiThread(new ProgressUpdateTask(this));
                    } else if (progress == 100) {
                        activity.runOnUiThread(new FinalProgressTask(this));
                        break;
                    }
                } catch (InterruptedException e) {
                    // An interrupt during sleep is only logged; the loop keeps running.
                    e.printStackTrace();
                }
            }
            monitor.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
