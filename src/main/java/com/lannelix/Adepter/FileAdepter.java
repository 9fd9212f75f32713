/*
 * Shows the files of one hidden album as a grid and drives the shared selection bar. Selection is
 * kept by position in selectedItems and turned into paths by getSelectedItems, and every change
 * calls updateSelectionBar and redraws. Unhide, delete and rename each open a MediaDatabase and
 * change the files and their records. Then finishChange saves state, closes the database, drops
 * the handled paths from the album list and clears the selection.
 */
package com.lannelix.Adepter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lannelix.Activity.HideMedia;
import com.lannelix.Activity.ImageVIewer;
import com.lannelix.R;
import com.lannelix.database.MediaDatabase;

import java.io.File;
import java.util.ArrayList;

/**
 * The files of one hidden album. A long press selects (then a tap toggles); a tap on a photo with
 * nothing selected opens it in ImageVIewer. The selection bar unhides the selected files to the
 * original paths kept in MediaDatabase, deletes them, or renames the one selected file.
 */
public class FileAdepter extends ArrayAdapter<String> {
    Activity activity;
    /**
     * The list passed in is changed in place by removals and renames.
     */
    ArrayList<String> paths;
    /**
     * When false, a tap never opens the viewer and only toggles selection.
     */
    boolean photoMode;
    ImageView unhideButton, deleteButton, renameButton;
    LinearLayout selectionLayout;
    /**
     * Keyed by grid position, so it is valid only while paths keeps its order; finishChange clears
     * it after removals.
     */
    SparseBooleanArray selectedItems = new SparseBooleanArray();

    public FileAdepter(Activity activity, ArrayList<String> paths, boolean photoMode, ImageView unhideButton,
                       ImageView deleteButton, ImageView renameButton, LinearLayout selectionLayout) {
        super(activity, R.layout.gv_adeptor_activity, paths);
        this.activity = activity;
        this.paths = paths;
        this.photoMode = photoMode;
        this.unhideButton = unhideButton;
        this.deleteButton = deleteButton;
        this.renameButton = renameButton;
        this.selectionLayout = selectionLayout;
        // The buttons are shared views, so each new adapter replaces the listeners set by the one
        // before.
        unhideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unhideSelected();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameSelected();
            }
        });
        updateSelectionBar();
    }

    ArrayList<String> getSelectedItems() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (selectedItems.get(i)) {
                list.add(paths.get(i));
            }
        }
        return list;
    }

    void updateSelectionBar() {
        int count = getSelectedItems().size();
        selectionLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unhideButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        // Rename is offered only when exactly one file is selected.
        renameButton.setVisibility(count == 1 ? View.VISIBLE : View.GONE);
    }

    void toggle(int position) {
        selectedItems.put(position, !selectedItems.get(position));
        updateSelectionBar();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View grid, ViewGroup parent) {
        if (grid == null) {
            grid = LayoutInflater.from(activity).inflate(R.layout.gv_adeptor_activity, parent, false);
        }
        View alphaView = grid.findViewById(R.id.view_alpha);
        // Recycled rows are reset both ways, so a stale tick never carries over.
        if (selectedItems.get(position)) {
            alphaView.setBackgroundResource(R.drawable.ic_select);
        } else {
            alphaView.setBackgroundColor(Color.TRANSPARENT);
        }
        Glide.with(activity).load(paths.get(position)).into((ImageView) grid.findViewById(R.id.thumb_image));
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In photo mode with nothing selected, a tap opens the image; once anything is
                // selected, every tap toggles, so the selection grows without more long presses.
                if (getSelectedItems().isEmpty() && photoMode) {
                    activity.startActivity(new Intent(activity, ImageVIewer.class).putExtra("ImagePath", paths.get(position)));
                } else {
                    toggle(position);
                }
            }
        });
        grid.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggle(position);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        return grid;
    }

    /** Drops the handled files from the album, clears the selection and refreshes the backup. */
    void finishChange(ArrayList<String> handled, MediaDatabase database) {
        // The state is saved first, while the database is still open.
        database.saveState(HideMedia.lastPath);
        database.close();
        // Only handled paths are removed; files that failed stay in the album but lose their
        // selection.
        paths.removeAll(handled);
        // Positions shift after a removal, so the old selection would point at the wrong files.
        selectedItems.clear();
        updateSelectionBar();
        notifyDataSetChanged();
    }

    void unhideSelected() {
        MediaDatabase database = new MediaDatabase(activity);
        database.open();
        ArrayList<String> handled = new ArrayList<>();
        ArrayList<String> restored = new ArrayList<>();
        for (String path : getSelectedItems()) {
            String originalPath = database.getOriginalPath(path);
            // Files with no recorded original path are skipped and stay hidden.
            if (originalPath == null) {
                continue;
            }
            File original = new File(originalPath);
            original.getParentFile().mkdirs();
            // An existing file at the original path is never overwritten; in that case, or when
            // the move fails, the hidden copy and its record stay.
            if (!original.exists() && new File(path).renameTo(original)) {
                database.removeFile(path);
                handled.add(path);
                restored.add(originalPath);
            }
        }
        finishChange(handled, database);
        // The media store lists the files again at their original paths.
        MediaScannerConnection.scanFile(activity, restored.toArray(new String[0]), null, null);
    }

    void deleteSelected() {
        MediaDatabase database = new MediaDatabase(activity);
        database.open();
        ArrayList<String> handled = new ArrayList<>();
        for (String path : getSelectedItems()) {
            if (new File(path).delete()) {
                database.removeFile(path);
                handled.add(path);
            }
        }
        finishChange(handled, database);
    }

    void renameSelected() {
        // Rename is visible only with one selection, so the first selected path is that file.
        final File file = new File(getSelectedItems().get(0));
        final EditText nameField = new EditText(activity);
        nameField.setText(file.getName());
        new AlertDialog.Builder(activity).setTitle(R.string.vault_rename).setView(nameField)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: " b.jpg " typed for /x/a.jpg gives /x/b.jpg, trimmed and kept
                        // in the same folder.
                        File renamed = new File(file.getParent(), nameField.getText().toString().trim());
                        // An existing target or a failed rename closes the dialog with nothing
                        // changed.
                        if (renamed.exists() || !file.renameTo(renamed)) {
                            return;
                        }
                        MediaDatabase database = new MediaDatabase(activity);
                        database.open();
                        database.renameFile(file.getPath(), renamed.getName(), renamed.getPath());
                        // The new path replaces the old one at the same position, so the grid
                        // order holds.
                        paths.set(paths.indexOf(file.getPath()), renamed.getPath());
                        // An empty list removes nothing; the call still saves, closes the database
                        // and clears the selection.
                        finishChange(new ArrayList<String>(), database);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
