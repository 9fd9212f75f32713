/*
 * Drives the vault lock through Robolectric by starting each screen from the intent the previous
 * one started and tapping its keypad, dialog and menu views. The helpers type, start and next make
 * up each step: a PIN is clicked digit by digit, the main looper is advanced, and the intent that
 * was started is checked and launched. Each test first runs firstEntry, so the question and PIN
 * saved there decide what later lock screens accept.
 */
package com.lannelix.VaultLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lannelix.Activity.HideMedia;
import com.lannelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VaultLockTest {
    /**
     * Indexed by digit value, so for "1234" type clicks btn_1 to btn_4; any non-digit character
     * falls outside the array.
     */
    private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};

    private static void idle() {
        // Advances the paused main looper's clock by 300 ms and runs whatever falls due, so work
        // posted or delayed after a click is done before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void type(Activity activity, String pin) {
        for (char c : pin.toCharArray()) {
            activity.findViewById(DIGITS[c - '0']).performClick();
        }
        // Idles once after the last digit, so results are checked only for the whole PIN.
        idle();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails at once if the previous screen started a different activity; a null intent throws
        // here instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static Intent next(Activity activity) {
        // Takes the next started intent off the shadow's queue, so a second call yields the one
        // after it, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The first entry as the user makes it: question and answer, then the PIN twice. */
    private static void firstEntry(String answer, String pin) {
        VL_LockScreenActivity lock = Robolectric.setupActivity(VL_LockScreenActivity.class);
        // With nothing saved yet, the lock screen finishes at once and hands over to the question
        // screen.
        assertTrue(lock.isFinishing());
        VL_SecurityActivity security = start(VL_SecurityActivity.class, next(lock));
        ((Spinner) security.findViewById(R.id.spinner1)).setSelection(1);
        idle();
        ((EditText) security.findViewById(R.id.edt_answer)).setText(answer);
        security.findViewById(R.id.btnOk).performClick();
        VL_PinLockActivity pinLock = start(VL_PinLockActivity.class, next(security));
        type(pinLock, pin);
        // The second typing confirms the first.
        type(pinLock, pin);
        start(HideMedia.class, next(pinLock));
    }

    private static VL_LockScreenActivity lockScreen() {
        VL_LockScreenActivity lock = Robolectric.setupActivity(VL_LockScreenActivity.class);
        idle();
        return lock;
    }

    @Test
    public void firstEntryLeadsThroughQuestionAndNewPinIntoTheVault() {
        VL_LockScreenActivity lock = Robolectric.setupActivity(VL_LockScreenActivity.class);
        VL_SecurityActivity security = start(VL_SecurityActivity.class, next(lock));
        ((Spinner) security.findViewById(R.id.spinner1)).setSelection(2);
        idle();
        ((EditText) security.findViewById(R.id.edt_answer)).setText("Rex");
        security.findViewById(R.id.btnOk).performClick();
        VL_PinLockActivity pinLock = start(VL_PinLockActivity.class, next(security));

        // A mismatched confirmation starts nothing but keeps the first PIN, so typing 1234 again
        // completes the pair.
        type(pinLock, "1234");
        type(pinLock, "9999");
        assertNull(next(pinLock));
        assertEquals("Enter correct password", ShadowToast.getTextOfLatestToast());

        type(pinLock, "1234");
        start(HideMedia.class, next(pinLock));
        // Spinner position 2, chosen above, is saved as this question.
        assertEquals("What was the name of your first school?",
                AppPrefs.getValue(pinLock, String.class, "vault_securityquestion", null));
    }

    @Test
    public void laterEntryOpensTheVaultOnlyWithTheRightPin() {
        firstEntry("Rex", "1234");
        VL_LockScreenActivity lock = lockScreen();
        // Once a PIN is set, the lock screen stays open to ask for it.
        assertFalse(lock.isFinishing());

        type(lock, "4321");
        assertNull(next(lock));
        assertEquals("Vault pin is wrong", ShadowToast.getTextOfLatestToast());

        type(lock, "1234");
        start(HideMedia.class, next(lock));
    }

    private static String answerForgotPin(VL_LockScreenActivity lock, String answer) {
        // The forgot link opens a dialog with an answer field; after the positive button, the
        // latest dialog is a new one whose message is returned.
        lock.findViewById(R.id.txt_forgotpassword).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.answer)).setText(answer);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void forgottenPinIsShownOnlyForTheRightAnswer() {
        firstEntry("Rex", "1234");
        // Each call uses a fresh lock screen, so the wrong answer leaves nothing behind for the
        // right one.
        assertEquals("Your answer is wrong.", answerForgotPin(lockScreen(), "Max"));
        assertEquals("Your Password : 1234", answerForgotPin(lockScreen(), "Rex"));
    }

    private static HideMedia unlock(String pin) {
        VL_LockScreenActivity lock = lockScreen();
        type(lock, pin);
        return start(HideMedia.class, next(lock));
    }

    /** Taps an item of the vault's option menu, which must be shown and enabled. */
    private static Intent menu(HideMedia vault, int itemId) {
        vault.findViewById(R.id.iv_optionmenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        assertTrue(item.isVisible() && item.isEnabled());
        // Calls the popup's listener directly, as a tap on the item would, and returns whatever
        // intent it started.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        return next(vault);
    }

    @Test
    public void vaultMenuChangesRemovesAndSetsThePinAgain() {
        firstEntry("Rex", "1234");
        HideMedia vault = unlock("1234");

        VL_PinLockActivity change = start(VL_PinLockActivity.class, menu(vault, R.id.change_password));
        // The current PIN is asked first; a wrong one only shows a toast and keeps the screen
        // waiting.
        type(change, "1111");
        assertEquals("Please enter correct password", ShadowToast.getTextOfLatestToast());
        type(change, "1234");
        // After the old PIN, the new one is typed and then confirmed.
        type(change, "5678");
        type(change, "5678");
        start(HideMedia.class, next(change));
        VL_LockScreenActivity lock = lockScreen();
        type(lock, "1234");
        // The old PIN no longer opens the vault.
        assertNull(next(lock));
        vault = unlock("5678");

        VL_PinLockActivity remove = start(VL_PinLockActivity.class, menu(vault, R.id.disable_password));
        type(remove, "5678");
        start(HideMedia.class, next(remove));
        // With the PIN removed, the lock screen goes straight to the vault without any digits.
        vault = start(HideMedia.class, next(lockScreen()));

        // Enabling starts no screen, and the PIN 5678 used before it works again afterwards.
        assertNull(menu(vault, R.id.enable_password));
        unlock("5678");
    }
}
