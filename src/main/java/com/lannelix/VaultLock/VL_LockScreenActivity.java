/*
 * Shows a four-digit PIN pad for the vault, but first decides in onCreate whether the pad is
 * needed at all. onCreate reads the colours and then calls loadVaultState, which reads the stored
 * setup flag. openNextScreen then either wires up the keypad through initViews or forwards to the
 * hidden-media screen or the security setup screen. A digit tap goes from onClick to addDigit,
 * which appends to enteredPin and redraws the dots through updateDots and applyDotStyle; on the
 * fourth digit it compares the joined digits with the stored password. The forgot-password link
 * asks the stored security question and, if the answer matches, reveals the stored password in a
 * dialog.
 */
package com.lannelix.VaultLock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannelix.Activity.HideMedia;
import com.android.gallery.AppState;
import com.android.gallery.AppUtils;
import com.lannelix.R;

import java.util.ArrayList;

public class VL_LockScreenActivity extends Activity implements View.OnClickListener {



    /**
     * Digits tapped so far, in tap order. It never holds more than four, because addDigit starts a
     * new entry before appending whenever four are already present. clearPin replaces the list
     * rather than emptying it.
     */
    ArrayList<Integer> enteredPin;

    protected View dotOne;
    protected View dotTwo;
    protected View dotThree;
    protected View dotFour;
    protected Button zeroButton;
    protected Button oneButton;
    protected Button twoButton;
    protected Button threeButton;
    protected Button fourButton;
    protected Button fiveButton;
    protected Button sixButton;
    protected Button sevenButton;
    protected Button eightButton;
    protected Button nineButton;
    protected TextView backButton;
    String pendingText = null;
    private boolean layoutReady;
    /**
     * Read from preferences in loadVaultState. When true, openNextScreen keeps this screen and
     * shows the keypad instead of forwarding elsewhere.
     */
    boolean vaultSetUp = false;
    /**
     * Both colours are set in onCreate before loadVaultState runs, so initViews and the dot
     * drawing see the real values rather than zero.
     */
    int textColor, fillColor;
    TextView forgotPasswordText;


    /**
     * Builds a fresh oval drawable with a 4px stroke in strokeColor. fillColor is applied only
     * when fill is true, so an unfilled dot shows just its outline.
     */
    public static void applyDotStyle(View view, @ColorInt int fillColor, @ColorInt int strokeColor, boolean fill) {
        GradientDrawable drawable;
        drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setCornerRadii(new float[]{4,4,4,4,0,0,0,0});
        if (fill) {
            drawable.setColor(fillColor);
        }
        drawable.setStroke(4, strokeColor);
            view.setBackgroundDrawable(drawable);
    }

        /**
         * Needs setContentView to have run first, since every view here is looked up by id. It
         * routes all twelve controls' clicks to onClick and tints the digit text. It ends by
         * drawing all four dots empty, because enteredPin has just been replaced with an empty
         * list.
         */
        private void initViews() {
        enteredPin = new ArrayList<Integer>();
            forgotPasswordText = findViewById(R.id.txt_forgotpassword);
            forgotPasswordText.setOnClickListener(this);
            forgotPasswordText.setTextColor(textColor);
        forgotPasswordText.setVisibility(View.VISIBLE);
        oneButton = findViewById(R.id.btn_1);
        oneButton.setOnClickListener(this);
        oneButton.setTextColor(textColor);
        twoButton = findViewById(R.id.btn_2);
        twoButton.setOnClickListener(this);
        twoButton.setTextColor(textColor);
        threeButton = findViewById(R.id.btn_3);
            threeButton.setOnClickListener(this);
            threeButton.setTextColor(textColor);
        fourButton = findViewById(R.id.btn_4);
        fourButton.setOnClickListener(this);
        fourButton.setTextColor(textColor);
        oneButton.setTextColor(textColor);
        fiveButton = findViewById(R.id.btn_5);
        fiveButton.setOnClickListener(this);
        fiveButton.setTextColor(textColor);
        sixButton = findViewById(R.id.btn_6);
        sixButton.setOnClickListener(this);
        sixButton.setTextColor(textColor);
        sevenButton = findViewById(R.id.btn_7);
        sevenButton.setOnClickListener(this);
        sevenButton.setTextColor(textColor);
        eightButton = findViewById(R.id.btn_8);
        eightButton.setOnClickListener(this);
        eightButton.setTextColor(textColor);
        nineButton = findViewById(R.id.btn_9);
        nineButton.setOnClickListener(this);
        nineButton.setTextColor(textColor);
        zeroButton = findViewById(R.id.btn_0);
        zeroButton.setOnClickListener(this);
        zeroButton.setTextColor(textColor);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        dotOne = findViewById(R.id.dot_one);
        dotTwo = findViewById(R.id.dot_two);
        dotThree = findViewById(R.id.dot_three);
        dotFour = findViewById(R.id.dot_four);
         updateDots(enteredPin, fillColor, fillColor);
    }


        @SuppressLint("RestrictedApi")
        private void showForgotPasswordDialog() {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.gv_get_answer_dialog_layout, null);
            final EditText answerInput = layout.findViewById(R.id.answer);
            new androidx.appcompat.app.AlertDialog.Builder(this, R.style.DialogTheme).setTitle("Enter Answer").setView(layout, 60, 30, 60, 20).setMessage((String) AppPrefs.getValue(this, String.class, "vault_securityquestion", ""))
                    .setPositiveButton("ENTER", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) dialog.dismiss();
                            if (answerInput.getText().toString().trim().isEmpty()) {
                                // Both branches return, so a blank answer never reaches the
                                // comparison below. The toast is shown only while the activity is
                                // alive and not finishing.
                                if (AppUtils.isActivityAlive(VL_LockScreenActivity.this) && !isFinishing()) {
                                    try {
                                        Toast.makeText(VL_LockScreenActivity.this, "Enter correct answer for vault", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                } else return;
                            }
                            // Only the typed text is trimmed, and equals is case-sensitive. Unlike
                            // the PIN check, "Blue" does not match a stored "blue".
                            if (answerInput.getText().toString().trim().equals(AppPrefs.getValue(VL_LockScreenActivity.this, String.class, "vault_securityanswer", ""))) {
                                showPasswordDialog();
                            } else {
                                showWrongAnswerDialog();
                            }
                        }
                    }).create().show();
        }

        /**
         * Shows the stored vault_PASSWORD value. Because the dialog is not cancelable, only the
         * GOT IT button closes it, not back or an outside tap.
         */
        private void showPasswordDialog() {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Woohooo...");
            builder.setMessage("Your Password : " + AppPrefs.getValue(this, String.class, "vault_PASSWORD", "")).setCancelable(false)
                    .setPositiveButton("GOT IT", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) dialog.dismiss();
                        }
                    });
            builder.create().show();
        }

    private void showWrongAnswerDialog() {
        new AlertDialog.Builder(this, R.style.DialogTheme).setTitle("Snap...").setMessage("Your answer is wrong.").setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null){
                    dialog.dismiss();
                }
            }
        }).create().show();
    }

    /**
     * Concatenates the digits in order with no separator, so [0,4,2,7] becomes "0427" and a
     * leading zero is kept. An empty list gives an empty string.
     */
    public String pinToString(ArrayList<Integer> digits){
            String pin = "";
            for (Integer i : digits) {
                pin += i;
            }
            return pin;
    }

    /**
     * If the setup key exists, its value is loaded. Otherwise the key is written as false and
     * vaultSetUp keeps its false default. Either way openNextScreen then picks the screen.
     */
    public void loadVaultState() {
        if (AppPrefs.contains(this, AppPrefs.KEY_VAULT_SETUP)) {
            this.vaultSetUp = AppPrefs.getBoolean(this, AppPrefs.KEY_VAULT_SETUP, false);
        } else {
            AppPrefs.putBoolean(this, AppPrefs.KEY_VAULT_SETUP, false);
        }
        openNextScreen();
    }



        public void addDigit(int digit) {
            // A digit tapped before a wrong PIN's dots are cleared starts a new entry.
            if (enteredPin.size() > 3) {
                clearPin();
            }
            // The dots are redrawn after each append, so a fourth digit fills the last dot before
            // the check below runs.
            enteredPin.add(digit);
            updateDots(enteredPin, fillColor, fillColor);
            // Only the fourth digit triggers the check. For example, taps 1, 2, 3, 4 give "1234",
            // which is compared with the stored password; a match opens HideMedia and finishes
            // this screen.
            if (enteredPin.size() > 3){
                String vaultPin = (String)AppPrefs.getValue(this, String.class, "vault_PASSWORD", "");
                if (vaultPin.equalsIgnoreCase(pinToString(enteredPin))) {
                    startActivity(new Intent(this, HideMedia.class));
                    finish();
                } else {
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
                    if (AppUtils.isActivityAlive(this) && !isFinishing()) {
                        try {
                            Toast.makeText(this, "Vault pin is wrong", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The size check keeps the delayed clear from wiping a new entry. If a
                            // digit is tapped within the 200 ms, addDigit has already called
                            // clearPin and appended it, so the size is 1 and the delayed run does
                            // nothing.
                            if (enteredPin.size() > 3) {
                                    VL_LockScreenActivity.this.clearPin();
                            }
                        }
                    }, 200);
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        public void setButtonTouchFeedback(final Button button) {
            button.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            button.setBackgroundResource(R.drawable.no_bgp);
                            break;
                        case MotionEvent.ACTION_UP:
                            button.setBackgroundResource(R.drawable.no_bg);
                            break;
                    }
                    return false;
                }
            });
        }

        // Fills the PIN dots according to how many digits have been entered.
        public void updateDots(ArrayList<Integer> input, int stroke, int fill) {
            // Sizes 0 to 3 fill the first n of dots one to three and then fall through to outline
            // dot four at the end. Size 4 fills all four and returns early, and larger sizes
            // change nothing. For example, size 2 fills dots one and two and outlines three and
            // four.
            if (input.size() <= 0) {
                applyDotStyle(this.dotOne, fill, stroke, false);
                applyDotStyle(this.dotTwo, fill, stroke, false);
                applyDotStyle(this.dotThree, fill, stroke, false);
            } else if (input.size() == 1) {
                applyDotStyle(this.dotOne, fill, stroke, true);
                applyDotStyle(this.dotTwo, fill, stroke, false);
                applyDotStyle(this.dotThree, fill, stroke, false);
            } else if (input.size() == 2) {
                applyDotStyle(this.dotOne, fill, stroke, true);
                applyDotStyle(this.dotTwo, fill, stroke, true);
                applyDotStyle(this.dotThree, fill, stroke, false);
            } else if (input.size() == 3) {
                applyDotStyle(this.dotOne, fill, stroke, true);
                applyDotStyle(this.dotTwo, fill, stroke, true);
                applyDotStyle(this.dotThree, fill, stroke, true);
            } else if (input.size() == 4) {
                applyDotStyle(this.dotOne, fill, stroke, true);
                applyDotStyle(this.dotTwo, fill, stroke, true);
                applyDotStyle(this.dotThree, fill, stroke, true);
                applyDotStyle(this.dotFour, fill, stroke, true);
                return;
            } else {
                return;
            }
            applyDotStyle(this.dotFour, fill, stroke, false);
        }

        /**
         * When the vault is set up, the keypad is shown, but a missing security answer or password
         * sends the user to VL_SecurityActivity instead. Any exception in that branch is swallowed
         * and leaves the keypad in place. When the vault is not set up, the activity always
         * finishes after starting either HideMedia or the security setup, depending on
         * isSetupDone.
         */
        public void openNextScreen() {
            if (this.vaultSetUp) {
                try {
                    initViews();
                    // These two lookups use null as the default, unlike the empty-string default
                    // used elsewhere. The checks here therefore compare against that null default.
                    if (((String) AppPrefs.getValue(this, String.class, "vault_securityanswer", null)) == null) {
                        startActivity(new Intent(getApplicationContext(), VL_SecurityActivity.class));
                        finish();
                    } else if (((String) AppPrefs.getValue(this, String.class, "vault_PASSWORD", null)) == null) {
                        startActivity(new Intent(getApplicationContext(), VL_SecurityActivity.class));
                        finish();
                    }
                } catch (Exception e) {
                }
                return;
            }
            if(AppPrefs.isSetupDone(getApplicationContext())){
                startActivity(new Intent(this, HideMedia.class));
            }else{
                startActivity(new Intent(VL_LockScreenActivity.this,VL_SecurityActivity.class));
            }
            finish();

        }


        /**
         * With two or more digits, the last one is dropped and the dots are redrawn. With one
         * digit or none, clearPin runs instead, which empties the entry and outlines all dots; for
         * example, [5] becomes [].
         */
        public void removeLastDigit() {
            if (enteredPin.size() > 1) {
                enteredPin.remove(enteredPin.size() - 1);
                updateDots(enteredPin, fillColor, fillColor);
            } else {
                clearPin();
            }
        }

        /**
         * The dots are outlined directly here rather than through updateDots. Both colour
         * arguments are fillColor, matching the other dot redraws.
         */
        public void clearPin() {
            enteredPin = new ArrayList<Integer>();
            applyDotStyle(this.dotOne, fillColor, fillColor, false);
            applyDotStyle(this.dotTwo, fillColor, fillColor, false);
            applyDotStyle(this.dotThree, fillColor, fillColor, false);
            applyDotStyle(this.dotFour, fillColor, fillColor, false);
        }

        @Override
        public void onClick(View v) {
            // Each id is mapped to its button. Back and forgot-password are handled in place and
            // return early, and any other id is ignored.
            Button tappedButton;
            if (v.getId() == R.id.btn_1) {
                tappedButton = this.oneButton;
            } else if (v.getId() == R.id.btn_2) {
                tappedButton = this.twoButton;
            } else if (v.getId() == R.id.btn_3) {
                tappedButton = this.threeButton;
            } else if (v.getId() == R.id.btn_4) {
                tappedButton = this.fourButton;
            } else if (v.getId() == R.id.btn_5) {
                tappedButton = this.fiveButton;
            } else if (v.getId() == R.id.btn_6) {
                tappedButton = this.sixButton;
            } else if (v.getId() == R.id.btn_7) {
                tappedButton = this.sevenButton;
            } else if (v.getId() == R.id.btn_8) {
                tappedButton = this.eightButton;
            } else if (v.getId() == R.id.btn_9) {
                tappedButton = this.nineButton;
            } else if (v.getId() == R.id.btn_0) {
                tappedButton = this.zeroButton;
            } else if (v.getId() == R.id.btn_back) {
                removeLastDigit();
                return;
            } else if (v.getId() == R.id.txt_forgotpassword) {
                showForgotPasswordDialog();
                return;
            } else {
                return;
            }
            setButtonTouchFeedback(tappedButton);
            // The digit value comes from the view's tag, not its text. The tag must be a numeric
            // String, otherwise the cast or parseInt throws.
            addDigit(Integer.parseInt((String) v.getTag()));
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The layout must be set before the colours are read and loadVaultState runs, because
            // initViews looks views up by id and uses both colours.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gv_activity_pin_lock);
            this.layoutReady = true;
            this.textColor = getResources().getColor(R.color.lock_grey);
            this.fillColor = getResources().getColor(R.color.lock_fill);
            loadVaultState();
            AppState.finishOnResume = false;
        }





    }
