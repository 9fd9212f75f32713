package com.android.gallery.VideoEditor.Activity;

/**
 * Pushes the final value of 100 to the arc; handler code 0 also sets 100 on success.
 */
class FinalProgressTask implements Runnable {
    final ProgressPollingThread poller;

    FinalProgressTask(ProgressPollingThread poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        try {
            this.poller.activity.progressArc.setCurrentValues(this.poller.progressValue);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
