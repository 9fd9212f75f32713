/*
 * Hub screen that routes six feature cards to their screens, sometimes through an interstitial ad.
 * A card click in onClick either opens its screen directly or picks a feature key and passes it to
 * showAdThenOpen. That method asks AdManager to show an interstitial with adCallback. When the ad
 * finishes, or when none is shown, openFeature maps the key back to the matching open method.
 * onCreate also plays a header GIF once. Unless ads were removed, it preloads an interstitial and
 * shows one native ad, switching between the Facebook and AdMob sources through the shared
 * AppState.useFacebookNative flag.
 */
package com.android.gallery.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.gallery.AdChecker;
import com.android.gallery.AppState;
import com.android.gallery.CollageMaker.Activity.SelectImageActivity;
import com.android.gallery.Quotes.Activity.QuotesMainActivity;
import com.android.gallery.StoryMaker.Activity.CategoryActivity;
import com.android.gallery.StoryMaker.Activity.MyCreationActivity;
import com.android.gallery.adutils.AdManager;
import com.android.gallery.adutils.AdsInitializer;
import com.android.gallery.adutils.prefs.AdPreferenceHelper;
import com.android.gallery.postermaker.activity.PMainActivity;
import com.android.gallery.trashbin.TrashBinActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.card.MaterialCardView;
import com.threestar.gallery.R;

import java.util.ArrayList;
import java.util.List;

public class ExploreActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound in initViews. Each card sends its clicks to this activity's onClick, which tells them
     * apart by view id.
     */
    MaterialCardView videoStoryCard, videoQuotesCard, photoCollageCard, posterCard, myCreationCard, trashBinCard;
    /**
     * Set in initViews and used by every open method and by the Glide load in onCreate, so
     * initViews must run before any of them.
     */
    Context context;
    private LinearLayout nativeAdView;
    NativeAdLayout nativeAdContainer;
    /**
     * The most recently requested Facebook native ad. onAdLoaded compares the loaded ad against
     * this field and ignores any other instance.
     */
    private NativeAd nativeAd;
    FrameLayout admobContainer;
    ImageView gifImageView;
    ImageView backButton;

    /**
     * If a lookup or listener call throws, the exception is printed and the cards after it in this
     * sequence get no click listener.
     */
    private void initViews() {
        try {
            context = this;
            videoStoryCard = findViewById(R.id.mVideoStory);
            myCreationCard = findViewById(R.id.mMyCreation);
            videoQuotesCard = findViewById(R.id.mVideoQuotes);
            photoCollageCard = findViewById(R.id.mPhotoCollage);
            posterCard = findViewById(R.id.mPoster);
            trashBinCard = findViewById(R.id.mMyTrashBin);


            videoStoryCard.setOnClickListener(this);
            myCreationCard.setOnClickListener(this);
            videoQuotesCard.setOnClickListener(this);
            photoCollageCard.setOnClickListener(this);
            posterCard.setOnClickListener(this);
            trashBinCard.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 🔹 IS AD-FREE
    private boolean isAdFree() {
        // Builds a new helper and reads KEY_REMOVE_ADS on every call. When it is true, every ad
        // path on this screen is skipped and features open directly.
        AdPreferenceHelper AdPreferenceHelper =
                new AdPreferenceHelper(this);

        if (AdPreferenceHelper.getBoolean(AdPreferenceHelper.KEY_ADS_FREE)) {

            return true;
        } else {

            return false;
        }
    }

    // 🔹 LOAD INTERSTITIAL
    private void loadInterstitialAd() {
        // Preloads through the shared AdManager singleton, so a later showInterstitialAd call from
        // showAdThenOpen can have an ad ready.
        AdManager.getInstance().init(this);
    }

    // 🔹 open feature screens
    private void openStory() {
        // Each open method starts one feature screen from context. If starting it throws, the
        // exception is printed and the user stays on this screen.
        try {
            Intent myIntent = new Intent(context, CategoryActivity.class);
            startActivity(myIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCollageMaker() {
        try {
            Intent myIntent = new Intent(context, SelectImageActivity.class);
            startActivity(myIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMyCreation() {
        try {
            Intent myIntent = new Intent(context, MyCreationActivity.class);
            startActivity(myIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void openPosterMaker() {
        try {
            Intent myIntent = new Intent(context, PMainActivity.class);
            startActivity(myIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openQuotes() {
        try {
            Intent myIntent = new Intent(context, QuotesMainActivity.class);
            startActivity(myIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openTrashBin() {
        try {
            Intent myIntent = new Intent(context, TrashBinActivity.class);
            startActivity(myIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 🔹 DECIDE AD OR DIRECT
    private void showAdThenOpen(String feature) {

        try {

            // Does nothing while the activity is finishing, so neither an ad nor a feature screen
            // is launched from a closing screen.
            if (!isFinishing()) {

                if (!isAdFree()) {

                    try {

                        // When this returns true, this method opens nothing and leaves navigation
                        // to adCallback. When it returns false, the feature opens at once.
                        boolean shown =
                                AdManager.getInstance()
                                        .showInterstitial(feature, adCallback);

                        if (!shown) {

                            openFeature(feature);
                        }

                    } catch (Exception e) {

                        // If AdManager throws here, the exception is printed and no feature screen
                        // is opened for this click.
                        e.printStackTrace();
                    }

                } else {

                    openFeature(feature);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    // 🔹 ALL CLICKS
    @Override
    public void onClick(View view) {

        // Stays empty only on the default branch, which returns. Every card case either assigns a
        // key or opens its screen and returns.
        String feature = "";

        switch (view.getId()) {

            case R.id.mVideoStory:

                // A card takes the ad path only when AdChecker allows an ad and
                // AppState.interstitialPending is set. openFeature clears that flag. For example, a
                // story click with the flag set goes through showAdThenOpen, then openFeature sets
                // it to false, so a later poster click calls openPosterMaker directly.
                if (AdChecker.canShowAds(getApplicationContext())
                        && AppState.interstitialPending) {

                    // Keys must match the strings openFeature compares against, ignoring case.
                    feature = "story";
                } else {

                    openStory();
                    return;
                }
                break;

            case R.id.mMyCreation:

                if (AdChecker.canShowAds(getApplicationContext())
                        && AppState.interstitialPending) {

                    feature = "creation";
                } else {

                    openMyCreation();
                    return;
                }
                break;

            case R.id.mVideoQuotes:

                if (AdChecker.canShowAds(getApplicationContext())
                        && AppState.interstitialPending) {

                    feature = "quotes";
                } else {

                    openQuotes();
                    return;
                }
                break;

            case R.id.mPhotoCollage:

                if (AdChecker.canShowAds(getApplicationContext())
                        && AppState.interstitialPending) {

                    feature = "collagemaker";
                } else {

                    openCollageMaker();
                    return;
                }
                break;

            case R.id.mPoster:

                if (AdChecker.canShowAds(getApplicationContext())
                        && AppState.interstitialPending) {

                    feature = "PosterMaker";
                } else {

                    openPosterMaker();
                    return;
                }
                break;


            case R.id.mMyTrashBin:

                if (AdChecker.canShowAds(getApplicationContext())
                        && AppState.interstitialPending) {

                    feature = "TrashBin";
                } else {

                    openTrashBin();
                    return;
                }
                break;

            default:
                return;
        }

        // 🔥 FINAL SINGLE CALL
        showAdThenOpen(feature);
    }

    // 🔹 AD CALLBACK
    AdManager.AdListener adCallback =
            new AdManager.AdListener() {

                // Called by AdManager when the interstitial is done, so the deferred feature opens
                // only after the ad.
                @Override
                public void onAdClosed(String feature) {

                    openFeature(feature);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_home);
        // Must run before the Glide load below, because it sets context.
        initViews();
        admobContainer = findViewById(R.id.admobNativeforHome);
        nativeAdContainer = findViewById(R.id.native_ad_container);
        gifImageView = findViewById(R.id.mImgView);
        backButton = findViewById(R.id.mImgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Loads the explore GIF into the header image. The listener below only changes the loop
        // count and leaves display to Glide.
        Glide.with(context)
                        .load(R.drawable.explore_gif)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.actionbar_grey)
                        .centerCrop()
                        .listener(new RequestListener<Drawable>() {
                            // Returning false lets Glide apply its own error handling to the
                            // target.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Handle loading failure if needed
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Only an animated GifDrawable gets a loop count of one, so it
                                // plays a single pass. Other drawables are shown unchanged.
                                if (resource instanceof GifDrawable) {
                                    GifDrawable gifDrawable = (GifDrawable) resource;
                                    gifDrawable.setLoopCount(1);
                                }
                                // Returning false lets Glide still place the drawable into
                                // gifImageView.
                                return false;
                            }
                        })
                        .into(gifImageView);
        // With ads removed, no interstitial is preloaded and no native ad request is made.
        if (!isAdFree()) {
            loadInterstitialAd();
            // Uses the same gate as CategoryActivity for native ads.
            if (CategoryActivity.shouldLoadNativeAd(getApplicationContext())) {
                // alternate between the Facebook and the AdMob native ad
                if (AppState.useFacebookNative) {
                    // The static flag is flipped before loading, so the next screen that reads it
                    // picks the other source. For example, if the flag is true, this screen shows
                    // the Facebook ad and sets it to false, and the next screen shows the AdMob
                    // ad.
                    AppState.useFacebookNative = false;
                    admobContainer.setVisibility(View.GONE);
                    nativeAdContainer.setVisibility(View.VISIBLE);
                    loadNativeAd();
                } else {
                    AppState.useFacebookNative = true;
                    admobContainer.setVisibility(View.VISIBLE);
                    nativeAdContainer.setVisibility(View.GONE);
                    // The AdMob branch calls AdsInitializer.initialize each time, before
                    // showNativeAd fills admobContainer.
                    AdsInitializer.init(getApplicationContext());
                    admobContainer.setEnabled(true);
                    admobContainer.setClickable(true);
                    AdsInitializer.showNativeAd(this, admobContainer);
                }
            }
        }
    }



    /**
     * Clears AppState.interstitialPending before anything else, so this routing uses up the ad
     * opportunity. A null, blank or unknown key still clears the flag but opens nothing.
     */
    public void openFeature(String feature) {

        AppState.interstitialPending = false;

        // Keys are matched ignoring case, and the first branch whose key matches wins. For
        // example, "posterMaker" reaches openPosterMaker.
        if (feature != null
                && !feature.trim().isEmpty()
                && feature.equalsIgnoreCase("story")) {

            openStory();

        } else if (feature != null
                && !feature.trim().isEmpty()
                && feature.equalsIgnoreCase("creation")) {

            openMyCreation();

        } else if (feature != null
                && !feature.trim().isEmpty()
                && feature.equalsIgnoreCase("quotes")) {

            openQuotes();

        } else if (feature != null
                && !feature.trim().isEmpty()
                && feature.equalsIgnoreCase("collagemaker")) {

            openCollageMaker();

        } else if (feature != null
                && !feature.trim().isEmpty()
                && feature.equalsIgnoreCase("PosterMaker")) {

            openPosterMaker();

        }else if (feature != null
                && !feature.trim().isEmpty()
                && feature.equalsIgnoreCase("TrashBin")) {

            openTrashBin();

        }
    }

    /**
     * Stores the new ad object in the field before the request is made, so onAdLoaded can tell the
     * current request from older ones.
     */
    private void loadNativeAd() {
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(getApplicationContext(), AppState.facebookNativeId);

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad other than the one currently held in the field. An
                // exception while building the views is swallowed.
                try {
                    // Native ad is loaded and ready to be displayed
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }

                    // Inflate Native Ad into Container
                    inflateAd(nativeAd);
                } catch (Exception ignored) {

                }
            }


            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };

        // Request an ad
        try {
            // Exceptions thrown while starting the request are swallowed. The result arrives later
            // through nativeAdListener.
            nativeAd.loadAd(
                    nativeAd.buildLoadAdConfig()
                            .withAdListener(nativeAdListener)
                            .build());
        } catch (Exception ee) {
            //Do Nothing
        }
    }

    /**
     * Called only from onAdLoaded, with the ad that matches the field. It fills nativeAdContainer
     * and wires up clicks.
     */
    private void inflateAd(NativeAd nativeAd) {


        if (nativeAd != null) {
            // Drops any views previously registered for this ad before the new layout is
            // registered below.
            nativeAd.unregisterView();
        }

        // Add the Ad view into the ad container.
        nativeAdView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.native_ad_layout, nativeAdContainer, false);
        // Inflated with attachToRoot false so it takes layout params from nativeAdContainer, then
        // attached here. Each call adds another child.
        nativeAdContainer.addView(nativeAdView);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        // ad_choices_container is looked up across the whole activity, so it must exist once the
        // ad layout has been added above. It is cleared first so only one options view is shown.
        AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space when the ad has no call to action,
        // so the layout does not shift.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());


        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button are clickable. The media and icon views are
        // passed to registerViewForInteraction separately.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

}
