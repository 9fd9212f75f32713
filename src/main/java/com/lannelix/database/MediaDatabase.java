package com.lannelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The vault's record of hidden files: each hidden photo or video with its name, its path in the
 * vault and the path it came from. saveState copies the database to dir + "MediaDB" on external
 * storage, and restoreFromBackup copies that file back, so the original paths outlive a reinstall.
 */
public class MediaDatabase {
    private static final String DATABASE_NAME = "MediaDB";
    private static final String TABLE = "hidden_media";

    private final Context context;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public MediaDatabase(Context context) {
        this.context = context.getApplicationContext();
        helper = new SQLiteOpenHelper(this.context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT,"
                        + " name TEXT, hidden_path TEXT, original_path TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // One file, no write-ahead log, so that a copy of the file is the whole database.
        helper.setWriteAheadLoggingEnabled(false);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public void addPhoto(String name, String hiddenPath, String originalPath) {
        add("photo", name, hiddenPath, originalPath);
    }

    public void addVideo(String name, String hiddenPath, String originalPath) {
        add("video", name, hiddenPath, originalPath);
    }

    private void add(String type, String name, String hiddenPath, String originalPath) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("name", name);
        values.put("hidden_path", hiddenPath);
        values.put("original_path", originalPath);
        db.insert(TABLE, null, values);
    }

    /** The path a hidden file came from, or null when it has no record. */
    public String getOriginalPath(String hiddenPath) {
        try (Cursor c = db.query(TABLE, new String[]{"original_path"}, "hidden_path=?", new String[]{hiddenPath},
                null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void removeFile(String hiddenPath) {
        db.delete(TABLE, "hidden_path=?", new String[]{hiddenPath});
    }

    public void renameFile(String hiddenPath, String newName, String newHiddenPath) {
        ContentValues values = new ContentValues();
        values.put("name", newName);
        values.put("hidden_path", newHiddenPath);
        db.update(TABLE, values, "hidden_path=?", new String[]{hiddenPath});
    }

    /** Writes the backup dir + "MediaDB". */
    public void saveState(String dir) {
        copy(context.getDatabasePath(DATABASE_NAME), new File(dir + DATABASE_NAME));
    }

    /** Replaces the records with the backup dir + "MediaDB". */
    public void restoreFromBackup(String dir) {
        helper.close();
        copy(new File(dir + DATABASE_NAME), context.getDatabasePath(DATABASE_NAME));
        open();
    }

    private static void copy(File src, File dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[16384];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
