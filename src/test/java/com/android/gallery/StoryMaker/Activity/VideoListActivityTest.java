/*
 * Runs the video list screen against the local story server that StoryTests starts, whose Love
 * category holds rose.mp4 and heart.mp4 and whose Birthday category holds cake.mp4. Each test
 * opens the screen for one category through the "cat id" and "cat name" extras. It then waits on
 * the main looper while the server answers on other threads, and reads the rows of the recycler
 * view. The cases are a listing with one video already in the app's StoryPreview folder plus a
 * download of the other, a download whose server file has vanished, and a start with no network
 * that must offer a retry dialog.
 */
package com.android.gallery.StoryMaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.StoryMaker.StoryTests;
import com.threestar.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    /**
     * The app-private folder where downloads land; a file present here makes its row count as
     * downloaded.
     */
    File previews;

    @Before
    public void setUp() throws Exception {
        // startServer also empties the cached video list, so each test fetches from the server
        // again.
        StoryTests.startServer();
        previews = new File(RuntimeEnvironment.getApplication().getFilesDir(), "StoryPreview");
    }

    /**
     * Sends the same string as category id and as title, so the id doubles as the server folder
     * name and the shown title.
     */
    VideoListActivity open(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .putExtra("cat id", category).putExtra("cat name", category);
        return Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
    }

    /**
     * Reads a text view inside the row bound at position; findViewHolderForAdapterPosition gives
     * null before that row is laid out, so callers wait first.
     */
    static String row(RecyclerView list, int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsCategoryAndDownloadMarksVideo() throws Exception {
        // A local heart.mp4 with any content makes that row show as downloaded before any tap.
        previews.mkdirs();
        Files.write(new File(previews, "heart.mp4").toPath(), new byte[]{1});
        VideoListActivity activity = open("Love");
        RecyclerView list = activity.findViewById(R.id.mRvVideos);
        // Waiting for position 1 makes sure both rows are bound before they are read.
        StoryTests.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("heart.mp4", row(list, 0, R.id.mTxtVideoName));
        assertEquals("Downloaded", row(list, 0, R.id.mBtnDownload));
        assertEquals("rose.mp4", row(list, 1, R.id.mTxtVideoName));
        assertEquals("Download", row(list, 1, R.id.mBtnDownload));
        assertEquals("Love", ((TextView) activity.findViewById(R.id.mTxtTitle)).getText().toString());

        // Taps the download button of rose.mp4, the row not yet on disk.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mBtnDownload).performClick();
        File rose = new File(previews, "rose.mp4");
        // Waits for both the file and the cleared isDownloading flag, so the write is complete
        // before its bytes are compared.
        StoryTests.waitFor(() -> rose.exists() && !activity.isDownloading);
        assertEquals("rose video", new String(Files.readAllBytes(rose.toPath())));
        // The label is awaited rather than read at once, as the row is rebound only after the
        // download ends.
        StoryTests.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null
                && row(list, 1, R.id.mBtnDownload).equals("Downloaded"));
    }

    @Test
    public void failedDownloadLeavesVideoUndownloaded() throws Exception {
        // Puts one video on the server under a new category so the list gets a row for it.
        File gone = new File(StoryTests.folder, "Gone/old.mp4");
        gone.getParentFile().mkdirs();
        Files.write(gone.toPath(), new byte[]{1});
        VideoListActivity activity = open("Gone");
        RecyclerView list = activity.findViewById(R.id.mRvVideos);
        StoryTests.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        // Deleting after the list has loaded leaves the row shown while the server no longer has
        // the file.
        gone.delete();
        gone.getParentFile().delete();

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mBtnDownload).performClick();
        StoryTests.waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the flag is reset, no partial file is left and the button still offers
        // a download.
        assertFalse(activity.isDownloading);
        assertFalse(new File(previews, "old.mp4").exists());
        assertEquals("Download", row(list, 0, R.id.mBtnDownload));
    }

    @Test
    public void networkOffShowsRetryDialog() throws Exception {
        // Keeps the current network info so the connection can be restored for the retry.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network the screen shows its dialog instead of loading, and its progress
        // bar is hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        VideoListActivity activity = open("Birthday");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.mPb).getVisibility());

        // Connectivity returns before the OK tap, so the retry can reach the server.
        shadowOf(cm).setActiveNetworkInfo(connected);
        ((Button) dialog.findViewById(R.id.mBtnOk)).performClick();
        RecyclerView list = activity.findViewById(R.id.mRvVideos);
        // Birthday holds only cake.mp4, hence a count of one.
        StoryTests.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }
}
