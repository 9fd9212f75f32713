package com.android.gallery.activities;

import android.os.Bundle;

public class VideoActivity extends PhotoVideoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be set before super.onCreate, which reads the flag to pick VideoFragment and
		// the share type.
		isVideo = true;
		super.onCreate(savedInstanceState);
	}

}
