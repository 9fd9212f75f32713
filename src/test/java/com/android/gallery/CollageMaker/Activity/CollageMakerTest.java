package com.android.gallery.CollageMaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.StoryMaker.Utils.MediaFileUtils;
import com.android.gallery.collage.adapter.AllPhotosAdapter;
import com.android.gallery.collage.model.ImageItem;
import com.threestar.gallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class CollageMakerTest {

    @Before
    public void setUp() throws Exception {
        TestMedia.registerMediaStore();
        TestMedia.grantStorage();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.addExternalDir("storage");
        // FileProvider keeps the roots it resolved in a static cache, which would still point at
        // an earlier test's storage folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        File storage = Environment.getExternalStorageDirectory();
        for (int i = 0; i < 10; i++) {
            TestMedia.writeJpeg(new File(storage, "DCIM/Camera/IMG_" + i + ".jpg"), 40, 30, Color.RED);
        }
        TestMedia.writeJpeg(new File(storage, "Pictures/Trip/beach.jpg"), 40, 30, Color.BLUE);
        TestMedia.writeJpeg(new File(storage, "Pictures/Trip/hill.jpg"), 40, 30, Color.GREEN);
    }

    @Test
    public void listsFoldersAfterAllFilesAccessIsGrantedAndShowsTheChosenFolder() {
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        int uid = RuntimeEnvironment.getApplication().getApplicationInfo().uid;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, pkg, AppOpsManager.MODE_ERRORED);
        SelectImageActivity activity = Robolectric.setupActivity(SelectImageActivity.class);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        Spinner spinner = activity.findViewById(R.id.mSpinnerFolderName);
        assertNull(spinner.getAdapter());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, pkg, AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        assertEquals(2, spinner.getAdapter().getCount());
        int camera = spinner.getAdapter().getItem(0).equals("Camera") ? 0 : 1;
        assertEquals("Trip", spinner.getAdapter().getItem(1 - camera));
        spinner.setSelection(camera);
        idle();
        assertEquals(10, grid(activity).getAdapter().getItemCount());
        spinner.setSelection(1 - camera);
        idle();
        assertEquals(2, grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void selectsAndDeselectsRefusesTheTenthAndClearsAll() {
        SelectImageActivity activity = openFolder("Camera");
        TextView count = activity.findViewById(R.id.mTxtSelectedImages);
        View topBar = activity.findViewById(R.id.mRelTop);
        for (int i = 0; i < 3; i++) {
            tap(grid(activity), i);
        }
        assertEquals(View.VISIBLE, topBar.getVisibility());
        assertEquals("3", count.getText().toString());
        ImageItem second = SelectImageActivity.selectedImages.get(1);
        tap(grid(activity), 1);
        assertEquals("2", count.getText().toString());
        assertFalse(second.isSelected());
        assertFalse(SelectImageActivity.selectedImages.contains(second));
        assertNull(SelectImageActivity.selectedImages.get(2));
        tap(strip(activity), 0);
        assertEquals("1", count.getText().toString());
        assertEquals(8, Collections.frequency(SelectImageActivity.selectedImages, null));

        for (int i = 3; i < 10; i++) {
            tap(grid(activity), i);
        }
        tap(grid(activity), 0);
        assertEquals("9", count.getText().toString());
        tap(grid(activity), 1);
        assertEquals(activity.getString(R.string.a_select_max_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(9, AllPhotosAdapter.selectedCount);
        assertEquals(0, Collections.frequency(SelectImageActivity.selectedImages, null));

        activity.findViewById(R.id.mImgDeleteAll).performClick();
        idle();
        assertEquals(View.GONE, topBar.getVisibility());
        assertEquals(0, AllPhotosAdapter.selectedCount);
        assertEquals(9, Collections.frequency(SelectImageActivity.selectedImages, null));
        tap(grid(activity), 5);
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void nextNeedsTwoPhotosThenOpensTheCollage() {
        SelectImageActivity activity = openFolder("Camera");
        tap(grid(activity), 0);
        activity.findViewById(R.id.mImgNext).performClick();
        assertEquals(activity.getString(R.string.a_minimum_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(grid(activity), 1);
        activity.findViewById(R.id.mImgNext).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageImageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void collageSavesOneImageOfThePickedPhotosAndSharesIt() {
        SelectImageActivity picker = openFolder("Trip");
        tap(grid(picker), 0);
        tap(grid(picker), 1);
        picker.findViewById(R.id.mImgNext).performClick();
        CollageImageActivity activity = Robolectric.buildActivity(CollageImageActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();

        activity.findViewById(R.id.mBtnSave).performClick();
        File[] saved = MediaFileUtils.getOutputDir(activity).listFiles();
        assertEquals(1, saved.length);
        Bitmap collage = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(1080, collage.getWidth());
        assertEquals(540, collage.getHeight());
        // Robolectric's graphics record what is drawn on a bitmap: both photos, side by side.
        String drawn = shadowOf(activity.collageBitmap).getDescription();
        assertTrue(drawn, drawn.matches("(?s).*Trip/(beach|hill).jpg at \\(0,0\\).*Trip/(beach|hill).jpg at \\(540,0\\).*"));
        assertTrue(drawn.contains("beach.jpg") && drawn.contains("hill.jpg"));
        assertEquals(activity.getString(R.string.collage_saved_msg), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.mBtnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(saved[0].getName(), stream.getLastPathSegment());
        assertEquals(1, MediaFileUtils.getOutputDir(activity).listFiles().length);
    }

    private SelectImageActivity openFolder(String name) {
        SelectImageActivity activity = Robolectric.setupActivity(SelectImageActivity.class);
        idle();
        Spinner spinner = activity.findViewById(R.id.mSpinnerFolderName);
        spinner.setSelection(spinner.getAdapter().getItem(0).equals(name) ? 0 : 1);
        idle();
        return activity;
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.mRvAllPhotos);
    }

    private static RecyclerView strip(Activity activity) {
        return activity.findViewById(R.id.mRvSelectedPhotos);
    }

    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
