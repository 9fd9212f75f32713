/*
 * Shows a finished poster from a path passed in the intent and lets the user save a copy to the
 * app's public folder, share it, or go home. initialize reads the extras and then builds the
 * views. saveImage copies the source into a new file, asks the media scanner to index it, and then
 * shares it through a FileProvider URI or shows a snackbar whose action opens the copy in a
 * preview screen. savedFile is the shared state: once a copy exists, share reuses it, while every
 * save writes a new copy. The banner ad is reloaded on each resume.
 */
package com.android.gallery.postermaker.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.android.gallery.adutils.ad.open.AppOpenManager;
import com.ads.control.ads.bannerAds.AperoBannerAdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.threestar.gallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.Objects;

import adconfig.AdHelper;

import com.android.gallery.adutils.BannerAds;

import com.android.gallery.StoryMaker.Utils.MediaFileUtils;

import com.android.gallery.activities.BaseActivity;

import ui.SnackbarHelper;

public class ShareActivity extends BaseActivity {
    Dialog alertDialog;
    ImageView backButton;
    MaterialButton goHomeButton;
    ImageView previewImage;
    MaterialButton saveButton;
    MaterialButton shareButton;

    /**
     * Source poster path from the "saved_file_path" extra; null when the extra is absent.
     */
    String savedFilePath;
    /**
     * The copy in the app folder; null until a copy succeeds and set back to null when one fails.
     */
    File savedFile = null;
    ConstraintLayout bottomLayout;
    private String ratio;

    private int watermarkPosition;

    /**
     * With share true and an existing copy, shares that copy without copying again; every other
     * call copies the source into a new file named Img_ followed by the current time in
     * milliseconds and ".jpg".
     */
    private void saveImage(boolean share) {
        Log.e("removeWaterMark", "SaveImage: " + share);
        Log.e("removeWaterMark", "SaveImage: " + savedFile);
        if (savedFile != null && share) {
            if (share) {
                shareImage();
            } else {
                showSaveSnackbar();
            }
        } else {
            File externalStoragePublicDirectory = MediaFileUtils.getStorageDirectory();
            // The folder sits under the directory from MediaFileUtils and is named by the
            // app_folder string resource.
            File appFolder = new File(externalStoragePublicDirectory.getAbsolutePath() + "/" + getResources().getString(R.string.app_folder));
            if (!appFolder.exists()) {
                // mkdir creates only the last level and its result is not checked; a folder that
                // cannot be made surfaces later as a failed copy.
                appFolder.mkdir();
            }
            String fileName = String.format(Locale.getDefault(), "Img_%d.jpg", Long.valueOf(System.currentTimeMillis()));
            savedFile = new File(appFolder, fileName);

            try {
                // If savedFilePath is null, new File throws and the copy is skipped.
                copyFile(new File(savedFilePath), savedFile);
                try {
                    // Asks the media scanner to index the new file; a failure here is only logged
                    // and the save still counts as done.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(savedFile)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (share) {
                    shareImage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Not copied: nothing is reported saved, and the next save or share copies again.
                savedFile = null;
                Toast.makeText(this, R.string.a_something_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached after every successful copy, so the first share also shows the saved
            // snackbar next to the chooser.
            showSaveSnackbar();
        }
    }

    private void shareImage() {
        // Set before the null check, so the flag is raised even when there is nothing to share.
        AppOpenManager.launchingExternalApp = true;
        if (savedFile != null) {
            try {
                // The authority is the package name plus ".provider"; FileProvider throws if no
                // provider with that authority is declared, which lands in the catch below.
                Uri uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".provider", savedFile);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                // The text is the share_url string with the package name appended, then a newline
                // and the share_poster_desc text.
                intent.putExtra(Intent.EXTRA_TEXT, Uri.parse(getString(R.string.share_url) + getPackageName()) + "\n" + getString(R.string.share_poster_desc));
                intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_poster)));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.a_something_wrong, Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void readIntentExtras() {
        savedFilePath = getIntent().getStringExtra("saved_file_path");
        ratio = getIntent().getStringExtra("ratio");
        // Falls back to 4 when the intent carries no "watermark position" extra.
        watermarkPosition = getIntent().getIntExtra("watermark position", 4);

        Log.e("getIntents: ", ratio + ":" + watermarkPosition);
    }

    private void initViews() {
        previewImage = (ImageView) findViewById(R.id.mImgPreview);
        goHomeButton = (MaterialButton) findViewById(R.id.mBtnGoToHome);
        saveButton = (MaterialButton) findViewById(R.id.mBtnSaveToAlbum);
        shareButton = (MaterialButton) findViewById(R.id.mBtnShare);
        backButton = (ImageView) findViewById(R.id.mImgBack);
        bottomLayout = (ConstraintLayout) findViewById(R.id.mConBottom);
        new AdHelper(this);
        if (savedFilePath != null) {
            // The preview is set only when a source path was passed; otherwise the image view
            // keeps its layout content.
            previewImage.setImageURI(Uri.fromFile(new File(savedFilePath)));
        }

        alertDialog = new Dialog(this);
        alertDialog.setContentView(R.layout.dialog_alert);
        alertDialog.setCancelable(false);

        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        // Consumes every key event that is not a press, lets other pressed keys through, and on a
        // back press cancels the dialog and then runs the activity's back handling.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                ShareActivity.this.alertDialog.cancel();
                ShareActivity.this.onBackPressed();
                return true;
            }
        });
        goHomeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only closes this screen; whatever activity lies beneath it is shown next.
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveImage(false);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveImage(true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void showSaveSnackbar() {
        Snackbar snackbar = Snackbar.make(previewImage, getString(R.string.m_poster_save), Snackbar.LENGTH_SHORT).setAnchorView(bottomLayout).setAction(getString(R.string.a_view), new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(ShareActivity.this, MyFilePreviewActivity.class);
                // Opens the copy in the app folder, not the source file, and closes this screen.
                intent.putExtra("img_path", savedFile.getAbsolutePath());
                startActivity(intent);
                finish();
            }
        }).setActionTextColor(getResources().getColor(R.color.primary)).setBackgroundTint(getResources().getColor(R.color.onSurface));
        SnackbarHelper.applyStyle(this, snackbar);
        snackbar.show();
    }

    @Override
    protected void initialize(Bundle bundle) {
        // Extras must be read first, because initViews uses savedFilePath to fill the preview.
        readIntentExtras();
        initViews();
    }

    /**
     * Copies the whole source into the target, replacing its contents; both streams are closed
     * even if the transfer throws.
     */
    public void copyFile(File source, File target) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(source);
             FileOutputStream fileOutputStream = new FileOutputStream(target)) {
            FileChannel sourceChannel = fileInputStream.getChannel();
            FileChannel targetChannel = fileOutputStream.getChannel();
            // Transfers from position 0 for the full size of the source, as measured when the call
            // starts.
            sourceChannel.transferTo(0, sourceChannel.size(), targetChannel);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is requested again after each return from the
        // chooser or another screen.
        BannerAds.loadBanner(this, (AperoBannerAdView) findViewById(R.id.bannerView_bottom), findViewById(R.id.view_topbanner));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_share;
    }
}
