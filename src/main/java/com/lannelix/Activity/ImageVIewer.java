/*
 * Shows the image file named by the ImagePath extra, with its name, size and pixel dimensions. The
 * back arrow clears AppState.finishOnResume before closing, so a screen that checks the flag on
 * resume, as HideMedia does, stays open.
 */
package com.lannelix.Activity;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.gallery.AppState;
import com.lannelix.Exteras.SizeUnit;
import com.lannelix.R;

import java.io.File;

public class ImageVIewer extends AppCompatActivity {
    ImageView imageView, backButton;
    TextView filenameView, sizeView, resolutionView;


    String imagePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gv_activity_imageviewer);
        int SDK_INT = Build.VERSION.SDK_INT;
        try {
            if (SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getActionBar().hide();
            } else {
                getSupportActionBar().hide();
            }

        } catch (Exception e) {
        }
        backButton = findViewById(R.id.iv_back);
        filenameView = findViewById(R.id.tv_filename);
        imageView = findViewById(R.id.imageView);
        sizeView = findViewById(R.id.tv_size);
        resolutionView = findViewById(R.id.tv_resolution);
        imagePath = getIntent().getStringExtra("ImagePath");
        // With no ImagePath extra nothing is loaded and the labels keep their layout values.
        if (imagePath != null) {
            Glide.with(this).load(imagePath).into(imageView);
            File file = new File(imagePath);
            filenameView.setText(file.getName());
            // Whole-unit counts from integer division pick the unit: over 1024 KB switches to MB
            // and over 1024 MB to GB, so exactly 1024 KB still shows as 1024kb.
            if ((int) (file.length() / SizeUnit.KB.getBytes()) > 1024) {
                if ((int) (file.length() / SizeUnit.MB.getBytes()) > 1024) {
                    sizeView.setText((int) (file.length() / SizeUnit.GB.getBytes()) + "gb");
                } else {
                    sizeView.setText((int) (file.length() / SizeUnit.MB.getBytes()) + "mb");
                }

            } else {
                sizeView.setText((int) (file.length() / SizeUnit.KB.getBytes()) + "kb");
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the header for width and height; if decoding fails the platform sets them
            // to -1, shown as -1*-1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            resolutionView.setText(imageWidth + "*" + imageHeight);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button clears the flag; leaving by the system back key keeps whatever
                // value it has.
                AppState.finishOnResume = false;
                finish();
            }
        });
    }
}
