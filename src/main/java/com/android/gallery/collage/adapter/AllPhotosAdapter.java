package com.android.gallery.collage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.CollageMaker.Activity.SelectImageActivity;
import com.android.gallery.collage.model.ImageFolder;
import com.android.gallery.collage.model.ImageItem;
import com.bumptech.glide.Glide;
import com.threestar.gallery.R;

import java.util.ArrayList;

/**
 * Grid of one folder's photos for the collage picker. A tap on a free photo asks the listener to
 * add it; a tap on a picked photo, or on any photo once nine are picked, asks it to toggle.
 */
public class AllPhotosAdapter extends RecyclerView.Adapter<AllPhotosAdapter.PhotoHolder> {
    /**
     * Photos picked so far, over all folders.
     */
    public static int selectedCount = 0;
    private Context context;
    private ArrayList<ImageItem> images;
    private AllPhotosListener listener;
    private int imageSize;

    public AllPhotosAdapter(Context context, int folderPosition, AllPhotosListener listener) {
        this.context = context;
        this.images = SelectImageActivity.folders.get(folderPosition).getImages();
        this.listener = listener;
        this.imageSize = context.getResources().getDisplayMetrics().widthPixels / 4;
    }

    /**
     * Marks a newly added photo as picked; nine picked photos fill the selection.
     */
    public void markSelected(ImageItem imageItem) {
        imageItem.setSelected(true);
        selectedCount++;
        SelectImageActivity.isSelectionFull = selectedCount >= 9;
        notifyDataSetChanged();
    }

    /**
     * Takes a picked photo out of the count, which frees a place; the strip then removes it and
     * clears its mark. A free photo is left as it is.
     */
    public void toggleSelection(ImageItem imageItem) {
        if (imageItem.isSelected()) {
            selectedCount--;
            SelectImageActivity.isSelectionFull = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Unpicks every photo of every folder.
     */
    public void clearSelection() {
        for (ImageFolder folder : SelectImageActivity.folders) {
            for (ImageItem imageItem : folder.getImages()) {
                imageItem.setSelected(false);
            }
        }
        selectedCount = 0;
        SelectImageActivity.isSelectionFull = false;
        notifyDataSetChanged();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_all_photos, parent, false);
        view.getLayoutParams().height = imageSize;
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        final ImageItem imageItem = images.get(position);
        Glide.with(context).load(imageItem.getPath()).centerCrop().into(holder.photo);
        holder.selectedMark.setVisibility(imageItem.isSelected() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageItem.isSelected() || SelectImageActivity.isSelectionFull) {
                    listener.toggleImageSelection(imageItem, imageSize);
                } else {
                    listener.addSelectedImage(imageItem, imageSize);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public interface AllPhotosListener {
        void addSelectedImage(ImageItem imageItem, int imageSize);

        void toggleImageSelection(ImageItem imageItem, int imageSize);
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        View selectedMark;

        PhotoHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.mImgPhoto);
            selectedMark = itemView.findViewById(R.id.mViewSelected);
        }
    }
}
