/*
 * Lets the user type text, style it with a font, color, size and alignment, place it as a movable
 * sticker over a picture, and save the result as a PNG. onCreate inflates the layout and calls
 * initViews, which loads the picture chosen in MediaActivity as the background, reads the color
 * and font lists and wires the bottom buttons through setupClickListeners. Those buttons write the
 * shared fields fontName, textColor, textSize and alignment. The apply button hands these fields
 * to addStickerText after setupStickers has prepared the sticker view. The done menu item then
 * draws the content layout into contentBitmap, and SaveImageTask writes it to storage off the main
 * thread and closes the screen on success.
 */
package com.android.gallery.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.gallery.adutils.AdsInitializer;
import com.android.gallery.AppUtils;
import com.android.gallery.AppState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.ads.AdView;
import com.threestar.gallery.R;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class TextActivity extends AppCompatActivity {
    /**
     * Path of the picture used as background, copied from MediaActivity.lastClickedPath when the
     * views are set up.
     */
    String imagePath;
    /**
     * Color for the edit field and the next sticker; starts as the first entry of colors and
     * changes only in color mode.
     */
    int textColor;
    EditText editText;
    Toolbar toolbar;
    LinearLayout keyboardLayout, textStyleLayout, colorLayout, alignmentLayout, textSizeLayout, applyLayout;
    /**
     * A file name inside the textfonts asset folder, not a full path; "textfonts/" is put in front
     * wherever a Typeface is built from it.
     */
    String fontName;
    String[] fontNames;
    GridView gridView;
    FontAdapter fontAdapter;
    /**
     * Alignment code: 0 centered, 1 start, 2 end. The alignment button cycles it and
     * addStickerText maps it to a layout alignment.
     */
    int alignment = 0;
    /**
     * What a grid tap means: 1 picks a font, 2 picks a color. It stays 0 until the style or color
     * button is pressed, and in that state taps change nothing.
     */
    int mode = 0;
    int[] colors;
    ColorAdapter colorAdapter;
    ImageView alignmentIcon;
    /**
     * Drawn on the main thread in onOptionsItemSelected before the save task starts, then read by
     * that task on its worker thread.
     */
    Bitmap contentBitmap;
    /**
     * Size in sp shared by the edit field and the next sticker; 33 matches the setTextSize(33)
     * call in initViews, and the seek bar overwrites it.
     */
    int textSize = 33;
    int textRotation = -1;
    DiscreteSeekBar sizeSeekBar;
    RelativeLayout sizeLayout, contentRoot;
    RelativeLayout editTextLayout, contentLayout;
    private AdView adView;
    ProgressBar saveLoader;
    LinearLayout bannerContainer;
    private TextSticker defaultText;
    private com.xiaopo.flying.sticker.StickerView stickerView;
    /**
     * Set only in the apply click handler and read by the done menu item; each screen starts
     * without an applied text.
     */
    private boolean textApplied = false;


    /**
     * Starts from an empty array so fontNames is never null when listing fails. AssetManager.list
     * returns names relative to the folder, which is why callers add the folder prefix.
     */
    private void loadFontNames(String assetName) {
        AssetManager assets = getResources().getAssets();
        fontNames = new String[]{};
        try {
            fontNames = assets.list(assetName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        // Static field filled by the gallery screen; it must hold the chosen path before this
        // activity is created.
        imagePath = MediaActivity.lastClickedPath;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("  "+getResources().getString(R.string.app_name));
        getSupportActionBar().setIcon(R.mipmap.ab_logo);
        // Both fields are looked up by the same id, so they hold one view. The background set on
        // contentRoot is therefore part of what contentLayout draws into the saved bitmap.
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content_root);
        contentRoot = (RelativeLayout) findViewById(R.id.rl_content_root);
        saveLoader = (ProgressBar) findViewById(R.id.img_save_loader);
        editTextLayout = (RelativeLayout) findViewById(R.id.loutEdittext);

        // Memory and disk caching are both off, so the file is decoded fresh even if it changed at
        // the same path. The bitmap arrives asynchronously and only then becomes the background.
        Glide.with(this)
                .asBitmap()
                .load(imagePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        BitmapDrawable background = new BitmapDrawable(resource);
                        contentRoot.setBackgroundDrawable(background);
                    }

                    // Nothing is done on clear, so the background drawable keeps the bitmap it was
                    // given.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
        keyboardLayout = (LinearLayout) findViewById(R.id.lout_keyboard);
        textStyleLayout = (LinearLayout) findViewById(R.id.lout_textstyle);
        colorLayout = (LinearLayout) findViewById(R.id.lout_color);
        alignmentLayout = (LinearLayout) findViewById(R.id.lout_alignment);
        applyLayout = (LinearLayout) findViewById(R.id.lout_apply);
        textSizeLayout = (LinearLayout) findViewById(R.id.lout_textsize);
        sizeSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbarBlur);
        sizeLayout = (RelativeLayout) findViewById(R.id.lout_size);
        stickerView = (com.xiaopo.flying.sticker.StickerView) findViewById(R.id.sticker_view);

        alignmentIcon = (ImageView) findViewById(R.id.ivAlignment);
        editText = (EditText) findViewById(R.id.etEdittext);
        gridView = (GridView) findViewById(R.id.grid);
        // getColor returns the default 0 for an entry that has no color; recycle hands the typed
        // array back once the ints are copied.
        TypedArray ta = getResources().obtainTypedArray(R.array.rainbow_text);
        colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            colors[i] = ta.getColor(i, 0);
        }
        ta.recycle();

        // Both lists must be non-empty: index 0 picks the starting font and color, and an empty
        // font folder makes fontNames[0] throw.
        loadFontNames("textfonts");
        editText.setTextSize(33.0F);
        fontName = fontNames[0];
        textColor = colors[0];
        setupClickListeners();
        // Typeface and color are set again on every edit, including the setText("") in the apply
        // handler, so the field always shows the current choices.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editText.setTypeface(Typeface.createFromAsset(getAssets(), "textfonts/" + fontName));
                editText.setTextColor(textColor);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Grid positions match the array indexes because the font and color adapters are built
        // straight from fontNames and colors.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mode 1 picks a font, mode 2 picks a color
                if (mode == 1) {
                    fontName = fontNames[position];

                    editText.setTypeface(Typeface.createFromAsset(getAssets(), "textfonts/" + fontNames[position]));
                } else if (mode == 2) {
                    textColor = colors[position];
                    editText.setTextColor(colors[position]);
                }

            }
        });

    }


    /**
     * Builds one sticker from the given settings and adds it to stickerView. With minimum and
     * maximum size equal, resizeText has only one size to fit, so the sticker keeps the chosen
     * size. An alignment code outside 0 to 2 leaves the sticker's own default alignment.
     */
    public void addStickerText(String text,int color,String fontType,int alignment,int rotation,int size) {

        TextSticker textSticker = new TextSticker(this);
        textSticker.setText(text);
        textSticker.setTextColor(color);
        textSticker.setMaxTextSize(size);
        textSticker.setMinTextSize(size);
        textSticker.setTypeface(Typeface.createFromAsset(getAssets(), "textfonts/" + fontType));
        if(alignment==0) textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        else if(alignment==1) textSticker.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
        else if(alignment==2) textSticker.setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
        textSticker.resizeText();
        stickerView.addSticker(textSticker);

    }
  /**
   * Shows the size panel and installs a new listener on each call, replacing the previous one.
   */
  public void  showSizeControls()
  {
      sizeLayout.setVisibility(View.VISIBLE);
      sizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
          @Override
          public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

          }

          @Override
          public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
              // Each step updates both the live edit field and the size for the next sticker. For
              // example, dragging to 50 gives the next sticker size 50, while stickers already
              // placed keep their size.
              textSize=value;
              editText.setTextSize(value);
          }

          @Override
          public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

          }
      });
  }

   /**
    * Runs on every apply, so icons and the operation listener are rebuilt each time; stickers
    * already on the view are kept.
    */
   public void setupStickers() {

       stickerView.setVisibility(View.VISIBLE);
       Drawable drawable =
               ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp);

       com.xiaopo.flying.sticker.BitmapStickerIcon deleteIcon = new com.xiaopo.flying.sticker.BitmapStickerIcon(drawable, 0);
       deleteIcon.setIconEvent(new com.xiaopo.flying.sticker.DeleteIconEvent());

       Drawable drawableZoom =
               ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp);

       // The four icons get the position codes 0 to 3, one each. Delete, zoom and flip get their
       // matching events.
       com.xiaopo.flying.sticker.BitmapStickerIcon zoomIcon = new com.xiaopo.flying.sticker.BitmapStickerIcon(drawableZoom, 3);
       zoomIcon.setIconEvent(new ZoomIconEvent());

       Drawable flipDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp);

       com.xiaopo.flying.sticker.BitmapStickerIcon flipIcon = new com.xiaopo.flying.sticker.BitmapStickerIcon(flipDrawable, 1);
       flipIcon.setIconEvent(new com.xiaopo.flying.sticker.FlipHorizontallyEvent());




       Drawable favoriteDrawable = ContextCompat.getDrawable(this, R.drawable.ic_favorite_white_24dp);

       com.xiaopo.flying.sticker.BitmapStickerIcon favoriteIcon = new com.xiaopo.flying.sticker.BitmapStickerIcon(favoriteDrawable, 2);


       stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon,favoriteIcon ));

       // Unlocked so stickers can be dragged and scaled; the done item locks it while saving, and
       // onImageSaved unlocks it again.
       stickerView.setLocked(false);
       stickerView.setConstrained(true);


             defaultText= new TextSticker (this);
       Drawable drawable1 =
               ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background);
       defaultText.setDrawable(drawable1);
       defaultText.setText("Hello, world!");
       defaultText.setTextColor(Color.BLACK);
       defaultText.setTextAlign(Layout.Alignment.ALIGN_CENTER);
       defaultText.resizeText();


       // add a listener
       stickerView.setOnStickerOperationListener(new com.xiaopo.flying.sticker.StickerView.OnStickerOperationListener() {
           @Override
           public void onStickerAdded(com.xiaopo.flying.sticker.Sticker sticker) {
               Log.d("AddTextActivity", "onStickerAdded");
           }

           @Override
           public void onStickerFlipped(com.xiaopo.flying.sticker.Sticker sticker) {
               Log.d("AddTextActivity", "onStickerFlipped");
           }

           @Override
           public void onStickerClicked(com.xiaopo.flying.sticker.Sticker sticker) {


               // Only text stickers go through replace and a redraw; other sticker kinds are just
               // logged.
               if(sticker instanceof TextSticker)
               {
                   stickerView.replace(sticker);
                   stickerView.invalidate();


               }

               Log.d("AddTextActivity", "onStickerClicked");
           }

           @Override
           public void onStickerDeleted(com.xiaopo.flying.sticker.Sticker sticker) {
               Log.d("AddTextActivity", "onStickerDeleted");
           }

           @Override
           public void onStickerDragFinished(com.xiaopo.flying.sticker.Sticker sticker) {
               Log.d("AddTextActivity", "onStickerDragFinished");
           }

           @Override
           public void onStickerZoomFinished(com.xiaopo.flying.sticker.Sticker sticker) {
               Log.d("AddTextActivity", "onStickerZoomFinished");
           }

           @Override
           public void onDoubleTapped(com.xiaopo.flying.sticker.Sticker sticker) {
               Log.d("AddTextActivity", "onDoubleTapped: double tap will be with two click");
           }
       });
}
    /**
     * Keyboard, style, color and alignment all show the edit layout and hide the content. Size
     * only opens the seek bar panel, and apply goes back to the content.
     */
    public void setupClickListeners() {

        keyboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // SHOW_FORCED with toggle means a second press while the keyboard is open can hide
                // it instead.
                imm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                editText.requestFocus();

            }
        });
        textStyleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = 1;
                editTextLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                gridView.setVisibility(View.VISIBLE);
                gridView.setNumColumns(2);
                // A new adapter is built on each press, so the grid always lists the fonts read at
                // start.
                fontAdapter = new FontAdapter(TextActivity.this, fontNames);
                gridView.setAdapter(fontAdapter);

            }
        });
        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentLayout.setVisibility(View.GONE);
                mode = 2;
                editTextLayout.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                gridView.setVisibility(View.VISIBLE);
                // Eight narrow columns for color swatches, against two wide ones for font samples.
                gridView.setNumColumns(8);
                colorAdapter = new ColorAdapter(TextActivity.this, colors);
                gridView.setAdapter(colorAdapter);

            }
        });
        textSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showSizeControls();

            }
        });
        alignmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                // Cycles 0 to 1 to 2 and back to 0: from right-aligned, one press returns to
                // centered.
                if (alignment == 2) {
                    alignment = 0;
                } else {
                    alignment++;
                }
                updateAlignment();
            }
        });
        applyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field is ignored, and textApplied keeps its previous value.
                if (editText.getText().length() > 0) {
                    textApplied = true;
                    editTextLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    setupStickers();
                    addStickerText(editText.getText().toString(), textColor, fontName, alignment, textRotation, textSize);
                    // Clearing the field lets the next text start blank; the settings themselves
                    // stay as chosen.
                    editText.setText("");
                }
            }
        });

    }

    /**
     * Keeps the edit field and the alignment icon in step with the alignment code. TEXT_START and
     * TEXT_END follow the layout direction, so in a right-to-left locale "start" is the right
     * side.
     */
    public void updateAlignment() {
        if (alignment == 0) {
            editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            alignmentIcon.setBackgroundResource(R.drawable.iv_center_alignment);
        } else if (alignment == 1) {
            editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            alignmentIcon.setBackgroundResource(R.drawable.iv_left_alignment);
        } else if (alignment == 2) {
            editText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            alignmentIcon.setBackgroundResource(R.drawable.iv_right_alignment);
        }
    }

    /**
     * Acts only on RESULT_OK with request code 2. Data present adds "iseffect" true to the result,
     * and either way this screen finishes so the result reaches its caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2:
                if (data != null) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("iseffect", true);
                    setResult(Activity.RESULT_OK, returnIntent);
                } else {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, whose view lookups need the inflated layout.
        setContentView(R.layout.activity_text);
        initViews();
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        AdsInitializer.init(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_done supplies the iv_apply item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any exception here is caught, for example createBitmap throwing on a zero width or
        // height before layout, and the tap then has no further effect.
        try {
            if (item.getItemId() == R.id.iv_apply) {
                // Saving needs at least one applied text; otherwise the user only gets a toast,
                // and only while the activity is alive.
                if(textApplied) {
                    stickerView.setLocked(true);
                    // ARGB_8888 at the layout's current pixel size, so the background and stickers
                    // are captured exactly as shown.
                    contentBitmap = Bitmap.createBitmap(contentLayout.getWidth(), contentLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(contentBitmap);
                    contentLayout.draw(canvas);
                    // A new task each time, because an AsyncTask instance can be executed only
                    // once.
                    new SaveImageTask().execute();
                }
                else
                {
                    if (AppUtils.isActivityAlive(TextActivity.this)) {
                        Toast.makeText(getApplicationContext(), "Please Confirm by Press Right Sign at bottom lower corder.", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        } catch (Exception ex) {
        }
        return true;
    }




    /**
     * Takes no parameters. doInBackground returns the saved bitmap, or null when the write failed;
     * the activity finishes only after a save.
     */
    public class SaveImageTask extends AsyncTask<String, Void, Bitmap> {


        /**
         * Runs on the main thread before the background work, so the loader is showing during the
         * write.
         */
        @Override
        protected void onPreExecute() {
            // before executing doInBackground()
            saveLoader.setVisibility(View.VISIBLE);
        }

        protected Bitmap saveImage(String... params) {
            // Folder under the external storage root, made if missing and reused if it exists.
            File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SB Gallery/");
            fileDir.mkdirs();
            // Uses the current time zone, so the name carries local time.
            Time timeNow = new Time(Time.getCurrentTimezone());
            timeNow.setToNow();
            // The name is the date and time to the second, for example "Photo_20240305141707.png".
            final File file = new File(fileDir, "Photo_" + timeNow.format("%Y%m%d%H%M%S") + ".png");

            MediaScannerConnection.scanFile(TextActivity.this, new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            // try-with-resources closes the stream on every path, including the early null return.
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so 100 only fills the required quality argument. A failed write
                // returns null, so no broadcast below is sent and onImageSaved reports it.
                if (!contentBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return null;
                }
                out.flush();

            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            // From API 19 a scan broadcast is sent for the storage root, on older versions a
            // mounted broadcast; the file itself is then scanned next.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getAbsolutePath())));
            TextActivity.  this.sendBroadcast(intent);

            // The same bitmap comes back as the success marker; onImageSaved only checks it
            // against null.
            return contentBitmap;
        }

        /**
         * Called from onPostExecute on the main thread. Unlocking and hiding the loader come
         * first, so they happen on failure too.
         */
        protected void onImageSaved(Bitmap image) {
            stickerView.setLocked(false);
            saveLoader.setVisibility(View.GONE);
            // Null means the write failed: the screen stays open with the edit.
            if (image == null) {
                Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // The toast needs a live activity, but finish runs either way once the image is
            // written.
            if (AppUtils.isActivityAlive(TextActivity.this)) {
                Toast.makeText(getApplicationContext(), "Image saved to SB Gallery folder", Toast.LENGTH_SHORT).show();
            }
            TextActivity.this.finish();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return saveImage(params);
        }


        @Override
        protected void onPostExecute(Bitmap image) {
            onImageSaved(image);
        }
    }

    /**
     * Applies the theme color each time the screen comes back, so a color changed elsewhere while
     * paused shows here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        toolbar.setBackgroundColor(AppState.themeColor);
        // setStatusBarColor exists only from API 21, so older versions keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TextActivity.this.getWindow().setStatusBarColor(AppState.themeColor);
        }
    }
}
