/*
 * Tests the app store screen fed by the store_ads_update setting, which these tests supply as a
 * system property. The apps arrive as a JSON list, and the screen drops installed packages. It
 * sorts the rest by trend into a new-apps grid and a popular-apps grid, and here an entry with no
 * trend lands in neither. A tap on a row opens the store page for its package and records the
 * package as saved. The second test shows that rebuilding from the cached list in the background
 * leaves the shown grid alone until the result is delivered on the main thread.
 */
package com.android.gallery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.adutils.prefs.AdPreferenceHelper;
import com.threestar.gallery.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The older app store screen. */
@RunWith(RobolectricTestRunner.class)
public class AppsStoreActivityTest {

    /**
     * Clears the setting so a later test does not see this list.
     */
    @After
    public void clearServer() {
        System.clearProperty("firebase.remoteconfig.store_ads_update");
    }

    /**
     * Reads the title of the row bound at position; the row must already be laid out.
     */
    private static String titleAt(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * One app entry with an empty logo URL and the "New" trend, reused to build the lists.
     */
    private static final String FRAMES = "{\"name\":\"Photo Frames\",\"pkg\":\"com.example.frames\",\"logo_url\":\"\",\"trend\":\"New\"}";

    @Test
    public void gridsShowTheRemoteAppsNotInstalledAndATapOpensTheStorePage() {
        System.setProperty("firebase.remoteconfig.store_ads_update", "{\"list\":[" + FRAMES + ","
                + "{\"name\":\"Installed One\",\"pkg\":\"com.example.installed\",\"logo_url\":\"\",\"trend\":\"New\"},"
                + "{\"name\":\"Music Box\",\"pkg\":\"com.example.music\",\"logo_url\":\"\",\"trend\":\" hot \"},"
                + "{\"name\":\"No Trend\",\"pkg\":\"com.example.notrend\",\"logo_url\":\"\"}]}");
        // Installing this package makes the second entry count as already on the device, so it
        // must stay out of both grids.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // AsyncTask bodies run inline, so the lists are built during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppsStoreActivity store = Robolectric.buildActivity(AppsStoreActivity.class).setup().get();
        // A tap within a second of the clock's start (the device's boot) is taken for a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RecyclerView newApps = store.findViewById(R.id.recycler_newApps);
        RecyclerView hotApps = store.findViewById(R.id.recycler_popularApps);
        // Of the two "New" entries only the one not installed is shown.
        assertEquals(1, newApps.getAdapter().getItemCount());
        assertEquals("Photo Frames", titleAt(newApps, 0));
        // The " hot " entry still lands in the popular grid despite the spaces around its trend.
        assertEquals("Music Box", titleAt(hotApps, 0));
        assertEquals(1, hotApps.getAdapter().getItemCount());

        newApps.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The store page URI ends with the tapped package's id.
        assertTrue(page.getData().toString().endsWith("id=com.example.frames"));
        // The tap also stores the package among the saved packages in the ad preferences.
        assertTrue(new AdPreferenceHelper(store).getSavedPackages().contains("com.example.frames"));
    }

    @Test
    public void aRebuildLeavesTheShownGridsListAloneUntilItIsHandedOverOnTheMainThread() {
        // The list starts with a single entry.
        System.setProperty("firebase.remoteconfig.store_ads_update", "{\"list\":[" + FRAMES + "]}");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppsStoreActivity store = Robolectric.buildActivity(AppsStoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView newApps = store.findViewById(R.id.recycler_newApps);
        List<Runnable> background = new ArrayList<>();
        // From here AsyncTask bodies are queued instead of run, so the test decides when the
        // background part runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // The cache now holds two entries while the grid still shows one.
        new AdPreferenceHelper(store).putString("store_ads_update", "{\"list\":[" + FRAMES + "," + FRAMES + "]}");
        store.loadCachedAds();
        // Runs only the background part of the rebuild; its result has not yet reached the grid.
        background.get(0).run();
        // The shown grid keeps its old count until the main thread takes the result.
        assertEquals(1, newApps.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the main looper runs, the new two-entry list is handed over.
        assertEquals(2, newApps.getAdapter().getItemCount());
    }
}
