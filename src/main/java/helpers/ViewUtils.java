/*
 * Static helpers for the last segment of a path and for hiding or showing the action bar together
 * with the system bars.
 */
package helpers;

import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;

public class ViewUtils {

	public static String getFilenameFromPath(String path) {
		// With no '/', lastIndexOf gives -1 and the whole string is returned: "a/b.jpg" gives
		// "b.jpg", and "b.jpg" stays "b.jpg".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static void hideSystemUi(ActionBar actionBar, Window window) {
		actionBar.hide();
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE);
	}

	public static void showSystemUi(ActionBar actionBar, Window window) {
		actionBar.show();
		// Keeps the three LAYOUT_ flags used while hidden, so content stays laid out under the
		// bars and does not shift when they come back.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

}
