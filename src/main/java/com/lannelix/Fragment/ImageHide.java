/*
 * Shows the hidden albums as a grid and, on a tap, turns the same grid into that album's file
 * view. The host's shared views (add button, option menu, selection bar with its buttons, back
 * button) are handed in and reconfigured here. photoMode decides whether file taps open the viewer
 * and is passed on to Gallery_Media.
 */
package com.lannelix.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lannelix.Activity.Gallery_Media;
import com.lannelix.Adepter.FileAdepter;
import com.lannelix.Model.Album;
import com.lannelix.R;

import java.util.ArrayList;

/**
 * The vault home's photo tab: a grid of the hidden albums. Tapping an album shows its files
 * (FileAdepter, with the selection bar); the add button opens Gallery_Media to hide more.
 */
public class ImageHide extends Fragment {
    ArrayList<Album> albums;
    FloatingActionButton floatingButton;
    ImageView unhideButton, deleteButton, renameButton, optionMenuButton, backButton;
    LinearLayout selectionLayout;
    /**
     * VideoHide sets this false after construction.
     */
    boolean photoMode = true;

    public ImageHide(ArrayList<Album> albums, FloatingActionButton floatingButton, ImageView unhideButton,
                     ImageView deleteButton, ImageView renameButton, ImageView optionMenuButton,
                     LinearLayout selectionLayout, ImageView backButton) {
        this.albums = albums;
        this.floatingButton = floatingButton;
        this.unhideButton = unhideButton;
        this.deleteButton = deleteButton;
        this.renameButton = renameButton;
        this.optionMenuButton = optionMenuButton;
        this.selectionLayout = selectionLayout;
        this.backButton = backButton;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gv_fragment_hide, container, false);
        final GridView gridView = view.findViewById(R.id.gridview);
        gridView.setAdapter(new AlbumAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The add button and option menu are hidden while a file grid is shown.
                floatingButton.setVisibility(View.GONE);
                optionMenuButton.setVisibility(View.GONE);
                // FileAdepter rows handle their own clicks, so the album click listener is
                // removed.
                gridView.setOnItemClickListener(null);
                // The album's own path list is handed over, so unhides and deletes shrink the
                // album whose count the album grid shows.
                gridView.setAdapter(new FileAdepter(getActivity(), albums.get(position).getPaths(), photoMode,
                        unhideButton, deleteButton, renameButton, selectionLayout));
            }
        });
        // Each time the view is created, the album-level controls are shown again and the
        // selection bar is hidden, undoing what a file grid changed.
        floatingButton.setVisibility(View.VISIBLE);
        optionMenuButton.setVisibility(View.VISIBLE);
        selectionLayout.setVisibility(View.GONE);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab's photoMode goes out as the "Boolean" extra.
                startActivity(new Intent(getActivity(), Gallery_Media.class).putExtra("Boolean", photoMode));
            }
        });
        // From a file grid back returns to the albums, from the albums it leaves the vault.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    class AlbumAdapter extends ArrayAdapter<Album> {
        AlbumAdapter() {
            // Backed by the fragment's albums list itself, which the constructor must have
            // supplied before the view is created.
            super(getActivity(), R.layout.gv_album_item, albums);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.gv_album_item, parent, false);
            }
            Album album = getItem(position);
            ((TextView) view.findViewById(R.id.tv_album_name)).setText(album.getName() + " (" + album.getPaths().size() + ")");
            // The first path doubles as the thumbnail; for an empty album nothing is loaded.
            if (!album.getPaths().isEmpty()) {
                Glide.with(getContext()).load(album.getPaths().get(0)).into((ImageView) view.findViewById(R.id.thumb_image));
            }
            return view;
        }
    }
}
