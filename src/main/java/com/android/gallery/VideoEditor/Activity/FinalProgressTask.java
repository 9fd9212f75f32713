package com.android.gallery.VideoEditor.Activity;

/**
 * Sets the last value, 100, on the arc bar once the poller sees the work is complete.
 */
class FinalProgressTask implements Runnable {

    final ProgressPoller poller;

    FinalProgressTask(ProgressPoller poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        try {
            poller.activity.arcProgressBar.setCurrentValues(poller.progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
