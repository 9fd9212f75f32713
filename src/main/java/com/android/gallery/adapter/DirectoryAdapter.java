/*
 * Keeps a SparseBooleanArray of selected positions and binds each cell with the shared
 * AlbumAdapter.Holder. Clicks use the holder's current adapter position. While the selection is
 * non-empty, taps toggle instead of opening. toggle updates the array, redraws that cell and tells
 * the listener.
 */
package com.android.gallery.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.model.Album;
import com.threestar.gallery.R;

import java.util.List;

/**
 * The main screen's folder grid. A tap opens the folder, or while folders are selected toggles
 * it; a long press starts a selection when the grid is selectable. Each change of a selection is
 * reported to the listener.
 */
public class DirectoryAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {

    public interface DirectoryClickListener {
        void onDirectoryClick(int position);

        void onSelectionChanged(int position, boolean selected);
    }

    private final Context context;
    private List<Album> albums;
    private final SparseBooleanArray selection;
    private final boolean selectable;
    private final DirectoryClickListener listener;

    public DirectoryAdapter(Context context, List<Album> albums, SparseBooleanArray selection, boolean selectable, DirectoryClickListener listener) {
        this.context = context;
        this.albums = albums;
        // An array passed in is used as is, so the caller sees the same selection; null starts an
        // empty one.
        this.selection = selection != null ? selection : new SparseBooleanArray();
        this.selectable = selectable;
        this.listener = listener;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    /** Clears the selection marks. */
    public void refresh() {
        // The listener is not told about this clear, so a caller that tracks the selection must
        // reset its own state.
        selection.clear();
        notifyDataSetChanged();
    }

    @Override
    public AlbumAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_directory, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumAdapter.Holder holder, int position) {
        holder.bind(context, albums.get(position), selection.get(position));
        holder.itemView.setOnClickListener(view -> {
            // Listeners set at bind time can outlive later moves, so the position is read when the
            // click happens.
            int pos = holder.getAdapterPosition();
            // toggle deletes keys instead of storing false, so size counts only selected cells and
            // falls back to zero when the last one is cleared.
            if (selection.size() > 0) {
                toggle(pos);
            } else {
                listener.onDirectoryClick(pos);
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            if (selectable) {
                toggle(holder.getAdapterPosition());
            }
            // Returning false when the grid is not selectable leaves the long press unconsumed.
            return selectable;
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    private void toggle(int position) {
        // Example: position 3 absent reads false, so put stores true; a second toggle reads true
        // and deletes the key.
        boolean selected = !selection.get(position);
        if (selected) {
            selection.put(position, true);
        } else {
            selection.delete(position);
        }
        notifyItemChanged(position);
        listener.onSelectionChanged(position, selected);
    }
}
