/*
 * Shows the quote held in QuotesMainActivity.selectedQuote as a read-only preview, saves that
 * preview as a JPEG and hands the file to other apps. onCreate runs initViews, which looks up the
 * views, sizes them and fills screenMetrics. It then runs applyQuoteStyle, which paints either a
 * background with styled text or a tinted typography image. Clicks go to onClick: saveQuoteImage
 * renders getPreviewBitmap to a file and stores its path in savedFilePath, and each share method
 * builds a FileProvider Uri from that path. Almost every step has its own try/catch that prints
 * the stack trace, so one failing property or view does not stop the rest.
 */
package com.android.gallery.Quotes.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.gallery.Quotes.CustomView.AutoFitEditText;
import com.android.gallery.StoryMaker.Utils.MediaFileUtils;
import com.android.gallery.adutils.ad.open.AppOpenManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.threestar.gallery.R;

import utils.AnalyticsLogger;

import adconfig.AdController;
import adconfig.AdHelper;

import com.android.gallery.adutils.BannerAds;

import com.android.gallery.font.loader.AppFonts;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

/**
 * Implements View.OnClickListener so that the single onClick handles the back button, the done
 * button and all five share or download rows registered in initViews.
 */
public class ShareQuoteActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity itself and is set at the start of initViews; it is null until then, so
     * nothing may use it earlier.
     */
    private Context activityContext;
    ImageView imgPreview;
    AutoFitEditText customTextView;
    RelativeLayout backgroundLayout;
    TextView titleView;
    ImageView backButton;
    ImageView doneButton;
    ImageView typographyPreview;
    RelativeLayout typographyLayout;
    RelativeLayout imagePreviewLayout;
    RelativeLayout downloadLayout;
    RelativeLayout whatsAppLayout;
    RelativeLayout facebookLayout;
    RelativeLayout instagramLayout;
    RelativeLayout moreLayout;
    Dialog alertDialog;
    Animation popUpAnimation;
    /**
     * Filled in initViews and read twice: for the preview sizes there, and for the gradient end
     * point in applyQuoteStyle.
     */
    DisplayMetrics screenMetrics = new DisplayMetrics();
    /**
     * Path of the last JPEG written, or null when nothing has been saved yet or the last save
     * failed; share clicks save only while it is null, so repeated shares reuse one file.
     */
    String savedFilePath = null;
    AdHelper adHelper;


    /**
     * Overridden methods
     *******************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_quote);
        // Must run before applyQuoteStyle, because styling writes into the views looked up here
        // and the gradient background reads screenMetrics, which is filled here.
        initViews();
        adHelper = new AdHelper(this);
        BannerAds.loadBanner(this, findViewById(R.id.mFlBanner), findViewById(R.id.view_topbanner), findViewById(R.id.shimmer_container_banner), AdHelper.bannerAdId);
        applyQuoteStyle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdController.setActivity(this);
    }

    private void initViews() {
        // Lookup, initial state and listener registration sit in separate try blocks, so an
        // exception in one stage still lets the later stages run.
        try {
            activityContext = this;
            imgPreview = findViewById(R.id.mImgPreview);
            customTextView = findViewById(R.id.mEdtCustomText);
            backgroundLayout = findViewById(R.id.mRelBg);
            titleView = findViewById(R.id.mTxtTitle);
            backButton = findViewById(R.id.mImgback);
            doneButton = findViewById(R.id.mImgDone);
            typographyPreview = findViewById(R.id.mImgTypoGraphyPreview);
            typographyLayout = findViewById(R.id.mRelTypographyBG);
            imagePreviewLayout = findViewById(R.id.mRelImgPreview);
            downloadLayout = findViewById(R.id.mRelDownload);
            whatsAppLayout = findViewById(R.id.mRelWhatsApp);
            facebookLayout = findViewById(R.id.mRelFacebook);
            instagramLayout = findViewById(R.id.mRelInstagram);
            moreLayout = findViewById(R.id.mRelMore);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            titleView.setText(getString(R.string.share_quote));
            // The done button is hidden because this screen only saves and shares; it is still
            // registered as a listener, but onClick has no case for its id.
            doneButton.setVisibility(View.GONE);
            customTextView.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Every row uses this activity as its listener, and onClick tells them apart by view
            // id.
            backButton.setOnClickListener(this);
            doneButton.setOnClickListener(this);
            downloadLayout.setOnClickListener(this);
            whatsAppLayout.setOnClickListener(this);
            facebookLayout.setOnClickListener(this);
            instagramLayout.setOnClickListener(this);
            moreLayout.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * {----------Alert Dialogue-------->
         *******************************/
        alertDialog = new Dialog(this);
        alertDialog.setContentView(R.layout.dialog_alert);
        // The dialog cannot be dismissed by touching outside or by the default back handling; back
        // is handled only by the key listener below.
        alertDialog.setCancelable(false);
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        // Every event that is not ACTION_DOWN is consumed by returning true, so only the key-down
        // acts. A back key-down cancels the dialog and then leaves the screen through
        // onBackPressed; other keys return false and fall through to default handling.
        alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return true;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                alertDialog.cancel();
                onBackPressed();
                return true;
            }
            return false;
        });

        try {
            // If the animation resource is not found, the exception is printed and popUpAnimation
            // stays null.
            popUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_up);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        try {
            ((Activity) activityContext).getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
            imgPreview.getLayoutParams().height = screenMetrics.heightPixels / 2;
            customTextView.getLayoutParams().height = screenMetrics.heightPixels / 2;
            typographyPreview.getLayoutParams().height = screenMetrics.heightPixels / 3;
            typographyLayout.getLayoutParams().height = screenMetrics.heightPixels / 3;
            typographyLayout.getLayoutParams().width = screenMetrics.heightPixels / 3;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Writes the current preview to a new JPEG, records its path and asks MediaFileUtils to scan
     * it. The file name is the current time in epoch milliseconds, so every call creates a new
     * file instead of overwriting the last one.
     */
    private void saveQuoteImage() {
        AnalyticsLogger.logEvent(this, "write_quotes_save_successfully");
        try {
            Bitmap previewBitmap = getPreviewBitmap();
            savedFilePath = MediaFileUtils.getOutputDir(activityContext) + "/" + System.currentTimeMillis() + ".jpg";
            // Try-with-resources closes the stream even if compress throws; quality 100 is the
            // highest JPEG setting.
            try (FileOutputStream fileOutputStream = new FileOutputStream(savedFilePath)) {
                previewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            }

            // The confirmation toast is shown only when the bitmap was captured and written
            // without an exception.
            Toast.makeText(activityContext, R.string.m_img_saved_msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            // Not saved: the next share tries again.
            savedFilePath = null;
        }

        try {
            // The scan runs whether or not the save succeeded; after a failed save savedFilePath
            // is null, new File(null) throws NullPointerException, and this catch absorbs it.
            MediaFileUtils.scanFile(new File(savedFilePath), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every style property of the selected quote onto the preview views, each in its own
     * try block. A missing part or a colour string Color.parseColor rejects therefore skips only
     * that property. Type strings are compared case-sensitively, so "Solid" for text colour and
     * "gradient" must match exactly.
     */
    private void applyQuoteStyle() {

        /**
         * {applyBackground-------->
         *******************************/
        try {
            // The "abstract" and "img" background types are handled the same way: Glide loads the
            // image into imgPreview.
            if (QuotesMainActivity.selectedQuote.getBackground().getType().equals("abstract")) {
                Glide.with(activityContext).load(QuotesMainActivity.selectedQuote.getBackground().getImage()).into(imgPreview);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            if (QuotesMainActivity.selectedQuote.getBackground().getType().equals("color")) {
                imgPreview.setBackgroundColor(Color.parseColor(QuotesMainActivity.selectedQuote.getBackground().getColor()));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            if (QuotesMainActivity.selectedQuote.getBackground().getType().equals("img")) {
                Glide.with(activityContext).load(QuotesMainActivity.selectedQuote.getBackground().getImage()).into(imgPreview);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            if (QuotesMainActivity.selectedQuote.getBackground().getType().equals("gradient")) {
                // The factory ignores the width and height it is given. The gradient always runs
                // diagonally from (0,0) to (heightPixels/2, heightPixels/2); with heightPixels
                // 2000 it ends at (1000,1000), and REPEAT tiles it beyond that.
                ShapeDrawable.ShaderFactory mFactory = new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int width, int height) {
                        return new LinearGradient(
                                0, 0,
                                screenMetrics.heightPixels / 2, screenMetrics.heightPixels / 2,
                                Color.parseColor(QuotesMainActivity.selectedQuote.getBackground().getColor()),
                                Color.parseColor(QuotesMainActivity.selectedQuote.getBackground().getEndColor()),
                                Shader.TileMode.REPEAT);
                    }
                };

                // A PaintDrawable with a RectShape asks the shader factory for its shader when its
                // bounds are set, which happens once it becomes the view background.
                ShapeDrawable mDrawable = new PaintDrawable();
                mDrawable.setShape(new RectShape());
                mDrawable.setShaderFactory(mFactory);
                imgPreview.setBackground(mDrawable);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        /**
         * {applyBackground----------End-------->
         *******************************/


        /**
         * {applyQuoteText-------->
         *******************************/
        try {
            customTextView.setText(QuotesMainActivity.selectedQuote.getTextStyle().getText());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // Base typeface from the quote's font; the bold and italic block below may replace it
            // with a styled version of the same font.
            customTextView.setTypeface(AppFonts.loadFont(ShareQuoteActivity.this, QuotesMainActivity.selectedQuote.getTextStyle().getFont()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            if (QuotesMainActivity.selectedQuote.getTextStyle().getTextColor().getType().equals("Solid")) {
                customTextView.setTextColor(Color.parseColor(QuotesMainActivity.selectedQuote.getTextStyle().getTextColor().getColor()));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            if (QuotesMainActivity.selectedQuote.getTextStyle().getTextColor().getType().equals("gradient")) {

                // The gradient end point comes from the quote's endX and endY, in pixels from the
                // text view's top-left corner.
                Shader mShader = new LinearGradient(0, 0, QuotesMainActivity.selectedQuote.getTextStyle().getTextColor().getEndX(), QuotesMainActivity.selectedQuote.getTextStyle().getTextColor().getEndY(),
                        Color.parseColor(QuotesMainActivity.selectedQuote.getTextStyle().getTextColor().getColor()), Color.parseColor(QuotesMainActivity.selectedQuote.getTextStyle().getTextColor().getEndColor()), Shader.TileMode.REPEAT);
                customTextView.getPaint().setShader(mShader);
                // Sets the same text again so the view redraws with the shader now attached to its
                // paint.
                customTextView.setText(customTextView.getText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Bold plus italic is checked first because each single check would otherwise match it
            // too; when neither flag is set, the plain typeface set above stays.
            if (QuotesMainActivity.selectedQuote.getTextStyle().getStyle().isBold() && QuotesMainActivity.selectedQuote.getTextStyle().getStyle().isItalic()) {
                customTextView.setTypeface(AppFonts.loadFont(ShareQuoteActivity.this, QuotesMainActivity.selectedQuote.getTextStyle().getFont()), Typeface.BOLD_ITALIC);
            } else if (QuotesMainActivity.selectedQuote.getTextStyle().getStyle().isBold()) {
                customTextView.setTypeface(AppFonts.loadFont(ShareQuoteActivity.this, QuotesMainActivity.selectedQuote.getTextStyle().getFont()), Typeface.BOLD);
            } else if (QuotesMainActivity.selectedQuote.getTextStyle().getStyle().isItalic()) {
                customTextView.setTypeface(AppFonts.loadFont(ShareQuoteActivity.this, QuotesMainActivity.selectedQuote.getTextStyle().getFont()), Typeface.ITALIC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (QuotesMainActivity.selectedQuote.getTextStyle().getStyle().isUnderline()) {
                // OR sets only the underline bit and AND-NOT clears only that bit, so other paint
                // flags such as strike-through are kept; the strike-through block below works the
                // same way.
                customTextView.setPaintFlags(customTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                customTextView.setPaintFlags(customTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (QuotesMainActivity.selectedQuote.getTextStyle().getStyle().isStrikeThrough()) {
                customTextView.setPaintFlags(customTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                customTextView.setPaintFlags(customTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (QuotesMainActivity.selectedQuote.getTextStyle().getStyle().isUpperCase()) {
                // Runs after the text and shader are set and replaces the text with a plain
                // upper-cased String in the default locale, so any spans in the text are lost.
                customTextView.setText(customTextView.getText().toString().toUpperCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The three alignment checks are independent; if more than one flag is true, the later
            // one wins, so end beats center and center beats start. If none is set, the alignment
            // from the layout remains.
            if (QuotesMainActivity.selectedQuote.getTextStyle().getStyle().isAlignStart()) {
                customTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (QuotesMainActivity.selectedQuote.getTextStyle().getStyle().isAlignCenter()) {
                customTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (QuotesMainActivity.selectedQuote.getTextStyle().getStyle().isAlignEnd()) {
                customTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Stroke is applied only when the quote has one; the colour is parsed and the width is
            // passed through unchanged.
            if (QuotesMainActivity.selectedQuote.getTextStyle().hasStroke()) {
                customTextView.setStroke(true);
                customTextView.setStrokeColor(Color.parseColor(QuotesMainActivity.selectedQuote.getTextStyle().getStroke().getColor()));
                customTextView.setStrokeWidth(QuotesMainActivity.selectedQuote.getTextStyle().getStroke().getWidth());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * {applyQuoteText----------End-------->
         *******************************/


        try {
            // Typography quotes show the image instead of the text view; other quotes hide both
            // typography views so only the background and text are captured.
            if (QuotesMainActivity.selectedQuote.isTypography()) {
                typographyPreview.setVisibility(View.VISIBLE);
                customTextView.setVisibility(View.GONE);

                try {
                    // Glide loads the local file asynchronously, so onResourceReady runs later,
                    // after this method has returned.
                    Glide.with(activityContext).load(Uri.fromFile(new File(QuotesMainActivity.selectedQuote.getTypography().getImagePath())))
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    try {
                                        // Redraws the loaded drawable into a new ARGB_8888 bitmap
                                        // at its intrinsic size. A drawable that reports no
                                        // intrinsic size makes createBitmap throw, which is caught
                                        // and leaves the preview empty.
                                        Bitmap myBitmap = Bitmap.createBitmap(resource.getIntrinsicWidth(), resource.getIntrinsicHeight(),
                                                Bitmap.Config.ARGB_8888);
                                        Canvas mCanvas = new Canvas(myBitmap);
                                        resource.setBounds(0, 0, mCanvas.getWidth(), mCanvas.getHeight());
                                        resource.draw(mCanvas);
                                        typographyPreview.setImageBitmap(myBitmap);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onLoadCleared(Drawable drawableRes) {
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The tint is set on the ImageView itself right away, so it also applies to the
                // bitmap that arrives when the asynchronous load finishes.
                typographyPreview.setColorFilter(Color.parseColor(QuotesMainActivity.selectedQuote.getTypography().getColor()));
            } else {
                typographyPreview.setVisibility(View.GONE);
                customTextView.setVisibility(View.VISIBLE);
                typographyLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Disabled as well as not clickable, so the quote cannot be edited or focused on this
            // screen.
            customTextView.setClickable(false);
            customTextView.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a content Uri through the FileProvider with authority "<package>.provider" and offers
     * it through the system chooser as image/jpeg. When savedFilePath is null, new File throws,
     * and the catch shows the error toast.
     */
    private void shareViaChooser() {
        try {
            Uri MyFileUri = FileProvider.getUriForFile(
                    ShareQuoteActivity.this,
                    getPackageName() + ".provider",
                    new File(savedFilePath)
            );

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, MyFileUri);
            startActivity(Intent.createChooser(intent, "Share Image"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ShareQuoteActivity.this, R.string.a_something_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the file to one fixed target package only. If that app is missing, startActivity
     * throws, and the catch shows a share-specific toast.
     */
    private void shareToFacebook() {
        try {
            Uri MyFileUri = FileProvider.getUriForFile(ShareQuoteActivity.this,
                    getPackageName() + ".provider", new File(savedFilePath));

            Intent shareIntent = new Intent();
            shareIntent.setPackage("com.facebook.katana");
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    MyFileUri);
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ShareQuoteActivity.this, R.string.a_share_fb,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * {Share Quote}>
     *******************************/
    public Bitmap getPreviewBitmap() {
        try {
            imagePreviewLayout.setDrawingCacheEnabled(true);
            imagePreviewLayout.buildDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePreviewLayout.getDrawingCache();
    }

    public void shareToInstagram() {
        try {
            Uri MyFileUri = FileProvider.getUriForFile(ShareQuoteActivity.this,
                    getPackageName() + ".provider", new File(savedFilePath));

            Intent mShareIntent = new Intent(Intent.ACTION_SEND);
            mShareIntent.setType("*/*");
            mShareIntent.setPackage("com.instagram.android");
            // Grants the receiving app read access to the content Uri, which is served by this
            // app's FileProvider.
            mShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mShareIntent.putExtra(Intent.EXTRA_STREAM, MyFileUri);
            startActivity(mShareIntent);
        } catch (Exception e) {
            // This catch shows only the toast and does not print the stack trace; shareToWhatsApp
            // below does the same.
            Toast.makeText(ShareQuoteActivity.this, R.string.a_share_insta,
                    Toast.LENGTH_SHORT).show();
        }

    }

    public void shareToWhatsApp() {
        try {
            Uri MyFileUri = FileProvider.getUriForFile(ShareQuoteActivity.this,
                    getPackageName() + ".provider", new File(savedFilePath));

            Intent mShareIntent = new Intent(Intent.ACTION_SEND);
            mShareIntent.setType("*/*");
            mShareIntent.setPackage("com.whatsapp");
            mShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mShareIntent.putExtra(Intent.EXTRA_STREAM, MyFileUri);
            startActivity(mShareIntent);
        } catch (Exception e) {
            Toast.makeText(ShareQuoteActivity.this, R.string.a_share_whatsapp_msg,
                    Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onClick(View v) {
        // Share actions save the image first if it has not been saved yet and
        // flag the app-open manager before leaving the app.
        switch (v.getId()) {
            case R.id.mImgback:
                onBackPressed();
                break;
            case R.id.mRelFacebook:


                // Saves only while no file exists, so a second share reuses the first file.
                // saveQuoteImage catches its own errors, so the share still runs after a failed
                // save and then fails into its own toast.
                if (savedFilePath == null) {
                    try {
                        saveQuoteImage();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                try {
                    // The flag is set before the share starts and stays set even if the share then
                    // fails.
                    AppOpenManager.launchingExternalApp = true;
                    shareToFacebook();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.mRelWhatsApp:


                if (savedFilePath == null) {
                    try {
                        saveQuoteImage();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                try {
                    AppOpenManager.launchingExternalApp = true;
                    shareToWhatsApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case R.id.mRelInstagram:

                // Follows the same save-once-then-share pattern as the Facebook and WhatsApp
                // cases.
                if (savedFilePath == null) {
                    try {
                        saveQuoteImage();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                try {
                    AppOpenManager.launchingExternalApp = true;
                    shareToInstagram();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.mRelMore:


                // The chooser path also saves first when needed, so it shares the same file the
                // direct shares use.
                if (savedFilePath == null) {
                    try {
                        saveQuoteImage();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                try {
                    AppOpenManager.launchingExternalApp = true;
                    shareViaChooser();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.mRelDownload:
                try {
                    // Download always writes a fresh file, even when one exists, and replaces
                    // savedFilePath, so later shares send the newest file.
                    saveQuoteImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }


}
