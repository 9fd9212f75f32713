/*
 * Checks which taps MBMediaView reports as clicks. setUp gives each test a fresh view whose field
 * u appends every reported ClickType to clicks, so the assertions compare the whole recorded
 * sequence.
 */
package com.mbridge.msdk.nativex.view;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tracking.ClickType;

@RunWith(RobolectricTestRunner.class)
public class MBMediaViewClickTest {

    private final List<ClickType> clicks = new ArrayList<>();
    private MBMediaView view;

    @Before
    public void setUp() {
        view = new MBMediaView(RuntimeEnvironment.getApplication());
        view.u = clicks::add;
    }

    @Test
    public void aTapOnTheViewOrItsPlayerReportsAClick() {
        view.performClick();
        assertEquals(Collections.singletonList(ClickType.CLICK), clicks);

        view.w.performClick();
        // A click on w adds a second CLICK after the one from the view.
        assertEquals(List.of(ClickType.CLICK, ClickType.CLICK), clicks);
    }

    @Test
    public void aTapOnThePlayerInFullScreenOnlyShowsTheControls() {
        // With h true, the same click on w records nothing.
        view.h = true;
        view.w.performClick();
        assertEquals(Collections.emptyList(), clicks);
    }
}
