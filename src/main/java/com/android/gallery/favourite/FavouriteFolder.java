/*
 * Holds one row of FavouriteDatabase as plain fields: FavouriteDatabase.query fills them from the
 * id, name, path and file_path columns, and nothing here checks or changes the values.
 */
package com.android.gallery.favourite;

/** One row of the favourites store: a pinned folder or a favourite file. */
public class FavouriteFolder {
    private int id;
    private String name;
    private String path;
    private String filePath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
