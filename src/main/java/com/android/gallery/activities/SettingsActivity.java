/*
 * Builds the settings screen, where each icon opens a dialog, starts another screen or flips a
 * stored setting: language, grid size, folder color, lock on or off, PIN change, vault, help.
 * Language codes go into AppPreferences under "sp language" and are applied to the activity's
 * Resources, and the screen is recreated so its text reloads. Lock state lives in AppPrefs under
 * LOCK_KEY; onCreate reads it through the lock icon's click listener and onResume redraws the icon
 * from it. onCreate also chooses a native ad, a banner or no ad, toggling the shared
 * AppState.adFailed flag between visits.
 */
package com.android.gallery.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.gallery.AppPreferences;
import com.android.gallery.AppState;
import com.android.gallery.AdChecker;
import com.android.gallery.adutils.BannerAds;
import com.android.gallery.adutils.prefs.AdPreferenceHelper;
import com.android.gallery.dialogs.ColorPickerDialog;
import com.lannelix.VaultLock.AppPrefs;
import com.android.gallery.lock.PinLockActivity;
import com.android.gallery.lock.SecurityActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.lannelix.VaultLock.VL_LockScreenActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.threestar.gallery.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {


    ImageView lockIcon, changePinIcon, settingIcon;
    ImageView gridIcon, vaultIcon;
    ImageView languageIcon,themeIcon;
    ImageView helpIcon;
    ImageView duplicatePhotosIcon;

    NativeAdLayout nativeAdLayout;
    FrameLayout adPlaceholder;

    /**
     * Holds the ad that is currently loading; onAdLoaded compares against it so that a callback
     * for any other ad object is ignored.
     */
    private NativeAd nativeAd;

    TextView lockText;
    /**
     * Cached copy of the stored lock flag, refreshed on every readLockState call.
     */
    private boolean lockEnabled;

    private LinearLayout adView;

    /**
     * Static, so it outlives this instance; the grid dialog writes the index of the last picked
     * radio button here.
     */
    static int lastGridIndex;

    private FirebaseAnalytics analytics;

    /**
     * Index of the grid radio button checked when the grid dialog opens; 5 until the grid icon's
     * click handler loads the stored value.
     */
    int gridValue = 5;

    /**
     * Set only while the language dialog is built, so saveLanguageFromRadio must run after
     * showLanguageDialog.
     */
    private RadioGroup languageGroup;


    private AppPreferences prefs;

    /**
     * Persists the code first so that applyLanguage, which reads it back from prefs, picks up the
     * new value.
     */
    private void saveLanguage(String lang) {
        prefs.putString("sp language", lang);
        applyLanguage();
    }

    /**
     * Maps the stored code to a child position in the group, for example "fr" to child 2; English,
     * a missing value and any unlisted code all fall back to child 0. The group's children must be
     * RadioButtons in exactly this order, or the cast or the check lands on the wrong view.
     */
    private void selectLanguageRadio(RadioGroup languageGroup) {
        String lang = prefs.getString("sp language", Locale.ENGLISH.getLanguage());
        int id;
        switch (lang) {
            case "es": id = 1; break;
            case "fr": id = 2; break;
            case "ru": id = 3; break;
            case "ko": id = 4; break;
            case "ja": id = 5; break;
            case "zh": id = 6; break;
            case "ar": id = 7; break;
            case "tr": id = 8; break;
            case "pt": id = 9; break;
            case "de": id = 10; break;
            default:   id = 0; break;
        }
        ((RadioButton) languageGroup.getChildAt(id)).setChecked(true);
    }



    /**
     * True only when the ads-removed flag under ADS_REMOVED_KEY reads true; any other stored state
     * counts as ads still enabled.
     */
    private boolean hasRemovedAds() {
        AdPreferenceHelper adPreferenceHelper = new AdPreferenceHelper(this);
        String key = AdPreferenceHelper.KEY_ADS_FREE;
        if (adPreferenceHelper.getBoolean(key)) {
            return true;
        }

        return false;

    }


    /**
     * Turning the lock on stores the flag first, then opens SecurityActivity if either the
     * security answer or the PASSWORD value is missing. When both exist, nothing is opened and the
     * flag alone takes effect.
     */
    private void setLockEnabled(boolean enabled) {
        if (enabled) {
            AppPrefs.putBoolean(this, AppPrefs.LOCK_KEY, true);
            if (AppPrefs.getValue(this, String.class, "securityanswer", null) == null) {

                Intent in = new Intent(getApplicationContext(), SecurityActivity.class);
                startActivity(in);
            } else if (AppPrefs.getValue(this, String.class, "PASSWORD", null) == null) {

                Intent in = new Intent(getApplicationContext(), SecurityActivity.class);
                startActivity(in);
            }
        } else {
            // Turning the lock off only clears the flag; the stored answer and password stay in
            // place.
            AppPrefs.putBoolean(this, AppPrefs.LOCK_KEY, false);

        }

    }

    /**
     * Falls back to English when no code is saved. It changes the shared Configuration in place,
     * so only strings and layouts loaded after this call use the new locale.
     */
    private void applyLanguage() {

        String lang = prefs.getString("sp language", Locale.ENGLISH.getLanguage());
        Locale locale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // For example, a stored "de" makes later getString calls resolve to the German resources,
        // if those exist.
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * Converts the checked button id into a language code and saves it. An id that matches no
     * button, such as -1 when nothing is checked, returns without saving anything.
     */
    private void saveLanguageFromRadio(int selectedId) {
        // Replaces any earlier listener with one that does nothing, so checking buttons has no
        // effect until the cancel text is tapped.
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        switch (selectedId) {
            case R.id.mRbSpanish: saveLanguage("es"); break;
            case R.id.mRbFrench: saveLanguage("fr"); break;
            case R.id.mRbRussian: saveLanguage("ru"); break;
            case R.id.mRbKorean: saveLanguage("ko"); break;
            case R.id.mRbJapanese: saveLanguage("ja"); break;
            case R.id.mRbChinese: saveLanguage("zh"); break;
            case R.id.mRbArabic: saveLanguage("ar"); break;
            case R.id.mRbTurkish: saveLanguage("tr"); break;
            case R.id.mRbPortuguese: saveLanguage("pt"); break;
            case R.id.mRbGerman: saveLanguage("de"); break;
            case R.id.mRbEnglish: saveLanguage("en"); break;
            default: return;
        }
    }


    /**
     * Opens the language picker with the saved language pre-checked. The only view that applies a
     * choice is mTxtCancel; dismissing with back or an outside tap keeps the old language.
     */
    private void showLanguageDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_langugae);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Because the dialog can be cancelled, a back press closes it without saving or
        // recreating.
        dialog.setCancelable(true);
        dialog.show();

        TextView cancelBtn = dialog.findViewById(R.id.mTxtCancel);
        languageGroup = dialog.findViewById(R.id.mRgLan);
        // Must run after setContentView, since the group exists only once the dialog layout is
        // inflated.
        selectLanguageRadio(languageGroup);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Reads the checked button after the dismiss; the group is still valid because the
                // field keeps a reference to it.
                saveLanguageFromRadio(languageGroup.getCheckedRadioButtonId());
                // Rebuilds the activity so that onCreate calls applyLanguage and inflates the
                // layout again in the new locale.
                recreate();
            }
        });
    }
    /**
     * Requests one native ad for AppState.facebookNativeId. On failure the banner path replaces it, so
     * the screen always ends up with one ad view or the other.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(getApplicationContext(), AppState.facebookNativeId);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Hides the native container and shows the banner slot, mirroring the banner
                // branch in onCreate.
                nativeAdLayout.setVisibility(View.GONE);
                adPlaceholder.setVisibility(View.VISIBLE);
                // Setting the flag to true means the next onCreate will try a native ad again.
                AppState.adFailed = true;
                BannerAds.loadBanner(SettingsActivity.this, adPlaceholder, adPlaceholder);


            }

            @Override
            public void onAdLoaded(Ad ad) {

                try {
                    // A callback for an ad object other than the field's current one is dropped
                    // without touching the layout.
                    if (nativeAd == null || nativeAd != ad) {
                        // Only the current ad is shown
                        return;
                    }
                    if (nativeAd != null) {
                        // Clears any earlier view registration on this ad before it is bound to
                        // the new layout.
                        nativeAd.unregisterView();
                    }

                    // Add adView to view hierarchy
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    // Inflated with attachToRoot false and then added by hand, so the ad layout
                    // keeps its own layout params inside nativeAdLayout.
                    adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdLayout, false);
                    nativeAdLayout.addView(adView);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    // The AdOptionsView is put at index 0 of a container that has just been
                    // emptied, so repeat loads do not stack icons.
                    AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeAd, nativeAdLayout);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);

                    // Create native UI using the ad metadata.
                    MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);


                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    // INVISIBLE rather than GONE keeps the button's space in the layout when the
                    // ad has no call to action.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());


                    // The title and the call-to-action button are clickable.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // Only the title and the button respond to taps; the media and icon views are
                    // passed in separately for the SDK to fill.
                    nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

                    // Make sure the AdLayout is visible
                    nativeAdLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // Ad binding failures are ignored
                }
            }


            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        };
        // Any exception thrown while starting the load is swallowed; the native container then
        // stays hidden as onCreate left it.
        try {
            nativeAd.loadAd(
                    nativeAd.buildLoadAdConfig()
                            .withAdListener(nativeAdListener)
                            .build());
        } catch (Exception e) {

        }
    }

    /**
     * Updates the shared in-memory color first and then persists the same value under "FColor", so
     * both stay in step.
     */
    public void saveFolderColor(int color) {
        AppState.themeColor = color;
        AppState.saveInt(getApplicationContext(), "FColor", AppState.themeColor);
    }


    /**
     * Missing lock data reads as unlocked (false).
     */
    public boolean readLockState() {

        lockEnabled = AppPrefs.getBoolean(this, AppPrefs.LOCK_KEY, false);

        return lockEnabled;
    }

    /**
     * Shows the grid choices with the current gridValue pre-checked; picking one saves it at once
     * and closes the dialog.
     */
    public void showGridDialog() {

        final Dialog dialog = new Dialog(SettingsActivity.this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialoge_number_of_greed);
        // The child at position gridValue is cast to RadioButton, so gridValue must be a valid
        // index into this group.
        final RadioGroup gridGroup = dialog.findViewById(R.id.dialog_radio_sorting);
        ((RadioButton) gridGroup.getChildAt(gridValue)).setChecked(true);

        gridGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                View radioButton = gridGroup.findViewById(checkedId);

                // The chosen option is identified by its position, not its id; for example, the
                // fourth button gives index 3 and stores grid value 3.
                int index = gridGroup.indexOfChild(radioButton);
                try {
                    lastGridIndex = index;
                    // Indexes 0 through 7 each store the same number as the grid value. Any other
                    // index leaves gridValue unchanged, but the toast still shows and the dialog
                    // still closes.
                    switch (index) {

                        case 0:
                            gridValue = 0;
                            ActivityPrefs.saveGridValue(getApplicationContext(), gridValue);

                            break;
                        case 1:
                            gridValue = 1;
                            ActivityPrefs.saveGridValue(getApplicationContext(), gridValue);
                            break;
                        case 2:
                            gridValue = 2;
                            ActivityPrefs.saveGridValue(getApplicationContext(), gridValue);

                            break;
                        case 3:
                            gridValue = 3;
                            ActivityPrefs.saveGridValue(getApplicationContext(), gridValue);

                            break;
                        case 4:
                            gridValue = 4;
                            ActivityPrefs.saveGridValue(getApplicationContext(), gridValue);

                            break;
                        case 5:
                            gridValue = 5;

                            ActivityPrefs.saveGridValue(getApplicationContext(), gridValue);
                            break;

                        case 6:
                            gridValue = 6;

                            ActivityPrefs.saveGridValue(getApplicationContext(), gridValue);
                            break;
                        case 7:
                            gridValue = 7;
                            ActivityPrefs.saveGridValue(getApplicationContext(), gridValue);
                            break;

                    }
                    // The toast appears after every pick, including a re-pick of the value that
                    // was already stored.
                    ToastHelper.showToast(SettingsActivity.this, getString(R.string.a_change_grid));

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();

                    }
                } catch (Exception e) {

                }
            }
        });


        try {
            // Skips showing when the activity is finishing, since a dialog cannot be shown for a
            // window that is being torn down.
            if (!isFinishing())
                dialog.show();
        } catch (Exception e) {
        }

    }

     /**
      * Builds the screen, applies the saved language, logs a "Settings" analytics event, chooses
      * the ad path and wires every icon's click handler.
      */
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         prefs =  new AppPreferences(this);
        // Runs before setContentView, so the layout, getString calls and dialogs use the saved
        // language.
        applyLanguage();
        setContentView(R.layout.activity_settings);

         try {
             analytics = FirebaseAnalytics.getInstance(this);
             Bundle bundle = new Bundle();
             bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Settings");
             analytics.logEvent("Settings", bundle);
         } catch (Exception e) {
             e.printStackTrace();
         }



        settingIcon = findViewById(R.id.iv_setting);

        nativeAdLayout = findViewById(R.id.native_ad_container);
        nativeAdLayout.setVisibility(View.GONE);

        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        lockText = findViewById(R.id.mTxtLock);
        // Ads appear only when the ads-removed flag is off and AdChecker permits them; otherwise
        // both ad views stay hidden.
        if (!hasRemovedAds() && AdChecker.canShowAds(getApplicationContext())) {


            settingIcon.setVisibility(View.GONE);

            // The shared flag alternates between visits. For example, with false the banner loads
            // and the flag becomes true; the next visit then tries a native ad and resets the flag
            // to false, unless onError sets it back to true.
            if (AppState.adFailed)
            {
                adPlaceholder.setVisibility(View.GONE);
                AppState.adFailed = false;

                loadNativeAd();
            } else {

                nativeAdLayout.setVisibility(View.GONE);
                adPlaceholder.setVisibility(View.VISIBLE);

                // Set before the banner request so that the following visit takes the native
                // branch.
                AppState.adFailed = true;
                BannerAds.loadBanner(SettingsActivity.this, adPlaceholder, adPlaceholder);

            }

        } else {

            adPlaceholder.setVisibility(View.GONE);
            nativeAdLayout.setVisibility(View.GONE);

            // settingIcon is shown only when no ad is displayed and is hidden in the ad branch
            // above.
            settingIcon.setVisibility(View.VISIBLE);


        }


        lockIcon = findViewById(R.id.ic_lockonoff);
        changePinIcon = findViewById(R.id.ic_changepin);
        vaultIcon = findViewById(R.id.ic_vault);

        languageIcon = findViewById(R.id.ic_rateus);
        themeIcon= findViewById(R.id.ic_theme);
        gridIcon = findViewById(R.id.ic_gridevalue);
        duplicatePhotosIcon = findViewById(R.id.ic_duplicatephotos);
        helpIcon = findViewById(R.id.mImgHelp);


        changePinIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored PASSWORD there is nothing to change, so only a toast appears
                // and the screen stays open.
                if (AppPrefs.getValue(SettingsActivity.this, String.class, "PASSWORD", null) == null) {
                    ToastHelper.showToast(SettingsActivity.this, getString(R.string.a_set_password));
                } else {
                    Intent toPinLock = new Intent(getApplicationContext(), PinLockActivity.class);
                    toPinLock.putExtra("type", "changepassword");
                    startActivity(toPinLock);
                    // The settings screen is finished after PinLockActivity is started with type
                    // "changepassword", so going back from the PIN screen does not land here.
                    SettingsActivity.this.finish();
                }
            }
        });

        vaultIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    analytics = FirebaseAnalytics.getInstance(SettingsActivity.this);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Vault option clicked");
                    analytics.logEvent("VaultOptionClicked", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(getApplicationContext(), VL_LockScreenActivity.class);
                startActivity(intent);

            }
        });





        lockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the stored state at tap time rather than the cached field, then writes the
                // opposite value and updates the icon and label to match.
                if (readLockState()) {
                    lockIcon.setImageResource(R.drawable.ic_lockoff);

                    lockText.setText(getString(R.string.lockoff));
                    setLockEnabled(false);
                } else {
                    lockIcon.setImageResource(R.drawable.ic_lockon);
                    lockText.setText(getString(R.string.lockon));

                    setLockEnabled(true);
                }
            }
        });

        themeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ColorPickerDialog(SettingsActivity.this, 0, new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {

                        // A picked color is saved only while AppState.colorPickerEnabled is true;
                        // the flag is cleared at once, so later callbacks are ignored until
                        // something sets it again.
                        if (AppState.colorPickerEnabled) {
                            AppState.colorPickerEnabled = false;
                            saveFolderColor(color);
                        }
                    }
                }).show();
            }
        });

        duplicatePhotosIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getApplicationContext(), FolderListActivity.class);

                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        gridIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Loads the stored grid value into gridValue before the dialog uses it as the
                    // index of the pre-checked button.
                    gridValue = ActivityPrefs.getGridValue(getApplicationContext());

                    // A stored value of 0 is written back unchanged before the dialog opens.
                    if (gridValue == 0) {
                        ActivityPrefs.saveGridValue(getApplicationContext(), gridValue);

                    }

                    showGridDialog();
                } catch (Exception e) {

                }
            }
        });

        // The icon with id ic_rateus opens the language dialog.
        languageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the lock icon from storage on every resume, so a change made in SecurityActivity
        // or PinLockActivity shows up on return; the lockText label is not refreshed here.
        if (AppPrefs.contains(this, AppPrefs.LOCK_KEY)) {


            if (readLockState()) {
                lockIcon.setImageResource(R.drawable.ic_lockon);
            } else {

                lockIcon.setImageResource(R.drawable.ic_lockoff);
            }
        } else {
            // When no lock value exists yet, false is stored explicitly so later reads and
            // contains checks find a value.
            AppPrefs.putBoolean(this, AppPrefs.LOCK_KEY, false);
        }


    }
}
