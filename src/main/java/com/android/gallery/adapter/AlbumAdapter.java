/*
 * Backs a list view with a list of albums and reuses each cell through a Holder kept as the view's
 * tag. Each bind reads the checked state from the parent list, so the mark follows the list's own
 * choice state. The Holder is shared with a RecyclerView grid, which passes its own selection
 * instead.
 */
package com.android.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.model.Album;
import com.bumptech.glide.Glide;
import com.threestar.gallery.R;

import java.util.List;

/** A GridView of folders: one cell per folder with its cover, name and count, marked while the grid holds it checked. */
public class AlbumAdapter extends BaseAdapter {

    private final Context context;
    protected List<Album> albums;

    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Album getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list's order or contents
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_directory, parent, false));
            // Storing the holder as the tag lets a recycled view skip the findViewById lookups.
            holder.itemView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The parent must be an AbsListView for this cast, and the checked state is read again on
        // every bind rather than cached.
        holder.bind(context, albums.get(position), ((AbsListView) parent).isItemChecked(position));
        return holder.itemView;
    }

    /** One folder cell, also used by the main screen's DirectoryAdapter. */
    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;
        final TextView count;
        final View pin;
        final View check;

        public Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.dir_thumbnail);
            name = view.findViewById(R.id.dir_name);
            count = view.findViewById(R.id.dir_count);
            pin = view.findViewById(R.id.dir_pin);
            check = view.findViewById(R.id.dir_check);
        }

        public void bind(Context context, Album album, boolean selected) {
            // Glide loads the album's thumbnail path, cropped to fill the cell.
            Glide.with(context).load(album.getThumbPath()).centerCrop().into(thumbnail);
            name.setText(album.getName());
            count.setText(String.valueOf(album.getCount()));
            // The pin and check views are hidden with GONE unless the album is pinned or the cell
            // is selected, so a reused cell drops old marks.
            pin.setVisibility(album.isPinned() ? View.VISIBLE : View.GONE);
            check.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
