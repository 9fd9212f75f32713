package com.android.gallery.StoryMaker.Utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.threestar.gallery.R;

import java.io.File;

/** The folders creations are saved to, and the media scan that makes a saved file show. */
public class MediaFileUtils {

    /** The folder edited videos and saved quotes go to, created when missing. */
    public static File getOutputDir(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.ExternalStorageVideoEditorDirectoryName));
        dir.mkdirs();
        return dir;
    }

    /** The shared pictures folder, created when missing. */
    public static File getStorageDirectory() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }

    public static void scanFile(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
