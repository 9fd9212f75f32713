/*
 * Plays the video whose path came in the intent and opens the crop, trim or filters screen with
 * that same path. One click handler serves all four views: each of the three buttons picks a
 * screen, and any other view, here the logo, goes back.
 */
package com.android.gallery.VideoEditor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.gallery.constants.IntentKeys;
import com.threestar.gallery.R;

import java.io.File;

/**
 * The video editor's hub: shows the video opened from the gallery and starts the crop, trim and
 * filters screens with its path.
 */
public class VideoEditorMainActivity extends AppCompatActivity implements View.OnClickListener {

    String videoPath;
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor_main);
        // The extra must be present; without it, videoPath is null and new File(null) below
        // throws.
        videoPath = getIntent().getStringExtra(IntentKeys.VIDEO_PATH);
        TextView titleView = findViewById(R.id.mTxtTitle);
        ImageView logoView = findViewById(R.id.mImgLogo);
        videoView = findViewById(R.id.mEditorVideoView);
        titleView.setText(new File(videoPath).getName());
        logoView.setOnClickListener(this);
        findViewById(R.id.mBtnCrop).setOnClickListener(this);
        findViewById(R.id.mBtnTrim).setOnClickListener(this);
        findViewById(R.id.mBtnFilters).setOnClickListener(this);
        videoView.setVideoPath(videoPath);
        // Playback starts as soon as the video is prepared.
        videoView.setOnPreparedListener(mp -> videoView.start());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Class<?> screen;
        if (id == R.id.mBtnCrop) {
            screen = VideoCropActivity.class;
        } else if (id == R.id.mBtnTrim) {
            screen = VideoTrimActivity.class;
        } else if (id == R.id.mBtnFilters) {
            screen = VideoFiltersActivity.class;
        } else {
            onBackPressed();
            return;
        }
        // Paused so it doesn't keep playing behind the next screen.
        videoView.pause();
        Intent intent = new Intent(this, screen);
        intent.putExtra(IntentKeys.VIDEO_PATH, videoPath);
        startActivity(intent);
    }
}
