package com.android.gallery.adutils.model;

import java.util.ArrayList;

/** The store's JSON: its "list" array of apps. */
public class CustomAdsList {
    private ArrayList<CustomAds> list;

    public ArrayList<CustomAds> getCustomAdsList() {
        return list;
    }
}
