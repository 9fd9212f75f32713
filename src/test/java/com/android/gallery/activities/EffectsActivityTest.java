/*
 * Robolectric tests for the photo effects screen. The photo path is handed over through
 * MediaActivity.lastClickedPath, effects are picked from the preview Gallery, and their output is
 * read from ImageBlurGLSurfaceView.renderedBitmap. Share and save finish on other threads, so
 * waitFor pumps the main looper until their result appears. The second test first blocks the save
 * folder with a plain file to force a failed save. It then sets the clock so that two later saves
 * an hour apart can be counted as separate files.
 */
package com.android.gallery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Gallery;

import com.android.gallery.gleffects.ImageBlurGLSurfaceView;
import com.threestar.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    /** Runs the main looper until the condition holds (the save and share tasks run on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times. Each round sleeps 10 ms of real time so background work can
        // progress, then advances the paused main looper 20 ms so posted callbacks run, which is
        // about 5 s of sleeping in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checks once more, so a condition that never held fails the test here instead of
        // returning silently.
        assertTrue(condition.getAsBoolean());
    }

    private static void pick(Gallery effects, int position) {
        // Builds a fresh item view from the adapter and passes the position as the row id too,
        // which is all performItemClick needs to reach the Gallery's item-click listener.
        effects.performItemClick(effects.getAdapter().getView(position, null, effects), position, position);
    }

    @Test
    public void appliesTwoEffectsSharesAndSavesThePhoto() throws Exception {
        TestMedia.forgetFileProviderRoots();
        MediaActivity.lastClickedPath = TestMedia.writeJpeg(new File(Environment.getExternalStorageDirectory(),
                "DCIM/red.jpg"), 60, 40, Color.rgb(200, 40, 40)).getPath();
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        Gallery effects = activity.findViewById(R.id.image_blur_preview);
        assertEquals(8, effects.getAdapter().getCount());

        // Position 1 must render gray at the centre pixel (30, 20) of the 60x40 photo: all three
        // channels equal, and red within 8 of 72.
        pick(effects, 1);
        int gray = ImageBlurGLSurfaceView.renderedBitmap.getPixel(30, 20);
        assertEquals(Color.red(gray), Color.green(gray));
        assertEquals(Color.green(gray), Color.blue(gray));
        assertTrue(Math.abs(Color.red(gray) - 72) < 8);

        pick(effects, 3);
        int inverted = ImageBlurGLSurfaceView.renderedBitmap.getPixel(30, 20);
        // Inverting rgb(200, 40, 40) gives 255 - 200 = 55 red and 255 - 40 = 215 green, so the
        // second effect replaces the first rather than stacking on the gray result; the tolerance
        // of 8 leaves room for JPEG loss in the source.
        assertTrue(Math.abs(Color.red(inverted) - 55) < 8 && Math.abs(Color.green(inverted) - 215) < 8);

        activity.findViewById(R.id.iv_eshare).performClick();
        // The test waits until an activity start has been recorded; the recorded intent is a
        // chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream must be a content URI, not a file path.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        activity.findViewById(R.id.iv_esave).performClick();
        // The screen finishes once the save is done, so isFinishing serves as the completion
        // signal.
        waitFor(activity::isFinishing);
        File saved = EffectsActivity.savedFile;
        assertEquals(new File(Environment.getExternalStorageDirectory(), "SB Gallery"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(60, png.getWidth());
        // PNG is lossless, so the saved pixel must equal the rendered inverted pixel exactly, and
        // the width must stay the source's 60.
        assertEquals(inverted, png.getPixel(30, 20));
    }

    /** Sets the clock to the next whole second plus half a second, and returns that time. */
    static long halfPastNextSecond() {
        // Example: at 12,345 ms, 12345 / 1000 = 12, plus 1 is 13, times 1000 is 13,000, plus 500
        // gives 13,500 ms. The result is always mid-second and between 501 and 1,500 ms ahead.
        long time = (ShadowSystem.currentTimeMillis() / 1000 + 1) * 1000 + 500;
        SystemClock.setCurrentTimeMillis(time);
        return time;
    }

    /** Taps a photo in the folder screen and puts a file where the save folder goes, so a save fails; returns that path. */
    static File tapAPhotoAndBlockTheSaveFolder() throws IOException {
        MediaActivity.lastClickedPath = TestMedia.writeJpeg(new File(Environment.getExternalStorageDirectory(),
                "DCIM/red.jpg"), 60, 40, Color.RED).getPath();
        File folder = new File(Environment.getExternalStorageDirectory(), "SB Gallery");
        // createNewFile returns false if the path already exists, so this assertion also proves
        // the test starts without that folder.
        assertTrue(folder.createNewFile());
        return folder;
    }

    @Test
    public void aFailedSaveKeepsTheScreenAndSavesAnHourApartKeepBothPhotos() throws Exception {
        File folder = tapAPhotoAndBlockTheSaveFolder();
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        activity.findViewById(R.id.iv_esave).performClick();
        // The failed save is reported only through this toast, and the screen must stay open.
        waitFor(() -> "Image could not be saved".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // Removing the blocking file lets the next save create the folder.
        assertTrue(folder.delete());
        long first = halfPastNextSecond();
        activity.findViewById(R.id.iv_esave).performClick();
        waitFor(activity::isFinishing);
        // Moves the clock a full hour past the first save before building a second screen; both
        // saves must end up as separate files.
        SystemClock.setCurrentTimeMillis(first + Duration.ofHours(1).toMillis());
        EffectsActivity later = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        later.findViewById(R.id.iv_esave).performClick();
        waitFor(later::isFinishing);
        assertEquals(2, folder.listFiles().length);
    }
}
