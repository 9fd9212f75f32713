/*
 * Builds a PIN from keypad taps, shows its length in four dots and, once four digits are in,
 * checks them against the value stored under "PASSWORD": a match starts NewMainActivity and closes
 * this screen, anything else shows a toast. The forgot-password link asks the stored security
 * question and shows the stored PIN for a matching answer. Subclasses can override onPinEntered to
 * reuse the keypad and dots.
 */
package com.android.gallery.lock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.gallery.activities.NewMainActivity;
import com.android.gallery.activities.ToastHelper;
import com.lannelix.VaultLock.AppPrefs;
import com.lannelix.VaultLock.VL_LockScreenActivity;
import com.threestar.gallery.R;

/**
 * The app lock's PIN screen, shown at launch while the lock is on: the stored PIN ("PASSWORD")
 * opens the main screen; "forgot password" asks the security question and shows the PIN for the
 * right answer ("securityanswer"). Its keypad, the vault's layout, also serves PinLockActivity.
 */
public class LockScreenActivity extends Activity implements View.OnClickListener {

    /**
     * Digit keys append their view tag to the PIN, so each digit button's tag in the layout must
     * hold its digit; back and forgot-password are handled before that.
     */
    private static final int[] KEYS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5,
            R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_back, R.id.txt_forgotpassword};
    /**
     * The PIN length is the number of dots, so adding a dot here changes how many digits are
     * taken.
     */
    private static final int[] DOTS = {R.id.dot_one, R.id.dot_two, R.id.dot_three, R.id.dot_four};

    /**
     * Protected, so subclasses can reach the heading.
     */
    protected TextView titleView;
    private String enteredPin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gv_activity_pin_lock);
        titleView = findViewById(R.id.txt_title);
        for (int key : KEYS) {
            findViewById(key).setOnClickListener(this);
        }
        showDots();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_forgotpassword) {
            showForgotPasswordDialog();
            return;
        }
        if (v.getId() == R.id.btn_back) {
            // Back on an empty entry does nothing.
            if (!enteredPin.isEmpty()) enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
        } else {
            enteredPin += v.getTag();
        }
        String pin = enteredPin;
        // The entry is cleared before the dots are drawn and onPinEntered runs, so the dots show
        // empty and a wrong PIN starts over; pin keeps the four digits to check.
        if (pin.length() == DOTS.length) enteredPin = "";
        showDots();
        if (pin.length() == DOTS.length) onPinEntered(pin);
    }

    private void showDots() {
        int color = getResources().getColor(R.color.lock_fill);
        for (int i = 0; i < DOTS.length; i++) {
            // A dot is filled while its index is below the number of digits typed: after two
            // digits, dots 0 and 1 are filled.
            VL_LockScreenActivity.applyDotStyle(findViewById(DOTS[i]), color, color, i < enteredPin.length());
        }
    }

    /** Called with each complete PIN: the right one opens the main screen. */
    protected void onPinEntered(String pin) {
        // The typed pin is the receiver, so when no PIN is stored the null default simply fails
        // the comparison.
        if (pin.equals(AppPrefs.getValue(this, String.class, "PASSWORD", null))) {
            startActivity(new Intent(this, NewMainActivity.class));
            finish();
        } else {
            ToastHelper.showToast(this, R.string.lock_wrong_pin);
        }
    }

    private void showForgotPasswordDialog() {
        final EditText answer = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.lock_enter_answer)
                .setMessage((String) AppPrefs.getValue(this, String.class, "securityquestion", ""))
                .setView(answer)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the typed answer is trimmed; the stored answer is compared as
                        // stored, and a missing one matches nothing.
                        boolean right = answer.getText().toString().trim().equals(
                                AppPrefs.getValue(LockScreenActivity.this, String.class, "securityanswer", null));
                        new AlertDialog.Builder(LockScreenActivity.this)
                                .setMessage(right ? getString(R.string.lock_your_pin, AppPrefs.getValue(
                                        LockScreenActivity.this, String.class, "PASSWORD", ""))
                                        : getString(R.string.lock_wrong_answer))
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                })
                .show();
    }
}
