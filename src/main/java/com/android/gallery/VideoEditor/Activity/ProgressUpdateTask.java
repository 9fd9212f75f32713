package com.android.gallery.VideoEditor.Activity;

/**
 * Sends the latest progress to the arc bar while the work runs; zero readings are skipped.
 */
class ProgressUpdateTask implements Runnable {

    final ProgressPoller poller;

    ProgressUpdateTask(ProgressPoller poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        try {
            if (poller.progress != 0) {
                poller.activity.arcProgressBar.setCurrentValues(poller.progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
