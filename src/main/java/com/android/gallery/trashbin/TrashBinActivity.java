/*
 * Lists the files found in the trash folder, newest first, and deletes them permanently, one row
 * at a time or all at once. Every deletion is followed by loadTrash, which rescans the folder and
 * refreshes both the list and the delete-all button.
 */
package com.android.gallery.trashbin;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.threestar.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The trash bin: lists the files that the gallery's delete moved into the trash folder and
 * deletes them for good, one or all.
 */
public class TrashBinActivity extends AppCompatActivity {

    private final List<File> trashedFiles = new ArrayList<>();
    private ArrayAdapter<File> adapter;
    private Button deleteAllButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trash_bin);
        setTitle(R.string.trash_bin);
        ListView trashList = findViewById(R.id.mLvTrash);
        deleteAllButton = findViewById(R.id.mBtnDeleteAll);
        // The adapter draws straight from trashedFiles, so loadTrash changes that list and then
        // notifies the adapter.
        adapter = new ArrayAdapter<File>(this, R.layout.item_trash, R.id.mTvName, trashedFiles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base row shows the full path from File.toString; the name is set over it
                // below.
                View row = super.getView(position, convertView, parent);
                final File file = getItem(position);
                ((TextView) row.findViewById(R.id.mTvName)).setText(file.getName());
                // Each row's delete button passes only its own file.
                row.findViewById(R.id.mBtnDelete).setOnClickListener(v -> delete(Collections.singletonList(file)));
                return row;
            }
        };
        trashList.setAdapter(adapter);
        trashList.setEmptyView(findViewById(R.id.mTvEmpty));
        // A snapshot of the list is passed, since delete ends in loadTrash clearing trashedFiles.
        deleteAllButton.setOnClickListener(v -> delete(new ArrayList<>(trashedFiles)));
        loadTrash();
    }

    /** The folder MediaActivity moves deleted files into: <storage>/<app_data_folder>/<trash_bin_folder>. */
    private File getTrashFolder() {
        File appFolder = new File(Environment.getExternalStorageDirectory().toString(), getString(R.string.app_data_folder));
        return new File(appFolder, getString(R.string.trash_bin_folder));
    }

    /** Newest first. */
    private void loadTrash() {
        trashedFiles.clear();
        File[] files = getTrashFolder().listFiles();
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty.
        if (files != null) {
            trashedFiles.addAll(Arrays.asList(files));
        }
        Collections.sort(trashedFiles, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        adapter.notifyDataSetChanged();
        // The button is disabled while there is nothing to delete.
        deleteAllButton.setEnabled(!trashedFiles.isEmpty());
    }

    private void delete(List<File> files) {
        for (File file : files) {
            // Anything this call leaves behind stays listed, because the rescan that follows reads
            // the folder again.
            file.delete();
        }
        loadTrash();
    }
}
