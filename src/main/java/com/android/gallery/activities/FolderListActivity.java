/*
 * Finds photos with identical bytes and deletes the copies the user ticks. onCreate starts
 * FindDuplicatesTask, which reads every image path from the media store off the main thread,
 * hashes each file and returns the paths grouped by hash. Its onPostExecute rebuilds the screen as
 * one header per group followed by one checkbox per path, and records those checkboxes in copies.
 * The delete button removes the media store entries of the ticked paths and then runs the task
 * again to rebuild the list.
 */
package com.android.gallery.activities;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.threestar.gallery.R;

/**
 * The settings' "duplicate photos" screen: finds the photos of identical content across the
 * device's folders, lists each set of copies as a group and deletes the copies the user ticks.
 */
public class FolderListActivity extends AppCompatActivity {

    private LinearLayout groupList;
    private TextView emptyText;
    /**
     * Checkboxes of the list now shown, each holding a path as its text; cleared and refilled by
     * each onPostExecute and read by deleteCheckedCopies.
     */
    private final List<CheckBox> copies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_list);
        setTitle(R.string.settings_duplicate_photos);
        groupList = findViewById(R.id.ll_duplicate_groups);
        emptyText = findViewById(R.id.tv_no_duplicates);
        findViewById(R.id.btn_delete_duplicates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCheckedCopies();
            }
        });
        new FindDuplicatesTask().execute();
    }

    /** Groups the media store's photos by a digest of their bytes; keeps groups of two or more. */
    private final class FindDuplicatesTask extends AsyncTask<Void, Void, List<List<String>>> {

        @Override
        protected List<List<String>> doInBackground(Void... params) {
            Map<String, List<String>> byContent = new LinkedHashMap<>();
            // Rows come sorted by path, so each group lists its copies in path order; a null
            // cursor skips the loop and yields no groups.
            try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATA)) {
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // An unreadable file gets a null digest and is left out of every group.
                    String digest = digest(new File(path));
                    if (digest != null) {
                        // The LinkedHashMap keeps insertion order, so groups appear in the order
                        // of their first path.
                        if (!byContent.containsKey(digest)) byContent.put(digest, new ArrayList<String>());
                        byContent.get(digest).add(path);
                    }
                }
            }
            List<List<String>> groups = new ArrayList<>();
            for (List<String> group : byContent.values()) {
                // A single path means that content occurs once; only two or more paths make a
                // duplicate group.
                if (group.size() > 1) groups.add(group);
            }
            return groups;
        }

        @Override
        protected void onPostExecute(List<List<String>> groups) {
            groupList.removeAllViews();
            copies.clear();
            for (int i = 0; i < groups.size(); i++) {
                TextView header = new TextView(FolderListActivity.this);
                // Headers number groups from 1 and give their size, e.g. the second group with
                // three copies shows 2 and 3.
                header.setText(getString(R.string.duplicate_group, i + 1, groups.get(i).size()));
                groupList.addView(header);
                // Every path gets a box, the first one too, so which copy stays is left to the
                // user.
                for (String path : groups.get(i)) {
                    CheckBox copy = new CheckBox(FolderListActivity.this);
                    copy.setText(path);
                    groupList.addView(copy);
                    copies.add(copy);
                }
            }
            emptyText.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** MD5 of the file's bytes, or null when it cannot be read. */
    private static String digest(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) md5.update(buffer, 0, n);
            // Signum 1 keeps the value positive; leading zero bytes drop out of the hex, but equal
            // contents still give equal strings.
            return new BigInteger(1, md5.digest()).toString(16);
        } catch (Exception e) {
            return null;
        }
    }

    private void deleteCheckedCopies() {
        for (CheckBox copy : copies) {
            if (copy.isChecked()) {
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA + "=?", new String[]{copy.getText().toString()});
            }
        }
        // Rescanning rebuilds groups and boxes, so deleted paths disappear and a group left with
        // one path drops out.
        new FindDuplicatesTask().execute();
    }
}
