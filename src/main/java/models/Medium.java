/*
 * An immutable value that is Serializable, so it can be put in a fragment's Bundle under "medium".
 * Only the path has a getter.
 */
package models;

import java.io.Serializable;

/**
 * One photo or video handed to the viewer's fragments.
 */
public class Medium implements Serializable {

	private final long date;
	private final String path;
	private final boolean isVideo;
	private final int orientation;
	private final long size;

	public Medium(long date, String path, boolean isVideo, int orientation, long size) {
		this.date = date;
		this.path = path;
		this.isVideo = isVideo;
		this.orientation = orientation;
		this.size = size;
	}

	public String getPath() {
		return path;
	}

}
