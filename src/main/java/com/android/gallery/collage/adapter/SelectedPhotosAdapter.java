package com.android.gallery.collage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.CollageMaker.Activity.SelectImageActivity;
import com.android.gallery.collage.model.ImageItem;
import com.bumptech.glide.Glide;
import com.threestar.gallery.R;

import java.util.Collections;

/**
 * The strip of the nine slots of SelectImageActivity.selectedImages, picked photos first, then
 * empty slots. A tap on a picked photo asks the listener to take it out.
 */
public class SelectedPhotosAdapter extends RecyclerView.Adapter<SelectedPhotosAdapter.SlotHolder> {
    private Context context;
    private SelectedPhotosListener listener;
    private int slotSize;

    public SelectedPhotosAdapter(Context context, SelectedPhotosListener listener) {
        this.context = context;
        this.listener = listener;
        this.slotSize = context.getResources().getDisplayMetrics().widthPixels / 6;
    }

    /**
     * Puts the photo in the slot at position, the first free one.
     */
    public void addItem(int position, ImageItem imageItem) {
        SelectImageActivity.selectedImages.set(position, imageItem);
        notifyItemChanged(position);
    }

    /**
     * Takes the photo out and closes the gap, so that position, the number of photos left, is the
     * first free slot again; the photo is no longer picked.
     */
    public void removeItem(int position, ImageItem imageItem) {
        SelectImageActivity.selectedImages.remove(imageItem);
        SelectImageActivity.selectedImages.add(position, null);
        imageItem.setSelected(false);
        notifyDataSetChanged();
    }

    public void clear() {
        Collections.fill(SelectImageActivity.selectedImages, null);
        notifyDataSetChanged();
    }

    @Override
    public SlotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_selected_photo, parent, false);
        view.getLayoutParams().width = slotSize;
        view.getLayoutParams().height = slotSize;
        return new SlotHolder(view);
    }

    @Override
    public void onBindViewHolder(SlotHolder holder, int position) {
        final ImageItem imageItem = SelectImageActivity.selectedImages.get(position);
        if (imageItem == null) {
            Glide.with(context).clear(holder.photo);
            holder.itemView.setOnClickListener(null);
            return;
        }
        Glide.with(context).load(imageItem.getPath()).centerCrop().into(holder.photo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.toggleImageSelection(imageItem, slotSize);
            }
        });
    }

    @Override
    public int getItemCount() {
        return SelectImageActivity.selectedImages.size();
    }

    public interface SelectedPhotosListener {
        void toggleImageSelection(ImageItem imageItem, int imageSize);
    }

    static class SlotHolder extends RecyclerView.ViewHolder {
        ImageView photo;

        SlotHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.mImgSelectedPhoto);
        }
    }
}
