/*
 * Holds one photo or video's path, date taken, favourite flag and linked favourite folder, and
 * orders items by the static sortOrder flags. Because every instance shares those flags, they must
 * be set before a sort and left alone during it.
 */
package com.android.gallery.model;

import com.android.gallery.GalleryDatabase;
import com.android.gallery.favourite.FavouriteFolder;

/**
 * One photo or video of a folder. Items sort by the flags in sortOrder (GalleryDatabase bits):
 * by path or else by date taken, reversed by SORT_DESCENDING.
 */
public class MediaItem implements Comparable<MediaItem> {

    public static int sortOrder;

    private final String path;
    private final long dateTaken;
    private boolean favourite;
    private FavouriteFolder favouriteFolder;

    public MediaItem(String path, boolean favourite, long dateTaken, long size) {
        this.path = path;
        this.favourite = favourite;
        this.dateTaken = dateTaken;
    }

    public String getPath() {
        return path;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public FavouriteFolder getFavouriteFolder() {
        return favouriteFolder;
    }

    public void setFavouriteFolder(FavouriteFolder favouriteFolder) {
        this.favouriteFolder = favouriteFolder;
    }

    @Override
    public int compareTo(MediaItem other) {
        int result;
        // Example: with SORT_BY_NAME and SORT_DESCENDING set, "b.jpg" sorts before "A.jpg", since
        // case is ignored and the result is negated; with no flags the oldest item comes first.
        if ((sortOrder & GalleryDatabase.SORT_BY_NAME) != 0) {
            result = path.compareToIgnoreCase(other.path);
        } else {
            result = Long.compare(dateTaken, other.dateTaken);
        }
        return (sortOrder & GalleryDatabase.SORT_DESCENDING) != 0 ? -result : result;
    }
}
