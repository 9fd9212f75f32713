// Stand-in for the device's media store (authority "media"), which Robolectric lacks. The host
// registers it (tests, start command), never the app manifest. Each call re-scans the photos and
// videos lying in external storage into an in-memory SQLite table, skipping dot-folders and
// folders that hold .nomedia as the device's scanner does, then runs the caller's projection,
// selection, arguments and order on it.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class MediaProvider extends ContentProvider {
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 3;

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, media_type INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT, duration INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    /** Brings the table in line with the files: adds new ones, drops rows whose file is gone. */
    private void scan() {
        Set<String> seen = new HashSet<>();
        scanFolder(Environment.getExternalStorageDirectory(), seen);
        try (Cursor c = db.query("files", new String[]{"_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (!seen.contains(c.getString(0))) db.delete("files", "_data=?", new String[]{c.getString(0)});
            }
        }
    }

    private void scanFolder(File folder, Set<String> seen) {
        File[] files = folder.listFiles();
        if (files == null || new File(folder, ".nomedia").exists()) return;
        for (File file : files) {
            if (file.isDirectory()) {
                if (!file.getName().startsWith(".")) scanFolder(file, seen);
                continue;
            }
            String mime = mimeType(file.getName());
            if (mime == null || !(mime.startsWith("image/") || mime.startsWith("video/"))) continue;
            seen.add(file.getPath());
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("_display_name", file.getName());
            row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
            row.put("mime_type", mime);
            row.put("media_type", mime.startsWith("image/") ? TYPE_IMAGE : TYPE_VIDEO);
            row.put("_size", file.length());
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("datetaken", file.lastModified());
            row.put("bucket_id", folder.getPath().toLowerCase().hashCode());
            row.put("bucket_display_name", folder.getName());
            if (db.update("files", row, "_data=?", new String[]{file.getPath()}) == 0) db.insert("files", null, row);
        }
    }

    private static String mimeType(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
    }

    /** The rows a URI names: content://media/external/{images,video}/media[/id] or …/file[/id]. */
    private String where(Uri uri, String selection) {
        String path = uri.getPath();
        String where = path.contains("/images/") ? "media_type=" + TYPE_IMAGE
                : path.contains("/video/") ? "media_type=" + TYPE_VIDEO : "media_type IN (1,3)";
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) where += " AND _id=" + last;
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("media_type")) row.put("media_type", uri.getPath().contains("/video/") ? TYPE_VIDEO : TYPE_IMAGE);
        long id = db.insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    /** Deletes the rows and, as the device does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        String where = where(uri, selection);
        try (Cursor c = db.query("files", new String[]{"_data"}, where, selectionArgs, null, null, null)) {
            while (c.moveToNext()) new File(c.getString(0)).delete();
        }
        return db.delete("files", where, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    /** The collection types the device gives, by which another app's PICK is resolved. */
    @Override
    public String getType(Uri uri) {
        String path = uri.getPath();
        if (path.endsWith("/images/media")) return "vnd.android.cursor.dir/image";
        return path.endsWith("/video/media") ? "vnd.android.cursor.dir/video" : null;
    }
}
