package com.android.gallery.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that give their layout through getLayoutResId and set up their views in
 * initialize. A layout of 0 leaves both to the subclass's own onCreate.
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutResId = getLayoutResId();
		if (layoutResId == 0)
			return;
		setContentView(layoutResId);
		initialize(savedInstanceState);
	}

	protected void initialize(Bundle savedInstanceState) {
	}

	protected int getLayoutResId() {
		return 0;
	}

}
