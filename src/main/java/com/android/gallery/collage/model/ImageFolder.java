package com.android.gallery.collage.model;

import java.util.ArrayList;

/**
 * A folder holding photos: its absolute path and its images, newest first.
 */
public class ImageFolder {
    private String path;
    private ArrayList<ImageItem> images;

    public ImageFolder(String path, ArrayList<ImageItem> images) {
        this.path = path;
        this.images = images;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<ImageItem> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageItem> images) {
        this.images = images;
    }
}
