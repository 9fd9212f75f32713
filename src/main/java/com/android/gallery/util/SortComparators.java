package com.android.gallery.util;

import com.android.gallery.GalleryDatabase;
import com.android.gallery.model.Album;

import java.util.Comparator;

/** Comparators for the folder lists, from the stored sort field and direction. */
public class SortComparators {

    /** Orders albums as Album's natural order does under the given field and direction. */
    public static Comparator<Album> create(int field, boolean descending) {
        Album.sortOrder = field | (descending ? GalleryDatabase.SORT_DESCENDING : 0);
        return Comparator.naturalOrder();
    }
}
