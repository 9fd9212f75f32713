/*
 * Crops a video given by path: the trimmer view previews it, and Save goes through the ad flow to
 * saveCroppedVideo, while onTrimStarted, the TrimListener callback, receives an ffmpeg argument
 * array. That array runs through LoadJNI on a worker thread while a ProgressPoller reads the log
 * in workDir and drives the arc bar in a waiting dialog. When the native call returns, the log
 * status becomes a handler message: 0 marks completion, scans the output and registers its folder,
 * and -1 reports an error and closes the screen. The dialog's close button either opens the
 * preview or cancels the job.
 */
package com.android.gallery.VideoEditor.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.gallery.StoryMaker.Utils.MediaFileUtils;
import com.android.gallery.VideoEditor.Library.Crop.VideoCropTrimmerView;
import com.android.gallery.activities.VideoPreviewActivity;
import com.netcompss.loader.LoadJNI;
import com.shinelw.library.ColorArcProgressBar;
import com.threestar.gallery.R;

import utils.AnalyticsLogger;
import com.android.gallery.AppUtils;
import com.android.gallery.AppState;
import com.android.gallery.adutils.AdManager;
import adconfig.AdController;
import adconfig.AdHelper;
import com.android.gallery.constants.IntentKeys;
import services.AppServices;
import com.android.gallery.model.Album;
import transcoding.CommandException;
import transcoding.FFmpegUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import listeners.TrimListener;

import com.android.gallery.activities.ToastHelper;

public class VideoCropActivity extends AppCompatActivity implements View.OnClickListener, TrimListener {

    /**
     * Whole seconds from MediaPlayer, so a 12,480 ms clip gives 12; ProgressPoller hands it to ProgressMonitor
     * with frameRate to work out the percentage.
     */
    int durationSeconds;
    /**
     * Set by checkAudioTrack's background task and passed to startCrop; false until that task
     * reads "yes" for the has-audio metadata key.
     */
    private boolean hasAudio;
    /**
     * Fallback for when no video track reports KEY_FRAME_RATE; readFrameRate overwrites it
     * otherwise.
     */
    int frameRate = 24;
    /**
     * Set only by the what == 0 handler branch; the dialog's close button reads it to choose
     * between opening the preview and cancelling.
     */
    boolean transcodeFinished = false;

    String sourcePath;

    /**
     * Built once in initViews; startCrop writes to it, the close button deletes it on cancel, and
     * openPreview passes it on.
     */
    private String outputPath = "";
    /**
     * True only after a CommandException, which makes the status "Command Validation Failed"
     * instead of the log's status.
     */
    private boolean commandFailed = false;

    private String fileExtension;
    private ProgressDialog progressDialog;

    AdHelper preferences;
    /**
     * Assigned to this activity in initViews; the handler, the dialog listener and the album code
     * use it, so they depend on initViews having run.
     */
    Context context;

    /**
     * Created anew by each showWaitingDialog call; null before the first save, which the null
     * checks before dismiss allow for.
     */
    Dialog waitingDialog;
    VideoCropTrimmerView trimmerView;
    ProgressBar loadingBar;
    /**
     * Looked up in the waiting dialog, not the activity layout, so it stays null until
     * showWaitingDialog runs; the poller's UI tasks write to it.
     */
    ColorArcProgressBar arcProgressBar;
    ImageView closeButton, saveButton, logoView;
    TextView titleView;

    /**
     * Null until runTranscode creates it on the worker thread.
     */
    LoadJNI loader;
    /**
     * Stays null until startTranscode; the same path is read by FFmpegUtils.readStatus and by
     * ProgressPoller's monitor.
     */
    String logPath = null;
    String workDir = null;

    // what == -1: transcoding failed or stopped, what == 0: transcoding finished
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                // Messages are sent only from runTranscode, after loader has been assigned there.
                loader.a(getApplicationContext());
                try {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    ToastHelper.showToast(VideoCropActivity.this, getString(R.string.trimmed_error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the screen closes even if the dismiss or toast throws.
                finish();
            }

            if (msg.what == 0) {
                try {
                    transcodeFinished = true;
                    // Sets the bar to 100 directly instead of waiting for ProgressPoller's final
                    // task.
                    arcProgressBar.setCurrentValues(100.0f);
                    MediaFileUtils.scanFile(new File(outputPath), context);

                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    // Nothing is added when AppServices has no instance; otherwise
                                    // the output directory is wrapped as an Album with a count of
                                    // 1 and added.
                                    if (AppServices.getInstance() != null) {
                                        Album album = new Album(
                                                MediaFileUtils.getOutputDir(context).getAbsolutePath(),
                                                MediaFileUtils.getOutputDir(context).getAbsolutePath(),
                                                context.getString(R.string.ExternalStorageVideoEditorDirectoryName),
                                                1,
                                                MediaFileUtils.getOutputDir(context).lastModified(),
                                                MediaFileUtils.getOutputDir(context).length());
                                        AppServices.getInstance().addMediaItem(album);
                                    }
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_crop);
        preferences = new AdHelper(this);
        AnalyticsLogger.logEvent(this, "video_crop_view");
        // Order matters: initViews and readFrameRate both read sourcePath, and initWorkDir sets
        // workDir, which startTranscode later needs to build logPath.
        readSourcePath();
        initViews();
        readFrameRate();
        initWorkDir();
    }

    private void startTranscode(String ffmpegCommand[]) {
        // Must come before the poller is built, since ProgressPoller reads logPath in its
        // constructor.
        logPath = workDir + "vk.log";

        // runTranscode waits on the native call before reading the status, so it runs on its own
        // thread to keep the UI thread free; the poller runs alongside on a second thread.
        new Thread() {
            public void run() {
                try {
                    runTranscode(ffmpegCommand);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        ProgressPoller poller = new ProgressPoller(VideoCropActivity.this);
        poller.start();

    }

    private void readFrameRate() {
        MediaExtractor mex = new MediaExtractor();
        try {
            // String.valueOf on a File yields its path, so this is the same string as sourcePath;
            // a null sourcePath throws here, is caught, and frameRate stays 24.
            mex.setDataSource(String.valueOf(new File(sourcePath)));
            int numTracks = mex.getTrackCount();
            // Every track is checked, so when several video tracks report a frame rate the last
            // one wins.
            for (int n = 0; n < numTracks; ++n) {
                MediaFormat mf = mex.getTrackFormat(n);
                String mime = mf.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    if (mf.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = mf.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the extractor is released even when setDataSource fails.
            mex.release();
        }
    }

    private void readSourcePath() {
        try {
            // Stays null when the intent lacks the extra.
            sourcePath = getIntent().getStringExtra(IntentKeys.VIDEO_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        try {
            context = VideoCropActivity.this;
            fileExtension = MimeTypeMap.getFileExtensionFromUrl(sourcePath);
            titleView = findViewById(R.id.mTxtTitle);
            saveButton = findViewById(R.id.mSaveVideo);
            logoView = findViewById(R.id.mImgLogo);
            trimmerView = findViewById(R.id.mCropTrimmerView);
            loadingBar = findViewById(R.id.mPb);

            trimmerView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            titleView.setText(getString(R.string.crop_video));
            saveButton.setOnClickListener(this);
            logoView.setOnClickListener(this);
            if (trimmerView != null) {
                trimmerView.setOnTrimVideoListener(this);
                trimmerView.setVideoUri(Uri.parse(sourcePath));
            }

            try {
                // MediaPlayer.create returns null when the file cannot be opened; the resulting
                // exception is caught and durationSeconds stays 0.
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(sourcePath));
                durationSeconds = mp.getDuration() / 1000;
                mp.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The timestamp is taken when the screen opens, not when Save is pressed, so
                // outputPath is fixed for this screen's lifetime.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                String currentOutputVideoName = this
                        .getResources()
                        .getString(R.string.croppedVideoFileName)
                        + timeStamp + ".mp4";
                outputPath = MediaFileUtils.getOutputDir(context) + "/" + currentOutputVideoName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs last in initViews, after sourcePath is known; its result arrives
            // asynchronously.
            checkAudioTrack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void checkAudioTrack() {
        // Runs on a background thread, so hasAudio may still be false if Save is tapped before
        // this finishes.
        AsyncTask<Void, Void, File> executeTask = new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                try {
                    // Reset first, so a null metadata value leaves hasAudio false.
                    hasAudio = false;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(sourcePath);
                    String hasAudioStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                    if (hasAudioStr != null) {
                        if (hasAudioStr.equals("yes")) hasAudio = true;
                        else hasAudio = false;
                    }
                    retriever.release();
                } catch (IllegalArgumentException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
            }
        };
        // execute uses the default serial executor that AsyncTasks share within the process.
        executeTask.execute();
    }


    private void runTranscode(String[] ffmpegCommand) {
        // A fresh LoadJNI per run; the handler and the close button call into this same instance.
        loader = new LoadJNI();
        try {
            loader.e(ffmpegCommand, workDir, getApplicationContext());
            commandFailed = false;
        } catch (CommandException cve) {
            cve.printStackTrace();
            commandFailed = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String status = "";
        if (commandFailed) {
            status = "Command Validation Failed";
        } else {
            // The result is compared below against exact texts; any other string sends no message.
            status = FFmpegUtils.readStatus(logPath);
        }
        final String result = status;
        // Messages are sent from the UI thread: Failed, Stopped and Command Validation Failed each
        // map to -1, and Finished OK maps to 0.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (result.equals("Transcoding Status: Failed")) {
                        try {
                            handler.sendEmptyMessage(-1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (result.equals("Transcoding Status: Stopped")) {
                        try {
                            handler.sendEmptyMessage(-1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (result.equals("Transcoding Status: Finished OK")) {
                        try {
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (result.equals("Command Validation Failed")) {
                        try {
                            handler.sendEmptyMessage(-1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void showWaitingDialog() {
        try {
            waitingDialog = new Dialog(VideoCropActivity.this, R.style.AppTheme);
            waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            waitingDialog.setContentView(R.layout.dialog_waiting);

            // With cancel off, back presses and outside taps do not dismiss it; the close button
            // is the user's way out.
            waitingDialog.setCancelable(false);
            // This lookup is why showWaitingDialog must run before startTranscode starts the
            // poller.
            arcProgressBar = waitingDialog.findViewById(R.id.mCustomPb);
            closeButton = waitingDialog.findViewById(R.id.mIvClose);
            closeButton.setVisibility(View.VISIBLE);
            Log.e("tag:outputFile", outputPath);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsLogger.logEvent(context, "video_crop_close_click");
                    try {
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }
                        // After completion the close button acts as continue and opens the
                        // preview; a throttled click still dismisses the dialog but leaves the
                        // screen open.
                        if (transcodeFinished) {
                            if (!AdController.isClickThrottled()) {
                                openPreview();
                            }
                        } else {
                            // Closing before completion cancels the job; the toast appears only
                            // while the activity is alive, and finish runs even if the cleanup
                            // throws.
                            if (AppUtils.isActivityAlive(VideoCropActivity.this))
                                ToastHelper.showToast(VideoCropActivity.this, R.string.stop_process);
                            try {
                                // delete saved file while cancelling from transcoding
                                File file = new File(outputPath);
                                // The output file is removed and the native process started in
                                // startTranscode is stopped.
                                if (file.exists()) file.delete();
                                loader.a(getApplicationContext());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Skipped while the activity is finishing.
            if (!(waitingDialog == null || isFinishing())) waitingDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWorkDir() {
        // The trailing slash lets file names such as vk.log be appended directly.
        workDir = getApplicationContext().getFilesDir().getAbsolutePath() + "/";
        FFmpegUtils.prepareWorkDir(VideoCropActivity.this, workDir);
        FFmpegUtils.initEnvironment(getApplicationContext(), workDir);
    }

    @Override
    public void onTrimStarted(String[] ffmpegCommand) {
        try {
            // The dialog comes first because it creates arcProgressBar, which the poller's UI
            // tasks write to.
            showWaitingDialog();
            startTranscode(ffmpegCommand);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveCroppedVideo() {
        AnalyticsLogger.logEvent(this, "video_crop_done_click");
        try {
            trimmerView.startCrop(hasAudio, outputPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openPreview() {
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("final file path", outputPath);
        intent.putExtra("type", "Trim Video");
        intent.putExtra("from", "set image");
        startActivity(intent);
        // finish removes this screen, so going back from the preview does not return here.
        finish();
    }

    @Override
    public void onCancel() {
        if (waitingDialog != null && waitingDialog.isShowing()) waitingDialog.dismiss();
        try {
            trimmerView.release();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mImgLogo) {
            onBackPressed();
        } else if (id == R.id.mSaveVideo) {
            // A throttled click is dropped before any ad is requested.
            if (AdController.isClickThrottled())
                return;
            AdManager.getInstance().showAd(this, new AdManager.AdCallback() {
                @Override
                public void onAdClosed() {
                    saveCroppedVideo();
                }

                @Override
                public void onAdFailed() {
                    // If the show-ad setting equals "false", ignoring case, a failed ad goes
                    // straight to saving; otherwise openAd is tried, and returnFromAd makes
                    // onRestart run the save when the user comes back.
                    if (preferences.getSetting(AdHelper.KEY_SHOW_AD).equalsIgnoreCase("false")) {
                        saveCroppedVideo();
                    } else {
                        AppState.returnFromAd = true;
                        AdManager.getInstance().openAd(VideoCropActivity.this, preferences.getSetting(AdHelper.KEY_AD_ID));
                    }
                }

                @Override
                public void onAdSkipped() {
                    saveCroppedVideo();
                }

                @Override
                public void onAdUnavailable() {
                    // Same as a failed ad with ads enabled: the save is deferred to onRestart.
                    AppState.returnFromAd = true;
                    AdManager.getInstance().openAd(VideoCropActivity.this, preferences.getSetting(AdHelper.KEY_AD_ID));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Runs on every destroy, including after onCancel has already released the trimmer.
            trimmerView.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            trimmerView.pause();
            trimmerView.setRestoreState(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AppState.returnFromAd) {
            // Cleared before saving, so a single ad return triggers the deferred save only once.
            AppState.returnFromAd = false;
            saveCroppedVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AdController.setActivity(this);
    }
}
