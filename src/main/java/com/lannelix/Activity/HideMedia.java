/*
 * Lists photos or videos kept in two dot-named folders on external storage, grouped as albums. The
 * getDataFlag launch extra or a tab click starts a PhotoLoadTask or VideoLoadTask. The task scans
 * its folder off the UI thread. Back on the UI thread, it stores the albums in photoAlbums or
 * videoAlbums and swaps in an ImageHide or VideoHide fragment, which is handed the activity's
 * toolbar views. The back key reuses those stored lists to rebuild the fragment.
 */
package com.lannelix.Activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gallery.AppState;
import com.lannelix.Adepter.FileAdepter;
import com.lannelix.Fragment.ImageHide;
import com.lannelix.Fragment.VideoHide;
import com.lannelix.Model.Album;
import com.lannelix.R;
import com.lannelix.StoredItems;
import com.lannelix.VaultLock.AppPrefs;
import com.lannelix.VaultLock.VL_PinLockActivity;
import com.lannelix.VaultLock.VL_SecurityActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;

public class HideMedia extends AppCompatActivity implements View.OnClickListener {
    public static String lastPath = "";
    public LinearLayout selectionLayout;
    TextView titleView, imagesTab, videosTab;
    ImageView unhideButton, hideButton, deleteButton, renameButton, optionMenuButton, backButton;
    ImageView videosSelector, imagesSelector, mediaChangeButton;
    FloatingActionButton floatingButton;
    /**
     * Album lists from the last finished video and photo loads; the back key hands them to a new
     * fragment.
     */
    ArrayList<Album> videoAlbums = new ArrayList<>();
    ArrayList<Album> photoAlbums = new ArrayList<>();

    // Parses the JSON list of character codes and joins them back into a string.
    public static String readStoredText(Context context, String filepath) {
        // Stays null when the input is null, when the JSON fails to parse, or when there are no
        // items.
        String path = null;
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setDateFormat("M/dd/yy hh:mm a");
            Gson gson = gsonBuilder.create();
            Log.e("filedata", filepath + "filedata");
            if (filepath != null) {
                // The filepath argument is parsed as JSON text by Gson; no file is opened.
                StoredItems storedItems = gson.fromJson(filepath, StoredItems.class);
                ArrayList<String> list = storedItems.getItems();
                int length = list.size();
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    for (int i = 0; i < length; i++) {
                        // Each item is a decimal code cast to char, which keeps its low 16 bits;
                        // for example, the items "72" and "105" give "Hi".
                        stringBuilder.append(Character.toString((char) Integer.parseInt(
                                list.get(i))));
                        // Updated after every character, so if a later item is not a number the
                        // loop stops and the text built so far is returned.
                        path = stringBuilder.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.e("tag", path);
            } else {
                // A null argument shows this toast and returns null.
                Toast.makeText(context, "Something went wrong....", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    @Override
    public void onBackPressed() {
        // Fragments and adapters are matched by class name. With no fragment yet, back finishes the
        // activity. Any exception is swallowed and back does nothing.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.lv_change_layout);
        if (fragment == null) {
            finish();
            return;
        }
        try {
            if (fragment.getClass().getName().equalsIgnoreCase(ImageHide.class.getName())) {
                GridView gridView = (GridView) fragment.getView().findViewById(R.id.gridview);
                // When the grid's adapter is a FileAdepter, back replaces the fragment with a new
                // one instead of closing; with any other adapter it closes.
                if (gridView.getAdapter().getClass().getName().equalsIgnoreCase(
                        FileAdepter.class.getName())) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.detach(fragment);
                    // The new fragment reuses photoAlbums from the last finished photo load; no
                    // new scan starts.
                    ft.replace(R.id.lv_change_layout,
                            new ImageHide(photoAlbums, floatingButton, unhideButton, deleteButton, renameButton, optionMenuButton, selectionLayout, backButton));
                    ft.commit();

                } else {
                    finish();
                }

            } else if (fragment.getClass().getName().equalsIgnoreCase(VideoHide.class.getName())) {
                GridView gridView = (GridView) fragment.getView().findViewById(R.id.gridview);
                if (gridView.getAdapter().getClass().getName().equalsIgnoreCase(
                        FileAdepter.class.getName())) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.detach(fragment);
                    ft.replace(R.id.lv_change_layout,
                            new VideoHide(videoAlbums, floatingButton, unhideButton, deleteButton, renameButton, optionMenuButton, selectionLayout, backButton));
                    ft.commit();
                } else {
                    finish();
                }
            } else {
                // Any other fragment class keeps the screen open and only shows this toast.
                Toast.makeText(this, "Please press up side back arrow", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (v.getId() == R.id.tv_images) {
            imagesSelector.setVisibility(View.VISIBLE);
            imagesTab.setTextColor(getResources().getColor(R.color.colorPrimaryForVault));
            videosSelector.setVisibility(View.INVISIBLE);
            videosTab.setTextColor(Color.WHITE);
            // Every tab click starts a new load, which fills a new album list.
            new PhotoLoadTask().execute();
        } else if (v.getId() == R.id.tv_videos) {
            videosSelector.setVisibility(View.VISIBLE);
            videosTab.setTextColor(getResources().getColor(R.color.colorPrimaryForVault));
            imagesSelector.setVisibility(View.INVISIBLE);
            imagesTab.setTextColor(Color.WHITE);
            new VideoLoadTask().execute();
        } else if (v.getId() == R.id.iv_optionmenu) {
            PopupMenu popup = new PopupMenu(this, v);
            popup.inflate(R.menu.password_menu);
            // Menu items are addressed by position. The first is always hidden. With a password
            // on, the fourth is hidden; otherwise the second is disabled and the third hidden.
            popup.getMenu().getItem(0).setVisible(false);
            if (AppPrefs.isPasswordEnabled(this)) {
                popup.getMenu().getItem(3).setVisible(false);
            } else {
                popup.getMenu().getItem(1).setEnabled(false);
                popup.getMenu().getItem(2).setVisible(false);
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Create, change and disable each start an activity and then fall through to
                    // finish(), closing this screen; enable only sets the preference and keeps it
                    // open.
                    if (item.getItemId() == R.id.create_password) {
                        Intent intent = new Intent(HideMedia.this, VL_SecurityActivity.class);
                        startActivity(intent);
                        popup.dismiss();
                    } else if (item.getItemId() == R.id.change_password) {
                        Intent intent = new Intent(getApplicationContext(), VL_PinLockActivity.class);
                        intent.putExtra("vault_type", "changepassword");
                        popup.dismiss();
                        startActivity(intent);

                    } else if (item.getItemId() == R.id.disable_password) {
                        Intent intent = new Intent(getApplicationContext(), VL_PinLockActivity.class);
                        intent.putExtra("vault_type", "RemovePass");
                        popup.dismiss();
                        startActivity(intent);
                    } else if (item.getItemId() == R.id.enable_password) {
                        AppPrefs.setPasswordEnabled(getApplicationContext(), true);
                        return false;
                    } else {
                        return false;
                    }
                    finish();
                    return false;
                }
            });

            popup.show();
        } else if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gv_activity_main);
        // Any exception while hiding the action bar is ignored.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getActionBar().hide();
            } else {
                getSupportActionBar().hide();
            }

        } catch (Exception e) {
        }
        unhideButton = (ImageView) findViewById(R.id.iv_unhide);
        hideButton = (ImageView) findViewById(R.id.iv_hide);
        hideButton.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.tv_title);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        renameButton = (ImageView) findViewById(R.id.iv_rename);
        optionMenuButton = (ImageView) findViewById(R.id.iv_optionmenu);
        backButton = (ImageView) findViewById(R.id.iv_back);
        selectionLayout = (LinearLayout) findViewById(R.id.lv_selection);

        floatingButton = (FloatingActionButton) findViewById(R.id.fab);
        floatingButton.setOnClickListener(this);
        floatingButton.setVisibility(View.VISIBLE);

        optionMenuButton.setVisibility(View.VISIBLE);

        mediaChangeButton = (ImageView) findViewById(R.id.iv_media_change);
        mediaChangeButton.setImageResource(R.drawable.ic_videos);
        mediaChangeButton.setOnClickListener(this);

        deleteButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        optionMenuButton.setOnClickListener(this);
        imagesTab = (TextView) findViewById(R.id.tv_images);
        videosTab = (TextView) findViewById(R.id.tv_videos);
        imagesSelector = (ImageView) findViewById(R.id.iv_images_selecter);
        videosSelector = (ImageView) findViewById(R.id.iv_videos_selecter);
        imagesTab.setOnClickListener(this);
        videosTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // A getDataFlag of 0, or no extra, loads photos; 1 loads videos; any other value starts no
        // load.
        if (getIntent().getIntExtra("getDataFlag", 0) == 0) {
            imagesSelector.setVisibility(View.VISIBLE);
            imagesTab.setTextColor(getResources().getColor(R.color.colorPrimaryForVault));
            videosSelector.setVisibility(View.INVISIBLE);
            videosTab.setTextColor(Color.WHITE);
            new PhotoLoadTask().execute();
        } else if (getIntent().getIntExtra("getDataFlag", 0) == 1) {
            videosSelector.setVisibility(View.VISIBLE);
            videosTab.setTextColor(getResources().getColor(R.color.colorPrimaryForVault));
            imagesSelector.setVisibility(View.INVISIBLE);
            imagesTab.setTextColor(Color.WHITE);
            new VideoLoadTask().execute();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by onStop, so coming back after this screen stopped closes it, unless another screen
        // clears the flag first, as ImageVIewer's back arrow does.
        if (AppState.finishOnResume) {
            finish();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set after every stop, including one caused by starting another activity from here.
        AppState.finishOnResume = true;
    }

    @SuppressLint("StaticFieldLeak")
    public class PhotoLoadTask extends AsyncTask<Void, Void, Void> {
        ArrayList<Album> albums;

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background fill. Each load fills a list of its own,
            // so the grid on show and another running load never share it.
            albums = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and fills only this task's albums; the activity's fields are
            // touched later, in onPostExecute.
            return loadPhotos(params);
        }

        protected Void loadPhotos(Void... params) {
            // Any exception stops the scan but keeps the albums already added, and they are still
            // shown.
            try {
                File parentDir = new File(Environment.getExternalStorageDirectory() + "/.com.threestar.gallery/.Photos/");
                // Creates the folder when it is missing, so a first run lists an empty folder and
                // yields no albums.
                parentDir.mkdirs();
                // listFiles returns null if the folder cannot be read, and the loop below then
                // throws into the catch. Album order follows the listing order, which is not
                // sorted.
                File[] files = parentDir.listFiles();
                ArrayList<String> albumLess = new ArrayList<>();
                for (File file : files) {
                    // Each subfolder holding at least one file becomes an album named after it;
                    // files in nested folders are not counted. Loose top-level files form one
                    // extra album, added last. Example: Trip/ with a.jpg and b.jpg, an empty Old/
                    // and a loose c.jpg give Trip with two paths, then Photos with one.
                    if (file.isDirectory()) {
                        ArrayList<String> imageList = new ArrayList<>();
                        File[] albumFiles = file.listFiles();
                        for (File imgFile : albumFiles) {
                            if (imgFile.isFile()) {
                                imageList.add(imgFile.getAbsolutePath());
                            }
                        }
                        if (imageList.size() > 0) {
                            Album album = new Album();
                            album.setName(file.getName());
                            album.setPaths(imageList);
                            albums.add(album);
                        }
                    } else {
                        albumLess.add(file.getAbsolutePath());
                    }
                }

                if (albumLess.size() > 0) {
                    Album album = new Album();
                    album.setName("Photos");
                    album.setPaths(albumLess);
                    albums.add(album);
                }
            } catch (Exception e) {
            }
            return null;
        }

        protected void onPostExecute(Void photoPaths) {
            // Runs on the UI thread after the scan, so the fragment swap happens there.
            showPhotoFolders(photoPaths);
        }

        protected void showPhotoFolders(Void photoPaths) {
            super.onPostExecute(photoPaths);
            // The fragment and hardware back get the list of this load.
            photoAlbums = albums;
            unhideButton.setVisibility(View.GONE);
            renameButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            floatingButton.setVisibility(View.VISIBLE);

            optionMenuButton.setVisibility(View.VISIBLE);
            try {
                // A load that ends while the screen is finishing or destroyed updates the list and
                // buttons but commits no fragment.
                if (!HideMedia.this.isDestroyed() && !HideMedia.this.isFinishing()) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment fragment = new ImageHide(photoAlbums, floatingButton, unhideButton, deleteButton, renameButton, optionMenuButton, selectionLayout,
                            backButton);

                    ft.replace(R.id.lv_change_layout, fragment);
                    // Exceptions from the commit, such as one raised after the state was saved,
                    // are ignored.
                    ft.commit();
                }

            } catch (Exception e) {
            }


        }

    }

    @SuppressLint("StaticFieldLeak")
    public class VideoLoadTask extends AsyncTask<Void, Void, Void> {
        ArrayList<Album> albums;

        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list for each run, so the list held by the shown video grid is never
            // refilled by a later load.
            albums = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadVideos(params);
        }

        protected Void loadVideos(Void... params) {
            try {
                File parentDir = new File(Environment.getExternalStorageDirectory() + "/.com.threestar.gallery/.Video/");
                parentDir.mkdirs();
                File[] files = parentDir.listFiles();
                ArrayList<String> albumLess = new ArrayList<>();

                for (File file : files) {
                    if (file.isDirectory()) {
                        ArrayList<String> imageList = new ArrayList<>();
                        File[] albumFiles = file.listFiles();
                        for (File imgFile : albumFiles) {
                            if (imgFile.isFile()) {
                                imageList.add(imgFile.getAbsolutePath());
                            }
                        }
                        if (imageList.size() > 0) {
                            Album album = new Album();
                            album.setName(file.getName());
                            album.setPaths(imageList);
                            albums.add(album);
                        }
                    } else {

                        albumLess.add(file.getAbsolutePath());
                    }
                }

                if (albumLess.size() > 0) {
                    Album album = new Album();
                    album.setName("Video");
                    album.setPaths(albumLess);
                    albums.add(album);
                }

            } catch (Exception e) {
            }

            return null;
        }

        protected void onPostExecute(Void imagePaths) {
            showVideoFolders(imagePaths);
        }

        protected void showVideoFolders(Void imagePaths) {
            super.onPostExecute(imagePaths);
            // videoAlbums now points at this load's list, which the back handler reuses.
            videoAlbums = albums;
            unhideButton.setVisibility(View.GONE);
            unhideButton.setVisibility(View.GONE);
            renameButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            floatingButton.setVisibility(View.VISIBLE);
            optionMenuButton.setVisibility(View.VISIBLE);
            try {
                if (!HideMedia.this.isDestroyed() && !HideMedia.this.isFinishing()) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment fragment = new VideoHide(videoAlbums, floatingButton, unhideButton, deleteButton, renameButton, optionMenuButton, selectionLayout,
                            backButton);
                    ft.replace(R.id.lv_change_layout, fragment);
                    ft.commit();

                }

            } catch (Exception e) {
            }

        }

        /**
         * AsyncTask skips onPostExecute after a cancel, so videoAlbums and the shown fragment keep
         * the previous load's list.
         */
        @Override
        protected void onCancelled() {
            // Cancelling drops this load's partly filled video list.
            super.onCancelled();
            albums.clear();
        }

    }

}
