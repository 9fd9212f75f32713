/*
 * Drives the gallery's main folder screen under Robolectric against photos and videos written to
 * emulated external storage, then reads the folder grid back as text to check order, counts and
 * pin marks. Each test writes its media before starting the activity, and after any tap that loads
 * in the background it calls idle() so the grid shows the result. setUp registers the media store,
 * grants storage, runs background tasks inline and resets the static tab fields, since building a
 * new activity does not reset static state. Folder actions go through select(), which long-presses
 * cells to build a selection and then passes the action id to the static action mode.
 */
package com.android.gallery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.adutils.AppsStoreActivity;
import com.lannelix.Activity.HideMedia;
import com.threestar.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScanCallbackShadow.class, WallpaperShadow.class})
public class NewMainActivityTest {

    // Root of the emulated external storage, read in setUp; every path the helpers write is
    // relative to it.
    private File storage;

    @Before
    public void setUp() {
        // Both the media store and the storage grant must be in place before any activity is
        // built, because the tests expect the grid filled straight after start.
        TestMedia.registerMediaStore();
        TestMedia.grantStorage();
        // AsyncTask work then runs on the calling thread, so background loads finish inside the
        // click or idle that triggered them instead of on a pool the test never waits for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        storage = Environment.getExternalStorageDirectory();
        // A new process starts on the photo tab, with either tab's tap reloading.
        NewMainActivity.mediaType = 0;
        NewMainActivity.photoMode = true;
        NewMainActivity.videoMode = true;
    }

    // Runs only the main-looper tasks that are due now and does not advance the clock; delayed
    // tasks stay queued.
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Writes an 8x8 red JPEG and sets its modification time from seconds, which lets a test fix
    // the newest-first order; for example 3000 becomes 3,000,000 ms.
    private File photo(String path, long seconds) throws IOException {
        File file = TestMedia.writeJpeg(new File(storage, path), 8, 8, Color.RED);
        file.setLastModified(seconds * 1000);
        return file;
    }

    // Parent folders are made first because FileOutputStream does not create them; the 256 zero
    // bytes carry no video data.
    static File video(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[256]);
        }
        return file;
    }

    // setup() takes the activity through create, start, resume and visible with the given intent;
    // the idle then runs what was posted during start before the test reads the grid.
    private NewMainActivity start(Intent intent) {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The folder cells as the grid shows them: "name count", pinned ones marked with "*". */
    static List<String> shown(NewMainActivity activity) {
        return cells(activity.findViewById(R.id.directories_grid));
    }

    /** The same for the folder grid of either main screen. */
    static List<String> cells(android.view.ViewGroup grid) {
        // Forces a measure and layout at 480 by 2000 pixels so the RecyclerView binds its cells
        // now; children are read only after this layout.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        List<String> cells = new ArrayList<>();
        // Only attached children are read, in layout order, so folders below the 2000-pixel height
        // would be missing; the tests here use a few folders.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // The name and count texts are joined with one space and an asterisk is added when the
            // pin icon is visible, so a pinned Trip folder with one photo gives "Trip 1*".
            cells.add(((TextView) cell.findViewById(R.id.dir_name)).getText() + " " + ((TextView) cell.findViewById(R.id.dir_count)).getText()
                    + (cell.findViewById(R.id.dir_pin).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return cells;
    }

    // shown() is called for its layout side effect, so a view holder exists for the position; an
    // unbound position would give a null holder and a NullPointerException here.
    private static View cell(NewMainActivity activity, int position) {
        shown(activity);
        return ((RecyclerView) activity.findViewById(R.id.directories_grid)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the folders, then taps the action. */
    private static void select(NewMainActivity activity, int action, int... positions) {
        for (int position : positions) {
            cell(activity, position).performLongClick();
        }
        // The action mode sits in a private static field of NewMainActivity and is read by
        // reflection, because the test has no other handle on it.
        ActionMode mode = ReflectionHelpers.getStaticField(NewMainActivity.class, "actionMode");
        // The activity's action callback is called directly with a fake menu item carrying the
        // action id, as if that item in the action bar had been tapped.
        activity.onActionItemClicked(mode, new RoboMenuItem(action));
        idle();
    }

    // Types the name into the given field of the latest dialog and returns the dialog; tests call
    // it again on the same dialog to retry with another name.
    private static Dialog dialogWithName(int nameField, String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(nameField)).setText(name);
        return dialog;
    }

    @Test
    public void tabsListTheFoldersWithCountsInTheStoredOrder() throws IOException {
        // Camera's newest photo is at 2000 and Trip's at 3000, so newest first puts Trip ahead of
        // Camera; Favourite, at 500, is older than both yet is expected first.
        photo("DCIM/Camera/a.jpg", 1000);
        photo("DCIM/Camera/b.jpg", 2000);
        photo("Pictures/Trip/c.jpg", 3000);
        photo("Pictures/Favourite/d.jpg", 500);
        // The clip is in a folder of its own and must not appear on the photo tab.
        video(new File(storage, "Movies/clip.mp4"));
        NewMainActivity activity = start(new Intent());

        // Newest first by default, the favourites folder ahead of all.
        assertEquals(List.of("Favourite 1", "Trip 1", "Camera 2"), shown(activity));

        // Sorting by name ascending puts Camera before Trip while Favourite stays first, so the
        // favourites rule holds under both orders tried.
        shadowOf(activity).clickMenuItem(R.id.sort);
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioButton) sort.findViewById(R.id.sorting_name)).setChecked(true);
        ((RadioButton) sort.findViewById(R.id.sorting_ascending)).setChecked(true);
        sort.findViewById(R.id.txt_ok).performClick();
        idle();
        assertEquals(List.of("Favourite 1", "Camera 2", "Trip 1"), shown(activity));

        // mRelVideo switches to the video tab, where only the folder holding the clip is listed.
        activity.findViewById(R.id.mRelVideo).performClick();
        idle();
        assertEquals(List.of("Movies 1"), shown(activity));
    }

    @Test
    public void pinnedFoldersComeFirstUntilUnpinned() throws IOException {
        // Camera's photo is newer, so Camera leads before any pin.
        photo("DCIM/Camera/a.jpg", 3000);
        photo("Pictures/Trip/c.jpg", 1000);
        NewMainActivity activity = start(new Intent());
        assertEquals(List.of("Camera 1", "Trip 1"), shown(activity));

        // A selection closed without an action is forgotten.
        cell(activity, 0).performLongClick();
        ((ActionMode) ReflectionHelpers.getStaticField(NewMainActivity.class, "actionMode")).finish();
        // Had the earlier long-press on Camera stayed selected, the pin would cover both folders;
        // only Trip gets the asterisk and moves ahead of the newer Camera.
        select(activity, R.id.cab_pin, 1);
        assertEquals(List.of("Trip 1*", "Camera 1"), shown(activity));

        // Trip is now at position 0; unpinning it brings back the date order.
        select(activity, R.id.cab_unpin, 0);
        assertEquals(List.of("Camera 1", "Trip 1"), shown(activity));
    }

    @Test
    public void renameRefusesAnEmptyOrUnchangedNameThenRenames() throws IOException {
        photo("Pictures/Trip/c.jpg", 1000);
        NewMainActivity activity = start(new Intent());

        // cab_edit on the one folder opens the rename dialog.
        select(activity, R.id.cab_edit, 0);
        Dialog dialog = dialogWithName(R.id.directory_name, " ");
        // The path field shows the parent folder with a trailing slash, so the name field holds
        // only the last path segment.
        assertEquals(new File(storage, "Pictures") + "/", ((TextView) dialog.findViewById(R.id.directory_path)).getText().toString());
        // A single space is refused with the empty-name toast, so a name of only whitespace counts
        // as empty.
        dialog.findViewById(R.id.txt_rename).performClick();
        assertEquals(activity.getString(R.string.rename_folder_empty), ShadowToast.getTextOfLatestToast());
        // Keeping the current name is refused with the name-exists message, and the dialog stays
        // open for another try.
        dialogWithName(R.id.directory_name, "Trip").findViewById(R.id.txt_rename).performClick();
        assertEquals(activity.getString(R.string.a_name_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // A new name moves the whole folder: the photo ends up under Holiday, Trip no longer
        // exists and the grid reloads under the new name.
        dialogWithName(R.id.directory_name, "Holiday").findViewById(R.id.txt_rename).performClick();
        idle();
        assertTrue(new File(storage, "Pictures/Holiday/c.jpg").exists());
        assertFalse(new File(storage, "Pictures/Trip").exists());
        assertEquals(activity.getString(R.string.rename_folder_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Holiday 1"), shown(activity));
    }

    @Test
    public void deleteMovesTheFoldersPhotosToTheTrash() throws IOException {
        // Trip holds a photo and a video, so the test can check that a delete from the photo tab
        // moves only the photo.
        photo("DCIM/Camera/a.jpg", 3000);
        File clip = video(new File(storage, "Pictures/Trip/clip.mp4"));
        photo("Pictures/Trip/c.jpg", 1000);
        NewMainActivity activity = start(new Intent());

        // Position 1 is Trip, because Camera's photo at 3000 is newer than Trip's at 1000.
        select(activity, R.id.cab_delete, 1);
        // The delete waits for this confirmation dialog; nothing moves until txt_delete is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        idle();

        // The trash folder is built from two string resources under the storage root, so this path
        // follows any change to those strings.
        File trash = new File(storage, activity.getString(R.string.app_data_folder) + "/" + activity.getString(R.string.trash_bin_folder));
        assertTrue(new File(trash, "c.jpg").exists());
        assertFalse(new File(storage, "Pictures/Trip/c.jpg").exists());
        // The video stays in Trip, yet Trip leaves the photo grid because it has no photo left.
        assertTrue(clip.exists());
        assertEquals(List.of("Camera 1"), shown(activity));
    }

    @Test
    public void newAlbumIsSeededThenAlbumScreenOpensIt() throws IOException {
        photo("Pictures/Trip/c.jpg", 1000);
        NewMainActivity activity = start(new Intent());

        shadowOf(activity).clickMenuItem(R.id.newalbum);
        // Pictures already exists in storage because it holds Trip, so the album is refused and
        // the dialog stays open.
        dialogWithName(R.id.album_editText, "Pictures").findViewById(R.id.txt_create).performClick();
        assertEquals(activity.getString(R.string.a_directory_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Summer is seeded with a placeholder image, so the new, otherwise empty folder counts one
        // and shows in the grid.
        dialogWithName(R.id.album_editText, "Summer").findViewById(R.id.txt_create).performClick();
        idle();
        assertTrue(new File(storage, "Summer/znewfolder.png").exists());
        assertTrue(shown(activity).contains("Summer 1"));
        // Creating the album also starts AlbumActivity, built next from the very same intent.
        Intent albums = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), albums.getComponent().getClassName());

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albums).setup().get();
        idle();
        android.widget.GridView grid = album.findViewById(R.id.album_grid);
        // Summer's index is searched by name because its place in the album grid depends on the
        // other albums.
        int summer = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((com.android.gallery.model.Album) grid.getAdapter().getItem(i)).getName().equals("Summer")) summer = i;
        }
        // Tapping the album opens the folder screen with the full folder path in the directory
        // extra.
        grid.performItemClick(null, summer, summer);
        Intent folder = shadowOf(album).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(new File(storage, "Summer").getPath(), folder.getStringExtra("directory"));
    }

    @Test
    public void newFolderAndScanMediaShowNewFolders() throws IOException {
        photo("Pictures/Trip/c.jpg", 1000);
        NewMainActivity activity = start(new Intent());

        shadowOf(activity).clickMenuItem(R.id.newdir);
        dialogWithName(R.id.dir_editText, "Docs").findViewById(R.id.txt_create).performClick();
        idle();
        // A new folder gets the same placeholder file as a new album.
        assertTrue(new File(storage, "Docs/znewfolder.png").exists());
        assertEquals(activity.getString(R.string.a_folder_created), ShadowToast.getTextOfLatestToast());

        // This photo is written after start; it shows once scanmedia runs, with ScanCallbackShadow
        // delivering the scanner's completion callbacks.
        photo("Download/e.jpg", 5000);
        shadowOf(activity).clickMenuItem(R.id.scanmedia);
        idle();
        assertTrue(shown(activity).contains("Download 1"));

        // On the video tab only the new folder is listed, with a count of one, while Trip, Docs
        // and Download from the photo tab are not.
        activity.findViewById(R.id.mRelVideo).performClick();
        idle();
        shadowOf(activity).clickMenuItem(R.id.newdir);
        dialogWithName(R.id.dir_editText, "Clips").findViewById(R.id.txt_create).performClick();
        idle();
        assertEquals(List.of("Clips 1"), shown(activity));
    }

    @Test
    public void aStartWithStorageAccessPointsTheVaultBackupAtItsFolder() {
        // lastPath is a static field, so it is cleared first; the assertion then can pass only if
        // this start set it.
        HideMedia.lastPath = "";
        start(new Intent());
        // The backup folder is a hidden dot-folder at the storage root; the start creates it and
        // points lastPath at it with a trailing slash.
        File database = new File(storage, ".com.threestar.gallery/.Database");
        assertEquals(database + "/", HideMedia.lastPath);
        assertTrue(database.isDirectory());
    }

    @Test
    public void otherAppsReachTheViewersAndThePicker() {
        // Intents are resolved against the app's manifest filters only; no activity is started.
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        Uri file = Uri.parse("content://media/external/1");
        assertEquals(PhotoActivity.class.getName(), packages.resolveActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(file, "image/jpeg"), 0).activityInfo.name);
        assertEquals(VideoActivity.class.getName(), packages.resolveActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(file, "video/mp4"), 0).activityInfo.name);
        Intent openable = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        // An openable GET_CONTENT for images resolves to the main screen, which then works as a
        // picker.
        assertEquals(NewMainActivity.class.getName(), packages.resolveActivity(openable, 0).activityInfo.name);
        // The device resolves a PICK by the type the media store gives for its collection URI.
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setDataAndType(pick.getData(), pick.resolveTypeIfNeeded(RuntimeEnvironment.getApplication().getContentResolver()));
        assertEquals(NewMainActivity.class.getName(), packages.resolveActivity(pick, 0).activityInfo.name);
    }

    @Test
    public void menuEntriesOpenTheirScreensAndBackLeaves() {
        NewMainActivity activity = start(new Intent());
        shadowOf(activity).clickMenuItem(R.id.camera);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.nav_app_store);
        assertEquals(AppsStoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.sharelink);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with this package's id, so the shared link names this app.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));
        shadowOf(activity).clickMenuItem(R.id.documentation);
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // mRelStatus opens ExploreActivity.
        activity.findViewById(R.id.mRelStatus).performClick();
        assertEquals(ExploreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back does more than finish: it starts the exit screen with CLEAR_TASK and finishes the
        // main screen.
        activity.onBackPressed();
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExitSplashActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    /** Runs a pick through the main screen and the folder screen; returns the main screen. */
    private NewMainActivity pick(Intent launch, int requestCode) throws IOException {
        // One photo gives one folder at position 0 and one item at grid position 0 in the folder
        // screen.
        File c = photo("Pictures/Trip/c.jpg", 1000);
        NewMainActivity activity = start(launch);
        // In pick mode a folder tap starts the folder screen for a result, not with a plain start.
        cell(activity, 0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult folder = shadowOf(activity).getNextStartedActivityForResult();
        // The request code tells the main screen which pick it was; the test below expects 2 for
        // PICK and GET_CONTENT and 3 for SET_WALLPAPER.
        assertEquals(requestCode, folder.requestCode);
        // The folder screen is built from the exact intent the main screen sent, so whatever
        // extras it set reach it.
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, folder.intent).setup().get();
        idle();
        android.widget.GridView grid = media.findViewById(R.id.media_grid);
        // Tapping the first item sets the file URI as the result and finishes the folder screen.
        grid.performItemClick(null, 0, 0);
        assertTrue(media.isFinishing());
        assertEquals(Uri.fromFile(c), shadowOf(media).getResultIntent().getData());
        // receiveResult hands the folder screen's result code and intent to the main screen, which
        // must then set its own result and finish.
        shadowOf(activity).receiveResult(folder.intent, shadowOf(media).getResultCode(), shadowOf(media).getResultIntent());
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return activity;
    }

    @Test
    public void pickersReturnTheTappedFile() throws IOException {
        File c = new File(storage, "Pictures/Trip/c.jpg");
        NewMainActivity activity = pick(new Intent(Intent.ACTION_PICK).setType("image/*"), 2);
        assertEquals(Uri.fromFile(c), shadowOf(activity).getResultIntent().getData());

        activity = pick(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), 2);
        assertEquals(Uri.fromFile(c), shadowOf(activity).getResultIntent().getData());
        assertEquals("image/jpeg", shadowOf(activity).getResultIntent().getType());

        // A wallpaper pick returns no URI to check; WallpaperShadow keeps the bitmap set, and its
        // width of 8 matches the 8x8 photo.
        pick(new Intent(Intent.ACTION_SET_WALLPAPER), 3);
        assertEquals(8, WallpaperShadow.wallpaper.getWidth());
    }
}
