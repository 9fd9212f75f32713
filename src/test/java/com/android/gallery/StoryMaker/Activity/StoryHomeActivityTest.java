/*
 * Taps each of the four cards on the story home screen in turn and checks that each card starts
 * its own screen. Cards and screens are matched by index between the two arrays.
 */
package com.android.gallery.StoryMaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.gallery.AppState;
import com.android.gallery.CollageMaker.Activity.SelectImageActivity;
import com.android.gallery.Quotes.Activity.QuotesMainActivity;
import com.threestar.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoryHomeActivityTest {

    @Test
    public void fourCardsOpenTheirScreens() {
        // The flag is raised before the screen is built; the check after the loop expects the
        // clicks to have cleared it.
        AppState.interstitialPending = true;
        StoryHomeActivity activity = Robolectric.buildActivity(StoryHomeActivity.class).setup().get();
        int[] buttons = {R.id.mBtnStoryMaker, R.id.mBtnMyCreation, R.id.mBtnMyQuotes, R.id.mBtnCollageMaker};
        Class<?>[] screens = {CategoryActivity.class, MyCreationActivity.class, QuotesMainActivity.class, SelectImageActivity.class};
        // buttons[i] must open screens[i], so reordering one array without the other breaks the
        // check.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Runs posted main-thread work, so a launch that follows the ad step has happened
            // before the intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The story card offered its interstitial (none fills) and opened the categories at once.
        assertFalse(AppState.interstitialPending);
    }
}
