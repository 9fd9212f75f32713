package com.android.gallery.activities;

import android.os.Bundle;

public class PhotoActivity extends PhotoVideoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be set before super.onCreate, which reads the flag to pick the fragment and
		// share type.
		isVideo = false;
		super.onCreate(savedInstanceState);
	}

}
