/*
 * Robolectric test of the older main screen, driving one MainActivity through its folder grid from
 * launch to the back press. Real JPEG and video files are written under external storage with
 * fixed modification times, and AsyncTasks run inline. After each action the grid is re-read
 * through NewMainActivityTest's helpers as "name count" strings. Selection goes through the grid's
 * modal choice mode, whose ActionMode is read from MainActivity's static actionMode field and
 * passed with a menu id to onActionItemClicked. Name dialogs are filled through the most recently
 * shown Dialog.
 */
package com.android.gallery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.ActionMode;
import android.view.Menu;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.gallery.GalleryDatabase;
import com.threestar.gallery.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import testutil.TestMedia;

/** The older main screen: its GridView of folders and what the user does with them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanCallbackShadow.class)
public class MainActivityTest {

    /** The folder cells as the grid shows them: "name count", pinned ones marked with "*". */
    private static List<String> shown(MainActivity activity) {
        // Idles first, so loads started by the last action have filled the grid before the cells
        // are read.
        NewMainActivityTest.idle();
        return NewMainActivityTest.cells(activity.findViewById(R.id.directories_grid));
    }

    /** Checks the folder in the grid, which opens the action mode. */
    private static ActionMode check(MainActivity activity, int position) {
        ((GridView) activity.findViewById(R.id.directories_grid)).setItemChecked(position, true);
        // Checking a cell in modal choice mode starts the action mode, which MainActivity keeps in
        // a private static field; that field is read here by reflection.
        return ReflectionHelpers.getStaticField(MainActivity.class, "actionMode");
    }

    /** Checks the folder and taps the action. */
    private static void select(MainActivity activity, int action, int position) {
        // Hands the action id to the screen's handler as a RoboMenuItem, then idles so any reload
        // the action starts can finish.
        activity.onActionItemClicked(check(activity, position), new RoboMenuItem(action));
        NewMainActivityTest.idle();
    }

    private static Dialog named(int field, String name) {
        // Takes the most recently shown dialog, so this must be called right after the action that
        // opens it. The dialog is returned so the caller can tap its button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(name);
        return dialog;
    }

    /** The sort store is a singleton over the preferences of the test's application; the next test has its own. */
    @After
    public void forgetSortStore() {
        ReflectionHelpers.setStaticField(GalleryDatabase.class, "instance", null);
    }

    @Test
    public void foldersAreListedOpenedEditedSortedAndCreated() throws IOException {
        TestMedia.registerMediaStore();
        TestMedia.grantStorage();
        // Runs AsyncTask work synchronously on the calling thread, so folder scans finish within
        // each call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity.mediaType = 0;
        File storage = Environment.getExternalStorageDirectory();
        // Times are in ms: Camera is at 3,000 s, Trip at 1,000 s and Old at 500 s, so the expected
        // order Camera, Trip, Old is newest first.
        TestMedia.writeJpeg(new File(storage, "DCIM/Camera/a.jpg"), 8, 8, Color.RED).setLastModified(3000_000);
        TestMedia.writeJpeg(new File(storage, "Pictures/Trip/c.jpg"), 8, 8, Color.BLUE).setLastModified(1000_000);
        TestMedia.writeJpeg(new File(storage, "Pictures/Old/d.jpg"), 8, 8, Color.GREEN).setLastModified(500_000);
        NewMainActivityTest.video(new File(storage, "Movies/clip.mp4"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("Camera 1", "Trip 1", "Old 1"), shown(activity));

        activity.findViewById(R.id.mRelVideo).performClick();
        // The video tab lists only the Movies folder.
        assertEquals(List.of("Movies 1"), shown(activity));
        NewMainActivity.mediaType = 0;
        ((GridView) activity.findViewById(R.id.directories_grid)).performItemClick(null, 0, 0);
        // Builds MediaActivity from the recorded intent so its static mediaItems list is filled;
        // its first item must be the clip.
        Robolectric.buildActivity(MediaActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        NewMainActivityTest.idle();
        assertEquals("clip.mp4", new File(MediaActivity.mediaItems.get(0).getPath()).getName());
        activity.findViewById(R.id.mRelPhoto).performClick();
        assertEquals(List.of("Camera 1", "Trip 1", "Old 1"), shown(activity));

        GridView grid = activity.findViewById(R.id.directories_grid);
        // Tapping the second cell opens Trip, and the directory extra carries the folder's full
        // path.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(new File(storage, "Pictures/Trip").getPath(), folder.getStringExtra("directory"));

        // Pinning Trip moves it to the top with a * mark. Checking the pinned cell then shows
        // Unpin, and unpinning restores the date order.
        select(activity, R.id.cab_pin, 1);
        assertEquals(List.of("Trip 1*", "Camera 1", "Old 1"), shown(activity));
        assertTrue(check(activity, 0).getMenu().findItem(R.id.cab_unpin).isVisible());
        select(activity, R.id.cab_unpin, 0);
        assertEquals(List.of("Camera 1", "Trip 1", "Old 1"), shown(activity));

        select(activity, R.id.cab_edit, 1);
        // Renaming Trip to its own name is refused with a toast. Renaming it to Old fails because
        // Pictures/Old already exists, and c.jpg stays in Trip.
        named(R.id.directory_name, "Trip").findViewById(R.id.txt_rename).performClick();
        assertEquals("Name is already exist", ShadowToast.getTextOfLatestToast());
        named(R.id.directory_name, "Old").findViewById(R.id.txt_rename).performClick();
        assertEquals(activity.getString(R.string.rename_folder_error), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(storage, "Pictures/Trip/c.jpg").exists());
        // A free name renames the folder on disk, and the grid keeps it at its date position.
        named(R.id.directory_name, "Holiday").findViewById(R.id.txt_rename).performClick();
        assertTrue(new File(storage, "Pictures/Holiday/c.jpg").exists());
        assertEquals(activity.getString(R.string.rename_folder_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Camera 1", "Holiday 1", "Old 1"), shown(activity));

        // Deleting the third cell, Old, and confirming removes the folder from disk and from the
        // grid.
        select(activity, R.id.cab_delete, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick();
        assertFalse(new File(storage, "Pictures/Old").exists());
        assertEquals(List.of("Camera 1", "Holiday 1"), shown(activity));

        // Sorting by name in descending order puts Holiday before Camera.
        shadowOf(activity).clickMenuItem(R.id.sort);
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioButton) sort.findViewById(R.id.sorting_name)).setChecked(true);
        ((RadioButton) sort.findViewById(R.id.sorting_descending)).setChecked(true);
        sort.findViewById(R.id.txt_ok).performClick();
        assertEquals(List.of("Holiday 1", "Camera 1"), shown(activity));

        shadowOf(activity).clickMenuItem(R.id.newalbum);
        // A new album is created as a folder holding a znewfolder.png file. It is listed with a
        // count of 1, and the album screen opens for it.
        named(R.id.album_editText, "Summer").findViewById(R.id.txt_create).performClick();
        assertTrue(new File(storage, "Summer/znewfolder.png").exists());
        assertTrue(shown(activity).contains("Summer 1"));
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.newdir);
        // The toast and the new Docs cell are checked only after the looper idles.
        named(R.id.dir_editText, "Docs").findViewById(R.id.txt_create).performClick();
        NewMainActivityTest.idle();
        assertEquals("Folder Created", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity).contains("Docs 1"));

        // The toolbar menu keeps Settings but must lack the app store and documentation entries.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.settings));
        assertNull(menu.findItem(R.id.nav_app_store));
        assertNull(menu.findItem(R.id.documentation));
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back opens the exit splash and finishes the main screen.
        activity.onBackPressed();
        assertEquals(ExitSplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
