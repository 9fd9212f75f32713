package com.android.gallery.model;

import com.android.gallery.GalleryDatabase;

/**
 * One media folder: its path, the file shown as its thumbnail, its name, how many files it holds,
 * its date and size. Natural order follows {@link #sortOrder}: bit 0x1 by path, otherwise by date;
 * bit 0x400 descending.
 */
public class Album implements Comparable<Album> {

    public static int sortOrder = 0;

    private final String path;
    private final String thumbPath;
    private final String name;
    private int count;
    private final long lastModified;
    private long size;
    private boolean pinned;

    public Album(String path, String thumbPath, String name, int count, long lastModified, long size) {
        this.path = path;
        this.thumbPath = thumbPath;
        this.name = name;
        this.count = count;
        this.lastModified = lastModified;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void addSize(long bytes) {
        size += bytes;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public int compareTo(Album other) {
        int result = (sortOrder & GalleryDatabase.SORT_BY_NAME) != 0
                ? path.compareToIgnoreCase(other.path)
                : Long.compare(lastModified, other.lastModified);
        return (sortOrder & GalleryDatabase.SORT_DESCENDING) != 0 ? -result : result;
    }

    @Override
    public String toString() {
        return "Album{path=" + path + ", thumb=" + thumbPath + ", name=" + name + ", count=" + count
                + ", date=" + lastModified + ", size=" + size + "}";
    }
}
