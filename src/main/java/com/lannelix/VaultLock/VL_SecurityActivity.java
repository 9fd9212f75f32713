/*
 * Collects a security question and answer before the vault PIN is first set, and sends users who
 * already did this straight to the PIN screen. onCreate checks the SECURITY_SET flag: if it is
 * set, VL_PinLockActivity opens in "RemovePass" mode when a password is enabled and in
 * "newpassword" mode otherwise. Otherwise the spinner stores each chosen question at once, and
 * onOkClicked stores the answer, sets SECURITY_SET and opens the PIN screen to create a password.
 * A native ad is requested and shown in a frame on the same screen.
 */
package com.lannelix.VaultLock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.lannelix.Exteras.ActivityUtils;
import com.android.gallery.AppUtils;
import com.lannelix.R;

import java.util.ArrayList;
import java.util.List;

public class VL_SecurityActivity extends AppCompatActivity {
    Spinner questionSpinner;
    TextView titleView;
    EditText answerField;
    Button okButton;
    String question;
    ProgressDialog progressDialog;
    /**
     * The ad currently requested; onAdLoaded compares against it and ignores callbacks for any
     * other ad.
     */
    private NativeAd nativeAd;
    private LinearLayout adView;
    FrameLayout adContainer;
    private Context appContext;

    /**
     * The ad loads asynchronously and the listener fills the layout when it arrives; exceptions
     * from the request and the rendering are swallowed, so the screen still works without an ad.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(getApplicationContext(), "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    if (nativeAd != null) {
                        // Removes any earlier view binding before the new layout is registered
                        // below.
                        nativeAd.unregisterView();
                    }
                    LayoutInflater inflater = LayoutInflater.from(
                            getApplicationContext());
                    // Inflated with adContainer as parent for layout params but not attached; the
                    // next line adds it.
                    adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layoutforsecurity, adContainer, false);
                    adContainer.addView(adView);
                    // Looked up through the activity's view tree, not through adView, which was
                    // attached just above.
                    LinearLayout adChoicesContainer = (LinearLayout) findViewById(
                            R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(getApplicationContext(), nativeAd, true);
                    adChoicesContainer.addView(adChoicesView, 0);
                    AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    // INVISIBLE keeps the button's space in the layout when the ad has no call to
                    // action.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                    // Only the title and call-to-action button are registered as clickable; the
                    // media and icon views are passed to the call separately.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    nativeAd.registerViewForInteraction(
                            adView,
                            nativeAdMedia,
                            nativeAdIcon,
                            clickableViews);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        try {
            nativeAd.loadAd();
        } catch (Exception e) {
        }
    }


    /**
     * Must run after setContentView; the spinner listener writes each selection to
     * "vault_securityquestion" at once, so the stored question follows the current selection.
     */
    private void bindViews() {
        progressDialog = new ProgressDialog(this);
        questionSpinner = (Spinner) findViewById(R.id.spinner1);
        titleView = (TextView) findViewById(R.id.txt_security_title);
        answerField = (EditText) findViewById(R.id.edt_answer);
        answerField.setHint("Enter your answer");
        okButton = (Button) findViewById(R.id.btnOk);
        adContainer = (FrameLayout) findViewById(R.id.fl_adplaceholderforsecurity);
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
                question = spinner.getItemAtPosition(position).toString().trim();
                AppPrefs.putValue(VL_SecurityActivity.this,
                        "vault_securityquestion", question);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Fills the spinner from the array_question resource, with one layout for the closed view and
     * another for the dropdown rows.
     */
    public void populateQuestions() {
        ArrayAdapter<String> spinnerQuestionAdapter = new ArrayAdapter<String>(this, R.layout.gv_spinner_textview, getResources().getStringArray(R.array.array_question));
        spinnerQuestionAdapter.setDropDownViewResource(R.layout.gv_spinner_dropdowntextview);
        questionSpinner.setAdapter(spinnerQuestionAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gv_activity_security);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setIcon(R.mipmap.ab_logo);
        getSupportActionBar().setTitle(" Vault Security");
        appContext=this;
        // When security is already set, the user goes to the PIN screen: to remove the password if
        // one is enabled, otherwise to create one.
        if ((Boolean) AppPrefs.getValue(appContext,
                Boolean.class, ActivityUtils.SECURITY_SET, false)) {
            Intent gotoPinLockActivity;
            if (AppPrefs.isPasswordEnabled(this)) {
                gotoPinLockActivity = new Intent(getApplicationContext(), VL_PinLockActivity.class);
                gotoPinLockActivity.putExtra("vault_type", "RemovePass");
            } else {
                gotoPinLockActivity = new Intent(getApplicationContext(), VL_PinLockActivity.class);
                gotoPinLockActivity.putExtra("vault_type", "newpassword");
            }
            startActivity(gotoPinLockActivity);
            // finish() does not end onCreate, so the lines below still bind the views, fill the
            // spinner and request the ad.
            finish();
        }

        bindViews();
        populateQuestions();
        loadNativeAd();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });
    }

    /**
     * Needs a stored question and a non-empty answer; with both it saves the answer, sets
     * SECURITY_SET and opens the PIN screen in "newpassword" mode, otherwise a toast names what is
     * missing.
     */
    public void onOkClicked() {
        // The check reads the stored preference, so a question saved during an earlier run also
        // passes.
        if (AppPrefs.getValue(appContext, String.class, "vault_securityquestion", null) != null) {
            // Any non-empty text passes, whitespace included, and it is saved untrimmed.
            if (answerField.getText().length() > 0) {
                AppPrefs.putValue(appContext,
                        "vault_securityanswer", answerField.getText().toString());
                AppPrefs.putValue(getApplicationContext(), ActivityUtils.SECURITY_SET, true);
                Intent pinLockIntent = new Intent(getApplicationContext(), VL_PinLockActivity.class);
                pinLockIntent.putExtra("vault_type", "newpassword");
                startActivity(pinLockIntent);
                finish();
            } else {
                if (AppUtils.isActivityAlive(this)) {
                    if (!isFinishing()) {
                        try {
                            Toast.makeText(this, "Enter security answer", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            if (AppUtils.isActivityAlive(this)) {
                if (!isFinishing()) {
                    try {
                        Toast.makeText(this, "Select security question", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
