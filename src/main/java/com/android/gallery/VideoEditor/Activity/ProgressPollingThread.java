/*
 * Polls transcoding progress on a background thread every 300 ms through a ProgressMonitor on the
 * activity's log file, and posts UI-thread tasks that receive this thread so they can read
 * progressValue.
 */
package com.android.gallery.VideoEditor.Activity;

import transcoding.ProgressMonitor;

class ProgressPollingThread extends Thread {
    ProgressMonitor statusChecker;
    Float progressValue;
    final VideoTrimActivity activity;

    ProgressPollingThread(VideoTrimActivity activity) {
        this.activity = activity;
        // The activity's logPath must already be assigned here, which startTranscoding does just
        // before it creates this thread.
        this.statusChecker = new ProgressMonitor(activity.logPath);
        this.progressValue = -1.0f;
    }

    @Override
    public void run() {
        try {
            while(true) {
                Thread.sleep(300L);
                try {
                    this.progressValue = this.statusChecker.getProgress(this.activity.durationSeconds, this.activity.frameRate);
                    // A reading of exactly 0 posts nothing. Reaching exactly 100 posts the final
                    // task, releases the monitor and ends the loop.
                    if (this.progressValue != 0.0f && this.progressValue < 100.0f) {
                        this.activity.runOnUiThread(new ProgressUpdateTask(this));
                    } else if (this.progressValue == 100.0f) {
                        this.activity.runOnUiThread(new FinalProgressTask(this));
                        this.statusChecker.release();
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ignore) {

        }

    }
}
