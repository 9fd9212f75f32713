/*
 * Shows the Medium passed as "medium" full size in an ImageView loaded by Glide, and passes taps
 * to the base class. Glide.with(this) ties the load to this fragment's lifecycle.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.threestar.gallery.R;

import models.Medium;

public class PhotoFragment extends MediaFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_photo, container, false);
		// requireArguments throws when no bundle was set.
		Medium medium = (Medium) requireArguments().getSerializable("medium");
		Glide.with(this).load(medium.getPath()).into(imageView);
		imageView.setOnClickListener(view -> onMediaClicked());
		return imageView;
	}

}
