package com.android.gallery.favourite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The favourites store. Each row has a name (the key of the folder it belongs to), the path of
 * the file or folder and the path of its copy. A pinned folder is a row whose name and paths are
 * the folder's key; the files of the favourites folder are rows under that folder's name.
 */
public class FavouriteDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "favourites";

    public FavouriteDatabase(Context context) {
        super(context, "favourites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT, file_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<FavouriteFolder> getFavourites() {
        return query(null, null);
    }

    public ArrayList<FavouriteFolder> getFavouritesIn(String key) {
        return query("name = ?", new String[]{key});
    }

    public boolean hasFavourites(String key) {
        return !getFavouritesIn(key).isEmpty();
    }

    public void removeAllFor(String key) {
        getWritableDatabase().delete(TABLE, "name = ?", new String[]{key});
    }

    /** Pins a folder under its key. */
    public void addFavourite(Context context, String key) {
        insertFolder(-1, key, key, key);
    }

    public void updateFolderName(String oldKey, String newKey) {
        ContentValues values = new ContentValues();
        values.put("name", newKey);
        getWritableDatabase().update(TABLE, values, "name = ?", new String[]{oldKey});
    }

    public void updateFolderPath(String oldKey, String newKey) {
        ContentValues values = new ContentValues();
        values.put("path", newKey);
        values.put("file_path", newKey);
        getWritableDatabase().update(TABLE, values, "path = ?", new String[]{oldKey});
    }

    /** Adds a row; an id of -1 lets the store choose it. Returns the row's id, or -1 on failure. */
    public int insertFolder(int id, String path, String filePath, String name) {
        ContentValues values = new ContentValues();
        if (id != -1) {
            values.put("id", id);
        }
        values.put("name", name);
        values.put("path", path);
        values.put("file_path", filePath);
        return (int) getWritableDatabase().insert(TABLE, null, values);
    }

    public boolean removeFavourite(int id) {
        return getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    private ArrayList<FavouriteFolder> query(String selection, String[] args) {
        ArrayList<FavouriteFolder> result = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                FavouriteFolder folder = new FavouriteFolder();
                folder.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                folder.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                folder.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                folder.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
                result.add(folder);
            }
        }
        return result;
    }
}
