package fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the viewer's fragments: shows the Medium given as the "medium" argument and tells the
 * listener of each tap on it.
 */
public abstract class MediaFragment extends Fragment {

	private FragmentListener listener;

	public void setListener(FragmentListener listener) {
		this.listener = listener;
	}

	/**
	 * A fragment that the fragment manager restored after recreation has no listener, so its taps
	 * are dropped.
	 */
	protected void onMediaClicked() {
		if (listener != null)
			listener.onFragmentClicked();
	}

	public interface FragmentListener {
		void onFragmentClicked();
	}

}
