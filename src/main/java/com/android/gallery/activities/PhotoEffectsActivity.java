/*
 * Shows a gallery image, sends it to crop, text, effect and rotate editors, and saves or shares
 * the result as a JPEG. It starts from the file path in MediaActivity.lastClickedPath. It decodes
 * that file, corrects it by its EXIF orientation and re-encodes it once as JPEG for the preview.
 * Each editor gets the original file until the first edit, and the shared temp.png after that. So
 * edits chain: every result callback writes the new bitmap to temp.png, sets isEdited and updates
 * currentBitmap. Save and share are posted 300 ms after the progress bar is shown, and
 * cancelCallbacks removes those posts on discard or destroy.
 */
package com.android.gallery.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.gallery.editor.CropEditor;
import com.android.gallery.editor.EffectEditor;
import com.android.gallery.editor.RotateEditor;
import com.android.gallery.editor.TextEditor;
import com.threestar.gallery.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoEffectsActivity extends AppCompatActivity implements View.OnClickListener, CropEditor.Listener,
        EffectEditor.Listener, TextEditor.Listener,
        RotateEditor.Listener {

    /**
     * Static, so they outlive this instance. initViews sets them: originalUri points at the picked
     * file, tempUri at imageDir/temp.png.
     */
    public static Uri originalUri;
    public static Uri tempUri;
    /**
     * Static flag, set by every editor callback. While false, loadBitmapFromUri round-trips the
     * bitmap through JPEG quality 80; once true, bitmaps are returned as decoded.
     */
    public static boolean effectApplied = false;
    String imagePath;
    Bitmap currentBitmap;
    ImageView selectedImage, saveImage, backButton, shareButton;
    Button selectButton;
    LinearLayout cropLayout, imageLayout, effectLayout, addTextLayout, rotateLayout;
    ProgressBar progressBar;
    Uri outputUri = null;
    byte[] ImageBytes = null;
    File tempFile;
    /**
     * Kept in fields so cancelCallbacks can remove pending save, share or preview posts before the
     * screen closes.
     */
    Handler saveHandler, shareHandler, previewHandler;
    Runnable saveRunnable, shareRunnable, previewRunnable;
    String TempPath = null;
    /**
     * Picks the source handed to the editors (tempUri when true, originalUri when false). It also
     * stops handleEditResult from applying EXIF rotation a second time to an already rotated
     * image.
     */
    Boolean isEdited = false;
    private Context context;

    /**
     * Builds a new bitmap through a rotation matrix with filtering on. For 90 or 270 degrees,
     * width and height swap in the result, e.g. 400x300 becomes 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Reads the orientation tag from the file at srcPath, not from the bitmap, so the bitmap must
     * have been decoded from that same file. A missing tag counts as normal. Any value not listed,
     * including transpose and transverse, returns the input bitmap unchanged.
     */
    public static Bitmap applyExifRotation(Bitmap bitmap, String srcPath) throws IOException {
        ExifInterface exif = new ExifInterface(srcPath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateBitmap(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateBitmap(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmap(bitmap, 270);
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return flipBitmap(bitmap, true, false);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return flipBitmap(bitmap, false, true);
            default:
                return bitmap;
        }
    }

    /**
     * A scale of -1 on an axis mirrors it. For example, horizontal=true gives scale (-1, 1), which
     * flips left-right and keeps the size.
     */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns null on any exception, so callers get either a bitmap or null, never a thrown error.
     */
    public static Bitmap loadBitmapFromUri(Uri uri, Activity activity) {
        Bitmap bitmap;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
            // Encoding as JPEG and decoding again gives the preview the same quality-80 loss as
            // loadImage. After any edit, the PNG in temp.png is taken as it is.
            if (!effectApplied) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()));
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Every call overwrites the same imageDir/temp.png, which is the file tempUri points at. The
     * return value is the directory path, not the file path.
     */
    public static String saveTempBitmap(Bitmap bitmapImage, Activity activity) {
        ContextWrapper cw = new ContextWrapper(activity);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "temp.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the
            // OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoeffectactivity);
        context = this;
        // initViews must run before loadImage, because loadImage reads originalUri and the views
        // that initViews sets up.
        imagePath = MediaActivity.lastClickedPath;
        initViews();
        loadImage(imagePath);
    }

    private void initViews() {
        selectButton = findViewById(R.id.btn_select_img);
        selectedImage = findViewById(R.id.img_seleted_img);
        saveImage = findViewById(R.id.img_save);
        backButton = findViewById(R.id.img_back);
        shareButton = findViewById(R.id.img_share);
        cropLayout = findViewById(R.id.ll_crop);
        imageLayout = findViewById(R.id.ll_img);
        effectLayout = findViewById(R.id.ll_effect);
        addTextLayout = findViewById(R.id.ll_add_text);
        rotateLayout = findViewById(R.id.ll_rotate);
        progressBar = findViewById(R.id.pb);

        selectButton.setOnClickListener(this);
        cropLayout.setOnClickListener(this);
        effectLayout.setOnClickListener(this);
        addTextLayout.setOnClickListener(this);
        rotateLayout.setOnClickListener(this);
        saveImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Uses the same imageDir/temp.png location that saveTempBitmap writes, so tempUri always
        // points at the latest saved edit.
        originalUri = Uri.fromFile(new File(imagePath));
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        tempFile = new File(directory, "temp.png");
        tempUri = Uri.fromFile(tempFile);
    }

    /**
     * Handles request code 6709. The progress bar is shown and hidden within this one call.
     */
    private void handleEditResult(int resultCode, Intent data) {
        progressBar.setVisibility(View.VISIBLE);

        // The temp file must also exist, because that file is what gets loaded, not the returned
        // Intent.
        if (resultCode == RESULT_OK && tempFile.exists()) {
            Bitmap bitmap = loadBitmapFromUri(tempUri, this);
            try {
                // Before the first edit, the result still has the original file's orientation, so
                // the EXIF tag of originalUri is applied. After that, the image in temp.png is
                // already upright.
                if (!isEdited) {
                    bitmap = applyExifRotation(bitmap, originalUri.getPath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            selectedImage.setImageBitmap(bitmap);
            currentBitmap = bitmap;
            isEdited = true;
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Decodes the file at full size and then corrects it by EXIF orientation. If the decode or the
     * orientation fails, the caught exception leaves bitmap at its last good value, which may be
     * null, and that value is still shown.
     */
    private void loadImage(String imagePath) {
        imageLayout.setVisibility(View.VISIBLE);
        selectButton.setVisibility(View.GONE);
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bitmapOptions);
        try {
            bitmap = applyExifRotation(bitmap, originalUri.getPath());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }

        currentBitmap = bitmap;
        selectedImage.setImageBitmap(bitmap);
    }

    /**
     * Runs on the main thread from a posted runnable. It writes currentBitmap at JPEG quality 100,
     * then either closes the screen (save) or opens a share chooser (share).
     */
    private void saveToGallery(boolean toShare) {

        // STEP 1: extract path
        int index = imagePath.length();
        // Trims the field back to its directory, keeping the trailing slash. For example,
        // "/a/b.jpg" becomes "/a/". A later call stops at once because the last character is
        // already '/'.
        while (imagePath.charAt(--index) != '/') {
            imagePath = imagePath.substring(0, index);
        }

        // STEP 2: create destination directory
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().toString() + "/SB Gallery");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // STEP 3: name the file we will create with bitmap
        String time = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        String imgname = "Image_" + time + ".jpg";
        File outputImageFile = new File(mediaStorageDir, imgname);

        if (outputImageFile.exists()) {
            outputImageFile.delete();
        }

        try (FileOutputStream out = new FileOutputStream(outputImageFile)) {
            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            if (!toShare) {
                ToastHelper.showToast(PhotoEffectsActivity.this, "Effects saved Successfully, Please check on SB Gallery Folder");
            }
        } catch (Exception e) {
            ToastHelper.showToast(PhotoEffectsActivity.this, "This Image is not supported");
            e.printStackTrace();
            // Nothing was written: the screen stays open, with nothing to scan or share.
            progressBar.setVisibility(View.GONE);
            return;
        }

        //refresh gallery
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File FileImageOutputFile = new File(mediaStorageDir, imgname);
        scanIntent.setData(Uri.fromFile(FileImageOutputFile));
        // Asks the media scanner to index the new file so gallery apps list it.
        sendBroadcast(scanIntent);


        progressBar.setVisibility(View.GONE);

        if (!toShare) {

            // Calls the superclass directly to skip this class's onBackPressed, which would
            // otherwise ask to discard the edits that were just saved.
            super.onBackPressed();
        } else {
            // The authority is the package name plus ".provider". It must match a FileProvider
            // declared with that authority, or getUriForFile throws.
            Uri resultUri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", FileImageOutputFile);
            Intent shareintent = new Intent();
            shareintent.setAction(Intent.ACTION_SEND);
            shareintent.putExtra(Intent.EXTRA_STREAM, resultUri);
            shareintent.setType("image/*");
            startActivity(Intent.createChooser(shareintent, "Share Image"));
        }
    }


    private void pickImage() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        switch (requestCode) {
            case 101:
                // A cancelled or empty pick hides the image layout. This also makes the back
                // button close the screen without the discard dialog.
                if (resultCode != RESULT_OK || imageReturnedIntent == null) {
                    imageLayout.setVisibility(View.GONE);
                }
                break;

            case 6709:
                handleEditResult(resultCode, imageReturnedIntent);
                break;
        }
    }

    private void cancelCallbacks() {

        try {
            if (saveHandler != null && saveRunnable != null) {
                saveHandler.removeCallbacks(saveRunnable);
            }
            if (shareHandler != null && shareRunnable != null) {
                shareHandler.removeCallbacks(shareRunnable);
            }
            if (previewHandler != null && previewRunnable != null) {
                previewHandler.removeCallbacks(previewRunnable);
            }
        } catch (Exception e) {

        }
    }

    private void showDiscardDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialoge_warning);
        TextView txtCancel = dialog.findViewById(R.id.txt_cancel);
        TextView txtDiscard = dialog.findViewById(R.id.txt_discard);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        txtDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCallbacks();
                dialog.dismiss();
                // Goes to the superclass so that the discard dialog is not shown again by this
                // class's own onBackPressed.
                PhotoEffectsActivity.super.onBackPressed();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The image layout is visible once loadImage has run, so a loaded image always goes
        // through the discard dialog first.
        if (imageLayout.getVisibility() == View.VISIBLE) {
            showDiscardDialog();
        } else {
            cancelCallbacks();
            super.onBackPressed();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_crop:
                // Until the first edit, editors open the original file; after that they open
                // temp.png, so each edit builds on the last.
                CropEditor.create(this, (isEdited ? tempUri : originalUri).toString()).show(this);
                break;
            case R.id.ll_add_text:
                try {

                    TextEditor.create(this, (isEdited ? tempUri : originalUri).toString()).show(this);
                } catch (Exception e) {

                }
                break;
            case R.id.btn_select_img:
                pickImage();
                break;
            case R.id.ll_effect:
                // Stays visible until onEffectApplied hides it, whether or not a bitmap comes
                // back.
                progressBar.setVisibility(View.VISIBLE);
                try {

                    EffectEditor.create(this, (isEdited ? tempUri : originalUri).toString()).show(this);
                } catch (Exception e) {

                }
                break;
            case R.id.ll_rotate:
                try {

                    RotateEditor.create(this, (isEdited ? tempUri : originalUri).toString()).show(this);
                } catch (Exception e) {
                }
                break;
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_share:
                progressBar.setVisibility(View.VISIBLE);
                shareHandler = new Handler();
                shareRunnable = new Runnable() {
                    @Override
                    public void run() {
                        saveToGallery(true);
                    }
                };
                // The 300 ms delay lets the progress bar be drawn before the compress and file
                // write block the main thread.
                shareHandler.postDelayed(shareRunnable, 300);
                break;
            case R.id.img_save:
                progressBar.setVisibility(View.VISIBLE);
                saveHandler = new Handler();
                saveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        saveToGallery(false);
                    }
                };
                saveHandler.postDelayed(saveRunnable, 300);
                break;

        }
    }

    @Override
    public void onEffectApplied(Bitmap b) {
        effectApplied = true;
        // A null result only hides the progress bar. The shown image, the temp file and isEdited
        // stay as they were, though effectApplied is already true.
        if (b == null) {
            progressBar.setVisibility(View.GONE);
        } else {
            currentBitmap = b;
            // Only the preview is delayed; currentBitmap, the temp file and isEdited change at
            // once, so crop, text and rotate start from the effect's result.
            saveTempBitmap(b, this);
            previewHandler = new Handler();
            previewRunnable = new Runnable() {
                @Override
                public void run() {
                    selectedImage.setImageBitmap(currentBitmap);
                    progressBar.setVisibility(View.GONE);
                }
            };
            previewHandler.postDelayed(previewRunnable, 300);
            isEdited = true;
        }


    }

    @Override
    public void onCropped(Bitmap b) {
        // Each of the crop, text and rotate callbacks follows the same order. It sets the flags,
        // shows the bitmap, and then overwrites temp.png, so the next editor opened from tempUri
        // sees this result.
        effectApplied = true;
        isEdited = true;
        progressBar.setVisibility(View.VISIBLE);
        currentBitmap = b;
        selectedImage.setImageBitmap(b);
        saveTempBitmap(b, this);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onTextAdded(Bitmap b) {
        effectApplied = true;
        isEdited = true;
        progressBar.setVisibility(View.VISIBLE);
        currentBitmap = b;
        selectedImage.setImageBitmap(b);
        saveTempBitmap(b, this);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRotated(Bitmap b) {
        effectApplied = true;
        isEdited = true;
        progressBar.setVisibility(View.VISIBLE);
        currentBitmap = b;
        selectedImage.setImageBitmap(b);
        saveTempBitmap(b, this);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Removes any pending save, share or preview post so that none runs against views after
        // the activity is gone.
        cancelCallbacks();
        super.onDestroy();
    }
}
