/*
 * Tests the extension by lower-casing the whole path and matching its end against a fixed list, so
 * "IMG.JPG" matches ".jpg". exitFlag is plain shared static state.
 */
package com.android.gallery.adutils.helper;

/**
 * File-type tests by extension, and the flag the main screen sets when the user leaves the app.
 */
public class CommonUtils {

    public static boolean exitFlag;

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp"};
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".webm", ".mkv", ".avi"};

    public static boolean isImageFile(String path) {
        return hasExtension(path, IMAGE_EXTENSIONS);
    }

    public static boolean isVideoFile(String path) {
        return hasExtension(path, VIDEO_EXTENSIONS);
    }

    public static void setExitFlag(boolean exit) {
        exitFlag = exit;
    }

    /**
     * path must not be null. Only the final suffix counts, so "clip.mp4.txt" matches neither list.
     */
    private static boolean hasExtension(String path, String[] extensions) {
        String name = path.toLowerCase();
        for (String extension : extensions) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
