/*
 * Displays a saved image file whose absolute path comes in the "img_path" extra, with a back
 * button that acts like the system back key.
 */
package com.android.gallery.postermaker.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.android.gallery.activities.BaseActivity;
import com.threestar.gallery.R;

import java.io.File;

/** Shows the saved image at "img_path". */
public class MyFilePreviewActivity extends BaseActivity {

    @Override
    protected void initialize(Bundle bundle) {
        findViewById(R.id.mImgBack).setOnClickListener(view -> onBackPressed());
        ImageView previewImage = findViewById(R.id.mImgPreview);
        // Uri.fromFile makes a file URI, which setImageURI decodes directly.
        previewImage.setImageURI(Uri.fromFile(new File(getIntent().getStringExtra("img_path"))));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_file_preview;
    }
}
