package com.android.gallery.StoryMaker.d;

import android.content.Context;

import java.io.File;

/** Story maker helpers: the server's base URL and the folder of the downloaded videos. */
public class Utils {

    /** The base URL from its setting, ending with the slash that Retrofit needs. */
    public static String buildBaseUrl(Context context, String url) {
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    public static File getPreviewFolder(Context context, String folderName) {
        File folder = new File(context.getFilesDir(), folderName);
        folder.mkdirs();
        return folder;
    }
}
