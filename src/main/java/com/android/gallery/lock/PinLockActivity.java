/*
 * Walks the user through up to three PIN entries and stores the confirmed PIN as "PASSWORD"
 * through AppPrefs. The field stage picks the expected entry and its TITLES heading, and
 * onPinEntered advances, holds or resets it for each PIN.
 */
package com.android.gallery.lock;

import android.os.Bundle;
import android.view.View;

import com.android.gallery.activities.ToastHelper;
import com.lannelix.VaultLock.AppPrefs;
import com.threestar.gallery.R;

/**
 * Sets the app lock's PIN ("PASSWORD"): the new PIN twice; with "type" = "changepassword" the
 * stored PIN first.
 */
public class PinLockActivity extends LockScreenActivity {

    private static final int[] TITLES = {R.string.lock_old_pin, R.string.lock_new_pin, R.string.lock_confirm_pin};

    /** 0: the stored PIN, 1: the new PIN, 2: the new PIN again. */
    private int stage;
    private String newPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.txt_forgotpassword).setVisibility(View.GONE);
        // Only a change starts at stage 0 to check the stored PIN; a first setup begins at stage
        // 1.
        stage = "changepassword".equals(getIntent().getStringExtra("type")) ? 0 : 1;
        titleView.setText(TITLES[stage]);
    }

    @Override
    protected void onPinEntered(String pin) {
        if (stage == 0 && !pin.equals(AppPrefs.getValue(this, String.class, "PASSWORD", null))) {
            ToastHelper.showToast(this, R.string.lock_wrong_pin);
        } else if (stage == 2 && !pin.equals(newPin)) {
            ToastHelper.showToast(this, R.string.lock_pin_mismatch);
            // A mismatched confirmation returns to stage 1, so both new entries are typed again.
            stage = 1;
        } else if (stage == 2) {
            AppPrefs.putValue(this, "PASSWORD", pin);
            ToastHelper.showToast(this, R.string.lock_pin_saved);
            finish();
            return;
        } else {
            // A correct stored PIN at stage 0 also lands here; stage 1 later overwrites newPin
            // with the new one.
            newPin = pin;
            stage++;
        }
        titleView.setText(TITLES[stage]);
    }
}
