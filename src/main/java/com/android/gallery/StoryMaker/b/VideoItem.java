package com.android.gallery.StoryMaker.b;

/**
 * One story video of the server's list: its category and its file's path under the base URL.
 * The downloaded flag is not part of the list; the list screen sets it from the preview folder.
 */
public class VideoItem {
    String categoryId;
    String categoryName;
    String url;
    transient boolean downloaded;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
