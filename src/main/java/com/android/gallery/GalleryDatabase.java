package com.android.gallery;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored sort settings of the gallery: one set of flags for the folder lists (main screen and
 * albums) and one for the files inside a folder. SORT_BY_NAME sorts by path, SORT_BY_DATE by date,
 * and SORT_DESCENDING reverses the order; the sort dialog writes both.
 */
public class GalleryDatabase {

    public static final int SORT_BY_NAME = 0x1;
    public static final int SORT_BY_DATE = 0x2;
    public static final int SORT_DESCENDING = 0x400;

    private static GalleryDatabase instance;
    private final SharedPreferences prefs;
    private boolean active;

    private GalleryDatabase(Context context) {
        prefs = context.getSharedPreferences("gallery_sorting", Context.MODE_PRIVATE);
    }

    public static GalleryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new GalleryDatabase(context.getApplicationContext());
        }
        instance.active = true;
        return instance;
    }

    /** Folder sort flags. */
    public int getSortFlags() {
        return prefs.getInt("folder_sort", SORT_BY_DATE | SORT_DESCENDING);
    }

    public void setSortFlags(int flags) {
        prefs.edit().putInt("folder_sort", flags).apply();
    }

    public int getSortField() {
        return getSortFlags() & ~SORT_DESCENDING;
    }

    public int getSortDirection() {
        return getSortFlags() & SORT_DESCENDING;
    }

    /** Sort flags of the files inside a folder. */
    public int getSortOrder() {
        return prefs.getInt("media_sort", SORT_BY_DATE | SORT_DESCENDING);
    }

    public void setSortOrder(int flags) {
        prefs.edit().putInt("media_sort", flags).apply();
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
