package com.android.gallery.adapters;

import android.content.Context;

import com.android.gallery.adapter.AlbumAdapter;
import com.android.gallery.model.Album;

import java.util.List;

/** The old main screen's folder grid, a GridView: the album screen's folder grid with a new list. */
public class DirectoryAdapter extends AlbumAdapter {

    public DirectoryAdapter(Context context, List<Album> items) {
        super(context, items);
    }

    public void setItems(List<Album> items) {
        this.albums = items;
        notifyDataSetChanged();
    }
}
