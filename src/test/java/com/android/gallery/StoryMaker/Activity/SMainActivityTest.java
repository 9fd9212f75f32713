/*
 * Opens the story maker launcher screen, taps its story maker button and checks that the next
 * activity it started is the category list.
 */
package com.android.gallery.StoryMaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.threestar.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMainActivityTest {

    @Test
    public void buttonOpensCategories() {
        SMainActivity activity = Robolectric.buildActivity(SMainActivity.class).setup().get();
        activity.findViewById(R.id.mBtnStoryMaker).performClick();
        // getNextStartedActivity pops the intent it returns, so this reads the one started by the
        // click.
        assertEquals(CategoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
