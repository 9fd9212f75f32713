/*
 * Asks the user for all-files access and opens the main gallery screen once it is granted.
 * onCreate wires two controls: a question text that opens a bottom sheet explaining the
 * conditions, and an allow button that opens the system all-files-access settings page for this
 * package with request code 2296. onActivityResult checks that code and the grant, then starts
 * NewMainActivity in a fresh task and closes this screen. The request code is the only link
 * between the launch and the result; no other state is kept.
 */
package com.android.gallery.permission;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.gallery.activities.NewMainActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.threestar.gallery.R;

import java.util.Objects;

public class PermissionActivity extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Continues only when the request code matches the one used for the all-files-access
        // request and the grant is confirmed, whatever result the settings screen returned (back
        // gives a canceled one); isExternalStorageManager exists only from API 30, so the version
        // check must stay ahead of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && requestCode == 2296 && Environment.isExternalStorageManager()) {
            Intent mainIntent = new Intent(this, NewMainActivity.class);
            // These flags clear the existing task, so this permission screen and anything beneath
            // it are gone, and back from the main screen does not return here.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        Button allowAccessButton = findViewById(R.id.mBtnAllowAccess);
        findViewById(R.id.mTxtQuestion).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // A new bottom sheet is built on each tap, so its listeners never outlive one
                // showing.
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(PermissionActivity.this);
                Window window = bottomSheetDialog.getWindow();
                // Throws a NullPointerException before any layout is set if the dialog has no
                // window.
                Objects.requireNonNull(window);
                window.setGravity(Gravity.BOTTOM);
                bottomSheetDialog.setContentView(R.layout.dialog_condition);
                MaterialButton gotItButton = bottomSheetDialog.findViewById(R.id.mBtnGotIt);
                bottomSheetDialog.findViewById(R.id.mImgClose).setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        try {
                            // The close icon and the got-it button both only dismiss the sheet;
                            // neither grants or requests anything.
                            bottomSheetDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                gotItButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        try {
                            bottomSheetDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                bottomSheetDialog.show();
            }
        });
        allowAccessButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                try {
                    // The package URI makes the settings page open for this app's own entry; if no
                    // screen handles the action, the exception is caught and only logged, so the
                    // tap has no visible effect.
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Uri.parse("package:" + PermissionActivity.this.getPackageName()));
                    // This code must match the 2296 checked in onActivityResult, or a returning
                    // grant is ignored.
                    PermissionActivity.this.startActivityForResult(intent, 2296);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
