/*
 * Supplies thumbnails to a grid from a list of media items that updateItems can replace. Each cell
 * is inflated once and then reused, and every bind loads the item's path again through Glide.
 */
package com.android.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.gallery.model.MediaItem;
import com.bumptech.glide.Glide;
import com.threestar.gallery.R;

import java.util.List;

/** The folder screen's grid of photos or videos; a checked cell shows the grid's activated state. */
public class MediaGridAdapter extends BaseAdapter {

    private final Context context;
    private List<MediaItem> items;

    public MediaGridAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Keeps the given list itself and redraws all cells, so later changes to that list show on the
     * next redraw.
     */
    public void updateItems(List<MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MediaItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_media, parent, false);
        }
        // Loading into a reused ImageView replaces Glide's earlier request for that view, so a
        // recycled cell does not end up with the previous item's thumbnail.
        Glide.with(context).load(items.get(position).getPath()).centerCrop().into((ImageView) convertView.findViewById(R.id.media_thumbnail));
        return convertView;
    }
}
