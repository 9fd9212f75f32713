/*
 * Walks the app lock through its real screens. Settings turns the lock on, the security screen
 * takes an answer, and the PIN is set twice. The splash then leads to unlocking, the answer
 * recovers the PIN, the PIN is changed, and the lock is turned off. follow() builds each next
 * activity from the intent the previous one started, so a wrong screen fails at once. The stored
 * PIN is read back from AppPrefs under the key PASSWORD.
 */
package com.android.gallery.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.gallery.activities.NewMainActivity;
import com.android.gallery.activities.SettingsActivity;
import com.android.gallery.activities.SplashActivity;
import com.lannelix.VaultLock.AppPrefs;
import com.threestar.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * Indexed by digit, so DIGITS[7] is the id of btn_7.
     */
    private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Clicks one button per character, e.g. "1234" taps btn_1, btn_2, btn_3, btn_4 in turn. c -
     * '0' turns each character into its index, so only the digits 0 to 9 are valid. It then idles
     * 300 ms so any delayed reaction to the full PIN has run.
     */
    private static void type(Activity activity, String pin) {
        for (char c : pin.toCharArray()) activity.findViewById(DIGITS[c - '0']).performClick();
        idle();
    }

    /** Starts the activity that the given one started last, checking that it is of this type. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Reads a string preference with a throwaway activity as context; the null default makes a
     * missing key read as null.
     */
    private static String stored(String key) {
        return (String) AppPrefs.getValue(Robolectric.setupActivity(Activity.class), String.class, key, null);
    }

    @Test
    public void turnOnSetPinUnlockChangePinTurnOff() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Tapping the switch turns the state on and starts the security question screen.
        settings.findViewById(R.id.ic_lockonoff).performClick();
        assertTrue(settings.readLockState());

        SecurityActivity security = follow(settings, SecurityActivity.class);
        // OK with an empty answer must not move on.
        security.findViewById(R.id.btnOk).performClick();
        assertNull(shadowOf(security).getNextStartedActivity());
        ((EditText) security.findViewById(R.id.edt_answer)).setText("Rex");
        security.findViewById(R.id.btnOk).performClick();
        PinLockActivity pinLock = follow(security, PinLockActivity.class);
        // The first entry sets the PIN and the second must match it; after a mismatch shows
        // lock_pin_mismatch, the next two entries start over and store 1234.
        type(pinLock, "1234");
        type(pinLock, "4321");
        assertEquals(pinLock.getString(R.string.lock_pin_mismatch), ShadowToast.getTextOfLatestToast());
        type(pinLock, "1234");
        type(pinLock, "1234");
        assertTrue(pinLock.isFinishing());
        assertEquals("1234", stored("PASSWORD"));

        // Storage is granted here so the splash goes on to its lock check.
        TestMedia.grantStorage();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LockScreenActivity lock = follow(splash, LockScreenActivity.class);
        // A wrong PIN keeps the lock screen open and starts nothing.
        type(lock, "1111");
        assertFalse(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        follow(lock, NewMainActivity.class);

        // A fresh lock screen is opened directly to test PIN recovery.
        lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        lock.findViewById(R.id.txt_forgotpassword).performClick();
        idle();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) question.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Rex");
        // The question dialog holds an EditText as the first child of its custom view, and the
        // right answer shows the stored PIN in the lock_your_pin message.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals(lock.getString(R.string.lock_your_pin, "1234"),
                ((TextView) answer.findViewById(android.R.id.message)).getText().toString());

        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Change PIN closes settings and opens the PIN screen, which first asks for the current
        // PIN.
        settings.findViewById(R.id.ic_changepin).performClick();
        assertTrue(settings.isFinishing());
        pinLock = follow(settings, PinLockActivity.class);
        // A wrong current PIN shows lock_wrong_pin; the right one, then the new PIN twice, stores
        // 5678.
        type(pinLock, "9999");
        assertEquals(pinLock.getString(R.string.lock_wrong_pin), ShadowToast.getTextOfLatestToast());
        type(pinLock, "1234");
        type(pinLock, "5678");
        type(pinLock, "5678");
        assertEquals("5678", stored("PASSWORD"));

        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With a PIN set, turning the switch off starts no screen.
        settings.findViewById(R.id.ic_lockonoff).performClick();
        assertFalse(settings.readLockState());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
