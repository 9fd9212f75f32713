package com.lannelix.Exteras;

import android.content.Context;

import java.io.File;

public class StorageUtil {
    /** Deletes the source of a copied file; true when it is gone. */
    public static boolean deleteFile(Context context, File file) {
        return file.delete();
    }
}
