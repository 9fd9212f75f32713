package com.android.gallery.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.model.Album;

import java.util.List;

import services.AppServices;

/** The video tab of the main screen, kept like the photo tab's GalleryHost. */
public class VideoGallery extends GalleryHost {

    private static VideoGallery instance;

    public static VideoGallery getInstance() {
        return instance;
    }

    /** Called by the main screen when the video tab's list was loaded. */
    public static void showFolders(List<Album> folders, RecyclerView.Adapter<?> adapter) {
        if (instance == null) {
            instance = new VideoGallery();
        }
        instance.folders = folders;
        instance.adapter = adapter;
        AppServices.attach(folders);
    }
}
