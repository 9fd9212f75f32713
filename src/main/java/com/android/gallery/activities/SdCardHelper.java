package com.android.gallery.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File work that may touch the removable SD card. Apps may not write there through File, so a
 * path under the card's root goes through the document tree the user granted (stored by
 * saveSdCardUri); every other path is handled as a plain file.
 */
public class SdCardHelper {

    private static final String PREFS = "sd_card";

    /** The root of the removable card, such as /storage/1234-ABCD, or null when there is none. */
    public static String getSdCardPath(Context context) {
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data");
                return index > 0 ? path.substring(0, index) : path;
            }
        }
        return null;
    }

    /** Asks the user for the card's document tree unless access is already stored. */
    public static void ensureSdCardAccess(Activity activity) {
        if (!ActivityPrefs.hasSdCardAccess(activity)) {
            MediaActivity.openDocumentTree(activity);
        }
    }

    /** True for the tree URI of a removable volume's root, the only tree that gives card access. */
    public static boolean isSdCardUri(Uri uri) {
        if (uri == null || !"com.android.externalstorage.documents".equals(uri.getAuthority())) {
            return false;
        }
        String id = DocumentsContract.getTreeDocumentId(uri);
        return id.endsWith(":") && !id.startsWith("primary");
    }

    public static void saveSdCardUri(Context context, Uri uri) {
        try {
            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("tree_uri", uri.toString()).apply();
    }

    public static void renameOnSdCard(Activity activity, File file, String newName) {
        try {
            DocumentsContract.renameDocument(activity.getContentResolver(), documentUri(activity, file), newName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Deletes a file, or on the card also a whole folder; true when it is gone. */
    public static boolean deleteFile(Context context, File file) {
        try {
            Uri document = documentUri(context, file);
            if (document != null) {
                DocumentsContract.deleteDocument(context.getContentResolver(), document);
            } else {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !file.exists();
    }

    /** Moves a file into destDir under its own name. */
    public static boolean moveFile(Context context, File file, File destDir) {
        if (documentUri(context, file) == null && documentUri(context, destDir) == null
                && file.renameTo(new File(destDir, file.getName()))) {
            return true;
        }
        return copyFile(context, file, destDir) && deleteFile(context, file);
    }

    /** Copies a file into destDir under its own name. */
    public static boolean copyFile(Context context, File file, File destDir) {
        try (InputStream in = new FileInputStream(file); OutputStream out = openOutput(context, destDir, file.getName())) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void scanFiles(Context context, String[] paths) {
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    private static OutputStream openOutput(Context context, File destDir, String name) throws Exception {
        Uri dir = documentUri(context, destDir);
        if (dir == null) {
            return new FileOutputStream(new File(destDir, name));
        }
        Uri document = DocumentsContract.createDocument(context.getContentResolver(), dir, "application/octet-stream", name);
        return context.getContentResolver().openOutputStream(document);
    }

    /** The document URI of a path on the card within the granted tree, or null for other paths. */
    private static Uri documentUri(Context context, File file) {
        String root = getSdCardPath(context);
        String tree = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("tree_uri", null);
        String path = file.getAbsolutePath();
        if (root == null || tree == null || !path.startsWith(root)) {
            return null;
        }
        Uri treeUri = Uri.parse(tree);
        String relative = path.substring(root.length()).replaceFirst("^/", "");
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri) + relative);
    }
}
