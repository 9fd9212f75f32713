/*
 * Plays a video, lets a drag over it mark a crop rectangle, and turns that rectangle into an
 * ffmpeg crop command. onTouchEvent stores the drag in crop as fractions of the video view's size,
 * and dispatchDraw maps those fractions back to pixels to draw a yellow frame. startCrop reads
 * crop and needs setVideoUri to have been called first for its input path. pause, setRestoreState
 * and onWindowVisibilityChanged let the owner resume at the paused position when the window shows
 * again.
 */
package com.android.gallery.VideoEditor.Library.Crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.threestar.gallery.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import listeners.TrimListener;

/**
 * Shows the video; a drag over it marks the crop rectangle. On crop it builds the ffmpeg command
 * that cuts that part of every frame and hands it to the listener.
 */
public class VideoCropTrimmerView extends FrameLayout {

    private final VideoView videoView;
    private final Paint framePaint = new Paint();
    /** The crop rectangle as fractions of the video's width and height; empty = whole frame. */
    private final RectF crop = new RectF();
    /**
     * Where the current drag began, as fractions; each later move spans the rectangle from this
     * point.
     */
    private float downX, downY;
    private TrimListener listener;
    private Uri videoUri;
    private boolean restoreState;
    /**
     * Playback position saved by pause and used when restoring.
     */
    private int position;

    public VideoCropTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_crop_trimmer, this, true);
        videoView = findViewById(R.id.mCropVideoView);
        findViewById(R.id.mTxtCropCancel).setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
        });
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
        framePaint.setColor(Color.YELLOW);
        setWillNotDraw(false);
    }

    public void setOnTrimVideoListener(TrimListener listener) {
        this.listener = listener;
    }

    public void setVideoUri(Uri uri) {
        videoUri = uri;
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(mp -> videoView.start());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch point relative to the video view, clamped to 0..1.
        float x = fraction(event.getX() - videoView.getLeft(), videoView.getWidth());
        float y = fraction(event.getY() - videoView.getTop(), videoView.getHeight());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
        }
        // min and max give a proper rectangle even when dragging up or left; for example, down at
        // 0.6,0.5 and a move to 0.2,0.1 give left 0.2, top 0.1, right 0.6, bottom 0.5.
        crop.set(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
        invalidate();
        // Consumes every event, so the moves after ACTION_DOWN keep arriving here.
        return true;
    }

    private static float fraction(float offset, int size) {
        // A view that hasn't been measured yet gives 0 instead of dividing by zero.
        return size <= 0 ? 0f : Math.max(0f, Math.min(1f, offset / size));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A tap without movement leaves zero width or height; nothing is drawn, and startCrop
        // treats it as the whole frame.
        if (crop.isEmpty()) return;
        canvas.drawRect(videoView.getLeft() + crop.left * videoView.getWidth(),
                videoView.getTop() + crop.top * videoView.getHeight(),
                videoView.getLeft() + crop.right * videoView.getWidth(),
                videoView.getTop() + crop.bottom * videoView.getHeight(), framePaint);
    }

    /** Crops the video to the marked rectangle (even sizes, as the encoder needs) into outputPath. */
    public void startCrop(boolean hasAudio, String outputPath) {
        // An empty rectangle crops to the full frame.
        RectF r = crop.isEmpty() ? new RectF(0f, 0f, 1f, 1f) : crop;
        // Example: on a 1920x1080 video, width and height 0.5 at 0.25,0.25 give width
        // 2*trunc(1920*0.5/2)=960, height 540, x 480 and y 270. Halving, truncating and doubling
        // rounds sizes down to even numbers.
        String filter = String.format(Locale.US,
                "crop=2*trunc(iw*%.4f/2):2*trunc(ih*%.4f/2):trunc(iw*%.4f):trunc(ih*%.4f)",
                r.width(), r.height(), r.left, r.top);
        // The input is the URI's path, so the URI must name a file path.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-i", videoUri.getPath(), "-vf", filter));
        // -an writes no audio track when the video has none.
        if (!hasAudio) command.add("-an");
        command.add(outputPath);
        // Only hands over the arguments; this view runs nothing itself.
        if (listener != null) listener.onTrimStarted(command.toArray(new String[0]));
    }

    public void pause() {
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    /** When set, the video goes back to where it was paused the next time the view is shown. */
    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Restores once: clearing the flag stops later visibility changes from seeking again.
        if (visibility == VISIBLE && restoreState) {
            restoreState = false;
            videoView.seekTo(position);
            videoView.start();
        }
    }

    public void release() {
        videoView.stopPlayback();
    }
}
