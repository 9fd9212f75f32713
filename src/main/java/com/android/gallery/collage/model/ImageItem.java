package com.android.gallery.collage.model;

/**
 * One photo of the collage picker: its path, the index of its folder in
 * SelectImageActivity.folders, and whether it is picked.
 */
public class ImageItem {
    private String path;
    private int folderPosition;
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFolderPosition(int folderPosition) {
        this.folderPosition = folderPosition;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
