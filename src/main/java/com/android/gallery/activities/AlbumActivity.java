/*
 * Shows the device's media folders as a grid of albums and opens the chosen one in
 * MediaActivity. On create it either reuses the album list held by GalleryHost or, once
 * storage access is confirmed, runs LoadAlbumsTask, which queries MediaStore off the main thread
 * and then installs an AlbumAdapter on the grid. The chosen album's index and path are kept in
 * static fields, so updateData can change that album's count or drop it after deletions. The
 * settings store must be fetched before any load, because both the query's sort order and the
 * album ordering read it.
 */
package com.android.gallery.activities;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.gallery.AppState;
import com.android.gallery.AppUtils;
import com.android.gallery.GalleryDatabase;
import com.android.gallery.adapter.AlbumAdapter;
import com.android.gallery.fragment.GalleryHost;
import com.android.gallery.model.Album;
import com.threestar.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlbumActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Grid index of the last album opened, or -1 until an item is tapped; updateData edits the
     * album at this index.
     */
    public static int selectedIndex = -1;
    /**
     * Reset to an empty list on every onCreate, together with pickedNames.
     */
    public static List<String> pickedPaths;
    public static List<String> pickedNames;
    /**
     * Path of the last album opened, set together with selectedIndex.
     */
    public static String currentDirectory;

    Toolbar toolbar;
    ProgressBar progressBar;
    Uri mediaUri = null;
    File currentFile;
    List<Album> loadedAlbums;
    GridView gridView;
    /**
     * Static so that buildSortOrder and loadAlbums can read the sorting preference; it stays null
     * until onCreate assigns it.
     */
    static GalleryDatabase settings;
    AlbumAdapter albumAdapter;
    static AlbumAdapter adapter;
    static List<Album> albums;
    /**
     * The albums shown, from GalleryHost or from LoadAlbumsTask; onItemClick reads album paths
     * from it.
     */
    private List<Album> cachedAlbums;
    /**
     * Value of the "pos" extra, or -1 when absent; it is handed back to GalleryHost on back press.
     */
    int position = -1;
    static Parcelable gridState;

    /**
     * Points at the most recently created instance, set in onCreate.
     */
    static AlbumActivity instance;
    public static AlbumActivity getInstance() {
        return instance;
    }

    /**
     * Loads albums on a background thread and shows them on the main thread; the progress bar
     * appears when the task is constructed and is hidden once the adapter is in place.
     */
    class LoadAlbumsTask extends AsyncTask<String,Integer,String> {

        public LoadAlbumsTask(boolean isRefreshing) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... param) {
            // Runs off the main thread, so it must not touch views; the result is also published
            // in the static albums list that updateData edits.
            loadedAlbums = loadAlbums();
            albums = loadedAlbums;
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // A new adapter replaces whatever the grid showed, so each refresh rebuilds the
                // whole grid.
                cachedAlbums = loadedAlbums;
                albumAdapter = new AlbumAdapter(AlbumActivity.this, cachedAlbums);
                gridView.setAdapter(albumAdapter);
                progressBar.setVisibility(View.GONE);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Queries MediaStore for the current tab's media and groups the rows by parent folder. For
     * each row it adds one to the album's count and the file's length to its size, and it skips
     * rows whose stored size is 0 or less. The LinkedHashMap keeps folders in the order they were
     * first seen until the final sort.
     */
    private List<Album> loadAlbums() {
        Map<String, Album> albumMap = new LinkedHashMap<>();
        List<Album> albumList = new ArrayList<>();
        Album album;
        Long imageLength;


        // The loop body runs exactly once.
        for (int i = 0; i < 1; i++) {
            // Tab 0 reads images and tab 1 reads videos; any other value keeps the previous
            // mediaUri, which is null on first use.
            if (NewMainActivity.mediaType == 0) {
                AppState.imageMode = true;
                mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            if (NewMainActivity.mediaType == 1) {
                AppState.imageMode = false;
                mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            // The Images column names also work for the video query, because both tables share
            // these column names.
            String[] projection = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.SIZE
            };
            String sortOrder = buildSortOrder();
            Cursor cursor = getContentResolver().query(mediaUri, projection, null, null, sortOrder);
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    int imgDataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int imgSizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                    do {
                        String pathFile = cursor.getString(imgDataColumn);
                        imageLength = cursor.getLong(imgSizeColumn);
                        // new File throws on a null path; such a row is skipped.
                        try {
                            currentFile = new File(pathFile);
                        } catch (Exception exception) {
                            continue;
                        }

                        String pathDirectory = currentFile.getParent();

                        if (imageLength > 0l) {
                            if (albumMap.containsKey(pathDirectory)) {
                                album = albumMap.get(pathDirectory);
                                album.setCount(album.getCount() + 1);
                                album.addSize(currentFile.length());
                            } else {
                                album = new Album(pathDirectory, pathFile, AppUtils.getFolderName(pathDirectory), 1,
                                        cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)), currentFile.length());
                                albumMap.put(pathDirectory, album);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                // The cursor is closed here only after every row has been read.
                cursor.close();
            }
        }


        albumList.addAll(albumMap.values());

        // Set just before Collections.sort, which orders the albums by Album's natural ordering.
        Album.sortOrder = settings.getSortFlags();


        Collections.sort(albumList);

        return albumList;
    }

    // Flag 0x1 sorts by path instead of date taken, flag 0x400 sorts descending.
    private String buildSortOrder() {
        // For example, sorting 0x401 yields the DATA column followed by " DESC", while 0 yields
        // DATE_TAKEN in ascending order.
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN;
        int order = settings.getSortFlags();
        if ((order & GalleryDatabase.SORT_BY_NAME) != 0)
            sortOrder = MediaStore.Images.Media.DATA;

        return (order & GalleryDatabase.SORT_DESCENDING) != 0 ? sortOrder + " DESC" : sortOrder;
    }

    /**
     * Matches only the exact external images content URI, not the URI of a single item.
     */
    private boolean isImageUri(Intent intent) {
        Uri uri = intent.getData();
        return uri != null && uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    private boolean isPickAction(Intent intent) {
        return intent != null && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_PICK);
    }

    /**
     * Accepts any image MIME type, such as image/jpeg, as well as the image directory type.
     */
    private boolean hasImageType(Intent intent) {
        String type = intent.getType();
        return type != null &&
                (type.startsWith("image/") || type.equals("vnd.android.cursor.dir/image"));
    }

    /**
     * True for an ACTION_PICK that targets images, either by URI or by type.
     */
    private boolean isImagePick(Intent intent) {
        return isPickAction(intent) && (isImageUri(intent) || hasImageType(intent));
    }

    private boolean isGetContentIntent(Intent intent) {
        return intent != null && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_GET_CONTENT)
                && intent.getType() != null;
    }

    /**
     * isGetContentIntent has already ensured the type is non-null before it is dereferenced here.
     */
    private boolean isImageGetContent(Intent intent) {
        return isGetContentIntent(intent) && (intent.getType().startsWith("image/")
                || intent.getType().equals("vnd.android.cursor.dir/image"));
    }

    private void startLoading() {
        new LoadAlbumsTask(false).execute();
    }

    /**
     * Loading only starts here when access already exists; otherwise the method returns after
     * asking for it. On Android 11 and later it opens the all-files access settings screen for
     * this package with request code 2296, and on earlier versions it requests read and write
     * storage with request code 1.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,Uri.parse("package:"+getPackageName()));
                    startActivityForResult(intent,2296);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns even if the settings screen could not be opened, so nothing loads in
                // that case.
                return;
            }

        } else if (!AppUtils.hasStoragePermission(this)) {
            ActivityCompat.requestPermissions(AlbumActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            return;
        }
        startLoading();
    }

    @Override
    public void onRefresh() {
        startLoading();
    }

    /**
     * Only the "delete" action changes data: the album at selectedIndex is removed when newCount
     * is 0 or index is -1, and otherwise its count becomes newCount. The adapter is notified
     * whatever the action is.
     */
    public void updateData(int index, int newCount, Album updatedAlbum, String action) {
        switch (action) {
            case "delete":
                try {
                    Log.e("updateData: ", AlbumActivity.albums.size() +"=");
                    if (newCount == 0 || index == -1) {
                        // Removes by int position, so selectedIndex must still point at the album
                        // that was opened.
                        albums.remove(AlbumActivity.selectedIndex);

                    } else {
                        AlbumActivity.albums.get(AlbumActivity.selectedIndex).setCount(newCount);

                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
        }
        ((AlbumAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Passes the "pos" extra back to GalleryHost only when one was supplied.
        if (position != -1) {
            if (GalleryHost.getInstance() != null) {
                GalleryHost.getInstance().setLastPosition(position);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        instance = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);

        getSupportActionBar().setTitle("  " + getResources().getString(R.string.act_album));
        getSupportActionBar().setIcon(R.mipmap.ab_logo);

        gridView = findViewById(R.id.album_grid);
        progressBar = findViewById(R.id.mPb);
        position = getIntent().getIntExtra("pos", -1);
        // Must be assigned before checkPermissions, because loading reads the sort setting from
        // it.
        settings = GalleryDatabase.getInstance(getApplicationContext());
        // When a GalleryHost exists, its cached list is shown directly, and no permission check or
        // query runs.
        albums = new ArrayList<Album>();
        if (GalleryHost.getInstance() != null) {
            albums = cachedAlbums = GalleryHost.getInstance().getFolders();
            adapter = new AlbumAdapter(this, albums);
            gridView.setAdapter(adapter);
        } else {
            checkPermissions();
        }
        gridView.setOnItemClickListener(this);
        gridView.setLongClickable(false);
        final Intent intent = getIntent();
        isImagePick(intent);
        isImageGetContent(intent);
        pickedPaths = new ArrayList<>();
        pickedNames = new ArrayList<>();
        // The toast appends GalleryHost.pickHint to the choose-image prompt.
        if (AppUtils.isFirstRun(this)) {
            ToastHelper.showToast(this, getString(R.string.a_plz_choose_img) + " " + GalleryHost.pickHint);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            Intent intent = new Intent(this, MediaActivity.class);
            // Reads the path from cachedAlbums at the tapped position; any exception, including
            // one from a null cachedAlbums, is swallowed and nothing opens.
            intent.putExtra("directory", cachedAlbums.get(position).getPath());
            currentDirectory = cachedAlbums.get(position).getPath();
            // Recorded before the activity starts, so updateData can find this album later.
            selectedIndex = position;
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on every resume, so the toolbar and status bar match AppState.themeColor each
        // time the screen returns.
        toolbar.setBackgroundColor(AppState.themeColor);
        // setStatusBarColor requires API level 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(AppState.themeColor);
        }

        // Restores the grid's saved scroll state only when one exists.
        if (gridState != null && gridView != null) {
            gridView.onRestoreInstanceState(gridState);

        }
    }
}
