/*
 * Takes the photo editor through crop, an effect, added text, rotation, a cancelled leave, save
 * and discard on one 60x40 red JPEG, checking the working bitmap after each step. The editor is
 * given its photo through the static MediaActivity.lastClickedPath, so that is set before the
 * activity is built, and the static effectApplied flag is reset because static fields outlive a
 * single activity. MediaStoreBitmapShadow is configured for the whole class.
 */
package com.android.gallery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.threestar.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreBitmapShadow.class)
public class PhotoEffectsActivityTest {

    /** Taps a tool and picks an item of the editor's list. */
    private static void edit(PhotoEffectsActivity activity, int tool, int item) {
        // Each tool opens an AlertDialog list; the item is clicked with a view made by the list's
        // adapter, then 400 ms of looper time runs any work posted with a delay up to then.
        activity.findViewById(tool).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void cropsAppliesAnEffectRotatesAddsTextSavesAndAsksBeforeDiscarding() throws Exception {
        File photo = TestMedia.writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/red.jpg"),
                60, 40, Color.rgb(200, 40, 40));
        MediaActivity.lastClickedPath = photo.getPath();
        PhotoEffectsActivity.effectApplied = false;
        PhotoEffectsActivity activity = Robolectric.buildActivity(PhotoEffectsActivity.class).setup().get();
        assertEquals(60, activity.currentBitmap.getWidth());

        // A 4:3 crop of 60x40 keeps the full height and cuts the width to 40*4/3 = 53.3, kept as
        // 53.
        edit(activity, R.id.ll_crop, 1); // 4:3
        assertEquals(53, activity.currentBitmap.getWidth());
        assertEquals(40, activity.currentBitmap.getHeight());
        // The centre pixel must still be near the written red (200, 40, 40), allowing for JPEG
        // loss.
        int red = activity.currentBitmap.getPixel(26, 20);
        assertTrue(Color.red(red) > 180 && Color.green(red) < 70);

        // Inversion maps each channel c to 255-c, so a red channel of 200 would become 55.
        edit(activity, R.id.ll_effect, 3); // invert
        int inverted = activity.currentBitmap.getPixel(26, 20);
        assertEquals(255 - Color.red(red), Color.red(inverted));
        assertEquals(255 - Color.green(red), Color.green(inverted));
        assertEquals(activity.findViewById(R.id.pb).getVisibility(), android.view.View.GONE);

        // The effect's bitmap is kept to show that adding text builds a new bitmap and does not
        // change this one.
        Bitmap effect = activity.currentBitmap;
        activity.findViewById(R.id.ll_add_text).performClick();
        AlertDialog textDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) textDialog.findViewById(R.id.et_editor_text)).setText("Hi");
        textDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(effect, activity.currentBitmap);
        // Text starts from the effect's result.
        assertEquals(inverted, activity.currentBitmap.getPixel(2, 2));

        // Rotating right swaps the sides, so 53x40 becomes 40x53.
        edit(activity, R.id.ll_rotate, 0); // rotate right
        assertEquals(40, activity.currentBitmap.getWidth());
        assertEquals(53, activity.currentBitmap.getHeight());

        // Back after edits asks first, and cancelling keeps the editor open.
        activity.findViewById(R.id.img_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel).performClick();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.img_save).performClick();
        // Saving runs on delayed work, so the test waits 400 ms before checking that the editor
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(activity.isFinishing());
        // The save goes to an SB Gallery folder under storage: one JPEG with the rotated 40x53
        // size.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "SB Gallery").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(40, jpeg.getWidth());
        assertEquals(53, jpeg.getHeight());

        // A second editor does not leave on back; only txt_discard in the dialog it shows finishes
        // it.
        PhotoEffectsActivity again = Robolectric.buildActivity(PhotoEffectsActivity.class).setup().get();
        again.onBackPressed();
        assertFalse(again.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_discard).performClick();
        assertTrue(again.isFinishing());
    }
}
