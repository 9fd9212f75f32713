/*
 * Loads story categories over HTTP from the local server that StoryTests starts, and checks that a
 * category tap opens VideoListActivity with its name. A second test points the base URL system
 * property at a missing path so the fetch fails, then restores it before pressing OK on the error
 * dialog so the retry succeeds.
 */
package com.android.gallery.StoryMaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.android.gallery.StoryMaker.StoryTests;
import com.threestar.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Before
    public void setUp() throws Exception {
        StoryTests.startServer();
    }

    @Test
    public void categoriesLoadAndOpenTheirList() throws Exception {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.mLvCategory);
        // The fetch runs off the test thread, so waitFor polls until the adapter is set.
        StoryTests.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Birthday", list.getAdapter().getItem(0));
        assertEquals("Love", list.getAdapter().getItem(1));

        // Position 1 is "Love"; the started intent carries that name under both "cat id" and "cat
        // name".
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Love", intent.getStringExtra("cat id"));
        assertEquals("Love", intent.getStringExtra("cat name"));
    }

    @Test
    public void failedFetchOffersRetry() throws Exception {
        // The base URL is read from this system property, and the "missing/" path makes the fetch
        // fail.
        System.setProperty("firebase.remoteconfig.mobilests", StoryTests.baseUrl + "missing/");
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        StoryTests.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView list = activity.findViewById(R.id.mLvCategory);
        // After a failed fetch no adapter is set.
        assertEquals(null, list.getAdapter());

        // The good URL is restored before OK is pressed, so the retry it starts reaches the
        // working server.
        System.setProperty("firebase.remoteconfig.mobilests", StoryTests.baseUrl);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mBtnOk).performClick();
        // Pressing OK closes the dialog as well as retrying.
        assertFalse(dialog.isShowing());
        StoryTests.waitFor(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
