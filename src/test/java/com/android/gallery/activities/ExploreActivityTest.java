/*
 * Taps every card of the explore screen twice over, once with the ads-free preference off and once
 * with it on. Each tap must start exactly one activity of the expected class.
 * AppState.interstitialPending is raised before every tap and checked after it.
 */
package com.android.gallery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.gallery.AppState;
import com.android.gallery.CollageMaker.Activity.SelectImageActivity;
import com.android.gallery.Quotes.Activity.QuotesMainActivity;
import com.android.gallery.StoryMaker.Activity.CategoryActivity;
import com.android.gallery.StoryMaker.Activity.MyCreationActivity;
import com.android.gallery.adutils.prefs.AdPreferenceHelper;
import com.android.gallery.postermaker.activity.PMainActivity;
import com.android.gallery.trashbin.TrashBinActivity;
import com.threestar.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExploreActivityTest {

    @Test
    public void eachCardOpensItsScreenWithAdsAllowedAndAdsFree() {
        // The two arrays are parallel: the card at index i must open the screen at index i.
        int[] cards = {R.id.mVideoStory, R.id.mMyCreation, R.id.mVideoQuotes, R.id.mPhotoCollage, R.id.mPoster, R.id.mMyTrashBin};
        Class<?>[] screens = {CategoryActivity.class, MyCreationActivity.class, QuotesMainActivity.class,
                SelectImageActivity.class, PMainActivity.class, TrashBinActivity.class};
        for (boolean adsFree : new boolean[]{false, true}) {
            // The preference is stored before the screen is built, so each activity sees the value
            // chosen for its round.
            new AdPreferenceHelper(RuntimeEnvironment.getApplication()).setBoolean(AdPreferenceHelper.KEY_ADS_FREE, adsFree);
            ExploreActivity activity = Robolectric.buildActivity(ExploreActivity.class).setup().get();
            // Runs callbacks posted during setup before any card is tapped.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < cards.length; i++) {
                // Each tap is offered an interstitial; none fills, so the screen opens at once.
                AppState.interstitialPending = true;
                activity.findViewById(cards[i]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                // A second read must find nothing, so each tap starts only one screen.
                assertNull(shadowOf(activity).getNextStartedActivity());
                // The ad path uses up the chance; the ads-free path does not reach it.
                assertEquals(adsFree, AppState.interstitialPending);
            }
        }
    }
}
