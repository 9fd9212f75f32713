/*
 * Runs a four-digit PIN pad that sets, changes or removes the vault password, and onCreate picks
 * the mode from the "vault_type" extra. Each key press goes from onClick to onDigitEntered, which
 * appends the digit to pinDigits, redraws the dots and acts on stage once four digits are in.
 * Setting a password saves the first entry in firstPin (stage 1) and then checks a confirmation
 * (stage 2 and up); changing first checks the old PIN (stage 0); removal uses stage 10 alone. On
 * success it writes preference flags, opens HideMedia and finishes; on failure it vibrates, shows
 * a toast and clears the entry.
 */
package com.lannelix.VaultLock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lannelix.Activity.HideMedia;
import com.android.gallery.AppUtils;
import com.lannelix.R;

import java.util.ArrayList;

public class VL_PinLockActivity extends Activity implements View.OnClickListener {
    private Context appContext;
    /**
     * The four dots show how many digits pinDigits holds; updateDots and clearPin restyle them, so
     * bindViews must have found them first.
     */
    protected View dotOne, dotTwo, dotThree, dotFour;
    protected Button oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton, eightButton, nineButton, zeroButton;
    protected TextView backView;
    private TextView titleView;
    TextView forgotPasswordView;
    /**
     * Digits typed so far, in entry order; clearPin replaces this list with a new one, and the
     * fourth entry triggers the stage check.
     */
    ArrayList<Integer> pinDigits;
    /**
     * onCreate reads both from resources before bindViews, so the key text and the first dot
     * drawing use the loaded colors.
     */
    int fillColor, greyColor;
    /**
     * A value of 2 or more means the confirmation step; it keeps rising after each confirmation
     * attempt, and updateTitle treats every value other than 0, 1 and 10 alike.
     */
    public int stage = 1; // 1 means newpass, 0 means changepass, 10 means remove password

    /**
     * First entry of a new PIN, kept for comparison with the confirmation; in stage 0 it briefly
     * holds the typed old PIN until stage 1 overwrites it.
     */
    public String firstPin = null;

    /**
     * Builds a new oval drawable on each call with a 1-pixel outline in lineColor; it sets the
     * solid backgroundColor only when fill is true, so an unfilled dot shows only its ring.
     */
    public static void styleDot(View view, int backgroundColor, int lineColor, boolean fill) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setCornerRadii(new float[]{4, 4, 4, 4, 0, 0, 0, 0});
        if (fill)
            shape.setColor(backgroundColor);
        shape.setStroke(1, lineColor);
        view.setBackgroundDrawable(shape);
    }

    /**
     * Must run after setContentView and after onCreate loads the colors; it creates the empty
     * digit list, routes every key and the back and forgot-password views to onClick, and draws
     * the dots empty.
     */
    private void bindViews() {
        pinDigits = new ArrayList<Integer>();

        titleView = (TextView) findViewById(R.id.txt_title);
        forgotPasswordView = (TextView) findViewById(R.id.txt_forgotpassword);
        forgotPasswordView.setOnClickListener(this);

        forgotPasswordView.setTextColor(greyColor);
        oneButton = (Button) findViewById(R.id.btn_1);
        oneButton.setOnClickListener(this);
        oneButton.setTextColor(greyColor);
        twoButton = (Button) findViewById(R.id.btn_2);
        twoButton.setOnClickListener(this);
        twoButton.setTextColor(greyColor);
        threeButton = (Button) findViewById(R.id.btn_3);
        threeButton.setOnClickListener(this);
        threeButton.setTextColor(greyColor);
        fourButton = (Button) findViewById(R.id.btn_4);
        fourButton.setOnClickListener(this);
        fourButton.setTextColor(greyColor);
        oneButton.setTextColor(greyColor);
        fiveButton = (Button) findViewById(R.id.btn_5);
        fiveButton.setOnClickListener(this);
        fiveButton.setTextColor(greyColor);
        sixButton = (Button) findViewById(R.id.btn_6);
        sixButton.setOnClickListener(this);
        sixButton.setTextColor(greyColor);
        sevenButton = (Button) findViewById(R.id.btn_7);
        sevenButton.setOnClickListener(this);
        sevenButton.setTextColor(greyColor);
        eightButton = (Button) findViewById(R.id.btn_8);
        eightButton.setOnClickListener(this);
        eightButton.setTextColor(greyColor);
        nineButton = (Button) findViewById(R.id.btn_9);
        nineButton.setOnClickListener(this);
        nineButton.setTextColor(greyColor);
        zeroButton = (Button) findViewById(R.id.btn_0);
        zeroButton.setOnClickListener(this);
        zeroButton.setTextColor(greyColor);
        backView = (TextView) findViewById(R.id.btn_back);
        backView.setOnClickListener(this);

        dotOne = findViewById(R.id.dot_one);
        dotTwo = findViewById(R.id.dot_two);
        dotThree = findViewById(R.id.dot_three);
        dotFour = findViewById(R.id.dot_four);
        updateDots(pinDigits, fillColor, fillColor);
    }

    /**
     * Joins the digits in entry order with no separator, so [1, 2, 3, 4] becomes "1234" and [0, 0,
     * 7, 1] keeps its leading zeros as "0071".
     */
    public String joinDigits(ArrayList<Integer> digits) {
        String string = "";
        for (int d : digits) {
            string += d;
        }
        return string;
    }

    /**
     * Only the confirmation branch also clears the entry, so after stage 1 advances the user
     * retypes on an empty pad.
     */
    public void updateTitle() {
        if (stage == 0) {
            titleView.setText("Enter your old password");
        } else if (stage == 1) {
            titleView.setText("Set a new password");
        } else if (stage == 10) {
            titleView.setText("Confirm  password");
        } else {
            titleView.setText("Confirm new password");
            clearPin();
        }

    }

    /**
     * Both branches append and redraw; the first digit of an entry always returns at once, and
     * later digits return until the list holds four.
     */
    public void onDigitEntered(int digit) {
        if (pinDigits.size() > 0) {
            pinDigits.add(digit);
            updateDots(pinDigits, fillColor, fillColor);
        } else {
            pinDigits.add(digit);
            updateDots(pinDigits, fillColor, fillColor);
            return;
        }

        // The check runs after every single append, so past this point the list holds exactly four
        // digits.
        if (pinDigits.size() <= 3)
            return;
        // Removal compares the entry with the password read straight from the preferences file
        // named by AppPrefs.VAULT_PASS_PREF_NAME; a match turns protection off and opens
        // HideMedia.
        if (stage == 10) {

            SharedPreferences appPrefsSharedPrefs = appContext.getSharedPreferences(AppPrefs.VAULT_PASS_PREF_NAME, Context.MODE_PRIVATE);
            String password = appPrefsSharedPrefs.getString("vault_PASSWORD", "");

            if (password.equalsIgnoreCase(joinDigits(pinDigits))) {
                AppPrefs.setPasswordEnabled(appContext, false);
                appContext.startActivity(new Intent(appContext, HideMedia.class));
                if (!isFinishing()) {
                    try {
                        Toast.makeText(appContext, "Disable Password SucessFully", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                finish();
                return;
            } else {
                // Vibrates for 200 ms; the service lookup can return null, so the call is guarded.
                Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(200);
                }
                if (AppUtils.isActivityAlive(this)) {
                    if (!isFinishing()) {
                        try {
                            Toast.makeText(appContext, "Wrong Password", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The clear is posted 200 ms later on this thread's looper, so the fourth dot
                // stays filled for a moment; stage stays 10 and the user can try again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearPin();
                    }
                }, 200);
                if (AppUtils.isActivityAlive(this)) {
                    if (!isFinishing()) {
                        try {
                            Toast.makeText(appContext, "Wrong Password", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            }

        }


        // Confirmation step: a match with firstPin stores it under "vault_PASSWORD", enables the
        // password, opens HideMedia and finishes.
        if (stage >= 2 && stage != 10) {
            if (firstPin.equalsIgnoreCase(joinDigits(pinDigits))) {
                AppPrefs.putValue(appContext, "vault_PASSWORD", firstPin);
                AppPrefs.setPasswordEnabled(appContext, true);
                if (AppUtils.isActivityAlive(this)) {
                    if (!isFinishing()) {
                        try {
                            // This call sits inside the liveness and finishing checks, so the
                            // saved flag is set only when the toast can be shown.
                            AppPrefs.setPasswordSaved(appContext, true);
                            Toast.makeText(this, "Password set successfully", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                startActivity(new Intent(getApplicationContext(), HideMedia.class));
                finish();
            } else {
                // A mismatch leaves firstPin unchanged, so the next four digits are compared with
                // the same first entry.
                Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(200);
                }
                if (AppUtils.isActivityAlive(this)) {
                    if (!isFinishing()) {
                        try {
                            Toast.makeText(appContext, "Enter correct password", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearPin();
                    }
                }, 200);
                if (AppUtils.isActivityAlive(this)) {
                    if (!isFinishing()) {
                        try {
                            Toast.makeText(this, "Enter correct password", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Runs on both outcomes: stage 2 becomes 3, for example, and updateTitle's
            // confirmation branch clears the entry and asks for confirmation again.
            stage++;
            updateTitle();
            return;
        }

        // First entry of a new PIN: typing 5, 8, 2, 0 stores "5820", sets stage to 2, and
        // updateTitle clears the pad for the confirmation.
        if (stage == 1) {
            firstPin = joinDigits(pinDigits);
            stage++;
            updateTitle();
            return;
        }

        if (stage == 0) {
            // The saved PIN is read through AppPrefs.getValue, with "" as the default.
            String savedPin = (String) AppPrefs.getValue(appContext, String.class, "vault_PASSWORD", "");
            firstPin = joinDigits(pinDigits);
            // A match moves to stage 1, so the title asks for a new password and the usual
            // set-and-confirm path follows.
            if (firstPin.equalsIgnoreCase(savedPin)) {
                stage++;
                updateTitle();

            } else {
                Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(200);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearPin();
                    }
                }, 200);
                if (AppUtils.isActivityAlive(this)) {
                    if (!isFinishing()) {
                        try {
                            Toast.makeText(appContext, "Please enter correct password", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Runs on both outcomes, so a wrong old PIN is cleared at once and the delayed clear
            // posted above later runs on an empty pad.
            clearPin();
            return;
        }
    }

    /**
     * Fills the first N dots for N digits. Four fills all of them and returns, more than four
     * changes nothing, and every count below four falls through so the fourth dot is drawn empty.
     */
    public void updateDots(ArrayList<Integer> pinDigits, int lineColor, int backgroundColor) {
        if (pinDigits.size() <= 0) {
            styleDot(dotOne, backgroundColor, lineColor, false);
            styleDot(dotTwo, backgroundColor, lineColor, false);
            styleDot(dotThree, backgroundColor, lineColor, false);
        } else if (pinDigits.size() == 1) {
            styleDot(dotOne, backgroundColor, lineColor, true);
            styleDot(dotTwo, backgroundColor, lineColor, false);
            styleDot(dotThree, backgroundColor, lineColor, false);
        } else if (pinDigits.size() == 2) {
            styleDot(dotOne, backgroundColor, lineColor, true);
            styleDot(dotTwo, backgroundColor, lineColor, true);
            styleDot(dotThree, backgroundColor, lineColor, false);
        } else if (pinDigits.size() == 3) {
            styleDot(dotOne, backgroundColor, lineColor, true);
            styleDot(dotTwo, backgroundColor, lineColor, true);
            styleDot(dotThree, backgroundColor, lineColor, true);
        } else if (pinDigits.size() == 4) {
            styleDot(dotOne, backgroundColor, lineColor, true);
            styleDot(dotTwo, backgroundColor, lineColor, true);
            styleDot(dotThree, backgroundColor, lineColor, true);
            styleDot(dotFour, backgroundColor, lineColor, true);
            return;
        } else {
            return;
        }
        styleDot(dotFour, backgroundColor, lineColor, false);

    }

    /**
     * Drops the newest digit; with one digit or none it resets through clearPin, which also draws
     * every dot empty.
     */
    public void removeLastDigit() {
        if (pinDigits.size() > 1) {
            pinDigits.remove(pinDigits.size() - 1);
            updateDots(pinDigits, fillColor, fillColor);
        } else
            clearPin();
    }

    /**
     * Assigns a new list instead of emptying the old one, then draws all four dots unfilled.
     */
    public void clearPin() {
        pinDigits = new ArrayList<Integer>();
        styleDot(dotOne, fillColor, fillColor, false);
        styleDot(dotTwo, fillColor, fillColor, false);
        styleDot(dotThree, fillColor, fillColor, false);
        styleDot(dotFour, fillColor, fillColor, false);
    }

    /**
     * Sets the pressed background on touch down and restores it on touch up; both paths return
     * false, so the normal click still reaches onClick.
     */
    public void attachTouchFeedback(final Button targetButton) {
        targetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        targetButton.setBackgroundResource(R.drawable.no_bgp);
                        break;
                    case MotionEvent.ACTION_UP:
                        targetButton.setBackgroundResource(R.drawable.no_bg);
                    default:
                        return false;
                }
                return false;
            }
        });
    }

    /**
     * Maps the clicked view to its key; back removes one digit, and the forgot-password link and
     * any unmatched view return with no effect.
     */
    @Override
    public void onClick(View view) {
        Button targetButton = null;
        if (view.getId() == R.id.btn_1)
            targetButton = oneButton;
        else if (view.getId() == R.id.btn_2)
            targetButton = twoButton;
        else if (view.getId() == R.id.btn_3)
            targetButton = threeButton;
        else if (view.getId() == R.id.btn_4)
            targetButton = fourButton;
        else if (view.getId() == R.id.btn_5)
            targetButton = fiveButton;
        else if (view.getId() == R.id.btn_6)
            targetButton = sixButton;
        else if (view.getId() == R.id.btn_7)
            targetButton = sevenButton;
        else if (view.getId() == R.id.btn_8)
            targetButton = eightButton;
        else if (view.getId() == R.id.btn_9)
            targetButton = nineButton;
        else if (view.getId() == R.id.btn_0)
            targetButton = zeroButton;
        else if (view.getId() == R.id.btn_back) {
            removeLastDigit();
            return;
        } else if (view.getId() == R.id.txt_forgotpassword)

        {
            // the forgot-password link has no action here
            return;
        } else
            return;
        // The touch listener is attached on a key's first click, so pressed feedback starts from
        // its next touch; each later click replaces the listener with an equivalent one.
        attachTouchFeedback(targetButton);
        // The digit comes from the view's tag, not from the matched button, so each key's tag must
        // hold a numeric string for Integer.parseInt.
        onDigitEntered(Integer.parseInt((String) view.getTag()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gv_activity_pin_lock);

        greyColor = getResources().getColor(R.color.lock_grey);
        fillColor = getResources().getColor(R.color.lock_fill);
        appContext = this;

        // The extra sets the starting stage: "newpassword" and "forgotpassword" give 1,
        // "changepassword" gives 0 and "RemovePass" gives 10; any other string keeps the default
        // of 1.
        if (getIntent() != null) {
            String type = getIntent().getStringExtra("vault_type");
            switch (type) {
                case "newpassword":
                case "forgotpassword":
                    stage = 1;
                    break;
                case "changepassword":
                    stage = 0;
                    break;
                case "RemovePass":
                    stage = 10;
                    break;
            }
        }

        // bindViews needs the colors read above, and updateTitle needs titleView, so these calls
        // run last and in this order.
        bindViews();
        updateTitle();
    }

}
