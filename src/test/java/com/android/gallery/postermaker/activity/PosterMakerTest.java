package com.android.gallery.postermaker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.gallery.StoryMaker.Utils.MediaFileUtils;
import com.threestar.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class PosterMakerTest {

    @Before
    public void forgetFileProviderRoots() {
        // FileProvider keeps its roots in a static map, and each test has its own external storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // On a device the public Pictures folder lies in external storage; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
    }

    /** Makes a 9:16 poster from a picked photo and returns the ShareActivity intent it starts. */
    private static Intent makePoster() throws Exception {
        File photo = TestMedia.writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/sea.jpg"), 80, 60, Color.BLUE);
        PMainActivity activity = Robolectric.buildActivity(PMainActivity.class).setup().get();
        assertFalse(activity.findViewById(R.id.mBtnSave).isEnabled());
        activity.findViewById(R.id.mBtnPickPhoto).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        activity.findViewById(R.id.mRbRatio9_16).performClick();
        ((EditText) activity.findViewById(R.id.mEdtTitle)).setText("Summer");
        activity.findViewById(R.id.mBtnSave).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return share;
    }

    @Test
    public void savedPosterHasTheRatioAndShowsOnTheShareScreen() throws Exception {
        Intent share = makePoster();
        assertEquals("9:16", share.getStringExtra("ratio"));
        File poster = new File(share.getStringExtra("saved_file_path"));
        assertEquals(MediaFileUtils.getOutputDir(RuntimeEnvironment.getApplication()), poster.getParentFile());
        Bitmap bitmap = BitmapFactory.decodeFile(poster.getPath());
        assertEquals(1080, bitmap.getWidth());
        assertEquals(1920, bitmap.getHeight());

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.mImgPreview)).getDrawable());
    }

    @Test
    public void saveToAlbumOffersViewAndShareSendsThePosterWithText() throws Exception {
        Intent share = makePoster();
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        activity.findViewById(R.id.mBtnSaveToAlbum).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File album = new File(MediaFileUtils.getStorageDirectory(), activity.getString(R.string.app_folder));
        File[] copies = album.listFiles();
        assertEquals(1, copies.length);
        assertArrayEquals(Files.readAllBytes(new File(share.getStringExtra("saved_file_path")).toPath()), Files.readAllBytes(copies[0].toPath()));

        activity.findViewById(R.id.mBtnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.share_poster_desc)));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(copies[0].getName()));

        TextView view = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.a_view), view.getText().toString());
        view.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyFilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(copies[0].getAbsolutePath(), preview.getStringExtra("img_path"));
        MyFilePreviewActivity previewActivity = Robolectric.buildActivity(MyFilePreviewActivity.class, preview).setup().get();
        assertNotNull(((ImageView) previewActivity.findViewById(R.id.mImgPreview)).getDrawable());
    }
}
