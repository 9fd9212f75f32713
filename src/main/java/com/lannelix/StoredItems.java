package com.lannelix;

import java.util.ArrayList;

/** The JSON list that HideMedia.readStoredText reads. */
public class StoredItems {
    private ArrayList<String> items;

    public ArrayList<String> getItems() {
        return items;
    }
}
