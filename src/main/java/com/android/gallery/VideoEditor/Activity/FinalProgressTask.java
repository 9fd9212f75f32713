/*
 * Runnable posted to the UI thread when polled progress reaches its end, writing the final value
 * into the activity's arc progress bar. Each constructor sets one source and leaves the other
 * null; a ProgressPollingThread source feeds progressArc, otherwise the ProgressPoller's progress
 * feeds arcProgressBar.
 */
package com.android.gallery.VideoEditor.Activity;

class FinalProgressTask implements Runnable {

    final ProgressPoller poller;
    final ProgressPollingThread pollingThread;

    FinalProgressTask(ProgressPoller poller) {
        this.poller = poller;
        this.pollingThread = null;
    }

    FinalProgressTask(ProgressPollingThread poller) {
        this.poller = null;
        this.pollingThread = poller;
    }

    @Override
    public void run() {
        if (pollingThread != null) {
            try {
                this.pollingThread.activity.progressArc.setCurrentValues(this.pollingThread.progressValue);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            poller.activity.arcProgressBar.setCurrentValues(poller.progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
