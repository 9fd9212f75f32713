/*
 * Opens the quotes list, taps a template and follows the intent it starts into ShareQuoteActivity.
 * The tests then check the template's text, colour, shader and alignment, the JPEG written by
 * download, and the share intents. openTemplate builds a new list and share screen on each call,
 * so a test can open several templates.
 */
package com.android.gallery.Quotes.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.Quotes.CustomView.AutoFitEditText;
import com.android.gallery.StoryMaker.Utils.MediaFileUtils;
import com.threestar.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class ShareQuoteActivityTest {

    @Before
    public void forgetFileProviderRoots() {
        // Runs before each test.
        TestMedia.forgetFileProviderRoots();
    }

    /** Opens the quotes list, taps the template at position and opens the share screen it starts. */
    private static ShareQuoteActivity openTemplate(int position) {
        QuotesMainActivity list = Robolectric.buildActivity(QuotesMainActivity.class).setup().get();
        RecyclerView recyclerView = list.findViewById(R.id.mRvQuotes);
        // Scrolling and idling makes sure the tapped row has a bound view holder, since
        // findViewHolderForAdapterPosition returns null otherwise.
        recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        // The tap must start ShareQuoteActivity; the share screen is then built from that same
        // intent, so the template's extras reach it as they would in the app.
        assertEquals(ShareQuoteActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ShareQuoteActivity.class, next).setup().get();
    }

    @Test
    public void tappingATemplateShowsItsTextAndBackground() {
        ShareQuoteActivity activity = openTemplate(0);
        AutoFitEditText text = activity.findViewById(R.id.mEdtCustomText);
        assertEquals("Every picture tells a story.", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(View.VISIBLE, text.getVisibility());
        // A plain-colour template shows its background as a ColorDrawable, here the dark green
        // #1B5E20.
        assertEquals(Color.parseColor("#1B5E20"), ((ColorDrawable) activity.findViewById(R.id.mImgPreview).getBackground()).getColor());
    }

    @Test
    public void gradientAndStrokeTemplatesStyleTheirText() {
        ShareQuoteActivity gradient = openTemplate(1);
        AutoFitEditText text = gradient.findViewById(R.id.mEdtCustomText);
        // Template 1 paints its text through a shader and its preview background is a
        // ShapeDrawable rather than a plain colour.
        assertNotNull(text.getPaint().getShader());
        assertTrue(gradient.findViewById(R.id.mImgPreview).getBackground() instanceof ShapeDrawable);

        ShareQuoteActivity stroked = openTemplate(2);
        assertEquals("LOOK CLOSER.", ((AutoFitEditText) stroked.findViewById(R.id.mEdtCustomText)).getText().toString());

        ShareQuoteActivity alignedStart = openTemplate(3);
        // Template 3 aligns its text to the start instead of the centre.
        assertEquals(View.TEXT_ALIGNMENT_TEXT_START, alignedStart.findViewById(R.id.mEdtCustomText).getTextAlignment());
    }

    @Test
    public void downloadSavesTheQuoteAsAJpegAndScansIt() {
        ShareQuoteActivity activity = openTemplate(0);
        activity.findViewById(R.id.mRelDownload).performClick();

        // Only .jpg files in the output directory are counted, and download must have written
        // exactly one that decodes as a bitmap.
        File[] saved = MediaFileUtils.getOutputDir(activity).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        assertEquals(activity.getString(R.string.m_img_saved_msg), ShadowToast.getTextOfLatestToast());
        // The absolute path of the saved file is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void sharesTheJpegToAnAppAndThroughTheChooser() {
        ShareQuoteActivity activity = openTemplate(0);
        activity.findViewById(R.id.mRelWhatsApp).performClick();
        Intent whatsApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        // The direct share sends ACTION_SEND to the "com.whatsapp" package only.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        Uri stream = whatsApp.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content Uri under the app's package name + ".provider"
        // authority, not as a plain file path.
        assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(".jpg"));

        activity.findViewById(R.id.mRelMore).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // The chooser wraps an image/jpeg SEND carrying the same Uri that the direct share used.
        assertEquals(stream, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
