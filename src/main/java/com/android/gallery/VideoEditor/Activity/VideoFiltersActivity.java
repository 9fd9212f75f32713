/*
 * Lets the user preview a video with a chosen GL filter and export a filtered copy. onCreate
 * defers setup by 100 ms: it reads the path, wires the views and the filter list, then builds a
 * MediaPlayer inside a GlPlayerView sized to the video's aspect ratio. Picking a filter makes two
 * instances, one drawn on the preview and one kept for export, and the seek bar tunes both. Saving
 * goes through an ad step. Then showSaveDialog opens a progress dialog and starts a
 * VideoTranscoder, whose TranscodeListener updates that dialog and the fields it shares with this
 * class.
 */
package com.android.gallery.VideoEditor.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.StoryMaker.Utils.MediaFileUtils;
import com.android.gallery.VideoEditor.Library.VideoFilter.MovieWrapperView;
import com.android.gallery.activities.VideoPreviewActivity;
import com.shinelw.library.ColorArcProgressBar;
import com.threestar.gallery.R;

import utils.AnalyticsLogger;
import com.android.gallery.AppUtils;
import com.android.gallery.activities.ToastHelper;
import com.android.gallery.AppState;
import com.android.gallery.adutils.AdManager;
import adconfig.AdController;
import adconfig.AdHelper;
import fillmode.ScaleType;
import glfilter.GlFilter;
import mediasource.MediaSourceFactory;
import bandwidth.BandwidthMeter;
import datasource.DataSourceFactory;
import datasource.TransferListener;
import videofilter.FilterAdjuster;
import videofilter.FilterItem;
import videofilter.VideoTranscoder;
import useragent.UserAgents;
import adapters.FilterAdapter;
import player.GlPlayerView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoFiltersActivity extends AppCompatActivity implements View.OnClickListener, FilterAdapter.OnFilterSelectedListener {
    TextView titleView;
    ImageView logoView;
    String videoPath;
    ImageView saveButton;
    ImageView playButton;
     RecyclerView filtersRecycler;
    RelativeLayout videoContainer;
    MediaPlayer mediaPlayer;
    VideoTranscoder transcoder;
    private GlPlayerView glPlayerView;
    Context context;
    private SeekBar filterSeekBar;
    /**
     * The filter handed to the transcoder; it stays null until onFilterSelected runs.
     */
    private GlFilter glFilter;
    /**
     * The filter drawn on the live preview; it is a separate object from glFilter, built from the
     * same FilterItem.
     */
    private GlFilter previewFilter;
    /**
     * Stays null until a filter is picked, so seek bar moves before that change nothing.
     */
    private FilterAdjuster filterAdjuster;
    private int filterIndex = 0;
    private long startTime = 0;
    /**
     * Set by startTranscoding before the transcoder starts; read by TranscodeListener, the close
     * button and openPreview.
     */
    String outputPath = "";
    Dialog progressDialog;
    ColorArcProgressBar progressArc;
    ImageView closeButton;
    /**
     * Becomes true only in TranscodeListener.finishEncoding. It decides whether closing the dialog
     * opens the preview or aborts.
     */
    boolean isProcessDone = false;
    String fileExtension;
    Handler handler;
    ProgressBar progressBar;
    AdHelper prefs;
    boolean isReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_filters);
        prefs = new AdHelper(VideoFiltersActivity.this);
        AnalyticsLogger.logEvent(VideoFiltersActivity.this, "video_filter_view");
         // The no-argument Handler binds to the looper of the thread running onCreate, here the
         // main thread.
         handler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Order matters: videoPath must be read before initViews derives the extension and
                // before setupMediaPlayer uses it as a data source.
                readIntentExtras();
                initViews();
                prepareDataSource();
                setupMediaPlayer();
            }
        };
        // Setup runs 100 ms after onCreate returns. setupMediaPlayer sizes the player from the
        // container's width and height, which read as zero until a layout pass has run.
        handler.postDelayed(run, 100);
    }

    private void readIntentExtras() {
        try {
            // If the extra is absent, videoPath stays null and the later steps fail inside their
            // own try blocks.
            videoPath = getIntent().getStringExtra(com.android.gallery.constants.IntentKeys.VIDEO_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        try {
            // Set first because TranscodeListener, IndexVideoTask and the analytics calls all use
            // this field rather than the activity itself.
            context = this;
            // this code used for getiing extention of video pathz
            fileExtension = MimeTypeMap.getFileExtensionFromUrl(videoPath);
            titleView = findViewById(R.id.mTxtTitle);
            saveButton = findViewById(R.id.mSaveVideo);
            logoView = findViewById(R.id.mImgLogo);
            filterSeekBar = findViewById(R.id.mFilterSeekBar);
            filtersRecycler = findViewById(R.id.mRvFilters);
            videoContainer = findViewById(R.id.mRelVideoView);
            playButton = findViewById(R.id.mImgPlay);
            progressBar = findViewById(R.id.mPb);
            progressBar.setVisibility(View.GONE);
            saveButton.setOnClickListener(this);
            logoView.setOnClickListener(this);
            playButton.setOnClickListener(this);
            titleView.setText(getString(R.string.video_filters));

            filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (filterAdjuster != null) {
                        filterAdjuster.applyValue(previewFilter, progress);
                        filterAdjuster.applyValue(glFilter, progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Filters scroll horizontally; the adapter reports taps back through onFilterSelected
            // on this activity.
            filtersRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            List<FilterItem> filters = FilterItem.getAll();
            FilterAdapter adapter = new FilterAdapter(context, filters, this);
            filtersRecycler.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void onPlayClicked() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }


    private void startTranscoding() {
        AnalyticsLogger.logEvent(VideoFiltersActivity.this, "video_filter_done");
        try {
            // The file name is the resource prefix, then a yyyyMMdd_HHmmss stamp in the device
            // locale, then .mp4, placed in the output directory.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String namePrefix = getResources().getString(R.string.FilteredVideoFileName);
            String fileName = namePrefix + timeStamp;
            String fullOutputPath = MediaFileUtils.getOutputDir(context) + "/" + fileName + ".mp4";
            // Stored before the transcoder starts, so the listener's file scan and the close
            // button's delete both see this export's path.
            outputPath = fullOutputPath;
            transcoder = null;
            // Exports with glFilter, not previewFilter, keeping the preview's GL state apart from
            // the transcoder's. The video is fitted with its aspect ratio preserved.
            transcoder = new VideoTranscoder(videoPath, fullOutputPath)
                    .setScaleType(ScaleType.PRESERVE_ASPECT_FIT)
                    .setGlFilter(glFilter)
                    .setListener(new TranscodeListener(VideoFiltersActivity.this))
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupMediaPlayer() {
        try {
            glPlayerView = new GlPlayerView(this);
            // Prepare media player for playback
            mediaPlayer = new MediaPlayer();
            try {
                // An IOException here is caught on its own, so the view is still sized and
                // attached even when the source can't be set.
                mediaPlayer.setDataSource(videoPath);

                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Attach the media player to the GL view
            glPlayerView.setMediaPlayer(mediaPlayer);
// Maintaining the aspect ratio
            int videoViewWidth = videoContainer.getWidth();
            int videoViewHeight = videoContainer.getHeight();

// Get the width and height of the video
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            int videoWidth = 0;
            int videoHeight = 0;
            int videoRotation = 0;
            try {
                retriever.setDataSource(this, Uri.parse(videoPath));
                // If a width or height tag is missing, parseInt throws. The outer catch shows the
                // message and both sizes stay 0.
                videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // A missing rotation tag counts as no rotation.
                videoRotation = (rotationStr != null) ? Integer.parseInt(rotationStr) : 0;
// Checking if video width and height are not zero (invalid metadata)
                if (videoWidth == 0 || videoHeight == 0) {
                    Toast.makeText(this, "Error: Width or height metadata not found", Toast.LENGTH_SHORT).show();
                } else if (videoRotation == 90 || videoRotation == 270) {
// Swapping width and height for videos rotated by 90° or 270°
                    int temp = videoWidth;
                    videoWidth = videoHeight;
                    videoHeight = temp;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            // Landscape trace: a 1080x1500 container and a 1920x1080 video give a ratio of about
            // 1.778 and a height of 607, which fits, so the view is 1080x607. In a 1080x500
            // container, 607 is too tall, so the height stays 500 and the width becomes 888.
            if (videoWidth > videoHeight) {
                // If it's landscape mode
                float videoAspectRatio = (float) videoWidth / videoHeight;
                int calculatedHeight = (int) (videoViewWidth / videoAspectRatio);
                if (calculatedHeight > videoViewHeight) {
                    videoViewWidth = (int) (videoViewHeight * videoAspectRatio);
                } else {
                    videoViewHeight = calculatedHeight;
                }
            } else {
                // If it's portrait mode
                float videoAspectRatio = (float) videoWidth / videoHeight;
                int calculatedHeight = (int) (videoContainer.getMeasuredWidth() / videoAspectRatio);
                if (calculatedHeight <= videoViewHeight) {
                    videoViewHeight = calculatedHeight;
                }
            }

// Add the GL view to the filter wrapper view

            glPlayerView.setLayoutParams(new ViewGroup.LayoutParams(videoViewWidth, videoViewHeight));
            MovieWrapperView movieWrapperView = findViewById(R.id.mVideoFilterView);
            movieWrapperView.addView(glPlayerView);
            glPlayerView.onResume();

        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            e.printStackTrace();
        }
    }


    private void prepareDataSource() {
        try {
            BandwidthMeter bandwidthMeter = new BandwidthMeter();
            TransferListener tl = new TransferListener();
            DataSourceFactory mediaDataSourceFactory = new DataSourceFactory(
                    this,
                    UserAgents.userAgent(this, "yourApplicationName"),
                    tl
            );

            // Build a media source for the video
            new MediaSourceFactory.Builder(mediaDataSourceFactory)
                    .createSource(Uri.parse(videoPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSaveDialog() {
        try {
            // Playback stops before the dialog opens; an exception from a player in the wrong
            // state is printed and the dialog is still shown.
            mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            progressDialog = new Dialog(this, R.style.AppTheme);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_waiting);
            // Not cancelable, so the close button is the only way out of the dialog.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // progressArc is assigned here, before startTranscoding, because TranscodeListener
            // writes to it from its first progress callback.
            progressArc = progressDialog.findViewById(R.id.mCustomPb);
            closeButton = progressDialog.findViewById(R.id.mIvClose);
            progressArc.setCurrentValues(0.0f);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsLogger.logEvent(context, "video_filter_close_click");
                        progressDialog.cancel();
                        // After completion, close opens the preview unless it comes within a
                        // second of the last tap; then the dialog just closes and the screen stays.
                        if (isProcessDone) {
                            if (!AdController.isClickThrottled()) {
                                openPreview();
                            }

                        } else {
                            if (AppUtils.isActivityAlive(VideoFiltersActivity.this)) {
                                ToastHelper.showToast(VideoFiltersActivity.this, R.string.stop_process);
                            }
                            try {
                                File file = new File(outputPath);
                                if (file.exists()) {
                                    file.delete();
                                }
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
            // Runs last so the dialog, the arc and the close handler all exist before any listener
            // callback can reach them.
            startTranscoding();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFilterSelected(FilterItem filter) {
// Create a new glFilter and filterAdjuster basing on selected filter
        try {
            previewFilter = FilterItem.createGlFilter(filter, this);
            // The seek bar sets its value on both copies.
            filterAdjuster = FilterItem.createAdjuster(filter);
// Make player use new filter
            glPlayerView.setGlFilter(previewFilter);
// Separate filter instance, used for transcoding
            glFilter = FilterItem.createGlFilter(filter, this);
        } catch (Exception e) {
            // If a step throws, fields set earlier keep their new values and later ones keep the
            // old filter, so the preview and the export can differ.
            e.printStackTrace();
        }


    }

    /**
     * Passes outputPath and two labels to the preview screen, then finishes so going back does not
     * return to this editor.
     */
    public void openPreview() {
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("final file path", outputPath);
        intent.putExtra("type", "Trim Video");
        intent.putExtra("from", "set image");
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The superclass call runs first and finishes the activity; the player is stopped
        // afterwards, and onDestroy releases it.
        super.onBackPressed();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mSaveVideo:
                AnalyticsLogger.logEvent(context, "video_fliter_done_click");
                // A second tap within a second of the last one does nothing.
                if (!AdController.isClickThrottled()) {
                    // Closing or skipping the ad starts the save right away. On failure, the save
                    // also starts directly when the stored KEY_SHOW_AD setting is false;
                    // otherwise, and whenever no ad is available, the ad with the stored KEY_AD_ID
                    // opens and onRestart resumes the save.
                    AdManager.getInstance().showAd(this, new AdManager.AdCallback() {
                        @Override
                        public void onAdClosed() {
                            showSaveDialog();
                        }

                        @Override
                        public void onAdFailed() {
                            if (prefs.getSetting(AdHelper.KEY_SHOW_AD).equalsIgnoreCase("false")) {
                                showSaveDialog();
                            } else {
                                // Read by onRestart when the user comes back from the opened ad.
                                AppState.returnFromAd = true;
                                AdManager.getInstance().openAd(VideoFiltersActivity.this, prefs.getSetting(AdHelper.KEY_AD_ID));
                            }

                        }

                        @Override
                        public void onAdSkipped() {
                            showSaveDialog();
                        }

                        @Override
                        public void onAdUnavailable() {
                            AppState.returnFromAd = true;
                            AdManager.getInstance().openAd(VideoFiltersActivity.this, prefs.getSetting(AdHelper.KEY_AD_ID));
                        }
                    });
                }
                break;
            case R.id.mImgPlay:
                onPlayClicked();
                break;
            case R.id.mImgLogo:
                onBackPressed();
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad controller is re-pointed at this activity on every resume, including the return
        // from an ad.
        AdController.setActivity(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AppState.returnFromAd) {
            // Cleared before the dialog opens, so one return from an ad starts exactly one save.
            AppState.returnFromAd = false;
            showSaveDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before the delayed setup has created the
        // player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
