package com.android.gallery.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.model.Album;

import java.util.List;

/**
 * The photo tab of the main screen as the other screens reach it. The main screen hands it the
 * folder list it shows, and the grid adapter, after every load; the folder screen offers those
 * folders as destinations and reports its deletes and pastes here, which keeps the tab current.
 */
public class GalleryHost {

    private static GalleryHost instance;
    /** Added to the album screen's first-run prompt. */
    public static String pickHint = "";

    List<Album> folders;
    RecyclerView.Adapter<?> adapter;
    int lastPosition = -1;

    public static GalleryHost getInstance() {
        return instance;
    }

    /** Called by the main screen when the photo tab's list was loaded. */
    public static void showFolders(List<Album> folders, RecyclerView.Adapter<?> adapter) {
        if (instance == null) {
            instance = new GalleryHost();
        }
        instance.folders = folders;
        instance.adapter = adapter;
    }

    public List<Album> getFolders() {
        return folders;
    }

    /**
     * "delete": the folder at pos now holds count items, and goes away at 0. "paste": count items
     * arrived in folder, which is added when the list does not hold it yet.
     */
    public void onItemsChanged(int pos, int count, Album folder, String operation) {
        if (operation.equals("delete") && pos >= 0 && pos < folders.size()) {
            if (count == 0) {
                folders.remove(pos);
            } else {
                folders.get(pos).setCount(count);
            }
        } else if (operation.equals("paste") && folder != null) {
            Album target = null;
            for (Album album : folders) {
                if (album.getPath().equals(folder.getPath())) {
                    target = album;
                }
            }
            if (target != null) {
                target.setCount(target.getCount() + count);
            } else {
                folders.add(folder);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setLastPosition(int position) {
        lastPosition = position;
    }
}
