/*
 * Home screen of the story section: it wires four buttons to one click handler, sizes them from
 * the screen height and may load a native ad. Each button opens a different activity. The story
 * button may first show an interstitial; the category screen then opens from the listener when the
 * ad closes, or at once if no ad is shown. The shared AppState.interstitialPending flag is cleared
 * before the ad is tried, so each pending request leads to at most one attempt.
 */
package com.android.gallery.StoryMaker.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.gallery.AppState;
import com.android.gallery.CollageMaker.Activity.SelectImageActivity;
import com.android.gallery.AdChecker;
import com.android.gallery.adutils.AdManager;
import com.android.gallery.adutils.AdsInitializer;
import com.android.gallery.Quotes.Activity.QuotesMainActivity;
import com.threestar.gallery.R;

public class StoryHomeActivity extends AppCompatActivity implements View.OnClickListener {

    Button mBtnMyCreation, mBtnStoryMaker, mBtnMyQuotes, mBtnCollageMaker;
    FrameLayout nativeAdContainer;

    Context context;

    private void initViews() {

        try {
            // Every open method builds its Intent from this field, so it must be set here before
            // any button can be clicked.
            context = this;
            mBtnStoryMaker = findViewById(R.id.mBtnStoryMaker);
            mBtnMyCreation = findViewById(R.id.mBtnMyCreation);
            mBtnMyQuotes = findViewById(R.id.mBtnMyQuotes);
            mBtnCollageMaker = findViewById(R.id.mBtnCollageMaker);

            mBtnStoryMaker.setOnClickListener(this);
            mBtnMyCreation.setOnClickListener(this);
            mBtnMyQuotes.setOnClickListener(this);
            mBtnCollageMaker.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is a separate try block, so a sizing failure does not undo the listener wiring
        // above. On a 1920-pixel-tall display each button gets 640 pixels; integer division drops
        // the remainder, so 2000 gives 666.
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;

            // Button widths are a third of the screen height
            mBtnMyCreation.getLayoutParams().width = height / 3;
            mBtnStoryMaker.getLayoutParams().width = height / 3;
            mBtnMyQuotes.getLayoutParams().width = height / 3;
            mBtnCollageMaker.getLayoutParams().width = height / 3;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    final void openCategory() {
        try {
            Intent intent = new Intent(context, CategoryActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCollageMaker() {
        try {
            Intent mIntent = new Intent(context, SelectImageActivity.class);
            startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMyCreation() {
        try {
            Intent intent = new Intent(context, MyCreationActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openQuotes() {
        try {
            Intent intent = new Intent(context, QuotesMainActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This only runs after onClick has cleared the pending flag.
     */
    public void showInterstitialThenOpen() {
        try {

            // The category screen opens when the ad closes, or at once when no ad is shown.
            if (!AdManager.getInstance().showInterstitial("story", adListener)) {
                openCategory();
            }
        } catch (Exception e) {

        }
    }

    /**
     * The field is created with the activity, so it exists before any click can pass it to the ad
     * manager. The feature name it receives is ignored.
     */
    AdManager.AdListener adListener = new AdManager.AdListener() {
        @Override
        public void onAdClosed(String feature) {
            openCategory();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The category screen opens on every path. Only when ads are allowed and an
            // interstitial is pending does it wait behind the ad, and the flag is reset first so
            // the next tap goes straight through.
            case R.id.mBtnStoryMaker:
                if (AdChecker.canShowAds(getApplicationContext())) {
                    if (AppState.interstitialPending) {
                        AppState.interstitialPending = false;
                        showInterstitialThenOpen();
                    } else {
                        openCategory();
                    }
                } else {
                    openCategory();
                }
                break;

            // These three buttons open their screens directly, with no ad check.
            case R.id.mBtnMyCreation:
                openMyCreation();
                break;

            case R.id.mBtnMyQuotes:
                openQuotes();
                break;

            case R.id.mBtnCollageMaker:
                openCollageMaker();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_story_home);


        initViews();
        // This lookup runs after initViews, and the container is only used if the check below
        // passes.
        nativeAdContainer = findViewById(R.id.admobNativeforHome);

        if (CategoryActivity.shouldLoadNativeAd(getApplicationContext())) {

            // The ad SDK is initialised with the application context before the native ad is
            // requested into the container.
            AdsInitializer.init(getApplicationContext());
            AdsInitializer.showNativeAd(this, nativeAdContainer);

        }

    }

}
