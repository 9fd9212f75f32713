/*
 * Tests the hidden-media vault end to end. Files are hidden through Gallery_Media's
 * select-and-folder dialog: each is moved under .com.threestar.gallery/.Photos or .Video, recorded
 * in MediaDatabase with its original path, and dropped from the media store. HideMedia then lists
 * albums, opens files, and unhides, deletes and renames them. setUp runs AsyncTasks inline and
 * prepares HideMedia.lastPath, the database folder, so each test can open screens one after
 * another.
 */
package com.lannelix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.gallery.AppState;
import com.lannelix.Adepter.FileAdepter;
import com.lannelix.Fragment.ImageHide;
import com.lannelix.Fragment.VideoHide;
import com.lannelix.Model.Album;
import com.lannelix.R;
import com.lannelix.database.MediaDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class VaultMediaTest {
    /**
     * External storage root; all hidden and original paths are built under it.
     */
    private File storage;
    /**
     * DCIM/Camera under the root, where test photos are written for the picker to list.
     */
    private File camera;

    @Before
    public void setUp() {
        TestMedia.registerMediaStore();
        TestMedia.grantStorage();
        // Background work runs at once on the calling thread; a test may swap in a queue to
        // control when loads run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        storage = Environment.getExternalStorageDirectory();
        camera = new File(storage, "DCIM/Camera");
        // What the main screen does before the vault is reached (NewMainActivity).
        HideMedia.lastPath = storage + "/.com.threestar.gallery/.Database/";
        // Creates the database folder ahead of the first database open; the trailing slash lets
        // "MediaDB" be appended directly.
        new File(HideMedia.lastPath).mkdirs();
        AppState.finishOnResume = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a small video file into the folder. */
    private static File clip(File folder) throws IOException {
        // The clip is 2048 zero bytes, not real video data; the tests use only its name, path and
        // presence.
        File clip = new File(folder, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        return clip;
    }

    /** Opens the vault once a.jpg is hidden in the album Trip and clip.mp4 in Clips. */
    private HideMedia vaultWithTripAndClips() throws IOException {
        // a.jpg goes into the album Trip and the clip into Clips, and the vault is opened
        // afterwards so it loads both.
        hide(true, "Trip", TestMedia.writeJpeg(new File(camera, "a.jpg"), 40, 30, Color.RED));
        hide(false, "Clips", clip(camera));
        HideMedia vault = Robolectric.buildActivity(HideMedia.class).setup().get();
        idle();
        return vault;
    }

    /**
     * Collects the _data column of every row in the external files table, which tells whether a
     * file is still in the media store.
     */
    private List<String> mediaStorePaths() {
        List<String> paths = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), new String[]{"_data"}, null, null, null)) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    /** Hides the given files as the user does: vault's add button, select, folder dialog. */
    private void hide(boolean photos, String folder, File... files) {
        // The "Boolean" extra picks photos when true and videos when false; the picker lists paths
        // in photoPaths or videoPaths.
        Gallery_Media gallery = Robolectric.buildActivity(Gallery_Media.class,
                new Intent().putExtra("Boolean", photos)).setup().get();
        idle();
        GridView grid = gallery.findViewById(R.id.gridview);
        List<String> listed = photos ? gallery.photoPaths : gallery.videoPaths;
        for (File file : files) {
            // Each file is selected by clicking the tile at the index of its path in the picker's
            // list.
            grid.getAdapter().getView(listed.indexOf(file.getPath()), null, grid).performClick();
        }
        // Hide opens a dialog fragment found under the empty tag, where the folder name is typed
        // and Create pressed; the picker must then finish.
        gallery.findViewById(R.id.iv_hide).performClick();
        idle();
        View dialog = ((DialogFragment) gallery.getFragmentManager().findFragmentByTag("")).getView();
        ((EditText) dialog.findViewById(R.id.edt_folder_name)).setText(folder);
        dialog.findViewById(R.id.btn_create).performClick();
        idle();
        assertTrue(gallery.isFinishing());
    }

    private File hidden(String folder, String name) {
        // Hidden photos live at .com.threestar.gallery/.Photos/<folder>/<name> under the storage
        // root.
        return new File(storage, ".com.threestar.gallery/.Photos/" + folder + "/" + name);
    }

    private String originalPath(File hiddenFile) {
        // Opens and closes its own connection for each lookup; a null result means no record
        // exists for that hidden path.
        MediaDatabase database = new MediaDatabase(RuntimeEnvironment.getApplication());
        database.open();
        String path = database.getOriginalPath(hiddenFile.getPath());
        database.close();
        return path;
    }

    @Test
    public void addButtonHidesSelectedPhotosIntoTheChosenFolder() throws IOException {
        File a = TestMedia.writeJpeg(new File(camera, "a.jpg"), 40, 30, Color.RED);
        File b = TestMedia.writeJpeg(new File(camera, "b.jpg"), 40, 30, Color.BLUE);
        HideMedia vault = Robolectric.buildActivity(HideMedia.class).setup().get();
        idle();
        // The add button opens Gallery_Media in photo mode, as the Boolean extra true shows.
        vault.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(vault).getNextStartedActivity();
        assertEquals(Gallery_Media.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("Boolean", false));

        hide(true, "Trip", a);
        assertEquals("Photos Hidden Successfully ", ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists());
        assertTrue(hidden("Trip", "a.jpg").exists());
        // The move keeps a record that maps the hidden path back to a.jpg's original path, stored
        // in MediaDB under lastPath.
        assertEquals(a.getPath(), originalPath(hidden("Trip", "a.jpg")));
        assertTrue(new File(HideMedia.lastPath + "MediaDB").exists());
        // Only b.jpg is left in the media store, so the hidden photo has left it.
        assertEquals(List.of(b.getPath()), mediaStorePaths());

        // A second file of the same name goes into the same folder under a free name.
        TestMedia.writeJpeg(a, 20, 20, Color.GREEN);
        // With a.jpg already in Trip, the new one becomes a(0).jpg and still maps back to the
        // camera's a.jpg.
        hide(true, "Trip", a);
        assertEquals(a.getPath(), originalPath(hidden("Trip", "a(0).jpg")));
    }

    @Test
    public void aMoveThatFailsKeepsTheOriginalAndAddsNoRecord() throws IOException {
        // The folder "Gone" was never made, so neither a rename nor a copy into it can work.
        File onPhone = TestMedia.writeJpeg(new File(camera, "a.jpg"), 40, 30, Color.RED);
        // b.jpg and the clip sit in sdcard1 beside the storage root, not under it.
        File onCard = TestMedia.writeJpeg(new File(storage.getParentFile(), "sdcard1/b.jpg"), 40, 30, Color.BLUE);
        File clip = clip(onCard.getParentFile());
        Gallery_Media photos = Robolectric.buildActivity(Gallery_Media.class).setup().get();
        Gallery_Media videos = Robolectric.buildActivity(Gallery_Media.class, new Intent().putExtra("Boolean", false)).setup().get();
        idle();
        // The hide tasks are built directly with the folder name Gone, skipping the dialog; as
        // inner classes each needs its Gallery_Media instance.
        photos.new PhotoHideTask(photos, new ArrayList<>(List.of(onPhone.getPath(), onCard.getPath())), "Gone").execute();
        videos.new VideoHideTask(videos, new ArrayList<>(List.of(clip.getPath())), "Gone").execute();
        idle();

        // The files outside the storage root stay where they are and get no record.
        assertTrue(onCard.exists());
        assertNull(originalPath(hidden("Gone", "b.jpg")));
        assertTrue(clip.exists());
        assertNull(originalPath(new File(storage, ".com.threestar.gallery/.Video/Gone/clip.mp4")));
        // The scan of an original path drops it from the media store, and with it the file.
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(onPhone.getPath()));
    }

    private GridView vaultGrid(HideMedia vault) {
        // The grid sits in the fragment held by lv_change_layout, which changes between the photo
        // and video tabs.
        return vault.getFragmentManager().findFragmentById(R.id.lv_change_layout).getView().findViewById(R.id.gridview);
    }

    @Test
    public void vaultHomeListsHiddenAlbumsAndShowsAPhoto() throws IOException {
        HideMedia vault = vaultWithTripAndClips();
        GridView grid = vaultGrid(vault);
        // Only Trip shows on the photo tab; Clips is a video album.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Trip", ((Album) grid.getAdapter().getItem(0)).getName());
        // Clicking the album swaps the same grid's adapter to a FileAdepter of its files; a tap on
        // a file starts the viewer with ImagePath.
        grid.performItemClick(null, 0, 0);
        assertTrue(grid.getAdapter() instanceof FileAdepter);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent view = shadowOf(vault).getNextStartedActivity();
        assertEquals(hidden("Trip", "a.jpg").getPath(), view.getStringExtra("ImagePath"));

        ImageVIewer viewer = Robolectric.buildActivity(ImageVIewer.class, view).setup().get();
        assertEquals("a.jpg", ((TextView) viewer.findViewById(R.id.tv_filename)).getText().toString());
        // The size shows whole kilobytes by integer division, e.g. a 2500-byte file reads "2kb";
        // the resolution reads width*height.
        assertEquals(hidden("Trip", "a.jpg").length() / 1024 + "kb", ((TextView) viewer.findViewById(R.id.tv_size)).getText().toString());
        assertEquals("40*30", ((TextView) viewer.findViewById(R.id.tv_resolution)).getText().toString());

        // Hardware back leaves the file grid for the albums, then the vault.
        vault.onBackPressed();
        idle();
        // After the first back the fragment is still ImageHide but its grid holds albums again;
        // the second back finishes the vault.
        assertTrue(vault.getFragmentManager().findFragmentById(R.id.lv_change_layout) instanceof ImageHide);
        assertFalse(vaultGrid(vault).getAdapter() instanceof FileAdepter);
        vault.onBackPressed();
        assertTrue(vault.isFinishing());

        vault = Robolectric.buildActivity(HideMedia.class).setup().get();
        idle();
        // The videos tab puts VideoHide in place, whose first album is Clips with the moved clip
        // under .Video.
        vault.findViewById(R.id.tv_videos).performClick();
        idle();
        assertTrue(vault.getFragmentManager().findFragmentById(R.id.lv_change_layout) instanceof VideoHide);
        Album clips = (Album) vaultGrid(vault).getAdapter().getItem(0);
        assertEquals("Clips", clips.getName());
        assertEquals(List.of(new File(storage, ".com.threestar.gallery/.Video/Clips/clip.mp4").getPath()), clips.getPaths());
    }

    @Test
    public void tabTappedAgainWhileLoadingListsEachAlbumOnce() throws IOException {
        HideMedia vault = vaultWithTripAndClips();
        List<Runnable> loads = new ArrayList<>();
        // From here loads are queued, so the test decides when they run.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // The same checks run for the photo tab and the video tab, each of which holds one album.
        for (int tab : new int[]{R.id.tv_images, R.id.tv_videos}) {
            vault.findViewById(tab).performClick();
            // The first tap's load is run and its result posted, so the tab starts out with its
            // one album.
            loads.forEach(Runnable::run);
            loads.clear();
            idle();
            // Two more taps while the first of their loads has not run: the grid on show keeps
            // its albums, and the loads list each album once.
            vault.findViewById(tab).performClick();
            vault.findViewById(tab).performClick();
            // Loads that have not run yet leave the shown grid unchanged.
            assertEquals(1, vaultGrid(vault).getAdapter().getCount());
            loads.forEach(Runnable::run);
            loads.clear();
            idle();
            // After both queued loads run, one album still shows, so the loads do not add to each
            // other's lists.
            assertEquals(1, vaultGrid(vault).getAdapter().getCount());
        }
    }

    @Test
    public void albumViewUnhidesDeletesAndRenamesHiddenFiles() throws IOException {
        File a = TestMedia.writeJpeg(new File(camera, "a.jpg"), 40, 30, Color.RED);
        File b = TestMedia.writeJpeg(new File(camera, "b.jpg"), 40, 30, Color.BLUE);
        File c = TestMedia.writeJpeg(new File(camera, "c.jpg"), 40, 30, Color.GREEN);
        // All three photos go into Trip in a single hide.
        hide(true, "Trip", a, b, c);
        HideMedia vault = Robolectric.buildActivity(HideMedia.class).setup().get();
        idle();
        GridView grid = vaultGrid(vault);
        // Opens Trip's files; the selection bar stays hidden until a long click.
        grid.performItemClick(null, 0, 0);
        FileAdepter files = (FileAdepter) grid.getAdapter();
        View selectionBar = vault.findViewById(R.id.lv_selection);
        assertEquals(View.GONE, selectionBar.getVisibility());

        // getPosition finds a tile by hidden path, and a long click starts selection and shows the
        // bar.
        files.getView(files.getPosition(hidden("Trip", "a.jpg").getPath()), null, grid).performLongClick();
        assertEquals(View.VISIBLE, selectionBar.getVisibility());
        // Unhide moves a.jpg back, removes its record, returns it to the media store and closes
        // the selection.
        vault.findViewById(R.id.iv_unhide).performClick();
        assertTrue(a.exists());
        assertFalse(hidden("Trip", "a.jpg").exists());
        assertNull(originalPath(hidden("Trip", "a.jpg")));
        assertEquals(List.of(a.getPath()), mediaStorePaths());
        assertEquals(View.GONE, selectionBar.getVisibility());

        files.getView(files.getPosition(hidden("Trip", "b.jpg").getPath()), null, grid).performLongClick();
        // Delete removes the hidden file and its record, and the original is not brought back.
        vault.findViewById(R.id.iv_delete).performClick();
        assertFalse(hidden("Trip", "b.jpg").exists());
        assertFalse(b.exists());
        assertNull(originalPath(hidden("Trip", "b.jpg")));

        files.getView(files.getPosition(hidden("Trip", "c.jpg").getPath()), null, grid).performLongClick();
        // Rename opens an alert dialog whose view is an EditText; the new name keeps c.jpg's
        // original-path record and replaces the adapter's item, leaving one file.
        vault.findViewById(R.id.iv_rename).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("sea.jpg");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(hidden("Trip", "sea.jpg").exists());
        assertEquals(c.getPath(), originalPath(hidden("Trip", "sea.jpg")));
        assertEquals(hidden("Trip", "sea.jpg").getPath(), files.getItem(0));
        assertEquals(1, files.getCount());
    }
}
