/*
 * Receives VideoTranscoder callbacks for one export and forwards each to the UI thread, because
 * they touch the activity's views. It drives the activity's progress arc and error toast. On
 * success it marks the export done, scans the new file and queues an IndexVideoTask.
 */
package com.android.gallery.VideoEditor.Activity;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.gallery.StoryMaker.Utils.MediaFileUtils;
import com.threestar.gallery.R;

import utils.AnalyticsLogger;
import com.android.gallery.AppUtils;

import java.io.File;

import videofilter.VideoTranscoder;

class TranscodeListener implements VideoTranscoder.Listener {
    /**
     * The activity that owns the progress dialog, the arc, outputPath and isProcessDone; this
     * class reads and writes those fields directly.
     */
    final VideoFiltersActivity activity;

    TranscodeListener(VideoFiltersActivity videoFiltersActivity) {
        this.activity = videoFiltersActivity;
    }

    @Override
    public void onProgress(final double progress) {
        activity.runOnUiThread(() -> updateProgress(progress));
    }

    private void updateProgress(final double progress) {
        // Treats progress as a fraction, so 0.42 becomes 42.0 on the arc.
        float percentage = (float) (progress * 100);
        activity.progressArc.setCurrentValues(percentage);
    }

    @Override
    public void onError(Exception exception) {
        activity.runOnUiThread(() -> showError());
    }

    private void showError() {
        // The dialog exists because showSaveDialog creates it before it starts the transcoder. The
        // toast is skipped if the activity is gone, and any failure while showing it is ignored.
        activity.progressDialog.cancel();
        try {
            if (AppUtils.isActivityAlive(activity)) {
                Toast.makeText(activity.context, activity.getString(R.string.trimmed_error), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onComplete() {
        activity.runOnUiThread(() -> finishEncoding());
    }

    private void finishEncoding() {
        activity.progressArc.setCurrentValues(100.0f);
        // Setting this flag makes the dialog's close button open the preview instead of deleting
        // the file.
        activity.isProcessDone = true;
        MediaFileUtils.scanFile(new File(activity.outputPath), activity.context);
        // Posted to the main looper rather than run inline, so indexing happens after this
        // callback returns.
        new Handler(Looper.getMainLooper()).post(new IndexVideoTask(this));
    }
}
