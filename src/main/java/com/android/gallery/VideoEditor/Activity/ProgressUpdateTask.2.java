package com.android.gallery.VideoEditor.Activity;

/**
 * Applies the poller's latest value on the UI thread. The value is read when this task runs, not
 * when it was posted.
 */
class ProgressUpdateTask implements Runnable {
    final ProgressPollingThread poller;

    ProgressUpdateTask(ProgressPollingThread poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        try {
            if (this.poller.progressValue != 0.0f) {
                this.poller.activity.progressArc.setCurrentValues(this.poller.progressValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
