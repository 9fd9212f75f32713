/*
 * Collage screen reached from SelectImageActivity's next button. It takes the photos picked there
 * (SelectImageActivity.selectedImages, in the order picked), lays them out in one image as a grid of
 * square cells, and lets the user save that image to the output folder and share it.
 */
package com.android.gallery.CollageMaker.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.gallery.StoryMaker.Utils.MediaFileUtils;
import com.android.gallery.collage.model.ImageItem;
import com.threestar.gallery.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CollageImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Paths of the photos in the collage, in the order picked.
     */
    public static ArrayList<String> collageImages = new ArrayList<>();
    private static final int COLLAGE_WIDTH = 1080;
    ImageView collageView;
    Bitmap collageBitmap;
    String savedFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_image);
        collageView = findViewById(R.id.mImgCollage);
        findViewById(R.id.mBtnSave).setOnClickListener(this);
        findViewById(R.id.mBtnShare).setOnClickListener(this);

        collageImages = new ArrayList<>();
        for (ImageItem imageItem : SelectImageActivity.selectedImages) {
            if (imageItem != null) {
                collageImages.add(imageItem.getPath());
            }
        }
        collageBitmap = createCollage();
        collageView.setImageBitmap(collageBitmap);
    }

    /**
     * Square cells, as many columns as the square root of the count rounded up, filled row by row;
     * each photo is cropped to its centre square. Two photos give one row of two, five give two
     * rows of three with the last cell left white.
     */
    private Bitmap createCollage() {
        int columns = (int) Math.ceil(Math.sqrt(collageImages.size()));
        int rows = (collageImages.size() + columns - 1) / columns;
        int cellSize = COLLAGE_WIDTH / columns;
        Bitmap collage = Bitmap.createBitmap(cellSize * columns, cellSize * rows, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < collageImages.size(); i++) {
            Bitmap photo = decodePhoto(collageImages.get(i), cellSize);
            if (photo == null) {
                continue;
            }
            int side = Math.min(photo.getWidth(), photo.getHeight());
            int x = (photo.getWidth() - side) / 2;
            int y = (photo.getHeight() - side) / 2;
            int left = (i % columns) * cellSize;
            int top = (i / columns) * cellSize;
            canvas.drawBitmap(photo, new Rect(x, y, x + side, y + side), new Rect(left, top, left + cellSize, top + cellSize), null);
            photo.recycle();
        }
        return collage;
    }

    /**
     * Decodes the photo at the largest power-of-two reduction that keeps its shorter side at
     * least cellSize.
     */
    private Bitmap decodePhoto(String path, int cellSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= cellSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the collage as a new JPEG in the output folder and hands it to the media scanner.
     */
    private void saveCollage() {
        try {
            File file = new File(MediaFileUtils.getOutputDir(this), System.currentTimeMillis() + ".jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            collageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            savedFilePath = file.getPath();
            MediaFileUtils.scanFile(file, this);
            Toast.makeText(this, R.string.collage_saved_msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the saved collage, saving it first when it has not been saved yet.
     */
    private void shareCollage() {
        if (savedFilePath == null) {
            saveCollage();
        }
        if (savedFilePath == null) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(savedFilePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.collage_share_title)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mBtnSave) {
            saveCollage();
        } else if (id == R.id.mBtnShare) {
            shareCollage();
        }
    }
}
