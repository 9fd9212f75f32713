/*
 * Drives the video editor screens end to end on a real clip. Before each test the ffmpeg
 * command-line tool makes a 3-second 320x240 test pattern, and its duration is registered with
 * Robolectric's metadata retriever so the screens see a 3000 ms video. The crop, trim and filter
 * screens then save, and waitFor drains the main looper until the screen's done flag is set.
 * openPreview closes the finish dialog and checks the preview screen it opens, and ffprobe
 * measures the written file. Other tests cover cancelling, closing the save dialog mid-run and a
 * file ffmpeg cannot read; ffmpeg and ffprobe must be on the host's PATH.
 */
package com.android.gallery.VideoEditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.StoryMaker.Utils.MediaFileUtils;
import com.android.gallery.activities.VideoPreviewActivity;
import com.android.gallery.constants.IntentKeys;
import com.threestar.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import glfilter.GlFilter;
import player.GlPlayerView;
import testutil.TestMedia;
import videofilter.FilterItem;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {

    /**
     * The source clip under external storage's Movies folder, rebuilt before every test.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        // Storage permission and the media store registration let the screens read the clip and
        // record what they save.
        TestMedia.grantStorage();
        TestMedia.registerMediaStore();
        video = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        // Makes the clip from lavfi's testsrc: 3 seconds at 25 frames per second, 320x240, in
        // yuv420p; run fails the test if ffmpeg exits non-zero.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=3:size=320x240:rate=25",
                "-pix_fmt", "yuv420p", video.getPath());
        // The Robolectric retriever does not read the file, so the 3000 ms duration the screens
        // rely on is registered by hand.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
    }

    @Test
    public void hubOpensEachScreenWithTheVideo() {
        // The hub shows the clip's file name as its title.
        Activity hub = Robolectric.buildActivity(VideoEditorMainActivity.class, withVideo(VideoEditorMainActivity.class, video)).setup().get();
        assertEquals("clip.mp4", ((TextView) hub.findViewById(R.id.mTxtTitle)).getText().toString());
        int[] buttons = {R.id.mBtnCrop, R.id.mBtnTrim, R.id.mBtnFilters};
        Class<?>[] screens = {VideoCropActivity.class, VideoTrimActivity.class, VideoFiltersActivity.class};
        // Each button must open the screen at the same index and pass the video path on under
        // IntentKeys.VIDEO_PATH.
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(video.getPath(), started.getStringExtra(IntentKeys.VIDEO_PATH));
        }
    }

    @Test
    public void cropWritesTheMarkedRectangleAndPreviewsIt() throws Exception {
        VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class, withVideo(VideoCropActivity.class, video)).setup().get();
        View trimmer = crop.findViewById(R.id.mCropTrimmerView);
        View frame = crop.findViewById(R.id.mCropVideoView);
        // Drags across the video view from a quarter to three quarters of its width and height,
        // with points offset by the frame's left and top.
        drag(trimmer, frame.getLeft() + frame.getWidth() / 4f, frame.getTop() + frame.getHeight() / 4f,
                frame.getLeft() + frame.getWidth() * 3 / 4f, frame.getTop() + frame.getHeight() * 3 / 4f);
        crop.findViewById(R.id.mSaveVideo).performClick();
        // The save runs off the main thread; transcodeFinished is the crop screen's done flag.
        waitFor(() -> crop.transcodeFinished);

        File output = openPreview(crop);
        // The kept rectangle is half of each side of the 320x240 source, so the output must be
        // 160x120.
        assertEquals("160x120", probe(output, "stream=width,height"));
    }

    @Test
    public void trimWritesThePartBetweenTheBars() throws Exception {
        VideoTrimActivity trim = Robolectric.buildActivity(VideoTrimActivity.class, withVideo(VideoTrimActivity.class, video)).setup().get();
        // Lets the screen finish its start-up work before the bars are moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((SeekBar) trim.findViewById(R.id.mSeekTrimStart)).setProgress(500);
        ((SeekBar) trim.findViewById(R.id.mSeekTrimEnd)).setProgress(2000);
        // Progress is in milliseconds: 500 ms shows as 00:00 and 2000 ms as 00:02.
        assertEquals("00:00 - 00:02", ((TextView) trim.findViewById(R.id.mTxtTrimRange)).getText().toString());
        trim.findViewById(R.id.mSaveVideo).performClick();
        // transcodeDone is the trim screen's done flag, named differently from the crop screen's.
        waitFor(() -> trim.transcodeDone);

        File output = openPreview(trim);
        // The kept part is 2000 − 500 = 1500 ms, and the 0.5 tolerance lets any duration from 1.0
        // to 2.0 s pass.
        assertEquals(1.5, Double.parseDouble(probe(output, "format=duration")), 0.5);
    }

    @Test
    public void filtersWriteTheChosenFilterAndPreviewIt() throws Exception {
        // The filter screen plays the clip through a MediaPlayer, and the shadow player needs the
        // 3000 ms length registered for this data source to prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoFiltersActivity filters = Robolectric.buildActivity(VideoFiltersActivity.class, withVideo(VideoFiltersActivity.class, video)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView list = filters.findViewById(R.id.mRvFilters);
        // The list is measured and laid out by hand so its rows get view holders that can be
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100);
        // Picks the filter at position 1; the saturation check further down relies on it being the
        // gray one.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        filters.findViewById(R.id.mImgPlay).performClick();
        // The play button toggles: the first tap starts the player, the second pauses it.
        assertTrue(filters.mediaPlayer.isPlaying());
        filters.findViewById(R.id.mImgPlay).performClick();
        assertFalse(filters.mediaPlayer.isPlaying());
        filters.findViewById(R.id.mSaveVideo).performClick();
        // isProcessDone is the filter screen's done flag.
        waitFor(() -> filters.isProcessDone);

        File output = openPreview(filters);
        // Filtering keeps the source's 320x240 size.
        assertEquals("320x240", probe(output, "stream=width,height"));
        // Gray scale: no colour is left in any frame.
        assertEquals(0.0, Double.parseDouble(run("ffprobe", "-v", "error", "-f", "lavfi", "-i",
                "movie=" + output.getPath() + ",signalstats", "-show_entries", "frame_tags=lavfi.signalstats.SATMAX",
                "-of", "csv=p=0").trim().split("\\s+")[0]), 2.0);
    }

    @Test
    public void filtersPreviewTakesTheSeekBarValueAndLeavingFreesThePlayer() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<VideoFiltersActivity> screen = Robolectric.buildActivity(VideoFiltersActivity.class, withVideo(VideoFiltersActivity.class, video)).setup();
        VideoFiltersActivity filters = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Selects the brightness filter directly instead of through the list.
        filters.onFilterSelected(FilterItem.BRIGHTNESS);
        ((SeekBar) filters.findViewById(R.id.mFilterSeekBar)).setProgress(100);
        Field shown = GlPlayerView.class.getDeclaredField("glFilter");
        shown.setAccessible(true);
        Object player = ((ViewGroup) filters.findViewById(R.id.mVideoFilterView)).getChildAt(0);
        // Reads the private glFilter field of the GlPlayerView inside the filter container by
        // reflection; seek bar progress 100 must become an eq filter with brightness 0.500.
        assertEquals("eq=brightness=0.500", ((GlFilter) shown.get(player)).toFfmpegFilter());

        screen.destroy();
        // Destroying the screen must release its MediaPlayer, which leaves the shadow player in
        // the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(filters.mediaPlayer).getState());
    }

    @Test
    public void cancelOrCloseWhileSavingLeavesNoFileAndStopsTheCommand() throws Exception {
        // The shared output folder; each interrupted save below must leave it empty.
        File dir = outputDir();
        // The message that both stopped and failed saves end in.
        String failure = RuntimeEnvironment.getApplication().getString(R.string.trimmed_error);
        // First part: the cancel link of the crop and of the trim screen must close the screen at
        // once.
        int[] cancels = {R.id.mTxtCropCancel, R.id.mTxtTrimCancel};
        Class<? extends Activity>[] trimmers = new Class[]{VideoCropActivity.class, VideoTrimActivity.class};
        for (int i = 0; i < cancels.length; i++) {
            Activity activity = Robolectric.buildActivity(trimmers[i], withVideo(trimmers[i], video)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            activity.findViewById(cancels[i]).performClick();
            assertTrue(activity.isFinishing());
        }
        // A 30-second 640x480 clip keeps the save running long enough to be interrupted; the
        // ultrafast preset only shortens making it.
        File longVideo = new File(video.getParentFile(), "long.mp4");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=30:size=640x480:rate=25",
                "-pix_fmt", "yuv420p", "-preset", "ultrafast", longVideo.getPath());
        for (Class<? extends Activity> screen : new Class[]{VideoCropActivity.class, VideoTrimActivity.class, VideoFiltersActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen, withVideo(screen, longVideo)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            activity.findViewById(R.id.mSaveVideo).performClick();
            // Waits until the save has created its output file, which shows the command is under
            // way.
            waitFor(() -> dir.list() != null && dir.list().length > 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Clears older toasts so only a toast from this run can match.
            ShadowToast.reset();
            // Closing the progress dialog must finish the screen and delete the partial file.
            dialog.findViewById(R.id.mIvClose).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(0, dir.list().length);
            // Only the crop and trim screens are expected to show the failure toast after being
            // stopped.
            if (screen != VideoFiltersActivity.class) {
                // The stopped command ends as a failed run does, long before the video's end.
                waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
            }
        }
    }

    @Test
    public void aVideoFfmpegRefusesEndsInTheFailureMessage() throws Exception {
        // A file with an mp4 name but text content, which ffmpeg cannot read.
        File broken = new File(video.getParentFile(), "broken.mp4");
        try (FileWriter out = new FileWriter(broken)) {
            out.write("not a video");
        }
        String failure = RuntimeEnvironment.getApplication().getString(R.string.trimmed_error);
        for (Class<? extends Activity> screen : new Class[]{VideoCropActivity.class, VideoTrimActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen, withVideo(screen, broken)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            activity.findViewById(R.id.mSaveVideo).performClick();
            // The crop and trim screens close themselves after the failure and show the message.
            waitFor(activity::isFinishing);
            assertEquals(failure, ShadowToast.getTextOfLatestToast());
        }
        VideoFiltersActivity filters = Robolectric.buildActivity(VideoFiltersActivity.class, withVideo(VideoFiltersActivity.class, broken)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The filter screen stays open, so only the toast and the hidden progress dialog show its
        // failure.
        ShadowToast.reset();
        filters.findViewById(R.id.mSaveVideo).performClick();
        waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        // progressDialog must be dismissed after the failure even though the screen remains.
        assertFalse(filters.progressDialog.isShowing());
    }

    /**
     * Builds the intent each screen expects: the target class plus the video path under
     * IntentKeys.VIDEO_PATH.
     */
    private static Intent withVideo(Class<?> screen, File file) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(IntentKeys.VIDEO_PATH, file.getPath());
    }

    /** Closes the finished screen's dialog, checks the preview it opens and returns the saved file. */
    private static File openPreview(Activity screen) {
        // A tap within a second of the Save tap is taken for a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Closing the finish dialog is what starts the preview screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.mIvClose).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), started.getComponent().getClassName());
        Activity preview = Robolectric.buildActivity(VideoPreviewActivity.class, started).setup().get();
        // The saved file's path travels in the "final file path" extra.
        File output = new File(started.getStringExtra("final file path"));
        assertTrue(output.isFile());
        // Saves land in the folder from MediaFileUtils.getOutputDir.
        assertEquals(outputDir(), output.getParentFile());
        // The saved file must also have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output.getAbsolutePath()));
        assertEquals(output.getName(), ((TextView) preview.findViewById(R.id.mTxtTitle)).getText().toString());
        // The preview's video view must be set to play the saved file.
        assertEquals(output.getPath(), shadowOf((VideoView) preview.findViewById(R.id.mPreviewVideoView)).getVideoPath());
        return output;
    }

    private static File outputDir() {
        return MediaFileUtils.getOutputDir(RuntimeEnvironment.getApplication());
    }

    /**
     * Sends down, move and up events 50 ms apart, so the view sees one drag from the first point
     * to the second.
     */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /**
     * Unlike StoryTests.waitFor it allows up to 60 s of wall time, as a save runs a real
     * transcode.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Each pass drains the main looper so results posted from the worker thread reach the
            // screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Prints the chosen entries of the first video stream as CSV with no section name and x as
     * separator, so width and height come back as, say, "320x240".
     */
    private static String probe(File file, String entries) throws IOException, InterruptedException {
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries,
                "-of", "csv=p=0:s=x", file.getPath()).trim();
    }

    /**
     * Runs a host command with stderr merged into stdout and returns all of its output.
     */
    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit code fails the test, with the command's output as the message.
        assertEquals(out, 0, process.waitFor());
        return out;
    }
}
