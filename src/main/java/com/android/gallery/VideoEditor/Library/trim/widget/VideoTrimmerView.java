package com.android.gallery.VideoEditor.Library.trim.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.threestar.gallery.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import listeners.TrimListener;

/**
 * Shows the video with two bars for the start and the end of the part to keep. On trim it builds
 * the ffmpeg command that writes that part and hands it to the listener.
 */
public class VideoTrimmerView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    private final VideoView videoView;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private final TextView rangeText;
    private TrimListener listener;
    private String videoPath;
    private boolean restoreState;

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_trimmer, this, true);
        videoView = findViewById(R.id.mTrimVideoView);
        startBar = findViewById(R.id.mSeekTrimStart);
        endBar = findViewById(R.id.mSeekTrimEnd);
        rangeText = findViewById(R.id.mTxtTrimRange);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.mTxtTrimCancel).setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
        });
    }

    public void setOnTrimVideoListener(TrimListener listener) {
        this.listener = listener;
    }

    /** Loads the video; both bars span its length in milliseconds, the end bar at the end. */
    public void initVideo(String path, Context context) {
        videoPath = path;
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        startBar.setMax(duration);
        endBar.setMax(duration);
        endBar.setProgress(duration);
        videoView.setVideoPath(path);
        videoView.setOnPreparedListener(mp -> videoView.start());
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // The start stays before the end: moving one past the other pushes the other along.
        if (bar == startBar && progress > endBar.getProgress()) endBar.setProgress(progress);
        if (bar == endBar && progress < startBar.getProgress()) startBar.setProgress(progress);
        rangeText.setText(time(startBar.getProgress()) + " - " + time(endBar.getProgress()));
        if (fromUser) videoView.seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    private static String time(int ms) {
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    /** Writes the part between the two bars to outputPath. */
    public void trimVideo(String outputPath, boolean hasAudio) {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y",
                "-ss", String.format(Locale.US, "%.3f", start / 1000f), "-i", videoPath));
        if (end > start) command.addAll(Arrays.asList("-t", String.format(Locale.US, "%.3f", (end - start) / 1000f)));
        if (!hasAudio) command.add("-an");
        command.add(outputPath);
        if (listener != null) listener.onTrimStarted(command.toArray(new String[0]));
    }

    public void pauseVideo() {
        videoView.pause();
    }

    /** When set, playback goes on from the start bar the next time the view is shown. */
    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && restoreState) {
            restoreState = false;
            videoView.seekTo(startBar.getProgress());
            videoView.start();
        }
    }

    public void release() {
        videoView.stopPlayback();
    }
}
