/*
 * Tests the trash bin over files placed straight into its folder under external storage. It covers
 * the empty state, newest-first order by modification time, deleting one entry and deleting all.
 * The activity is built again after the files are written so it reads the folder anew.
 */
package com.android.gallery.trashbin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.threestar.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class TrashBinActivityTest {

    @Test
    public void listsTrashedFilesDeletesOneOrAllAndSaysWhenEmpty() throws Exception {
        // No trash folder yet: the bin says it is empty.
        TrashBinActivity activity = Robolectric.buildActivity(TrashBinActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mTvEmpty).getVisibility());

        // The trash folder is trash_bin_folder inside app_data_folder at the external storage
        // root.
        File trash = new File(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_data_folder)),
                activity.getString(R.string.trash_bin_folder));
        File older = TestMedia.writeJpeg(new File(trash, "beach.jpg"), 20, 20, Color.BLUE);
        File newer = TestMedia.writeJpeg(new File(trash, "party.jpg"), 20, 20, Color.RED);
        // These times make party.jpg the newer file, so the list must put it first.
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);

        activity = Robolectric.buildActivity(TrashBinActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.mLvTrash);
        View deleteAll = activity.findViewById(R.id.mBtnDeleteAll);
        assertEquals(View.GONE, activity.findViewById(R.id.mTvEmpty).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // populateItems lays out the rows so getChildAt(0) returns the first row.
        shadowOf(list).populateItems();
        View first = list.getChildAt(0);
        assertEquals("party.jpg", ((TextView) first.findViewById(R.id.mTvName)).getText().toString());

        // The row's delete removes the file from disk and from the list at once, leaving only
        // beach.jpg.
        first.findViewById(R.id.mBtnDelete).performClick();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, list.getAdapter().getCount());

        // Delete all empties the folder, shows the empty label and disables the button.
        deleteAll.performClick();
        assertFalse(older.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mTvEmpty).getVisibility());
        assertFalse(deleteAll.isEnabled());
    }
}
