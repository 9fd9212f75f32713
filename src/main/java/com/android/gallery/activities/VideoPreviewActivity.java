/*
 * Shows the saved video's file name as the title and plays the file in a VideoView; tapping the
 * logo goes back.
 */
package com.android.gallery.activities;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.threestar.gallery.R;

import java.io.File;

/**
 * Plays the video an editor screen saved, named by the "final file path" extra.
 */
public class VideoPreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        String path = getIntent().getStringExtra("final file path");
        TextView titleView = findViewById(R.id.mTxtTitle);
        VideoView videoView = findViewById(R.id.mPreviewVideoView);
        findViewById(R.id.mImgLogo).setOnClickListener(v -> onBackPressed());
        titleView.setText(new File(path).getName());
        videoView.setVideoPath(path);
        // Playback starts in the prepared callback, so it waits until the player has loaded the
        // file at the path.
        videoView.setOnPreparedListener(mp -> videoView.start());
    }
}
