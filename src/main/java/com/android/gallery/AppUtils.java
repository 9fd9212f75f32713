package com.android.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.gallery.model.MediaItem;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.threestar.gallery.R;

import java.io.File;
import java.util.Locale;

/**
 * Small helpers the screens share: the "activity alive" check, storage permission, first run,
 * file names and types, and the ad settings JSON.
 */
public class AppUtils {

    /** True while the activity can still show a toast or dialog: not finishing nor destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Both storage permissions the screens ask for are granted. */
    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** True on the first call only, ever. */
    public static boolean isFirstRun(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_utils", Context.MODE_PRIVATE);
        if (prefs.getBoolean("first_run_done", false)) {
            return false;
        }
        prefs.edit().putBoolean("first_run_done", true).apply();
        return true;
    }

    /** The MIME type of the file's extension, or null when it is not known. */
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /** The last segment of a path: the folder's (or file's) name. */
    public static String getFolderName(String path) {
        return new File(path).getName();
    }

    /** The key a folder is known by in the favourites store and the album list: its name. */
    public static String normalizePath(String path) {
        return getFolderName(path);
    }

    /** Shares one photo or video through the chooser, as a content URI of the app's provider. */
    public static void shareItem(MediaItem item, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(item.getPath()));
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(item.getPath())));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }

    /** The ad unit ids of an ad settings JSON; null when it is empty or not such a JSON. */
    public static AdConfig parseAdConfig(String json) {
        try {
            return new Gson().fromJson(json, AdConfig.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
