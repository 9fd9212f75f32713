package com.android.gallery;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * State shared by the gallery screens while they work on folders: the SD card root found last,
 * and the toggles that let a scan report its folder twice before the screen reacts.
 */
public class MediaSelection {
    public static String sdCardRoot;
    public static int albumFlag;
    public static int folderFlag;
    public static int scanState;
    public static Uri filesUri = MediaStore.Files.getContentUri("external");
}
