/*
 * Screen for trimming one video. onCreate defers setup by 100 ms, then reads the input path from
 * the intent, probes the video's duration, audio and frame rate, builds a timestamped output path
 * and prepares the FFmpeg work directory. Saving goes through an ad flow that ends in applyTrim.
 * onTrimStarted, received from the trimmer view as its TrimListener, opens a non-cancelable
 * progress dialog and starts two threads: one runs the transcoder and one polls its log. When the
 * transcoder returns, its final status is read from the log and sent to progressHandler as 0 for
 * success or -1 for failure, stop or validation failure.
 */
package com.android.gallery.VideoEditor.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.gallery.StoryMaker.Utils.MediaFileUtils;
import com.android.gallery.VideoEditor.Library.trim.widget.VideoTrimmerView;
import com.android.gallery.activities.VideoPreviewActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.netcompss.loader.LoadJNI;
import com.shinelw.library.ColorArcProgressBar;
import com.threestar.gallery.R;

import utils.AnalyticsLogger;
import com.android.gallery.AppUtils;
import com.android.gallery.AppState;

import com.android.gallery.adutils.AdManager;

import adconfig.AdController;
import adconfig.AdHelper;

import services.AppServices;

import com.android.gallery.constants.IntentKeys;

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

public class VideoTrimActivity extends AppCompatActivity implements View.OnClickListener, TrimListener {
    AdHelper settings;
    private String inputPath = "";
    ImageView saveButton;
    /**
     * Kept at 24 unless a video track reports "frame-rate". The poller passes it, with
     * durationSeconds, to ProgressMonitor.getProgress.
     */
    int frameRate = 24;
    /**
     * Replaced during setup by checkHasAudio, which returns false whenever the metadata read
     * fails.
     */
    boolean hasAudio = true;
    /**
     * Set only by the success branch of progressHandler. The close button reads it to choose
     * between opening the preview and deleting the partial output.
     */
    boolean transcodeDone = false;
    private String outputPath = "";
    private VideoTrimmerView trimmerView;
    private Dialog progressDialog;
    LoadJNI transcoder;
    private boolean validationFailed = false;
    /**
     * Stays null until startTranscoding sets it to filesDirPath plus "vk.log". Both the poller and
     * the final status read use it.
     */
    String logPath = null;
    String filesDirPath = null;
    private int retryCount = 0;
    /**
     * Whole seconds, truncated by integer division: a 65,432 ms video gives 65. If the MediaPlayer
     * probe fails, it stays 0.
     */
    int durationSeconds;
    ProgressBar progressBar;
    ImageView logoView;
    Handler delayHandler;
    ImageView closeButton;
    ColorArcProgressBar progressArc;
    TextView titleText;
    private FirebaseAnalytics analytics;
    private Context context;

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // -1: transcoding failed or stopped
            if (message.what == -1) {
                VideoTrimActivity.this.transcoder.a(VideoTrimActivity.this.getApplicationContext());
                try {
                    if (VideoTrimActivity.this.progressDialog != null && VideoTrimActivity.this.progressDialog.isShowing()) {
                        VideoTrimActivity.this.progressDialog.dismiss();
                    }

                    ToastHelper.showToast(VideoTrimActivity.this, VideoTrimActivity.this.getString(R.string.trimmed_error));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The failure path finishes the activity even when the dismiss or toast step
                // throws, because that step has its own catch.
                VideoTrimActivity.this.finish();
            }

            // 0: transcoding finished successfully
            if (message.what == 0) {
                try {
                    // The arc is set to full directly on success, whatever value the poller posted
                    // last.
                    VideoTrimActivity.this.progressArc.setCurrentValues(100.0f);
                    // From here on, the close button opens the preview instead of deleting the
                    // output and finishing.
                    VideoTrimActivity.this.transcodeDone = true;
                    AnalyticsLogger.logEvent(VideoTrimActivity.this, "video_trim_done");
                    // The finished file is handed to the media scan before it is registered with
                    // AppServices.
                    MediaFileUtils.scanFile(new File(VideoTrimActivity.this.outputPath), VideoTrimActivity.this.context);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (AppServices.getInstance() != null) {
                                // The Album is built from the output directory, not the output
                                // file: its path twice, the directory-name string, a count of 1,
                                // and the directory's lastModified and length. It is added only
                                // when AppServices has an instance.
                                Album mediaItem = new Album(MediaFileUtils.getOutputDir(VideoTrimActivity.this.context).getAbsolutePath(), MediaFileUtils.getOutputDir(VideoTrimActivity.this.context).getAbsolutePath(), VideoTrimActivity.this.context.getString(R.string.ExternalStorageVideoEditorDirectoryName), 1, MediaFileUtils.getOutputDir(VideoTrimActivity.this.context).lastModified(), MediaFileUtils.getOutputDir(VideoTrimActivity.this.context).length());
                                AppServices.getInstance().addMediaItem(mediaItem);
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private void startTranscoding(String[] cmd) {
        // This must be assigned before the ProgressPollingThread constructor runs, because that
        // constructor passes logPath to ProgressMonitor.
        this.logPath = this.filesDirPath + "vk.log";
        Thread transcodeThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Any exception from runTranscoding is dropped here, so this thread ends
                    // silently. Status reporting happens inside runTranscoding itself.
                    VideoTrimActivity.this.runTranscoding(cmd);
                } catch (Exception ignored) {
                }
            }
        };
        transcodeThread.start();
        // Polls the transcoding log and updates the progress arc
        final ProgressPollingThread progressReader = new ProgressPollingThread(this);
        progressReader.start();
    }

    /**
     * Walks every track. Each video track that carries "frame-rate" overwrites the field, so the
     * last such track wins. An IOException leaves the default, and the extractor is released in
     * every case.
     */
    private void readFrameRate() {
        MediaExtractor videoExtractor = new MediaExtractor();
        try {
            videoExtractor.setDataSource(String.valueOf(new File(this.inputPath)));
            int trackCount = videoExtractor.getTrackCount();

            for (int trackIndex = 0; trackIndex < trackCount; ++trackIndex) {
                MediaFormat trackFormat = videoExtractor.getTrackFormat(trackIndex);
                String mimeType = trackFormat.getString("mime");
                if (mimeType.startsWith("video/")) {
                    if (trackFormat.containsKey("frame-rate")) {
                        this.frameRate = trackFormat.getInteger("frame-rate");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            videoExtractor.release();
        }

    }

    private void readInputPath() {
        try {
            // getStringExtra returns null when the extra is absent. In that case the "" default is
            // replaced with null.
            this.inputPath = this.getIntent().getStringExtra(IntentKeys.VIDEO_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run after readInputPath, since initVideo, the MediaPlayer probe and checkHasAudio all
     * read inputPath. It also assigns context, which later setup steps and the success handler
     * use.
     */
    private void initViews() {
        try {
            this.context = this;
            this.titleText = this.findViewById(R.id.mTxtTitle);
            this.saveButton = this.findViewById(R.id.mSaveVideo);
            this.logoView = this.findViewById(R.id.mImgLogo);
            this.trimmerView = this.findViewById(R.id.mTrimmerView);
            this.progressBar = this.findViewById(R.id.mPb);
            this.progressBar.setVisibility(View.GONE);
            this.trimmerView.setVisibility(View.VISIBLE);
            this.titleText.setText(this.getString(R.string.trim_video));
            this.saveButton.setOnClickListener(this);
            this.logoView.setOnClickListener(this);
            if (this.trimmerView != null) {
                this.trimmerView.setOnTrimVideoListener(this);
                this.trimmerView.initVideo(this.inputPath, this);
            }

            try {
                // MediaPlayer.create returns null when it cannot open the source. The null
                // dereference is then caught below and durationSeconds keeps its previous value.
                MediaPlayer player = MediaPlayer.create(this, Uri.parse(this.inputPath));
                this.durationSeconds = player.getDuration() / 1000;
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The output name is the TrimmedVideoFileName string, then a stamp in
                // yyyyMMdd_HHmmss form, then ".mp4". It is computed once per screen, so every save
                // from this screen targets the same path.
                String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())).format(new Date());
                String resultFileName = this.getResources().getString(R.string.TrimmedVideoFileName) + timeStamp + ".mp4";
                this.outputPath = MediaFileUtils.getOutputDir(this.context) + "/" + resultFileName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.hasAudio = this.checkHasAudio();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when the METADATA_KEY_HAS_AUDIO value is exactly "yes". A null or other
     * value, an IllegalArgumentException or an IOException all give false.
     */
    private boolean checkHasAudio() {
        boolean hasAudio = false;

        try {
            MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
            metaDataRetriever.setDataSource(this.inputPath);
            String hasAudioMetadata = metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            if (hasAudioMetadata != null && hasAudioMetadata.equals("yes")) {
                hasAudio = true;
            }
            metaDataRetriever.release();
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
        }

        return hasAudio;
    }

    /**
     * Runs on the transcode thread and assigns the transcoder field, which the failure handler and
     * the close button later use.
     */
    private void runTranscoding(String[] cmd) {
        this.transcoder = new LoadJNI();

        try {
            this.transcoder.e(cmd, this.filesDirPath, this.getApplicationContext());
            this.validationFailed = false;
        } catch (CommandException validationExc) {
            validationExc.printStackTrace();
            this.validationFailed = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // On the UI thread, "Failed", "Stopped" and validation failure each send -1, and "Finished
        // OK" sends 0. Any other status string sends no message, so the dialog stays until the
        // user closes it.
        final String status = this.validationFailed ? "Command Validation Failed" : FFmpegUtils.readStatus(this.logPath);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (status.equals("Transcoding Status: Failed")) {
                        try {
                            VideoTrimActivity.this.progressHandler.sendEmptyMessage(-1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (status.equals("Transcoding Status: Stopped")) {
                        try {
                            VideoTrimActivity.this.progressHandler.sendEmptyMessage(-1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (status.equals("Transcoding Status: Finished OK")) {
                        try {
                            VideoTrimActivity.this.progressHandler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (status.equals("Command Validation Failed")) {
                        try {
                            VideoTrimActivity.this.progressHandler.sendEmptyMessage(-1);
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

    /**
     * Stores the dialog and its arc in fields so that progressHandler can dismiss it or fill the
     * arc. The arc starts at 0.
     */
    private void showWaitingDialog() {
        try {
            // Not cancelable, so only the close button dismisses it.
            final Dialog waitingDialog = new Dialog(this, R.style.AppTheme);
            waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            waitingDialog.setContentView(R.layout.dialog_waiting);
            waitingDialog.setCancelable(false);
            waitingDialog.show();
            this.progressDialog = waitingDialog;
            this.progressArc = waitingDialog.findViewById(R.id.mCustomPb);
            this.closeButton = waitingDialog.findViewById(R.id.mIvClose);
            this.progressArc.setCurrentValues(0.0f);
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logEvent(VideoTrimActivity.this, "video_trim_close_click");

                    try {
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }

                        if (VideoTrimActivity.this.transcodeDone) {
                            AnalyticsLogger.logEvent(VideoTrimActivity.this, "video_mute_close_click");
                            // When throttled, the dialog has already been dismissed and the
                            // activity stays open without a preview.
                            if (AdController.isClickThrottled()) {
                                return;
                            }

                            VideoTrimActivity.this.openPreview();
                        } else {
                            if (AppUtils.isActivityAlive(VideoTrimActivity.this)) {
                                ToastHelper.showToast(VideoTrimActivity.this, R.string.stop_process);
                            }

                            // Closing mid-run deletes the partial output and stops the
                            // transcoder.
                            try {
                                File file = new File(VideoTrimActivity.this.outputPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                VideoTrimActivity.this.transcoder.a(VideoTrimActivity.this.getApplicationContext());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            VideoTrimActivity.this.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    private void initFilesDir() {
        // The trailing "/" lets later code append file names directly, as startTranscoding does
        // for the log. The work directory and environment are prepared before any transcoding can
        // start.
        this.filesDirPath = this.getApplicationContext().getFilesDir().getAbsolutePath() + "/";
        FFmpegUtils.prepareWorkDir(this, this.filesDirPath);
        FFmpegUtils.initEnvironment(this.getApplicationContext(), this.filesDirPath);
    }

    /**
     * The dialog is shown first because it assigns progressDialog and progressArc, which the
     * status handling reads once the threads finish.
     */
    @Override
    public void onTrimStarted(String[] cmd) {

        try {
            this.showWaitingDialog();
            this.startTranscoding(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the output path fixed during setup and the audio flag found by checkHasAudio.
     */
    public void applyTrim() {
        try {
            this.trimmerView.trimVideo(this.outputPath, this.hasAudio);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The preview receives the output path under "final file path". Finishing here means Back from
     * the preview does not return to this screen.
     */
    public void openPreview() {
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("final file path", this.outputPath);
        intent.putExtra("type", "Trim Video");
        intent.putExtra("from", "set image");
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void onCancel() {
        try {
            this.trimmerView.release();
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mSaveVideo) {
            // A throttled click returns before logging or showing an ad.
            if (AdController.isClickThrottled()) {
                return;
            }

            AnalyticsLogger.logEvent(this, "video_trim_done_click");
            // Each path ends in applyTrim, either directly or, when an external ad link is
            // launched, through onRestart via AppState.returnFromAd.
            AdManager.getInstance().showAd(this, new AdManager.AdCallback() {
                @Override
                public void onAdClosed() {
                    VideoTrimActivity.this.applyTrim();
                }

                @Override
                public void onAdFailed() {
                    // A KEY_SHOW_AD setting of "false", in any case, trims at once. Otherwise the
                    // configured ad is opened and trimming waits for onRestart.
                    if (VideoTrimActivity.this.settings.getSetting(AdHelper.KEY_SHOW_AD).equalsIgnoreCase("false")) {
                        VideoTrimActivity.this.applyTrim();
                    } else {
                        // The flag is set before openAd so that onRestart finds it when the user
                        // comes back.
                        AppState.returnFromAd = true;
                        AdManager.getInstance().openAd(VideoTrimActivity.this, VideoTrimActivity.this.settings.getSetting(AdHelper.KEY_AD_ID));
                    }

                }

                @Override
                public void onAdSkipped() {
                    VideoTrimActivity.this.applyTrim();
                }

                @Override
                public void onAdUnavailable() {
                    AppState.returnFromAd = true;
                    AdManager.getInstance().openAd(VideoTrimActivity.this, VideoTrimActivity.this.settings.getSetting(AdHelper.KEY_AD_ID));
                }
            });
        } else if (id == R.id.mImgLogo) {
            this.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video_trim);
        this.settings = new AdHelper(this);
        AnalyticsLogger.logEvent(this, "video_trim_scr_view");
        this.delayHandler = new Handler();
        // Setup runs 100 ms after onCreate on the main thread. Until then trimmerView is null, and
        // lifecycle calls in that window end in their catch blocks.
        Runnable delayRunnable = new Runnable() {
            @Override
            public void run() {
                // Order matters: the input path first, then views (which also set context), then
                // frame rate and work directory. FirebaseAnalytics last, because it needs context.
                VideoTrimActivity.this.readInputPath();
                VideoTrimActivity.this.initViews();
                VideoTrimActivity.this.readFrameRate();
                VideoTrimActivity.this.initFilesDir();
                VideoTrimActivity.this.analytics = FirebaseAnalytics.getInstance(VideoTrimActivity.this.context);
            }
        };
        this.delayHandler.postDelayed(delayRunnable, 100L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            this.trimmerView.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            this.trimmerView.pauseVideo();
            this.trimmerView.setRestoreState(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AppState.returnFromAd) {
            // The flag is cleared before trimming so that a later restart does not start a second
            // trim.
            AppState.returnFromAd = false;
            this.applyTrim();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen with AdController each time it comes to the foreground.
        AdController.setActivity(this);
    }
}
