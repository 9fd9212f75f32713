/*
 * Tests the store screen that lists promoted apps in a new-apps grid and a hot-apps grid. Without
 * a remote value the list is a built-in default. Otherwise it is JSON read from the system
 * property firebase.remoteconfig.store_ads_update, which clearServer removes after each test so it
 * cannot leak into the next. open() runs AsyncTask work inline and idles the looper so both grids
 * are filled before any check. The second test queues background work instead, to check that a
 * rebuild swaps the shown list only once its result reaches the main thread.
 */
package com.android.gallery.adutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.adutils.prefs.AdPreferenceHelper;
import com.threestar.gallery.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsStoreActivityTest {

    /**
     * Four entries: two with trend New, one whose trend " hot " carries spaces, and one with no
     * trend. With com.example.installed installed, the tests expect only Photo Frames as new and
     * Music Box as hot; the entry without a trend is in neither grid.
     */
    private static final String REMOTE = "{\"list\":["
            + "{\"name\":\"Photo Frames\",\"pkg\":\"com.example.frames\",\"logo_url\":\"\",\"trend\":\"New\"},"
            + "{\"name\":\"Installed One\",\"pkg\":\"com.example.installed\",\"logo_url\":\"\",\"trend\":\"New\"},"
            + "{\"name\":\"Music Box\",\"pkg\":\"com.example.music\",\"logo_url\":\"\",\"trend\":\" hot \"},"
            + "{\"name\":\"No Trend\",\"pkg\":\"com.example.notrend\",\"logo_url\":\"\"}]}";

    @After
    public void clearServer() {
        System.clearProperty("firebase.remoteconfig.store_ads_update");
    }

    /**
     * Replaces the AsyncTask executor with a direct call so loading runs at once, then idles 300
     * ms for posted UI updates.
     */
    private static AppsStoreActivity open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppsStoreActivity store = Robolectric.buildActivity(AppsStoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return store;
    }

    /**
     * findViewHolderForAdapterPosition only finds tiles the grid has already laid out, so this
     * reads titles of bound positions.
     */
    private static String titleAt(RecyclerView grid, int position) {
        View tile = grid.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) tile.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void gridsShowTheRemoteAppsNotInstalledATapOpensTheStorePageAndTheAdLabelExplains() {
        AppsStoreActivity store = open();
        RecyclerView newApps = store.findViewById(R.id.recycler_newApps);
        RecyclerView hotApps = store.findViewById(R.id.recycler_popularApps);
        // With no remote value the default list gives two new apps and "Quiz Master" first among
        // the hot apps.
        assertEquals(2, newApps.getAdapter().getItemCount());
        assertEquals("Quiz Master", titleAt(hotApps, 0));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Registering the package with the shadow package manager makes it count as installed on
        // the next open.
        shadowOf(store.getPackageManager()).installPackage(installed);
        System.setProperty("firebase.remoteconfig.store_ads_update", REMOTE);
        store = open();
        newApps = store.findViewById(R.id.recycler_newApps);
        hotApps = store.findViewById(R.id.recycler_popularApps);
        assertEquals(1, newApps.getAdapter().getItemCount());
        assertEquals("Photo Frames", titleAt(newApps, 0));
        assertEquals("Music Box", titleAt(hotApps, 0));
        assertEquals(1, hotApps.getAdapter().getItemCount());

        // A tap within a second of the clock's start (the device's boot) is taken for a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping the first tile must open its store page by ACTION_VIEW, with the package as the
        // id parameter, and record the package among AdPreferenceHelper's saved packages.
        newApps.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getData().toString().endsWith("id=com.example.frames"));
        assertTrue(new AdPreferenceHelper(store).getSavedPackages().contains("com.example.frames"));

        // The ad label opens a dialog whose message is the store_ad_message string; the idle lets
        // the dialog show.
        store.findViewById(R.id.tv_lblAd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store.getString(R.string.store_ad_message), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aRebuildLeavesTheShownGridsListAloneUntilItIsHandedOverOnTheMainThread() {
        AppsStoreActivity store = open();
        RecyclerView newApps = store.findViewById(R.id.recycler_newApps);
        List<Runnable> background = new ArrayList<>();
        // From here background tasks are only collected, so the test decides when loadAds' work
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // A one-entry list saved under store_ads_update in the ad preferences is what the next
        // load reads.
        new AdPreferenceHelper(store).putString("store_ads_update",
                "{\"list\":[{\"name\":\"Photo Frames\",\"pkg\":\"com.example.frames\",\"logo_url\":\"\",\"trend\":\"New\"}]}");
        store.loadAds();
        // Running the queued work must not touch the shown adapter, which still reports the two
        // default apps.
        background.get(0).run();
        assertEquals(2, newApps.getAdapter().getItemCount());
        // Only after the main looper runs the posted result does the grid show the single new
        // entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, newApps.getAdapter().getItemCount());
        assertEquals("Photo Frames", titleAt(newApps, 0));
    }
}
