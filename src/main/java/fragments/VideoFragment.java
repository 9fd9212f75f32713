package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.threestar.gallery.R;

import models.Medium;

public class VideoFragment extends MediaFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video, container, false);
		Medium medium = (Medium) requireArguments().getSerializable("medium");
		VideoView videoView = view.findViewById(R.id.video_view);
		// The controller shows on a tap on the playing video; a tap beside it reaches the holder.
		videoView.setMediaController(new MediaController(getContext()));
		videoView.setVideoPath(medium.getPath());
		videoView.start();
		view.setOnClickListener(v -> onMediaClicked());
		return view;
	}

}
