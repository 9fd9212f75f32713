/*
 * Reuses ImageHide unchanged for the hidden video albums, differing only in photoMode.
 */
package com.lannelix.Fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lannelix.Model.Album;

import java.util.ArrayList;

/** The vault home's video tab: ImageHide over the hidden video albums. */
public class VideoHide extends ImageHide {

    public VideoHide(ArrayList<Album> albums, FloatingActionButton floatingButton, ImageView unhideButton,
                     ImageView deleteButton, ImageView renameButton, ImageView optionMenuButton,
                     LinearLayout selectionLayout, ImageView backButton) {
        super(albums, floatingButton, unhideButton, deleteButton, renameButton, optionMenuButton, selectionLayout, backButton);
        // Set after super; onCreateView runs later and reads false, so file taps only select and
        // Gallery_Media receives false.
        photoMode = false;
    }
}
