package com.android.gallery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.android.gallery.adapter.AlbumAdapter;
import com.android.gallery.model.Album;
import com.threestar.gallery.R;

import java.util.List;

/**
 * The old main screen's folder grid, a GridView: the folder tiles of the new screen's grid, each
 * marked while the grid holds it checked.
 */
public class DirectoryAdapter extends BaseAdapter {

    private final Context context;
    private List<Album> items;

    public DirectoryAdapter(Context context, List<Album> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<Album> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumAdapter.Holder holder;
        if (convertView == null) {
            holder = new AlbumAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_directory, parent, false));
            holder.itemView.setTag(holder);
        } else {
            holder = (AlbumAdapter.Holder) convertView.getTag();
        }
        holder.bind(context, items.get(position), ((AbsListView) parent).isItemChecked(position));
        return holder.itemView;
    }
}
