/*
 * Shows one photo or video from the intent's data URI in full screen. The subclass sets isVideo
 * before onCreate, which picks VideoFragment or PhotoFragment and the share MIME type. The
 * fragment reports taps through onFragmentClicked, which toggles the action bar and system bars,
 * and the share menu item sends the URI through a chooser. With no data URI the activity keeps an
 * empty holder.
 */
package com.android.gallery.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.threestar.gallery.R;

import fragments.MediaFragment;
import fragments.PhotoFragment;
import fragments.VideoFragment;

import java.io.File;

import helpers.ViewUtils;

import models.Medium;

public class PhotoVideoActivity extends BaseActivity implements MediaFragment.FragmentListener {

	private boolean barsHidden;
	private ActionBar actionBar;

	public Uri mediaUri;

	/**
	 * Set by the subclass before onCreate.
	 */
	protected boolean isVideo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_holder);

		// Returning here leaves actionBar unset and adds no fragment, so no tap callback can
		// arrive to toggle the bars.
		mediaUri = getIntent().getData();
		if (mediaUri == null)
			return;

		actionBar = getSupportActionBar();
		barsHidden = true;

		hideSystemUi();

		Bundle bundle = new Bundle();
		// Treats the URI's path as a file path. For a content URI no such file exists, and
		// File.length returns 0.
		File file = new File(mediaUri.getPath());
		long date = 1;
		long size = file.length();
		bundle.putSerializable("medium", new Medium(date, mediaUri.toString(), isVideo, 0, size));

		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores the one added earlier.
		if (savedInstanceState == null) {
			MediaFragment fragment = isVideo ? new VideoFragment() : new PhotoFragment();
			fragment.setListener(this);
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
		}

		hideSystemUi();
		// The title comes from the file name at the end of the URI string.
		setTitle(ViewUtils.getFilenameFromPath(mediaUri.toString()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_video_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_share) {
			shareMedia();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void shareMedia() {
		String shareTitle = getResources().getString(R.string.share_via);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		// EXTRA_STREAM passes the URI itself, so the receiving app reads the media straight from
		// it.
		intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
		intent.setType(isVideo ? "video/*" : "image/*");
		startActivity(Intent.createChooser(intent, shareTitle));
	}

	@Override
	public void onFragmentClicked() {
		// barsHidden starts true, so the first tap shows the bars and the second hides them again.
		barsHidden = !barsHidden;
		if (barsHidden) {
			hideSystemUi();
		} else {
			showSystemUi();
		}
	}

	private void hideSystemUi() {
		ViewUtils.hideSystemUi(actionBar, getWindow());
	}

	private void showSystemUi() {
		ViewUtils.showSystemUi(actionBar, getWindow());
	}

}
