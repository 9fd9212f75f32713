/*
 * Binds each row from the folders list and reports a destination string through the single
 * listener callback. The receiver must read "0" as a request for a new folder rather than as a
 * path.
 */
package com.android.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.model.Album;
import com.bumptech.glide.Glide;
import com.threestar.gallery.R;

import java.util.List;

/**
 * The destination list of the copy and move sheet. The null entry at the top is "new folder" and
 * reports "0"; every other row reports its folder's path.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.Holder> {

    public interface FolderAdapterListener {
        void onDestinationChosen(String targetDir);
    }

    private final Context context;
    private final List<Album> folders;
    private final FolderAdapterListener listener;

    public FolderAdapter(Context context, List<Album> folders, FolderAdapterListener listener) {
        this.context = context;
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_folder_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Album folder = folders.get(position);
        // A null entry gets the fixed icon and label, and its place in the list is set by the
        // caller.
        if (folder == null) {
            holder.thumbnail.setImageResource(R.drawable.znewfolder);
            holder.name.setText(R.string.a_create_folder);
            // The count is cleared because a recycled row may still hold an earlier folder's
            // count.
            holder.count.setText("");
            holder.itemView.setOnClickListener(view -> listener.onDestinationChosen("0"));
        } else {
            Glide.with(context).load(folder.getThumbPath()).centerCrop().into(holder.thumbnail);
            holder.name.setText(folder.getName());
            holder.count.setText(String.valueOf(folder.getCount()));
            // The lambda captures the folder bound here, so the path reported matches the row's
            // label.
            holder.itemView.setOnClickListener(view -> listener.onDestinationChosen(folder.getPath()));
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Caches the row's three views; unlike AlbumAdapter.Holder it has no pin or check view.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;
        final TextView count;

        Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.folder_thumbnail);
            name = view.findViewById(R.id.folder_name);
            count = view.findViewById(R.id.folder_count);
        }
    }
}
