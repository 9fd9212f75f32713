/*
 * Builds a poster from a picked photo. The pick result is decoded into photo, and savePoster
 * scales and centre-crops it onto a 1080-pixel-wide canvas whose height follows the checked ratio.
 * It then draws the title near the bottom, writes a JPEG and opens ShareActivity with the file
 * path and ratio. A pick that decodes to no bitmap disables saving.
 */
package com.android.gallery.postermaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.gallery.StoryMaker.Utils.MediaFileUtils;
import com.android.gallery.activities.BaseActivity;
import com.google.android.material.button.MaterialButton;
import com.threestar.gallery.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The poster maker: the user picks a photo from the device, a ratio and a title; "save" draws the
 * photo, cropped to the ratio, with the title at its foot, writes it as a JPEG to the output folder
 * and opens ShareActivity on it.
 */
public class PMainActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to recognise the gallery pick.
     */
    private static final int PICK_PHOTO = 1;
    private static final int POSTER_WIDTH = 1080;

    ImageView photoImage;
    RadioGroup ratioGroup;
    EditText titleText;
    MaterialButton saveButton;
    private Bitmap photo;

    @Override
    protected void initialize(Bundle bundle) {
        photoImage = findViewById(R.id.mImgPhoto);
        ratioGroup = findViewById(R.id.mRgRatio);
        titleText = findViewById(R.id.mEdtTitle);
        saveButton = findViewById(R.id.mBtnSave);
        findViewById(R.id.mImgBack).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.mBtnPickPhoto).setOnClickListener(view ->
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO));
        saveButton.setOnClickListener(view -> savePoster());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other requests or results without a URI leave the current photo as it
        // is.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        try (InputStream inputStream = getContentResolver().openInputStream(data.getData())) {
            photo = BitmapFactory.decodeStream(inputStream);
            photoImage.setImageBitmap(photo);
            // A stream that is not a decodable image gives a null bitmap, which disables the save
            // button.
            saveButton.setEnabled(photo != null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void savePoster() {
        // The ratio is the checked button's text, width:height.
        String ratio = ((RadioButton) findViewById(ratioGroup.getCheckedRadioButtonId())).getText().toString();
        String[] sides = ratio.split(":");
        // Example: "4:5" gives 1080 × 5 / 4 = 1350; integer division truncates, so "16:9" gives
        // 607.
        int height = POSTER_WIDTH * Integer.parseInt(sides[1]) / Integer.parseInt(sides[0]);
        Bitmap poster = Bitmap.createBitmap(POSTER_WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);
        // The larger of the two scales makes the photo cover the whole poster, and whatever
        // overflows is cropped.
        float scale = Math.max((float) POSTER_WIDTH / photo.getWidth(), (float) height / photo.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Centres the scaled photo. For 3000×2000 into 1080×1350, scale 0.675 gives 2025×1350 and
        // an x offset of −472.5, which trims equal strips left and right.
        matrix.postTranslate((POSTER_WIDTH - photo.getWidth() * scale) / 2, (height - photo.getHeight() * scale) / 2);
        canvas.drawBitmap(photo, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        // Text size is 90 pixels, a twelfth of the width, and the baseline sits the same 90 pixels
        // above the bottom edge, centred horizontally.
        textPaint.setTextSize(POSTER_WIDTH / 12f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setShadowLayer(4, 2, 2, Color.BLACK);
        canvas.drawText(titleText.getText().toString(), POSTER_WIDTH / 2f, height - POSTER_WIDTH / 12f, textPaint);

        // The millisecond timestamp gives each saved poster its own file name.
        File posterFile = new File(MediaFileUtils.getOutputDir(this), "Poster_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream outputStream = new FileOutputStream(posterFile)) {
            poster.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            // On a write failure ShareActivity is not opened.
            return;
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("saved_file_path", posterFile.getAbsolutePath());
        intent.putExtra("ratio", ratio);
        startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pmain;
    }
}
