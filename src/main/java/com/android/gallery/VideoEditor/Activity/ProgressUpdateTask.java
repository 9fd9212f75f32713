/*
 * UI-thread Runnable that copies the latest polled progress into the activity's arc progress bar
 * while transcoding runs. Each constructor fills one source and nulls the other; a
 * ProgressPollingThread source drives progressArc, otherwise a ProgressPoller drives
 * arcProgressBar.
 */
package com.android.gallery.VideoEditor.Activity;

class ProgressUpdateTask implements Runnable {

    final ProgressPoller poller;
    final ProgressPollingThread pollingThread;

    ProgressUpdateTask(ProgressPoller poller) {
        this.poller = poller;
        this.pollingThread = null;
    }

    ProgressUpdateTask(ProgressPollingThread poller) {
        this.poller = null;
        this.pollingThread = poller;
    }

    @Override
    public void run() {
        if (pollingThread != null) {
            try {
                if (this.pollingThread.progressValue != 0.0f) {
                    this.pollingThread.activity.progressArc.setCurrentValues(this.pollingThread.progressValue);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            // A zero reading leaves the bar as it is.
            if (poller.progress != 0) {
                poller.activity.arcProgressBar.setCurrentValues(poller.progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
