/*
 * Shows a picked photo under a set of GL effects and lets the user save or share the rendered
 * result. onCreate decodes the image at MediaActivity.lastClickedPath, corrects its EXIF rotation,
 * shrinks it to at most 700 px per side, and hands it to the GL surface view and to an effect
 * adapter behind a horizontal gallery. Tapping a gallery item switches the effect and re-renders.
 * Save and share both run an AsyncTask that writes ImageBlurGLSurfaceView.renderedBitmap as a PNG
 * and reports the file through the static savedFile; the task then either registers the file with
 * the media store and closes, or opens a share chooser.
 */
package com.android.gallery.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AppCompatActivity;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.gallery.AdChecker;
import com.android.gallery.AppUtils;
import com.android.gallery.gleffects.EffectAdapter;
import com.android.gallery.gleffects.EffectRenderer;
import com.android.gallery.gleffects.ImageBlurGLSurfaceView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.threestar.gallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class EffectsActivity extends AppCompatActivity
{

    /**
     * Static, so the scaled preview is shared across instances and outlives this activity;
     * loadPreviewBitmap sets it to null when decoding or scaling throws.
     */
    public static  Bitmap previewBitmap;
    public static  Bitmap sourceBitmap;
    public  EffectAdapter effectAdapter;
    public  EffectRenderer effectRenderer;


    /**
     * The decoded, possibly subsampled bitmap before EXIF rotation; decodeRotatedBitmap overwrites
     * it on each call.
     */
    Bitmap originalBitmap;
    int backgroundColor = Color.BLACK;



    RelativeLayout rootLayout;
    private AdView adView;
   /**
    * Static surface view that both shows the effect and is the source of the static renderedBitmap
    * that the save and share tasks write out.
    */
   public static ImageBlurGLSurfaceView blurView;
      ImageView shareButton,saveButton;
    LinearLayout bannerContainer;
    ProgressDialog progressDialog;
    /**
     * Set by saveBitmapToFile on a worker thread and read afterwards on the UI thread by
     * finishSave and shareImage; null means the last write failed.
     */
    public static File savedFile;


    public List<Bitmap> effectBitmaps = new ArrayList<Bitmap>();



@Override
protected void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);

    // Applied before setContentView, so the layout is laid out without a status bar.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.activity_filter_demo);


    rootLayout = (RelativeLayout) findViewById(R.id.rl_main);

  blurView = (ImageBlurGLSurfaceView) findViewById(R.id.image_blur);

    // If anything in this block throws, setupEffectGallery is skipped and the screen shows no
    // effect list, but the buttons below are still wired.
    try {
        sourceBitmap = loadPreviewBitmap();
        effectRenderer = new EffectRenderer(EffectsActivity.this);




        blurView.setImageSource(sourceBitmap);
       setupEffectGallery();
    }
    catch (Exception ex)
    {


    } 



    bannerContainer=(LinearLayout)findViewById(R.id.banner_container);

    if (AdChecker.canShowAds(getApplicationContext()))
    {
        loadBannerAd();
    }



    shareButton=(ImageView)findViewById(R.id.iv_eshare);
    saveButton=(ImageView)findViewById(R.id.iv_esave);



    shareButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {


                try
                {

                    // Sharing is only attempted when a connected network exists; otherwise nothing
                    // is written to storage and only a toast is shown.
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(EffectsActivity.this.CONNECTIVITY_SERVICE);
                    if(connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected())
                    {

                        ShareTask shareTask=new ShareTask();
                        // The raw AsyncTask passes this String[] through unchanged as its params,
                        // which is why the (String[]) cast in doInBackground succeeds.
                        shareTask.execute(new String[0]);

                    }
                    else
                    {


                        if (AppUtils.isActivityAlive(EffectsActivity.this)) {

                            Toast.makeText(getApplicationContext(), "Internet Connection Not Available", Toast.LENGTH_SHORT).show();
                        }
                    }

                }catch (Exception ex)
                {

                }


        }
    });


      saveButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {



              try
              {
                  SaveTask saveTask =new SaveTask();
                  saveTask.execute(new String[0]);

              }catch (Exception ex)
              {

              }

          }
      });
}


    /**
     * Registers the file with the media store so gallery apps list it; the completion callback
     * does nothing.
     */
    private void scanFileForGallery(File file) {
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[] { file.toString() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }


    public void loadBannerAd()
    {

        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        bannerContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {


            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        try
        {
            adView.loadAd();
        }catch (Exception ex)
        {

        }


    }





    /**
     * Kept as a field, so if a later decode throws, decodeRotatedBitmap returns whatever an
     * earlier call left here (null on the first call).
     */
    Bitmap rotatedBitmap = null;
    ExifInterface exifInterface = null;

    private Bitmap decodeRotatedBitmap(String file_path) {
        try{
            Bitmap sampledsrcBitmap =null;

            // The size is measured on MediaActivity.lastClickedPath while decoding reads
            // file_path; the only caller passes the same path for both.
            File f= new File(MediaActivity.lastClickedPath);
            long length =f.length();
            // Integer division by 1024 runs first, then float division: 5,000,000 bytes gives 4882
            // KB, then about 4.77 MB, which takes the subsampled branch.
            float fileInMb = length /1024/1024.0F;
            int largeFileMb=4;

            // Files of 4 MB or more are decoded at 1/8 size
            if (fileInMb >= largeFileMb)
            {

                BitmapFactory.Options options = new BitmapFactory.Options();

                // A sample size of 8 divides each side by 8, so a 4000x3000 image decodes as
                // 500x375 and uses about 1/64 of the memory.
                options.inSampleSize = 8;
                try (FileInputStream inputStream = new FileInputStream(file_path)) {
                    sampledsrcBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                }
            }
            else
            {
                sampledsrcBitmap = BitmapFactory.decodeFile(file_path);
            }


            originalBitmap = sampledsrcBitmap;
            exifInterface = new ExifInterface(file_path);
            // Images without an orientation tag default to ORIENTATION_NORMAL, so no rotation is
            // applied.
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();
            // Only the three pure rotations are handled; any other tag value, such as a mirrored
            // orientation, leaves the matrix at identity and the image unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
            // Filtering is enabled so rotated pixels are smoothed; a null decode result throws
            // here and falls through to the catch.
            rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true); // rotating bitmap
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return rotatedBitmap;
    }


    public void saveBitmapToFile(Bitmap bitmap) {
        File myDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/SB Gallery/");
        myDir.mkdirs();

        Time t = new Time(Time.getCurrentTimezone());
        t.setToNow();
        // The name has one-second resolution, e.g. Photo_20240101120000.png, so two saves within
        // the same second write to the same file.
        savedFile = new File(myDir, "Photo" + "_" + t.format("%Y%m%d%H%M%S") + ".png");

        try {
            FileOutputStream out = new FileOutputStream(savedFile);
            // A failed write (no rendered bitmap, storage full) leaves savedFile null.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                savedFile = null;
            }
            out.flush();
            out.close();

        } catch (Exception e)
        {
            e.printStackTrace();
            savedFile = null;
        }
    }

    public void setupEffectGallery()
    {

        try
        {

            effectAdapter =new EffectAdapter(EffectsActivity.this,sourceBitmap);
            // The adapter gets a reference to effectBitmaps, which starts empty here; nothing
            // shown in this class adds to it.
            effectAdapter.setEffectBitmaps(effectBitmaps);

            final Gallery effectGallery = (Gallery) findViewById(R.id.image_blur_preview);

            int effectPos = 5;
            effectGallery.setSelection(effectPos);
            effectGallery.setAnimationDuration(3000);
            blurView.setEffectAdapter(effectAdapter);
            effectGallery.setAdapter(effectAdapter);
            effectGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The gallery position doubles as the effect id, so item order in
                    // EffectAdapter must match the effect ids the surface view expects.
                    effectAdapter.setSelectedPosition(position);
                    blurView.setCurrentEffectId(position);
                    // The surface view draws only on request here, so without this call the new
                    // effect would not appear until the next redraw.
                    blurView.requestRender();

                }
            });
        }
        catch (Exception ex)
        {


        }



    }





    public Bitmap loadPreviewBitmap()
    {
        try
        {
            int maxSide = 700;
            Bitmap loadedBm = decodeRotatedBitmap(MediaActivity.lastClickedPath);

            // If decodeRotatedBitmap returned null, this throws and the catch sets previewBitmap
            // to null.
            int imageWidth = loadedBm.getWidth();
            int imageHeight = loadedBm.getHeight();

            // The larger ratio wins so both sides fit: 4000x3000 gives max(5.71, 4.29) = 5.71 and
            // scales to 700x525, while 600x400 gives a scale below 1 and is kept as is.
            float scale = Math.max((float) imageWidth / maxSide,
                    (float) imageHeight / maxSide);

            if (scale > 1)
            {
                loadedBm = Bitmap.createScaledBitmap(loadedBm,
                        (int)((imageWidth) / scale),
                        (int)((imageHeight) / scale), false);
            }


          previewBitmap = loadedBm;

        }catch (Exception ex)
        {
            previewBitmap = null;
        }

        return previewBitmap;
    }


    @Override
    public void onBackPressed()
    {

        super.onBackPressed();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }


    @Override
    protected void onDestroy() {

        // The ad view only exists when loadBannerAd ran, so it is released only in that case,
        // before the activity is torn down.
        if (adView!= null) {
            adView.destroy();
        }

        super.onDestroy();
    }



    class SaveTask extends AsyncTask
    {


        protected String prepareSaveImage( String... params )
        {
            // Runs on the worker thread; the static renderedBitmap must already hold the current
            // effect's output, or the saved file shows an older render.
            saveBitmapToFile(ImageBlurGLSurfaceView.renderedBitmap);

            return null;
        }

        protected void finishSave( String result )
        {
            // The dialog may never have been shown if the activity was finishing in onPreExecute,
            // hence the isShowing check.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            if (savedFile == null) {
                Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
            scanFileForGallery(savedFile);


            if (AppUtils.isActivityAlive(EffectsActivity.this))
            {
                Toast.makeText(getApplicationContext(),"Image saved to SB Gallery folder", Toast.LENGTH_SHORT).show();
            }


          // Closes the editor only after a successful save; a failed save returns early and leaves
          // the user on this screen.
          finish();
        }



        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Each task replaces the shared progressDialog field, so only the most recently
            // started task's dialog is dismissed when a task ends.
            progressDialog = new ProgressDialog(EffectsActivity.this);
            progressDialog.setMessage("Saving Photo...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);

            try {
                // Showing a dialog on a finishing activity can throw, so that case is skipped and
                // any remaining exception is swallowed.
                if (!isFinishing()) {
                    progressDialog.show();
                }
            } catch (Exception ex) {

            }
        }

        @Override
        protected Object doInBackground( Object[] params )
        {
            return prepareSaveImage((String[]) params);
        }

        @Override
        protected void onPostExecute( Object result )
        {

            finishSave((String) result);
        }

    }



    class ShareTask extends AsyncTask
    {


        protected String prepareShareImage( String... params )
        {
            saveBitmapToFile(ImageBlurGLSurfaceView.renderedBitmap);

            return null;
        }

        protected void shareImage( String result )
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            // onPostExecute already runs on the UI thread, so runOnUiThread executes this block
            // right away rather than queueing it.
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);

                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                                    getApplicationContext().getPackageName() + ".provider",
                                    savedFile);

                            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                        }
                        else
                        {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savedFile));
                        }

                        // Any exception while building the intent or resolving the URI, including
                        // a null savedFile, is swallowed, so no chooser appears and no message is
                        // shown.
                        startActivity(Intent.createChooser(shareIntent, "Share Photo Via..."));
                    }
                    catch (Exception ex)
                    {

                    }

                }
            });


        }



        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = new ProgressDialog(EffectsActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);

            try {
                if (!isFinishing()) {
                    progressDialog.show();
                }
            } catch (Exception ex) {

            }
        }

        @Override
        protected Object doInBackground( Object[] params )
        {
            return prepareShareImage((String[]) params);
        }

        @Override
        protected void onPostExecute( Object result )
        {

            shareImage((String) result);
        }

    }





}
