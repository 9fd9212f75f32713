/*
 * Opens the album screen while no main screen has loaded anything, so the screen must scan the
 * media itself. Two small red JPEGs are written to DCIM/Camera under external storage, and the
 * screen must group them into a single Camera album of two. Tapping that album must start
 * MediaActivity with its folder path. AsyncTask bodies run on the calling thread and the static
 * GalleryHost instance is cleared first, so the whole scan happens inside this test. Last, a
 * delete report from the folder screen must drop the album from the grid.
 */
package com.android.gallery.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.android.gallery.fragment.GalleryHost;
import com.android.gallery.model.Album;
import com.threestar.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Test
    public void withoutTheMainScreenItLoadsTheAlbumsItselfAndOpensOne() throws IOException {
        TestMedia.registerMediaStore();
        TestMedia.grantStorage();
        // Runs each AsyncTask body inline on the caller, so the album scan completes during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Resets the static media type before the screen reads it, so an earlier test's value
        // cannot carry over.
        NewMainActivity.mediaType = 0;
        // Clears the static GalleryHost.instance so the screen has no main screen to take its
        // albums from.
        ReflectionHelpers.setStaticField(GalleryHost.class, "instance", null);
        File storage = Environment.getExternalStorageDirectory();
        TestMedia.writeJpeg(new File(storage, "DCIM/Camera/a.jpg"), 8, 8, Color.RED);
        TestMedia.writeJpeg(new File(storage, "DCIM/Camera/b.jpg"), 8, 8, Color.RED);

        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        // Drains posted main-thread work, such as handing the scan result to the grid.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.album_grid);
        assertEquals(1, grid.getAdapter().getCount());
        Album camera = (Album) grid.getAdapter().getItem(0);
        assertEquals("Camera", camera.getName());
        assertEquals(2, camera.getCount());

        grid.performItemClick(null, 0, 0);
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), folder.getComponent().getClassName());
        // The album's folder path is sent in the "directory" extra.
        assertEquals(new File(storage, "DCIM/Camera").getPath(), folder.getStringExtra("directory"));

        // The folder screen reports that the opened album's last file was deleted.
        activity.updateData(0, 0, null, "delete");
        // After the report the grid holds no albums at all.
        assertEquals(0, grid.getAdapter().getCount());
    }
}
