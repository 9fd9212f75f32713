package com.android.gallery.constants;

/**
 * Extra keys shared by the screens that pass a video along.
 */
public class IntentKeys {
    public static final String VIDEO_PATH = "video_path";
}
