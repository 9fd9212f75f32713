/*
 * Lists the files in the app's output folder, newest first, and opens or shares them. onResume
 * rebuilds the file list and the adapter each time the screen returns, so new creations appear.
 * The click listeners set in onCreate look files up by row position, so files and the adapter's
 * names must stay in the same order. open builds a FileProvider content URI and either views it or
 * shares it.
 */
package com.android.gallery.StoryMaker.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.gallery.StoryMaker.Utils.MediaFileUtils;
import com.threestar.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The files the app has made, newest first, from its output folder: a tap opens one, a long tap
 * shares it.
 */
public class MyCreationActivity extends AppCompatActivity {
    ListView creationList;
    /**
     * Reloaded in onResume; row positions index into this list.
     */
    ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        creationList = findViewById(R.id.mLvCreation);
        creationList.setEmptyView(findViewById(R.id.mTxtEmpty));
        findViewById(R.id.mImgback).setOnClickListener(v -> onBackPressed());
        creationList.setOnItemClickListener((parent, view, position, id) -> open(files.get(position), Intent.ACTION_VIEW));
        creationList.setOnItemLongClickListener((parent, view, position, id) -> {
            open(files.get(position), Intent.ACTION_SEND);
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        files.clear();
        // Only plain files are listed; listFiles gives null when the folder can't be read, which
        // leaves the list empty.
        File[] made = MediaFileUtils.getOutputDir(this).listFiles(File::isFile);
        if (made != null) {
            files.addAll(Arrays.asList(made));
        }
        // Newest first: a file modified later sorts before an older one.
        files.sort(Comparator.comparingLong(File::lastModified).reversed());
        ArrayList<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        creationList.setAdapter(new ArrayAdapter<>(this, R.layout.item_story_text, names));
    }

    private void open(File file, String action) {
        // The authority is the package name plus .provider, which must match the declared
        // FileProvider; the read-grant flag below lets the receiving app open the content URI.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        // The type comes from the name's extension and may be null for an unknown extension.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        Intent intent = new Intent(action).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (action.equals(Intent.ACTION_SEND)) {
            intent.setType(type).putExtra(Intent.EXTRA_STREAM, uri);
            // Sharing goes through a chooser, so the user picks the receiving app.
            startActivity(Intent.createChooser(intent, getString(R.string.share_creation)));
        } else {
            startActivity(intent.setDataAndType(uri, type));
        }
    }
}
