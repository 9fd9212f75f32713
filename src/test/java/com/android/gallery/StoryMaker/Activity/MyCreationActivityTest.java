/*
 * Checks the saved-creations screen. Two files are written into the folder from
 * MediaFileUtils.getOutputDir, and the screen's list must show both with the newest first. Tapping
 * a row must then fire a view intent for that file through the app's content provider. Storage
 * permission is granted first so the screen can read the folder.
 */
package com.android.gallery.StoryMaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.gallery.StoryMaker.Utils.MediaFileUtils;
import com.threestar.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {

    @Test
    public void listsOutputFilesAndOpensOne() throws Exception {
        TestMedia.grantStorage();
        File dir = MediaFileUtils.getOutputDir(RuntimeEnvironment.getApplication());
        File older = new File(dir, "trim_1.mp4");
        File newer = new File(dir, "quote_2.jpg");
        Files.write(older.toPath(), new byte[]{1});
        Files.write(newer.toPath(), new byte[]{2});
        // Only the trim file gets an old timestamp; the quote file keeps its current write time,
        // so it is the newer one and must sit at position 0.
        older.setLastModified(1000000L);
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.mLvCreation);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("quote_2.jpg", list.getAdapter().getItem(0));
        // Position 1 is therefore the older trim_1.mp4, which is why the intent below carries a
        // video type and that file name.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/mp4", intent.getType());
        // The data URI comes from a content provider with this authority rather than being a plain
        // file path.
        assertEquals("com.threestar.gallery.provider", intent.getData().getAuthority());
        assertEquals("trim_1.mp4", intent.getData().getLastPathSegment());
    }
}
