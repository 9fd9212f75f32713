package com.android.gallery.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.threestar.gallery.R;

/** Shows the app's help text, opened from the settings and from the main screen's menu. */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle(R.string.settings_help);
    }
}
