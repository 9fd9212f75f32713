/*
 * Robolectric tests of the folder screen. Before each test, real JPEGs are written, three in
 * Pictures/Trip and one in DCIM/Camera, with spaced modification times; GalleryHost is seeded with
 * those two folders, and MediaActivity is built with a directory extra. Items are checked in the
 * grid's modal choice mode, and the resulting ActionMode is passed with a menu id to
 * onActionItemClicked. The copy and move sheet is driven by laying out its RecyclerView and
 * clicking a row. Results are read back from disk, from the static MediaActivity.mediaItems list,
 * from toasts and from started intents.
 */
package com.android.gallery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.VideoEditor.Activity.VideoEditorMainActivity;
import com.android.gallery.constants.IntentKeys;
import com.android.gallery.fragment.GalleryHost;
import com.android.gallery.model.Album;
import com.lannelix.Activity.HideMedia;
import com.lannelix.database.MediaDatabase;
import com.threestar.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    /**
     * The external storage root and the two photo folders, filled anew before each test.
     */
    private File storage;
    private File trip;
    private File camera;

    @Before
    public void setUp() throws IOException {
        TestMedia.registerMediaStore();
        TestMedia.grantStorage();
        TestMedia.forgetFileProviderRoots();
        // AsyncTask work runs inline on the calling thread, so loads and file operations finish
        // within each call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        storage = Environment.getExternalStorageDirectory();
        NewMainActivity.mediaType = 0;
        trip = new File(storage, "Pictures/Trip");
        camera = new File(storage, "DCIM/Camera");
        // Newest first gives a, b, c in Trip; d in Camera is older than all of them.
        photo(trip, "a.jpg", 3000);
        photo(trip, "b.jpg", 2000);
        photo(trip, "c.jpg", 1000);
        photo(camera, "d.jpg", 500);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File photo(File folder, String name, long seconds) throws IOException {
        File file = TestMedia.writeJpeg(new File(folder, name), 8, 8, Color.GREEN);
        // setLastModified takes milliseconds, so 3000 s becomes 3,000,000 ms.
        file.setLastModified(seconds * 1000);
        return file;
    }

    /** Opens the folder as the main screen does, with its photo tab's folders in GalleryHost. */
    private MediaActivity open(File folder) {
        List<Album> folders = new ArrayList<>();
        // Trip is listed first with 3 items and Camera second with 1; the destination rows in the
        // copy and move tests follow this order.
        folders.add(new Album(trip.getPath(), new File(trip, "a.jpg").getPath(), "Trip", 3, 3000, 0));
        folders.add(new Album(camera.getPath(), new File(camera, "d.jpg").getPath(), "Camera", 1, 500, 0));
        GalleryHost.showFolders(folders, null);
        // The directory extra names the folder to list, and idling lets its load finish.
        MediaActivity activity = Robolectric.buildActivity(MediaActivity.class, new Intent().putExtra("directory", folder.getPath())).setup().get();
        idle();
        return activity;
    }

    private static List<String> shown(MediaActivity activity) {
        List<String> names = new ArrayList<>();
        GridView grid = activity.findViewById(R.id.media_grid);
        // Names come from the static mediaItems list, for as many entries as the grid's adapter
        // counts, so the two must be in step.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(new File(MediaActivity.mediaItems.get(i).getPath()).getName());
        }
        return names;
    }

    /** Long-presses the items (checks them in the grid's selection mode), then taps the action. */
    private static ActionMode select(MediaActivity activity, int... positions) {
        GridView grid = activity.findViewById(R.id.media_grid);
        for (int position : positions) {
            grid.setItemChecked(position, true);
        }
        // AbsListView starts its own action mode when the first item is checked in modal mode;
        // this reads that private field.
        return ReflectionHelpers.getField(grid, "mChoiceActionMode");
    }

    private static void act(MediaActivity activity, int action, int... positions) {
        // The action id is handed over as a RoboMenuItem, and idling then lets dialogs and reloads
        // settle.
        activity.onActionItemClicked(select(activity, positions), new RoboMenuItem(action));
        idle();
    }

    /** Taps a row of the copy/move sheet. */
    private static void chooseDestination(int row) {
        chooseDestination(ShadowDialog.getLatestDialog(), row);
    }

    private static void chooseDestination(Dialog sheet, int row) {
        RecyclerView list = sheet.findViewById(R.id.mRvFolderList);
        // A RecyclerView has no view holders until it is measured and laid out. 480 by 2000 px
        // leaves room for the rows, so findViewHolderForAdapterPosition finds the tapped one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    @Test
    public void showsTheFolderInTheStoredGridSizeAndOpensItsItems() throws IOException {
        // Three columns are stored before the screen opens, so the grid must take its column count
        // from the stored value.
        ActivityPrefs.saveGridValue(RuntimeEnvironment.getApplication(), 3);
        // A second folder also named Trip, under DCIM, holds a newer photo. It must not appear, so
        // the listing follows the full path and not the name.
        photo(new File(storage, "DCIM/Trip"), "other.jpg", 4000);
        MediaActivity activity = open(trip);
        GridView grid = activity.findViewById(R.id.media_grid);
        assertEquals(3, grid.getNumColumns());
        assertEquals(List.of("a.jpg", "b.jpg", "c.jpg"), shown(activity));

        // Position 1 is b.jpg. The viewer gets a FileProvider content URI with read permission,
        // and its title is the file name.
        grid.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(trip, "b.jpg")), viewer.getData());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("b.jpg", Robolectric.buildActivity(PhotoActivity.class, viewer).setup().get().getTitle().toString());

        File clip = NewMainActivityTest.video(new File(storage, "Movies/clip.mp4"));
        // With the video type set, tapping the clip opens the video editor with the file path as
        // an extra instead of the viewer.
        NewMainActivity.mediaType = 1;
        activity = open(clip.getParentFile());
        ((GridView) activity.findViewById(R.id.media_grid)).performItemClick(null, 0, 0);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditorMainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(clip.getPath(), editor.getStringExtra(IntentKeys.VIDEO_PATH));
    }

    @Test
    public void loadsOnceAllFilesAccessIsGrantedInTheSettingsPage() {
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        int uid = RuntimeEnvironment.getApplication().getApplicationInfo().uid;
        // Denying the all-files-access app-op makes the screen open the settings page for a result
        // instead of loading.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ERRORED);
        MediaActivity activity = open(trip);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.intent.getAction());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The result comes back as RESULT_CANCELED after the grant is switched on, and the list
        // still loads, so the screen rechecks access rather than relying on the result code.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(List.of("a.jpg", "b.jpg", "c.jpg"), shown(activity));
    }

    @Test
    public void copyAndMoveToAnotherFolder() {
        MediaActivity activity = open(trip);
        act(activity, R.id.cab_copy, 0);
        assertEquals("Select a folder to Copy", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mTxtTitle)).getText().toString());
        // Row 0 of the sheet opens the new-folder dialog, so the folders set in open start at row
        // 1, and row 2 is Camera.
        chooseDestination(2);
        assertTrue(new File(camera, "a.jpg").exists());
        assertTrue(new File(trip, "a.jpg").exists());
        assertEquals(activity.getString(R.string.pastedfile), ShadowToast.getTextOfLatestToast());
        // Copying also raises Camera's count in GalleryHost from 1 to 2.
        assertEquals(2, GalleryHost.getInstance().getFolders().get(1).getCount());

        // Moving b and c together removes them from Trip and from the grid.
        act(activity, R.id.cab_move, 1, 2);
        chooseDestination(2);
        assertTrue(new File(camera, "b.jpg").exists());
        assertTrue(new File(camera, "c.jpg").exists());
        assertFalse(new File(trip, "b.jpg").exists());
        assertEquals(List.of("a.jpg"), shown(activity));
        assertEquals(activity.getString(R.string.movedfile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moveIntoANewFolderMadeFromTheSheet() {
        MediaActivity activity = open(trip);
        act(activity, R.id.cab_move, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Row 0 opens the create-folder dialog over the sheet, and the sheet stays so it can be
        // used again.
        chooseDestination(sheet, 0);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.dir_editText)).setText("Pictures");
        create.findViewById(R.id.txt_create).performClick();
        // Pictures already exists under the storage root, so that name is refused with a toast.
        assertEquals(activity.getString(R.string.a_directory_exist), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.dir_editText)).setText("Best");
        create.findViewById(R.id.txt_create).performClick();
        idle();
        // The new folder is made with a znewfolder.png file in it.
        assertTrue(new File(storage, "Best/znewfolder.png").exists());

        // The new folder now sits at row 1 of the same sheet, and choosing it moves a.jpg out of
        // Trip.
        chooseDestination(sheet, 1);
        assertTrue(new File(storage, "Best/a.jpg").exists());
        assertFalse(new File(trip, "a.jpg").exists());
    }

    @Test
    public void deleteMovesToTheTrashAndHideMovesIntoTheVault() {
        MediaActivity activity = open(trip);
        act(activity, R.id.cab_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        idle();
        // The trash folder's path is built from two string resources under the storage root.
        File trash = new File(storage, activity.getString(R.string.app_data_folder) + "/" + activity.getString(R.string.trash_bin_folder));
        assertTrue(new File(trash, "a.jpg").exists());
        assertFalse(new File(trip, "a.jpg").exists());
        assertEquals(List.of("b.jpg", "c.jpg"), shown(activity));

        // The vault's database folder is set and created before hiding. Position 0 is now b.jpg,
        // because a.jpg went to the trash.
        HideMedia.lastPath = storage + "/.com.threestar.gallery/.Database/";
        new File(HideMedia.lastPath).mkdirs();
        act(activity, R.id.cab_hide, 0);
        // The folder-name dialog is a platform DialogFragment added with an empty tag.
        View folderDialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("")).getView();
        ((EditText) folderDialog.findViewById(com.lannelix.R.id.edt_folder_name)).setText("Secret");
        folderDialog.findViewById(com.lannelix.R.id.btn_create).performClick();
        idle();
        File hidden = new File(storage, ".com.threestar.gallery/.Photos/Secret/b.jpg");
        assertTrue(hidden.exists());
        assertFalse(new File(trip, "b.jpg").exists());
        MediaDatabase database = new MediaDatabase(activity);
        database.open();
        // The vault's database maps the hidden file back to its original path in Trip.
        assertEquals(new File(trip, "b.jpg").getPath(), database.getOriginalPath(hidden.getPath()));
        database.close();

        HideMedia vault = Robolectric.buildActivity(HideMedia.class).setup().get();
        idle();
        // Opening the vault lists Secret as its first album.
        GridView albums = vault.getFragmentManager().findFragmentById(com.lannelix.R.id.lv_change_layout).getView().findViewById(com.lannelix.R.id.gridview);
        assertEquals("Secret", ((com.lannelix.Model.Album) albums.getAdapter().getItem(0)).getName());

        // With the card's document-tree access stored, a delete also leaves the grid.
        ActivityPrefs.setSdCardAccessGranted(activity);
        // Position 0 is now c.jpg, the last photo left in Trip.
        act(activity, R.id.cab_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        idle();
        assertTrue(new File(trash, "c.jpg").exists());
        assertTrue(MediaActivity.mediaItems.isEmpty());
    }

    @Test
    public void shareOneOrSeveralAndSelectAll() {
        MediaActivity activity = open(trip);
        act(activity, R.id.cab_share, 0);
        Intent one = shadowOf(activity).getNextStartedActivity();
        // A single share may start the ACTION_SEND intent directly or wrap it in a chooser, and
        // either form is accepted.
        Intent sent = one.getParcelableExtra(Intent.EXTRA_INTENT) != null ? one.getParcelableExtra(Intent.EXTRA_INTENT) : one;
        assertEquals(Intent.ACTION_SEND, sent.getAction());

        act(activity, R.id.cab_share, 0, 2);
        // Two items are sent as ACTION_SEND_MULTIPLE inside a chooser, with one stream for each.
        Intent several = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        GridView grid = activity.findViewById(R.id.media_grid);
        ActionMode mode = select(activity, 1);
        // Select all is reached from the mode's own menu after one item is checked; all three
        // items become checked and the title shows the count.
        activity.onActionItemClicked(mode, mode.getMenu().findItem(R.id.select_all));
        assertEquals(3, grid.getCheckedItemCount());
        assertEquals("3", mode.getTitle().toString());
    }
}
