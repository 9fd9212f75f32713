/*
 * Checks the two viewer screens, PhotoActivity and VideoActivity, both PhotoVideoActivity
 * subclasses, which take a file path as intent data and show it in a fragment inside
 * fragment_holder. Tests build each viewer with start(), then inspect the fragment, the title, the
 * share chooser and the action bar that a tap on the fragment's view toggles. A null file leaves
 * the intent without data, which is how the empty-screen case is reached.
 */
package com.android.gallery.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.threestar.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import fragments.PhotoFragment;
import fragments.VideoFragment;
import testutil.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class PhotoVideoActivityTest {

	private static File photo() throws IOException {
		// A 40x30 blue JPEG named beach.jpg, whose name the photo test expects as the title.
		return TestMedia.writeJpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg"), 40, 30, Color.BLUE);
	}

	private static File video() throws IOException {
		// The 64 zero bytes are never decoded here; ShadowVideoView only records the path and
		// playback state.
		File file = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[64]);
		}
		return file;
	}

	/** Starts the viewer the way the folder screen does: the file path as the intent's data. */
	private static <T extends PhotoVideoActivity> T start(Class<T> type, File file) {
		Intent intent = new Intent();
		if (file != null)
			intent.setData(Uri.parse(file.getAbsolutePath()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Fragment shown(PhotoVideoActivity activity) {
		// Returns null when nothing was added to fragment_holder, which the empty-screen test
		// relies on.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
	}

	/** Taps the fragment's view and lets the action bar's show or hide animation end. */
	private static void tap(Fragment fragment) {
		fragment.requireView().performClick();
		// One second of looper time lets the show or hide animation end before isShowing is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void photoActivityShowsThePhotoTitledWithItsName() throws Exception {
		PhotoActivity activity = start(PhotoActivity.class, photo());
		assertEquals("beach.jpg", activity.getTitle().toString());
		assertTrue(shown(activity) instanceof PhotoFragment);
		ImageView imageView = (ImageView) shown(activity).requireView();
		// The drawable is set later, so the loop polls up to 200 times with 20 ms sleeps, about 4
		// seconds, idling the looper each time to deliver the result.
		for (int i = 0; i < 200 && imageView.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(imageView.getDrawable());
	}

	@Test
	public void videoActivityPlaysTheVideoWithControls() throws Exception {
		File file = video();
		VideoActivity activity = start(VideoActivity.class, file);
		assertEquals("clip.mp4", activity.getTitle().toString());
		assertTrue(shown(activity) instanceof VideoFragment);
		VideoView videoView = activity.findViewById(R.id.video_view);
		ShadowVideoView shadow = shadowOf(videoView);
		assertEquals(file.getAbsolutePath(), shadow.getVideoPath());
		// START means playback was begun as soon as the viewer opened.
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		// VideoView keeps its controller in the private mMediaController field, read by
		// reflection; non-null means controls were attached.
		assertNotNull(ReflectionHelpers.getField(videoView, "mMediaController"));
	}

	@Test
	public void shareSendsTheUriWithTheKindsMimeType() throws Exception {
		// files, types and mimeTypes are parallel arrays: index 0 is the photo case and index 1
		// the video case.
		File[] files = {photo(), video()};
		Class<?>[] types = {PhotoActivity.class, VideoActivity.class};
		String[] mimeTypes = {"image/*", "video/*"};
		// Both viewers are open before either shares, as when the user goes back to the first.
		PhotoVideoActivity[] activities = new PhotoVideoActivity[2];
		for (int i = 0; i < 2; i++) {
			@SuppressWarnings("unchecked")
			PhotoVideoActivity viewer = start((Class<PhotoVideoActivity>) types[i], files[i]);
			activities[i] = viewer;
		}
		// Each viewer must share its own file and type although the other viewer was built after
		// it.
		for (int i = 0; i < 2; i++) {
			PhotoVideoActivity activity = activities[i];
			assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_share));
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(mimeTypes[i], send.getType());
			// EXTRA_STREAM carries the same bare-path URI the viewer was started with.
			assertEquals(Uri.parse(files[i].getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}

	@Test
	public void tapTogglesTheActionBarAndNoDataLeavesTheScreenEmpty() throws Exception {
		PhotoActivity activity = start(PhotoActivity.class, photo());
		// The action bar starts hidden and each tap flips it.
		assertFalse(activity.getSupportActionBar().isShowing());
		tap(shown(activity));
		assertTrue(activity.getSupportActionBar().isShowing());
		tap(shown(activity));
		assertFalse(activity.getSupportActionBar().isShowing());

		// Without data no fragment is added at all, so the fragment manager stays empty.
		PhotoActivity empty = start(PhotoActivity.class, null);
		assertNull(shown(empty));
		assertTrue(empty.getSupportFragmentManager().getFragments().isEmpty());
	}
}
