/*
 * Shows the exit layout for one second and then finishes itself. If the activity comes back from
 * being stopped, onRestart finishes it straight away, so it is never shown again on return.
 */
package com.android.gallery.activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.threestar.gallery.R;

public class ExitSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_splash);
        // The no-argument Handler posts to the main thread's looper, where the activity was
        // created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onRestart() {
        try {
            Log.e("onRestart: finish", "");
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestart();
    }
}
