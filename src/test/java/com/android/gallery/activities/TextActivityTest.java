/*
 * Tests the text-sticker editor. A photo named through MediaActivity.lastClickedPath becomes the
 * layout background, and the user types, styles and applies text. The menu save then writes the
 * layout as a PNG into the SB Gallery folder. EffectsActivityTest.waitFor polls until the photo is
 * shown and until the save ends. The second test blocks the save folder to check that a failed
 * save keeps the screen open, then saves twice an hour apart and expects both files kept.
 */
package com.android.gallery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.threestar.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /**
     * Gets the tile view from the adapter and clicks it, passing its position as both the position
     * and the id, which is what the grid's item-click listener receives. The tile need not be
     * attached to the grid.
     */
    private static void pick(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void placesAStyledTextStickerAndSavesThePhotoWithIt() throws Exception {
        // The editor reads the photo path from this static field, so it must be set before the
        // activity is built; the photo is a 60 by 40 blue JPEG under DCIM.
        MediaActivity.lastClickedPath = TestMedia.writeJpeg(new File(Environment.getExternalStorageDirectory(),
                "DCIM/blue.jpg"), 60, 40, Color.BLUE).getPath();
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        EffectsActivityTest.waitFor(() -> activity.contentLayout.getBackground() instanceof BitmapDrawable);

        // Saving before any text is applied only shows a reminder toast and leaves the screen
        // open.
        shadowOf(activity).clickMenuItem(R.id.iv_apply);
        assertEquals("Please Confirm by Press Right Sign at bottom lower corder.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.lout_keyboard).performClick();
        EditText editText = activity.findViewById(R.id.etEdittext);
        editText.setText("Sale");
        GridView grid = activity.findViewById(R.id.grid);
        // The style and color tabs share one grid, so each pick counts only after its tab is
        // opened: font 1, then color 2, then size 50 on the seekbar.
        activity.findViewById(R.id.lout_textstyle).performClick();
        pick(grid, 1);
        activity.findViewById(R.id.lout_color).performClick();
        pick(grid, 2);
        activity.findViewById(R.id.lout_textsize).performClick();
        ((SeekBar) activity.findViewById(R.id.seekbarBlur)).setProgress(50);
        // The preview shows the picks; the sticker is made from the same choices.
        assertEquals(0xFFF44336, editText.getCurrentTextColor());
        // The size is taken in sp, so 50 becomes 50 times scaledDensity pixels, e.g. 100 px at a
        // scaledDensity of 2.
        assertEquals(50 * activity.getResources().getDisplayMetrics().scaledDensity, editText.getTextSize(), 0.01);
        // The font comes from the textfonts asset folder, and the shadow typeface records that
        // asset path as its family name.
        assertEquals("textfonts/" + activity.fontNames[1],
                shadowOf(editText.getTypeface()).getFontDescription().getFamilyName());
        // Applying turns the typed text into a sticker on the layout and clears the field; the 100
        // ms idle lets posted work run.
        activity.findViewById(R.id.lout_apply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("", editText.getText().toString());

        // What the save draws: the photo's layout with the sticker's text in it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(activity.contentLayout.getWidth(),
                activity.contentLayout.getHeight(), Bitmap.Config.ARGB_8888));
        // A shadow canvas records each drawText call, so exactly one text event shows the sticker
        // was added once, with the typed words.
        activity.contentLayout.draw(canvas);
        assertEquals(1, shadowOf(canvas).getTextHistoryCount());
        assertEquals("Sale", shadowOf(canvas).getDrawnTextEvent(0).text);

        // With text applied, the save goes ahead, and waitFor polls until the activity finishes.
        shadowOf(activity).clickMenuItem(R.id.iv_apply);
        EffectsActivityTest.waitFor(activity::isFinishing);
        assertEquals("Image saved to SB Gallery folder", ShadowToast.getTextOfLatestToast());
        // The folder must hold just this one PNG, sized exactly like the content layout, so the
        // save keeps the layout's pixels one to one.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "SB Gallery").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(activity.contentLayout.getWidth(), png.getWidth());
        assertEquals(activity.contentLayout.getHeight(), png.getHeight());
    }

    /** Applies a text on the screen once its photo is shown. */
    private static void applyText(TextActivity activity) throws Exception {
        // Text is applied only after the background photo is shown, in the same order as the first
        // test.
        EffectsActivityTest.waitFor(() -> activity.contentLayout.getBackground() instanceof BitmapDrawable);
        activity.findViewById(R.id.lout_keyboard).performClick();
        ((EditText) activity.findViewById(R.id.etEdittext)).setText("Sale");
        activity.findViewById(R.id.lout_apply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aFailedSaveKeepsTheEditAndSavesAnHourApartKeepBothPhotos() throws Exception {
        // The shared helper sets the tapped photo and blocks the save folder, and returns the
        // folder so it can be freed later.
        File folder = EffectsActivityTest.tapAPhotoAndBlockTheSaveFolder();
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        applyText(activity);
        shadowOf(activity).clickMenuItem(R.id.iv_apply);
        // The failure toast is waited for, since the save reports back later, and the screen must
        // stay open with its edit.
        EffectsActivityTest.waitFor(() -> "Image could not be saved".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // Deleting what blocks the folder path lets the next save create the folder.
        assertTrue(folder.delete());
        // The first save runs at this clock time and the second one hour later, so the folder must
        // end with two files and not one overwritten.
        long first = EffectsActivityTest.halfPastNextSecond();
        shadowOf(activity).clickMenuItem(R.id.iv_apply);
        EffectsActivityTest.waitFor(activity::isFinishing);
        SystemClock.setCurrentTimeMillis(first + Duration.ofHours(1).toMillis());
        // A second editor is built for the same tapped photo at the later clock time.
        TextActivity later = Robolectric.buildActivity(TextActivity.class).setup().get();
        // A new screen asks for its own text first.
        shadowOf(later).clickMenuItem(R.id.iv_apply);
        assertEquals("Please Confirm by Press Right Sign at bottom lower corder.", ShadowToast.getTextOfLatestToast());
        applyText(later);
        shadowOf(later).clickMenuItem(R.id.iv_apply);
        EffectsActivityTest.waitFor(later::isFinishing);
        // Two files prove the later save did not replace the earlier one.
        assertEquals(2, folder.listFiles().length);
    }
}
