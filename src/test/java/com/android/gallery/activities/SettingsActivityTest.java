/*
 * Exercises the settings screen's entries and follows each into the screen it changes: language,
 * grid size, folder colour, vault, help and duplicate photos. JUnit makes a new instance for each
 * test method, so every test gets a fresh controller; tap() clicks an entry by icon id, runs 300
 * ms of looper time and returns controller.get(), since some actions recreate the activity.
 * Effects are checked in stored preferences and static app state, then in a folder screen that
 * openFolder() builds with its own media setup.
 */
package com.android.gallery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.gallery.AppPreferences;
import com.android.gallery.AppState;
import com.lannelix.VaultLock.VL_LockScreenActivity;
import com.threestar.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();

    private static void idle() {
        // Advancing the clock 300 ms lets dialogs appear and delayed posts run after a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * controller.get() is read after idling, so it returns the new instance when the action
     * recreated the screen.
     */
    private SettingsActivity tap(int iconId) {
        controller.get().findViewById(iconId).performClick();
        idle();
        return controller.get();
    }

    @Test
    public void languageIsStoredAndTheScreenComesBackInIt() {
        // The language dialog opens from the ic_rateus entry.
        SettingsActivity before = tap(R.id.ic_rateus);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.mRbSpanish)).setChecked(true);
        // mTxtCancel applies the choice here: it stores es and recreates the screen.
        dialog.findViewById(R.id.mTxtCancel).performClick();
        idle();

        // The language is stored under the key "sp language" as a language code.
        assertEquals("es", new AppPreferences(before).getString("sp language", null));
        SettingsActivity after = controller.get();
        // The controller now holds a new instance; the help entry's label, the second child of the
        // icon's parent, is in Spanish.
        assertNotSame(before, after);
        assertEquals("Ayuda", ((TextView) ((ViewGroup) after.findViewById(R.id.mImgHelp).getParent()).getChildAt(1)).getText());

        // A language saved by an earlier run is shown on the next start.
        new AppPreferences(before).putString("sp language", "fr");
        // A fresh build reads the stored fr and shows the French label.
        SettingsActivity next = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Aide", ((TextView) ((ViewGroup) next.findViewById(R.id.mImgHelp).getParent()).getChildAt(1)).getText());
    }

    @Test
    public void gridSizePickIsStoredAndTheFolderScreenUsesIt() throws IOException {
        tap(R.id.ic_gridevalue);
        RadioGroup sizes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_radio_sorting);
        // The first size option is checked before any pick.
        assertTrue(((RadioButton) sizes.getChildAt(0)).isChecked());
        ((RadioButton) sizes.getChildAt(3)).setChecked(true);

        assertEquals(3, ActivityPrefs.getGridValue(controller.get()));
        assertEquals(controller.get().getString(R.string.a_change_grid), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A folder screen opened afterwards uses the stored value as its column count.
        assertEquals(3, ((GridView) openFolder().findViewById(R.id.media_grid)).getNumColumns());
    }

    @Test
    public void pickedFolderColourIsStoredUnderFColorAndPaintsTheToolbar() throws IOException {
        tap(R.id.ic_theme);
        ViewGroup swatches = ShadowDialog.getLatestDialog().findViewById(R.id.ll_color_swatches);
        // The colour is read from the swatch's background, so the test does not depend on the
        // palette's values.
        int colour = ((ColorDrawable) swatches.getChildAt(2).getBackground()).getColor();
        swatches.getChildAt(2).performClick();

        // The pick is kept both in the static AppState.themeColor and in storage under FColor.
        assertEquals(colour, AppState.themeColor);
        assertEquals(colour, AppState.readColor(controller.get(), "FColor"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The folder screen's toolbar is painted with the stored colour.
        assertEquals(colour, ((ColorDrawable) openFolder().findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void vaultHelpAndDuplicatePhotos() throws Exception {
        tap(R.id.ic_vault);
        // The vault entry opens VL_LockScreenActivity.
        started(VL_LockScreenActivity.class);
        tap(R.id.mImgHelp);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started(HelpActivity.class)).setup().get();
        // HelpActivity's content has one scrolling container whose first child shows help_text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());

        // Media setup happens only here, after the settings screen is built, since only the
        // duplicates part needs it.
        TestMedia.registerMediaStore();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File root = Environment.getExternalStorageDirectory();
        // a.jpg and "a copy.jpg" are the same image in two folders; b.jpg has another colour, so
        // only the first two form a group.
        File original = TestMedia.writeJpeg(new File(root, "DCIM/Camera/a.jpg"), 40, 30, 0xFF336699);
        File copy = TestMedia.writeJpeg(new File(root, "Pictures/Saved/a copy.jpg"), 40, 30, 0xFF336699);
        File other = TestMedia.writeJpeg(new File(root, "Pictures/Saved/b.jpg"), 40, 30, 0xFFCC3300);
        tap(R.id.ic_duplicatephotos);
        FolderListActivity duplicates = Robolectric.buildActivity(FolderListActivity.class,
                started(FolderListActivity.class)).setup().get();
        idle();
        // Two checkboxes, one per file of the group, each labelled with its path; only the copy's
        // box is left checked.
        List<CheckBox> copies = checkBoxes(duplicates.findViewById(R.id.ll_duplicate_groups));
        assertEquals(2, copies.size());
        for (CheckBox box : copies) {
            box.setChecked(box.getText().toString().equals(copy.getPath()));
        }
        duplicates.findViewById(R.id.btn_delete_duplicates).performClick();
        idle();

        assertFalse(copy.exists());
        assertTrue(original.exists() && other.exists());
        // With one file left the group is gone, so no checkboxes remain.
        assertEquals(0, checkBoxes(duplicates.findViewById(R.id.ll_duplicate_groups)).size());
    }

    /** Opens a folder of one photo in the folder screen, as the main screen does. */
    private static MediaActivity openFolder() throws IOException {
        TestMedia.registerMediaStore();
        TestMedia.grantStorage();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        TestMedia.writeJpeg(new File(folder, "a.jpg"), 8, 8, 0xFF00FF00);
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class,
                new Intent().putExtra("directory", folder.getPath())).setup().get();
        idle();
        return media;
    }

    private Intent started(Class<?> type) {
        // Takes the next started intent and asserts its target class, returning it so the test can
        // build that screen from it.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Only direct CheckBox children are collected; other views in the group are skipped.
     */
    private static List<CheckBox> checkBoxes(ViewGroup group) {
        List<CheckBox> boxes = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof CheckBox) boxes.add((CheckBox) group.getChildAt(i));
        }
        return boxes;
    }
}
