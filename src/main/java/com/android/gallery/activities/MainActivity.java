/*
 * Shows the device's media folders as a grid, either image folders (mediaType 0) or video folders
 * (mediaType 1). It builds the grid by grouping MediaStore rows by parent directory into Album
 * items, sorting them, and moving the favourite folder and then pinned folders to the front.
 * onCreate wires the views, the tabs and the launch intent's picker flags. onResume reapplies the
 * theme colour and, once storage permission is held, rebuilds the grid through
 * checkPermissionAndAds and rebindFolderAdapter, which may also load a native ad when few folders
 * are shown. A multi-choice action mode deletes, renames, pins or unpins folders, and each change
 * is followed by a media scan whose callbacks re-query on the UI thread. The static folders list
 * is shared state: grid positions, checked positions and every action index into it, and picker
 * launches return the file chosen in MediaActivity to the caller.
 */
package com.android.gallery.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gallery.AnalyticsInit;
import com.android.gallery.AdChecker;
import com.android.gallery.AppState;
import com.android.gallery.GalleryDatabase;
import com.android.gallery.AppUtils;
import com.android.gallery.PromoAppsLoader;
import com.android.gallery.MediaSelection;
import com.android.gallery.StoryMaker.Activity.CategoryActivity;
import com.android.gallery.StoryMaker.FirebaseNotification.MyService;
import com.android.gallery.adapters.DirectoryAdapter;
import com.android.gallery.adutils.AdManager;
import com.android.gallery.dialog.FolderPickerDialog;
import com.android.gallery.favourite.FavouriteDatabase;
import com.android.gallery.favourite.FavouriteFolder;
import com.android.gallery.font.loader.AppFonts;
import com.android.gallery.model.Album;
import com.android.gallery.util.SortComparators;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.lannelix.Activity.HideMedia;
import com.lannelix.database.MediaDatabase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.threestar.gallery.R;

import app.startup.task.StartupTask;
import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener,
        AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener, FolderPickerDialog.FolderPickerListener {

    /**
     * Request code for MediaActivity opened to pick a file; onActivityResult turns its reply into
     * this activity's own result for the caller.
     */
    private final static int REQUEST_PICK = 2;
    /**
     * Request code used when the launch intent asked to set a wallpaper; a RESULT_OK reply just
     * finishes this activity with RESULT_OK.
     */
    private final static int REQUEST_WALLPAPER = 3;
    /**
     * Gate whether a tab tap reloads the grid. updateTabSelection clears the flag of the tab just
     * chosen and sets the other one, so tapping the photo tab twice reloads once, and tapping
     * video then reloads and re-arms photo.
     */
    public static boolean photoAdShown = true;
    public static boolean videoAdShown = true;
    /**
     * 0 selects images and 1 selects videos. queryFolders, the tab visuals and the create-album
     * check all branch on it. Being static, it carries over to new instances in the same process.
     */
    public static int mediaType;
    /**
     * Path and name of the folder last tapped, set in onItemClick; this class does not read them
     * back.
     */
    public static String selectedDirPath;
    public static String selectedFolderName;
    /**
     * Currently displayed folders. Grid positions, checked positions and the delete, rename, pin
     * and unpin actions all index into this list, so it is reordered only when the adapter is
     * rebuilt or updated.
     */
    public static List<Album> folders;
    /**
     * Sort settings, set in initViews. buildSortOrder reads the MediaStore order flags from it,
     * and queryFolders reads the field and direction for the final sort.
     */
    public static GalleryDatabase sortPrefs;

    /**
     * Set in onCreateActionMode so that the rename, pin and unpin paths and onPause can end the
     * selection mode. Each call on it sits inside a try block.
     */
    private static ActionMode actionMode;
    /**
     * Grid scroll position saved in onPause and restored in onResume after the adapter has been
     * rebound.
     */
    private static Parcelable gridScrollState;
    private static boolean reloadEnabled;
    /**
     * Launch-intent kinds computed once in onCreate. onItemClick and onActivityResult use them to
     * choose the extras, the request code and the shape of the returned result.
     */
    private static boolean pickImageIntent;
    private static boolean pickVideoIntent;
    private static boolean getImageIntent;
    private static boolean getVideoIntent;
    private static boolean pickAnyIntent;
    private static boolean setWallpaperIntent;
    /**
     * True when any of the picker intents above matched; it suppresses the options menu.
     */
    private static boolean pickerMode;
    /**
     * Number of checked grid items in the current action mode. It is kept in step with
     * checkedFolders and reset in onDestroyActionMode.
     */
    private static int checkedCount;
    static DirectoryAdapter folderAdapter;
    /**
     * Result of the latest query in rebindFolderAdapter, compared with folders to decide whether
     * the adapter needs rebuilding.
     */
    static List<Album> scannedFolders;
    /**
     * Folder paths chosen for deletion. It is created in onCreate and filled by the delete dialog.
     * It is emptied by deleteSelectedFiles or by either dialog button, and queryFolders reads it
     * to hide those folders.
     */
    private static List<String> pendingDeletePaths;
    /**
     * Full path and name typed in the create-folder and create-album dialogs; scanNewDirFiles and
     * scanAlbumFiles read the paths to decide what to scan.
     */
    static String newDirPath;
    static String newDirName;
    static String newAlbumPath;
    static String newAlbumName;
    public final int startMode = 0;
    Uri mediaUri = null;
    Toolbar toolbar;
    LinearLayout buttonBar;
    /**
     * Maps each checked grid position, as a string, to that folder's pinned flag. A new map is
     * made in rebindFolderAdapter, and it is cleared when the action mode ends.
     */
    Map<String, Boolean> checkedFolders;
    int deletedCount;
    GridView folderGrid;
    /**
     * Pinned flag of the single checked folder; onPrepareActionMode uses it to offer pin or unpin.
     */
    boolean singlePinned = false;
    ImageView photoIcon;
    ImageView storyIcon;
    ImageView videoIcon;
    File albumCoverFile;
    File newDirRootDir;
    File albumRootDir;
    RelativeLayout photoTabLayout;
    RelativeLayout storyTabLayout;
    RelativeLayout videoTabLayout;
    TextView photoTabText;
    TextView videoTabText;
    TextView storyTabText;
    Intent mediaIntent;
    Dialog moreAppDialog;
    NativeAdLayout nativeAdContainer;
    private FavouriteDatabase folderDb;
    private LinearLayout adContainerView;
    private NativeAd nativeAd;
    private ProgressDialog scanProgress;

    /**
     * Shows a toast on the first launch only. The "Lib" flag in the "UI" preferences defaults to
     * true, is written false with a synchronous commit before the toast, and later calls find it
     * false. The text is stored as Base64 and decoded at runtime with the platform default
     * charset.
     */
    private void OnAppLoadedMessage() {
        boolean appLoaded = getSharedPreferences("UI", MODE_PRIVATE).getBoolean("Lib", true);
        if (appLoaded) {
            getSharedPreferences("UI", MODE_PRIVATE).edit().putBoolean("Lib", false).commit();
            byte[] t = Base64.decode("4o+qIFRyeVJvb20g4o+p", Base64.DEFAULT);
            String msg = new String(t);
            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Re-queries on the calling thread and pushes the result into the existing adapter through
     * updateFolderAdapter, which also reapplies the favourite and pinned ordering.
     */
    private void refreshFolderList(int count) {
        folders = queryFolders();
        reloadEnabled = true;
        updateFolderAdapter();
    }

    /**
     * Asks the user to pick a document tree with write permission. Request code 20 is handled in
     * onActivityResult, which stores an SD card root or reopens this picker when some other folder
     * is chosen.
     */
    public static void openDocumentTree(Activity act) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        act.startActivityForResult(intent, 20);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the
     * callers' finally blocks close both.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * queryFolders runs on the calling thread, which for ScanMediaTask is the UI thread in
     * onPostExecute. Only the adapter update and relayout are posted with runOnUiThread. Any
     * exception leaves the grid unchanged.
     */
    private void refreshFolders(String tmp) {
        try {
            folders = queryFolders();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFolderAdapter();
                    folderGrid.requestLayout();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * A pick for images: ACTION_PICK with either the external images content URI as data or an
     * image MIME type.
     */
    private boolean isImagePick(Intent intent) {
        return isPickAction(intent) && (hasImageUri(intent) || hasImageType(intent));
    }

    /**
     * Scanner callback for scanAlbumFiles. Only directory paths count: each one re-queries, posts
     * the grid update and toggles MediaSelection.albumFlag here on the callback thread. Example:
     * paths [dir, dir/znewfolder.png, dir] give dir (0 to 1), the png (skipped), then dir (1 to 0,
     * AlbumActivity starts).
     */
    private void afterDirectoryScan(String path) {
        try {
            File folderFile = new File(path);
            if (folderFile.isDirectory()) {
                final List<Album> queried = queryFolders();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        folders = queried;
                        updateFolderAdapter();
                        folderGrid.requestLayout();
                    }
                });
                if (MediaSelection.albumFlag == 0) {
                    MediaSelection.albumFlag = 1;
                } else {
                    MediaSelection.albumFlag = 0;
                    Intent intent = new Intent(MainActivity.this, AlbumActivity.class);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A pick for videos, matching isImagePick but with the external video URI or a video MIME
     * type.
     */
    private boolean isVideoPick(Intent intent) {
        return isPickAction(intent) && (hasVideoUri(intent) || hasVideoType(intent));
    }

    /**
     * The toggle on folderFlag runs inside the UI-thread runnable, so both directory
     * callbacks from scanNewDirFiles are counted in order there; only the second shows "Folder
     * Created".
     */
    private void afterFolderCreated(String path) {
        try {
            File folderFile = new File(path);
            // File paths that scanNewDirFiles also passes fail this test and do nothing.
            if (folderFile.isDirectory()) {
                // The query runs on the scanner's callback thread; only the list swap and the grid
                // update run on the UI thread.
                final List<Album> queried = queryFolders();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        folders = queried;
                        updateFolderAdapter();
                        folderGrid.requestLayout();

                        if (MediaSelection.folderFlag == 0) {
                            MediaSelection.folderFlag = 1;
                        } else {
                            MediaSelection.folderFlag = 0;
                            if (AppUtils.isActivityAlive(MainActivity.this)) {
                                ToastHelper.showToast(MainActivity.this, "Folder Created");
                            }
                        }
                    }
                });

            }
        } catch (Exception e) {
        }
    }

    /**
     * Null-safe check for ACTION_PICK; both pick predicates rely on it before they read the data
     * URI or the type.
     */
    private boolean isPickAction(Intent intent) {
        return intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_PICK);
    }

    /**
     * Builds the rename dialog for one folder, prefilled with its name and showing its parent
     * path. The rename listener rejects the favourite folder, an empty trimmed name and an
     * unchanged name before touching disk. On success it ends the action mode, moves the stored
     * records and pins to the new key, and scans old and new paths so each directory callback
     * refreshes the grid through refreshAfterRename.
     */
    private void showRenameDialog(String oldPath) {
        try {
            final File file = new File(oldPath);
            final Dialog dialog = new Dialog(this);

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialoge_rename);

            final EditText nameEditText = (EditText) dialog.findViewById(R.id.directory_name);
            nameEditText.setText(file.getName());
            final TextView pathTextView = (TextView) dialog.findViewById(R.id.directory_path);

            pathTextView.setText(file.getParent() + "/");
            final TextView renameTextView = (TextView) dialog.findViewById(R.id.txt_rename);
            final TextView cancelTextView = (TextView) dialog.findViewById(R.id.txt_cancel);

            // The dialog is shown only while the activity is not finishing; the listeners are
            // attached afterwards and still take effect.
            try {
                if (!isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
            }

            renameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the toolbar that onItemCheckedStateChanged hid, even if the rename is
                    // then refused.
                    toolbar.setVisibility(View.VISIBLE);

                    try {
                        // The favourite folder is matched by display name, the same string
                        // resource the grid ordering uses.
                        if (file.getName().equals(getString(R.string.favourite_folder_name))) {
                            if (AppUtils.isActivityAlive(MainActivity.this))
                                ToastHelper.showToast(MainActivity.this, R.string.rename_fvrt_msg);
                            return;
                        } else {
                            String name = nameEditText.getText().toString().trim();
                            if (name.isEmpty()) {
                                if (AppUtils.isActivityAlive(MainActivity.this)) {
                                    Toast.makeText(MainActivity.this, R.string.rename_folder_empty, Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }

                            // The comparison is exact, so a change of letter case alone counts as
                            // a new name.
                            if (file.getName().equals(name)) {
                                if (AppUtils.isActivityAlive(MainActivity.this)) {
                                    Toast.makeText(MainActivity.this, "Name is already exist", Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }


                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            // The old path goes first so the scanner also visits the location the
                            // folder has left.
                            final List<String> paths = new ArrayList<>();
                            paths.add(file.getAbsolutePath());

                            File dir = new File(file.getParent(), name);

                            if (file != null) {
                                // For a folder under the SD card root, the helper renames it
                                // first. If that already moved it, renameTo below fails but
                                // exists() is false, so the rename still proceeds as done.
                                if (MediaSelection.sdCardRoot != null && file.toString().contains(MediaSelection.sdCardRoot)) {
                                    SdCardHelper.renameOnSdCard(MainActivity.this, file, name);
                                }
                                // A folder still at its old path was not renamed.
                                if (!file.renameTo(dir) && file.exists()) {
                                    if (AppUtils.isActivityAlive(MainActivity.this))
                                        ToastHelper.showToast(MainActivity.this, R.string.rename_folder_error);
                                    return;
                                }
                                actionMode.finish();
                                // Children are listed at the new location. If the listing returns
                                // null, the loop throws, the catch drops it, and only the two
                                // folder paths are scanned.
                                File[] files = dir.listFiles();
                                try {
                                    for (File f : files) {
                                        paths.add(f.getAbsolutePath());
                                    }
                                } catch (Exception e) {
                                }

                                paths.add(dir.getAbsolutePath());

                                try {
                                    // Stored folder records and pins are keyed by AppUtils.normalizePath
                                    // of the path, so both tables move to the new key.
                                    folderDb.updateFolderName(AppUtils.normalizePath(file.toString()), AppUtils.normalizePath(dir.toString()));
                                    folderDb.updateFolderPath(AppUtils.normalizePath(file.toString()), AppUtils.normalizePath(dir.toString()));
                                } catch (Exception e) {
                                }

                                String[] filePaths = paths.toArray(new String[paths.size()]);

                                // One scan covers the old path, every direct child and the new
                                // path; the listener is called once per path.
                                MediaScannerConnection.scanFile(getApplicationContext(), filePaths, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {

                                        try {
                                            refreshAfterRename(path);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            } else {
                                if (AppUtils.isActivityAlive(MainActivity.this))
                                    ToastHelper.showToast(MainActivity.this, R.string.rename_folder_error);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });


            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * GET_CONTENT with a non-null type; the three isGet predicates depend on this null check
     * before they call getType().
     */
    private boolean isGetContent(Intent intent) {
        return intent != null &&
                intent.getAction() != null &&
                intent.getAction().equals(Intent.ACTION_GET_CONTENT) &&
                intent.getType() != null;
    }

    /**
     * Called for each scanned path. The old folder no longer exists, so normally the new folder
     * (and any subfolder) is what re-queries the list and shows the success toast on the UI
     * thread.
     */
    private void refreshAfterRename(String path) {
        File folderFile = new File(path);
        if (folderFile.isDirectory()) {
            final List<Album> queried = queryFolders();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    folders = queried;
                    updateFolderAdapter();
                    folderGrid.requestLayout();
                    if (AppUtils.isActivityAlive(MainActivity.this)) {
                        ToastHelper.showToast(getApplicationContext(), R.string.rename_folder_ok);
                    }
                }
            });
        }
    }

    /**
     * Image get-content: either an image/ MIME prefix or the image cursor directory type.
     */
    private boolean isGetImage(Intent intent) {
        return isGetContent(intent) && (intent.getType().startsWith("image/") || intent.getType().equals("vnd.android.cursor.dir/image"));
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm for the current time, so it fires at once and starts
     * MyService. The PendingIntent uses request code 0 and no flags, so each onCreate reuses the
     * same one and replaces the previous alarm rather than adding another. Failures are dropped.
     */
    private void scheduleAlarm() {
        try {
            Intent intent = new Intent(MainActivity.this, MyService.class);
            PendingIntent pendingIntent = PendingIntent.getService(MainActivity.this, 0, intent, 0);

            AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();

            if (manager != null) {
                manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Callers pass the AppUtils.normalizePath form of the path, which is how pins are stored.
     */
    private void pinFolder(String path) {
        folderDb.addFavourite(MainActivity.this, path);
    }

    /**
     * Video get-content: either a video/ MIME prefix or the video cursor directory type.
     */
    private boolean isGetVideo(Intent intent) {
        return isGetContent(intent) && (intent.getType().startsWith("video/") || intent.getType().equals("vnd.android.cursor.dir/video"));
    }

    /**
     * Removes every stored pin record for the normalized path; deleteSelectedFiles calls the same
     * removeAllFor after deleting a folder.
     */
    private void unpinFolder(String path) {
        folderDb.removeAllFor(path);
    }

    private boolean isGetAny(Intent intent) {
        return isGetContent(intent) && intent.getType().equals("*/*");
    }

    /**
     * Binds the layout's views and must run before any query, because sortPrefs and folderDb are
     * created here. queryFolders, buildSortOrder and the pin lookups all read them. The story tab
     * opens CategoryActivity; the photo and video tab listeners are attached later in onCreate.
     */
    private void initViews() {
        sortPrefs = GalleryDatabase.getInstance(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("  " + getResources().getString(R.string.app_name));
        getSupportActionBar().setIcon(R.mipmap.ab_logo);
        buttonBar = (LinearLayout) findViewById(R.id.btn_ll);
        folderGrid = (GridView) findViewById(R.id.directories_grid);
        nativeAdContainer = (NativeAdLayout) findViewById(R.id.native_ad_container);
        photoIcon = (ImageView) findViewById(R.id.btnPhoto);
        videoIcon = (ImageView) findViewById(R.id.btnVideo);
        folderDb = new FavouriteDatabase(this);
        photoTabText = (TextView) findViewById(R.id.mTxtPhoto);
        videoTabText = (TextView) findViewById(R.id.mTxtVideo);
        storyTabText = (TextView) findViewById(R.id.mTxtStory);
        photoTabText.setTypeface(AppFonts.getTypeface(MainActivity.this));
        videoTabText.setTypeface(AppFonts.getTypeface(MainActivity.this));
        storyTabText.setTypeface(AppFonts.getTypeface(MainActivity.this));
        storyTabLayout = (RelativeLayout) findViewById(R.id.mRelStatus);
        storyIcon = (ImageView) findViewById(R.id.imgMakeStory);

        storyTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Null-safe check for ACTION_SET_WALLPAPER.
     */
    private boolean isSetWallpaper(Intent intent) {
        return intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SET_WALLPAPER);
    }

    /**
     * Startup-only tab visuals: 0 highlights photos and any other value highlights videos. Unlike
     * updateTabSelection, it leaves the reload flags alone.
     */
    private void updateTabIcons() {
        if (mediaType == 0) {

            videoIcon.setImageResource(R.drawable.video);
            photoIcon.setImageResource(R.drawable.photo1);
            photoTabText.setBackgroundResource(R.drawable.txt_bg);
            videoTabText.setBackgroundResource(R.drawable.txt_bg2);
            videoTabText.setTextColor(getResources().getColor(R.color.unselected_text));
            photoTabText.setTextColor(getResources().getColor(R.color.white));
        } else {

            videoIcon.setImageResource(R.drawable.video1);
            photoIcon.setImageResource(R.drawable.photo);
            photoTabText.setBackgroundResource(R.drawable.txt_bg2);
            videoTabText.setBackgroundResource(R.drawable.txt_bg);
            videoTabText.setTextColor(getResources().getColor(R.color.white));
            photoTabText.setTextColor(getResources().getColor(R.color.unselected_text));

        }

    }

    /**
     * True only for the exact external images URI; other image URIs are left to the MIME type
     * check.
     */
    private boolean hasImageUri(Intent intent) {
        Uri uri = intent.getData();
        return uri != null && uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Highlights the chosen tab and re-arms the reload flags. The chosen tab's flag is cleared, so
     * tapping it again skips checkPermissionAndAds, and the other tab's flag is set, so switching
     * back reloads. Values other than 0 and 1 change nothing.
     */
    private void updateTabSelection() {
        if (mediaType == 0) {
            photoAdShown = false;
            videoAdShown = true;
            videoIcon.setImageResource(R.drawable.video);
            photoIcon.setImageResource(R.drawable.photo1);
            photoTabText.setBackgroundResource(R.drawable.txt_bg);
            videoTabText.setBackgroundResource(R.drawable.txt_bg2);
            videoTabText.setTextColor(getResources().getColor(R.color.unselected_text));
            photoTabText.setTextColor(getResources().getColor(R.color.white));
        } if (mediaType == 1) {
            videoAdShown = false;
            photoAdShown = true;
            videoIcon.setImageResource(R.drawable.video1);
            photoIcon.setImageResource(R.drawable.photo);
            photoTabText.setBackgroundResource(R.drawable.txt_bg2);
            videoTabText.setBackgroundResource(R.drawable.txt_bg);
            videoTabText.setTextColor(getResources().getColor(R.color.white));
            photoTabText.setTextColor(getResources().getColor(R.color.unselected_text));

        }
    }

    /**
     * True only for the exact external video URI.
     */
    private boolean hasVideoUri(Intent intent) {
        Uri uri = intent.getData();
        return uri != null && uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Scans a newly created album folder: its path, each direct child, then its path again, so
     * afterDirectoryScan sees the folder twice and opens AlbumActivity on the second callback.
     * albumFlag is reset first so that count starts at 0. A null listing throws inside the loop;
     * the exception is printed and no scan starts.
     */
    private void scanAlbumFiles() {
        try {
            MediaSelection.albumFlag = 0;
            File file = new File(newAlbumPath);
            List<String> paths = new ArrayList<>();
            paths.add(file.getAbsolutePath());
            File[] files = file.listFiles();
            for (File f : files) {
                paths.add(f.getAbsolutePath());
            }
            paths.add(file.getAbsolutePath());
            String[] filePaths = paths.toArray(new String[paths.size()]);
            MediaScannerConnection.scanFile(getApplicationContext(),
                    filePaths, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(final String path, Uri uri) {
                            afterDirectoryScan(path);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasImageType(Intent intent) {
        String type = intent.getType();
        return type != null && (type.startsWith("image/") || type.equals("vnd.android.cursor.dir/image"));
    }

    /**
     * Builds the same scan list as scanAlbumFiles, but for newDirPath. It resets folderFlag so
     * afterFolderCreated toasts on the second folder callback. A null listing ends the method with
     * no scan.
     */
    private void scanNewDirFiles() {
        try {
            MediaSelection.folderFlag = 0;
            File file = new File(newDirPath);
            List<String> paths = new ArrayList<>();
            paths.add(file.getAbsolutePath());
            File[] files = file.listFiles();
            for (File f : files) {
                paths.add(f.getAbsolutePath());
            }
            paths.add(file.getAbsolutePath());
            String[] filePaths = paths.toArray(new String[paths.size()]);
            MediaScannerConnection.scanFile(getApplicationContext(),
                    filePaths, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(final String path, Uri uri) {
                            afterFolderCreated(path);
                        }
                    });
        } catch (Exception e) {
        }
    }

    private boolean hasVideoType(Intent intent) {
        String type = intent.getType();
        return type != null && (type.startsWith("video/") || type.equals("vnd.android.cursor.dir/video"));
    }

    /**
     * When AppUtils.hasStoragePermission is true the folder list is rebound; otherwise storage permissions are
     * requested with request code 1, handled in onRequestPermissionsResult. The ad container is
     * collapsed for more than 6 folders; otherwise a native ad loads only while
     * AppState.adPending is set, and the flag is cleared first so each pending flag triggers
     * one load.
     */
    private void checkPermissionAndAds() {
        if (AppUtils.hasStoragePermission(getApplicationContext())) {
            try {
                rebindFolderAdapter();

                if (nativeAdContainer != null) {
                    if (AppState.itemCount != 0 && AppState.itemCount > 6) {
                        nativeAdContainer.setVisibility(View.GONE); // Hide (collapse) whole ad container or else it will this space
                    } else {
                        // adPending is tested first. When it is set but ads are not allowed, the
                        // flag stays set for a later call.
                        if (AppState.adPending && AdChecker.canShowAds(getApplicationContext())) {
                            AppState.adPending = false;
                            nativeAdContainer.setVisibility(View.VISIBLE);
                            loadNativeAd();
                        } else {
                            nativeAdContainer.setVisibility(View.VISIBLE);

                        }
                    }
                }
            } catch (Exception e) {
            }
        } else {
            // Both storage permissions are requested together; onRequestPermissionsResult looks
            // only at the first result.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    1
            );
        }
    }

    /**
     * Creates a fresh NativeAd, replaces the field with it, and starts loading with media caching
     * requested. The listener builds the ad views only for the instance still held in nativeAd, so
     * a late callback from an earlier load is ignored. Load errors are only logged.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(getApplicationContext(), "YOUR_PLACEMENT_ID");

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("testOnError", "" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    if (nativeAd != null) {
                        // Clears any earlier view registration of this ad before the new views are
                        // bound.
                        nativeAd.unregisterView();
                    }

                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    // Inflated with attachToRoot false so the layout params come from the
                    // container, then added to it explicitly.
                    adContainerView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false);
                    nativeAdContainer.addView(adContainerView);

                    // Looked up through the activity, so it is found once the inflated layout is
                    // attached to the container.
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeAd, nativeAdContainer);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);

                    AdIconView nativeAdIcon = adContainerView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adContainerView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adContainerView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adContainerView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adContainerView.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adContainerView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adContainerView.findViewById(R.id.native_ad_call_to_action);

                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    // INVISIBLE keeps the button's space in the layout when the ad has no call to
                    // action.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    // Only the title and the call-to-action button take clicks; the media and icon
                    // views are passed separately to registerViewForInteraction.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    nativeAd.registerViewForInteraction(adContainerView, nativeAdMedia, nativeAdIcon, clickableViews);

                } catch (Exception e) {
                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        try {
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
            NativeAd ad = nativeAd;
            NativeAdBase.MediaCacheFlag flag = NativeAdBase.MediaCacheFlag.ALL;
            ad.loadAd(flag);
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the adapter only when the freshly queried list differs from the shown one, compared
     * by toString, so Album.toString must reflect every field the grid shows. If the query
     * throws, scannedFolders keeps its previous value and the comparison uses that.
     */
    private void rebindFolderAdapter() {
        // A new checked map comes with every rebind, since positions may now point at other
        // folders.
        checkedFolders = new HashMap<>();

        // If the query fails, itemCount and scannedFolders keep their previous values.
        try {
            scannedFolders = queryFolders();
            AppState.itemCount = scannedFolders.size();
        } catch (Exception e) {
        }

        if (!scannedFolders.toString().equals(folders.toString())) {
            try {
                folders = scannedFolders;
                // The favourite folder is found by name and moved to index 0.
                Album item = null;
                for (int i = 0; i < folders.size(); i++) {
                    if (folders.get(i).getName().equals(getString(R.string.favourite_folder_name))) {
                        item = folders.get(i);
                        break;
                    }
                }
                if (item != null) {
                    try {
                        int position = folders.indexOf(item);
                        if (position != -1) {
                            folders.remove(position);
                            folders.add(0, item);
                        }
                    } catch (Exception e) {
                    }
                }
                ArrayList<FavouriteFolder> pinnedFolders = folderDb.getFavourites();
                // Pinned folders are inserted from index 1 when a favourite exists, otherwise from
                // 0, in the order they are met. Example: [A, Fav, B, C] with C pinned becomes
                // [Fav, A, B, C], then C moves to 1, giving [Fav, C, A, B]. Matching is by name,
                // and a pin entry is consumed by its match.
                int index = item != null ? 1 : 0;
                for (int i = 0; i < folders.size(); i++) {
                    for (int j = 0; j < pinnedFolders.size(); j++) {
                        if (folders.get(i).getName().equals(pinnedFolders.get(j).getName())) {
                            Album current = folders.get(i);
                            current.setPinned(true);
                            folders.remove(i);
                            folders.add(index, current);
                            pinnedFolders.remove(j);
                            index++;
                        }
                    }
                }

                // A new adapter and its click, selection and touch listeners are set only when the
                // list changed; otherwise the existing adapter stays.
                folderAdapter = new DirectoryAdapter(this, folders);
                folderGrid.setAdapter(folderAdapter);
                folderGrid.setOnItemClickListener(MainActivity.this);
                folderGrid.setMultiChoiceModeListener(this);
                folderGrid.setOnTouchListener(this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds one Album per parent directory of the current media type's MediaStore rows. Rows
     * arrive in buildSortOrder's order, and the LinkedHashMap keeps first-seen folder order. The
     * first row of a folder supplies the path, date and size the Album starts with; each later row
     * adds one to its count plus its file size. Example: /a/1.jpg, /b/2.jpg, /a/3.jpg give /a with
     * count 2 and /b with count 1.
     */
    private List<Album> queryFolders() {
        Map<String, Album> mappedFolders = new LinkedHashMap<>();
        List<String> missingFilePaths = new ArrayList<>();

        // The loop body runs once per call; it selects the content URI and records
        // AppState.imageMode for the current tab.
        for (int i = 0; i < 1; i++) {
            if (mediaType == 0) {
                AppState.imageMode = true;
                mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            if (mediaType == 1) {
                AppState.imageMode = false;
                mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
            // The image column names serve both URIs; only the file path and the date taken are
            // read.
            String[] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_TAKEN
            };
            String sortOrder = buildSortOrder();
            Cursor cursor = getContentResolver().query(
                    mediaUri, projection, null, null, sortOrder
            );
            // A null or empty cursor skips grouping, and refreshNeeded then keeps its value.
            if (cursor != null && cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                do {
                    String imagePath = cursor.getString(dataColumn);
                    File imageFile = new File(imagePath);
                    String folderPath = imageFile.getParent();
                    if (!imageFile.exists()) {
                        missingFilePaths.add(imageFile.getAbsolutePath());
                    } else {
                        long createdTime = cursor.getLong(cursor.getColumnIndex(
                                MediaStore.Images.Media.DATE_TAKEN
                        ));
                        if (mappedFolders.containsKey(folderPath)) {
                            Album existingItem = mappedFolders.get(folderPath);
                            existingItem.setCount(existingItem.getCount() + 1);
                            existingItem.addSize(imageFile.length());
                        } else {
                            try {
                                // While refreshNeeded is set, every row of a folder waiting for
                                // deletion is skipped; since such a folder never enters the map,
                                // each of its rows reaches this check and is skipped too. The flag
                                // is cleared only after a full cursor pass.
                                if (pendingDeletePaths.contains(folderPath)) {
                                    if (AppState.refreshNeeded) {
                                        continue;
                                    }
                                    if (pendingDeletePaths.contains(folderPath)) {
                                        // The key is the AppUtils.normalizePath form of the
                                        // folder, the form under which pins and folder records are
                                        // stored.
                                        String key = AppUtils.normalizePath(folderPath);
                                        long size = imageFile.length();
                                        Album newItem = new Album(
                                                folderPath,
                                                imagePath, key, 1,
                                                createdTime, size
                                        );
                                        mappedFolders.put(folderPath, newItem);
                                    }
                                } else {
                                    String key = AppUtils.normalizePath(folderPath);
                                    long size = imageFile.length();
                                    Album newItem = new Album(
                                            folderPath,
                                            imagePath, key, 1,
                                            createdTime, size
                                    );
                                    mappedFolders.put(folderPath, newItem);
                                }

                            } catch (Exception e) {
                            }
                        }
                    }
                } while (cursor.moveToNext());
                cursor.close();
                AppState.refreshNeeded = false;
            } else if (cursor != null) {
                cursor.close();
            }
        }

        Collection<Album> values = mappedFolders.values();
        List<Album> folderList = new ArrayList<>(values);
        try {
            // If the comparator cannot be built or throws, the list keeps the first-seen order
            // from the cursor.
            Collections.sort(folderList, SortComparators.create(
                    FolderPickerDialog.comparatorField(sortPrefs.getSortField()),
                    FolderPickerDialog.comparatorOrder(sortPrefs.getSortDirection())));
        } catch (Exception e) {
        }
        String[] imagePaths = missingFilePaths.toArray(new String[missingFilePaths.size()]);
        // Paths of rows whose file no longer exists are handed to the media scanner so their
        // MediaStore entries can be updated.
        MediaScannerConnection.scanFile(getApplicationContext(), imagePaths, null, null);
        return folderList;
    }


    /**
     * Returns the ORDER BY clause for the MediaStore query. The default is the date taken; the
     * name flag switches to the DATA column, and the descending flag appends " DESC". Example:
     * both flags set yield the DATA column followed by " DESC", and neither flag yields DATE_TAKEN
     * ascending.
     */
    private String buildSortOrder() {
        int flags = sortPrefs.getSortFlags();
        String orderColumn = MediaStore.Images.Media.DATE_TAKEN;
        // bit 0x1 orders by file path, bit 0x400 makes the order descending
        if ((flags & GalleryDatabase.SORT_BY_NAME) != 0) {
            orderColumn = MediaStore.Images.Media.DATA;
        }
        if ((flags & GalleryDatabase.SORT_DESCENDING) != 0) {
            orderColumn += " DESC";
        }
        return orderColumn;
    }

    /**
     * Creating the dialog is the whole call. It receives this activity as its
     * FolderPickerListener, whose onRefreshRequested rebinds the grid.
     */
    private void showSortDialog() {
        new FolderPickerDialog(this, true);
    }

    /**
     * Checked positions index into folders, so the list must not be reordered between selection
     * and confirm. pendingDeletePaths is cleared on both buttons so a cancelled dialog leaves
     * nothing for queryFolders to hide. The checked positions are copied: the action mode ends as
     * the dialog shows, and the grid then clears its own.
     */
    private void showDeleteDialog() {
        // Cleared first; it becomes true only when an SD card folder is deleted through the
        // helper.
        AppState.operationRunning = false;
        final SparseBooleanArray selected = folderGrid.getCheckedItemPositions().clone();
        final int itemCount = selected.size();

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialoge_delete);
        final TextView deleteTxt = (TextView) dialog.findViewById(R.id.txt_delete);
        final TextView cancelTxt = (TextView) dialog.findViewById(R.id.txt_cancel);

        try {
            if (!isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }

        deleteTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingDeletePaths.clear();

                try {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();

                    // The SD card root is looked up from Lollipop on; on older releases sdCardRoot
                    // keeps its earlier value.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            MediaSelection.sdCardRoot = SdCardHelper.getSdCardPath(getApplicationContext());
                        } catch (Exception e) {
                        }
                    }

                    // Walks the copied checked set: keyAt gives the position into folders, and
                    // valueAt tells whether it is still checked.
                    for (int i = 0; i < itemCount; i++) {
                        if (selected.valueAt(i)) {
                            int pos = selected.keyAt(i);
                            Album folderInfo = folders.get(pos);
                            String path = folderInfo.getPath();
                            pendingDeletePaths.add(path);
                            deletedCount++;
                            // SD card folders are deleted through the helper once access is
                            // granted. Every selected path, on the SD card or not, also goes to
                            // deleteSelectedFiles.
                            if (MediaSelection.sdCardRoot != null && path.contains(MediaSelection.sdCardRoot)) {
                                SdCardHelper.ensureSdCardAccess(MainActivity.this);
                                if (ActivityPrefs.hasSdCardAccess(MainActivity.this)) {
                                    AppState.operationRunning = true;
                                    SdCardHelper.deleteFile(MainActivity.this, new File(path));
                                }
                            }
                        }
                    }
                    // Shows the toolbar that the selection mode hid.
                    toolbar.setVisibility(View.VISIBLE);

                    // refreshNeeded is set before deleting so a query running meanwhile hides
                    // folders listed in pendingDeletePaths.
                    AppState.refreshNeeded = true;
                    deleteSelectedFiles();
                    refreshFolderList(deletedCount);
                    if (AppUtils.isActivityAlive(MainActivity.this)) {
                        ToastHelper.showToast(getApplicationContext(), R.string.deleting);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingDeletePaths.clear();
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    /**
     * For each pending folder that still exists, deletes its direct children and then the folder,
     * collecting every path. File.delete removes a directory only when it is empty, so a folder
     * holding a non-empty subfolder stays on disk. One scan over all collected paths follows, then
     * the pending list is emptied. A null or empty list does nothing.
     */
    private void deleteSelectedFiles() {

        if (pendingDeletePaths != null && !pendingDeletePaths.isEmpty()) {
            reloadEnabled = false;
            List<String> deletedPaths = new ArrayList<>();

            for (String dirPath : pendingDeletePaths) {
                File directory = new File(dirPath);
                if (directory.exists()) {
                    try {
                        // A null listing throws here, and the catch skips the rest of that folder,
                        // including its pin cleanup.
                        File[] files = directory.listFiles();
                        for (File file : files) {
                            deletedPaths.add(file.getAbsolutePath());
                            file.delete();
                        }
                        deletedPaths.add(directory.getAbsolutePath());
                        directory.delete();

                        ArrayList<FavouriteFolder> pinnedFolders = folderDb.
                                getFavouritesIn(AppUtils.normalizePath(directory.toString()));
                        // getFavouritesIn returns the pins stored under this folder; their files
                        // are deleted only when hasFavourites reports any.
                        if (folderDb.hasFavourites(AppUtils.normalizePath(directory.toString()))) {
                            for (int i = 0; i < pinnedFolders.size(); i++) {
                                File pinnedFile = new File(pinnedFolders.get(i).getPath());
                                if (pinnedFile.exists()) {
                                    pinnedFile.delete();
                                }
                            }
                        }
                        // All pin records for the deleted folder's normalized path are removed,
                        // whether or not any files were deleted above.
                        folderDb.removeAllFor(AppUtils.normalizePath(directory.toString()));
                    } catch (Exception e) {
                    }
                }

            }
            MediaScannerConnection.scanFile(this, deletedPaths.toArray(new String[deletedPaths.size()]), null, null);
            pendingDeletePaths.clear();
        }
    }

    /**
     * Applies the same favourite-first and pinned-next ordering as rebindFolderAdapter to the
     * current folders, then hands the list to the grid's existing adapter. It never creates an
     * adapter: before rebindFolderAdapter has set one, setItems is called on null and the catch
     * drops it. More than six folders also hides the ad container.
     */
    private void updateFolderAdapter() {
        Album item = null;
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).getName().equals(getString(R.string.favourite_folder_name))) {
                item = folders.get(i);
                break;
            }
        }
        if (item != null) {
            try {
                int position = folders.indexOf(item);
                if (position != -1) {
                    folders.remove(position);
                    folders.add(0, item);
                }
            } catch (Exception e) {
            }
        }
        ArrayList<FavouriteFolder> pinnedFolders = folderDb.getFavourites();
        int index = item != null ? 1 : 0;
        for (int i = 0; i < folders.size(); i++) {
            for (int j = 0; j < pinnedFolders.size(); j++) {
                // Each pair is wrapped on its own, so one failing comparison does not stop the
                // rest of the reordering.
                try {
                    if (folders.get(i).getName().equals(pinnedFolders.get(j).getName())) {
                        Album current = folders.get(i);
                        current.setPinned(true);
                        folders.remove(i);
                        folders.add(index, current);
                        pinnedFolders.remove(j);
                        index++;
                    }
                } catch (Exception e) {
                }
            }
        }
        try {
            ((DirectoryAdapter) folderGrid.getAdapter()).setItems(folders);

            if (folders != null && folders.size() > 6 && nativeAdContainer != null) {
                nativeAdContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the rename dialog for the first checked folder only; onPrepareActionMode shows the
     * edit item only when exactly one folder is checked. An SD card folder without granted access
     * returns after ensureSdCardAccess and leaves the selection mode open.
     */
    private void showRenameForSelection() {
        try {
            AppState.operationRunning = false;
            final SparseBooleanArray selected = folderGrid.getCheckedItemPositions();
            int itemCount = selected.size();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    MediaSelection.sdCardRoot = SdCardHelper.getSdCardPath(this);

                } catch (Exception e) {
                }
            }
            for (int i = 0; i < itemCount; i++) {
                if (selected.valueAt(i)) {
                    int pos = selected.keyAt(i);
                    Album folderInfo = folders.get(pos);
                    String path = folderInfo.getPath();
                    if (MediaSelection.sdCardRoot != null && path.contains(MediaSelection.sdCardRoot)) {
                        SdCardHelper.ensureSdCardAccess(this);
                        if (!ActivityPrefs.hasSdCardAccess(MainActivity.this)) {
                            return;
                        } else {
                            AppState.operationRunning = true;
                        }
                    }
                    showRenameDialog(path);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restores the hidden-media database from HideMedia.lastPath when a file named MediaDB exists
     * there. lastPath must end with a separator, because the name is appended directly. The
     * database is opened before the check and closed after it.
     */
    private void restoreHiddenMedia() {
        MediaDatabase mediaDb = new MediaDatabase(MainActivity.this);
        mediaDb.open();
        File dbFile = new File(HideMedia.lastPath + "MediaDB");
        if (dbFile.exists()) {
            mediaDb.restoreFromBackup(HideMedia.lastPath);
        }

        mediaDb.close();
    }

    /**
     * Below Android M, storage permission is granted at install. So here the hidden-media folders
     * are created and the database restored, once, guarded by the MediaDB_Retrive preference. On M
     * and later the same steps run in onRequestPermissionsResult after a grant.
     */
    private void setupStorageDirs() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SharedPreferences mediaDbPrefs = getSharedPreferences("getMediaDB", MODE_PRIVATE);
            mediaDbPrefs.getBoolean("MediaDB_Retrive", true);

            if (mediaDbPrefs.getBoolean("MediaDB_Retrive", true)) {
                new File(Environment.getExternalStorageDirectory() +
                        "/.com.threestar.gallery/.Photos/").mkdirs();
                new File(Environment.getExternalStorageDirectory()
                        + "/.com.threestar.gallery/.Video/").mkdirs();
                HideMedia.lastPath = Environment.
                        getExternalStorageDirectory() + "/.com.threestar.gallery/.Database/";
                new File(HideMedia.lastPath).mkdir();

                restoreHiddenMedia();

                SharedPreferences.Editor editor = mediaDbPrefs.edit();
                editor.putBoolean("MediaDB_Retrive", false);
                editor.commit();
            }
        }
    }

    /**
     * Each checked folder is pinned by its AppUtils.normalizePath path; the action mode ends first, then
     * the list is rebound so pinned folders move to the front.
     */
    private void pinSelectedFolders() {
        try {
            AppState.operationRunning = false;
            final SparseBooleanArray selected = folderGrid.getCheckedItemPositions();
            int itemCount = selected.size();
            for (int i = 0; i < itemCount; i++) {
                if (selected.valueAt(i)) {
                    try {
                        int pos = selected.keyAt(i);
                        Album folderInfo = folders.get(pos);
                        String path = folderInfo.getPath();

                        pinFolder(AppUtils.normalizePath(path));
                    } catch (Exception e) {
                    }
                }
            }
            actionMode.finish();

            refreshFolderList(0);
        } catch (Exception e) {
        }
    }

    /**
     * Removes the pins of every checked folder, ends the selection mode and re-queries. With
     * nothing checked it returns without ending the mode.
     */
    private void unpinSelectedFolders() {
        final SparseBooleanArray itemCheckedArray = folderGrid.getCheckedItemPositions();
        int count = itemCheckedArray.size();
        if (count != 0) {
            try {
                for (int i = 0; i < count; i++) {
                    if (itemCheckedArray.valueAt(i)) {
                        try {
                            int pos = itemCheckedArray.keyAt(i);
                            Album folderInfo = folders.get(pos);
                            String path = folderInfo.getPath();
                            unpinFolder(AppUtils.normalizePath(path));
                        } catch (Exception e) {
                        }
                    }
                }
                actionMode.finish();

                refreshFolderList(0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on ScanMediaTask's worker thread. From KitKat on, it lists the SD card root, looks one
     * level into each non-hidden folder, and queues files with a listed image or video extension,
     * compared in lower case. Example: DCIM/a.JPG is queued, but DCIM/sub/b.jpg and .hidden/c.jpg
     * are not. A null SD card path or listing throws, and the scan is skipped.
     */
    public void scanMediaFolders() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                File sdCardRoot = new File(SdCardHelper.getSdCardPath(this));
                List<String> scannedPaths = new ArrayList<>();
                File[] files = sdCardRoot.listFiles();
                for (File f : files) {
                    if (f.isDirectory() && !f.getName().startsWith(".")) {
                        File[] mediaFiles = f.listFiles();
                        for (File m : mediaFiles)
                            if (m.getName().toLowerCase().endsWith(".jpg") || m.getName().toLowerCase().endsWith(".jpeg") ||
                                    m.getName().toLowerCase().endsWith(".png") || m.getName().toLowerCase().endsWith(".gif") ||
                                    m.getName().toLowerCase().endsWith(".bmp") || m.getName().toLowerCase().endsWith(".3gp") ||
                                    m.getName().toLowerCase().endsWith(".mp4") || m.getName().toLowerCase().endsWith(".webm") ||
                                    m.getName().toLowerCase().endsWith(".mkv") || m.getName().toLowerCase().endsWith(".avi")) {
                                scannedPaths.add(m.getAbsolutePath());
                            }
                    }
                }
                String[] filePaths = scannedPaths.toArray(new String[scannedPaths.size()]);
                MediaScannerConnection.scanFile(getApplicationContext(), filePaths, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the "exit" interstitial; its close, or no ad to show, opens ExitSplashActivity and
     * finishes.
     */
    public void showExitAd(Context context) {
        try {
            AdManager.AdListener exitListener = new AdManager.AdListener() {
                @Override
                public void onAdClosed(String feature) {
                    startActivity(new Intent(MainActivity.this, ExitSplashActivity.class));
                    finish();
                }
            };
            // A false return means no ad was shown, so the close path runs directly.
            if (!AdManager.getInstance().showInterstitial("exit", exitListener)) {
                exitListener.onAdClosed("exit");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates a folder under the external storage root named by the user. The name is not trimmed,
     * and an empty name resolves to the root itself, which exists, so the already-exists toast
     * appears. A new folder is seeded with a file so MediaStore has a row there and it can appear
     * in the grid. scanAlbumFiles then scans it and opens AlbumActivity.
     */
    public void showCreateAlbumDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialoge_create_album);
            final TextView createTextView = (TextView) dialog.findViewById(R.id.txt_create);
            final TextView cancelTextView = (TextView) dialog.findViewById(R.id.txt_cancel);
            final EditText albumNameEt = (EditText) dialog.findViewById(R.id.album_editText);
            final TextView pathTextView = (TextView) dialog.findViewById(R.id.album_path);
            albumRootDir = Environment.getExternalStorageDirectory();
            pathTextView.setText(albumRootDir + "/");
            try {
                if (!isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
            }
            createTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    albumRootDir = Environment.getExternalStorageDirectory();
                    newAlbumName = albumNameEt.getText().toString();
                    newAlbumPath = albumRootDir + "/" + newAlbumName;
                    File albumDir = new File(Environment.getExternalStorageDirectory(), newAlbumName);
                    if (!albumDir.exists()) {
                        albumDir.mkdirs();

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Images: a PNG decoded from the znewfolder drawable is written into the
                        // folder; the quality value 100 has no effect for PNG.
                        if (mediaType == 0) {
                            Bitmap bm = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.znewfolder);
                            albumCoverFile = new File(newAlbumPath, "znewfolder" + ".png");
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(albumCoverFile);
                                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (out != null) out.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                        // Videos: every entry at the assets root is copied into the folder, and an
                        // entry that cannot be opened is skipped by the empty catch.
                        if (mediaType == 1) {
                            AssetManager assetManager = getAssets();
                            String[] files = null;
                            try {
                                files = assetManager.list("");
                            } catch (IOException e) {

                            }
                            if (files != null) {
                                for (String filename : files) {
                                    InputStream in = null;
                                    OutputStream out = null;
                                    try {
                                        in = assetManager.open(filename);
                                        out = new FileOutputStream(newAlbumPath + "/" + filename);
                                        copyStream(in, out);
                                    } catch (IOException e) {
                                    } finally {
                                        if (in != null) {
                                            try {
                                                in.close();
                                            } catch (IOException e) {
                                                // NOOP
                                            }
                                        }
                                        if (out != null) {
                                            try {
                                                out.close();
                                            } catch (IOException e) {
                                                // NOOP
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        try {
                            if (AppUtils.isActivityAlive(MainActivity.this)) {
                                ToastHelper.showToast(MainActivity.this, "Album Directory Created");
                            }
                        } catch (Exception e) {
                        }
                        scanAlbumFiles();
                    } else {
                        try {
                            if (AppUtils.isActivityAlive(MainActivity.this)) {
                                ToastHelper.showToast(MainActivity.this, "Directory is already exist");
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showCreateAlbumDialog but for a plain folder, on either tab. It sets
     * newDirPath, creates the folder, and seeds it with the PNG cover for images or the asset
     * files for videos. It then calls scanNewDirFiles, whose second folder callback shows "Folder
     * Created".
     */
    public void showCreateFolderDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialoge_create_new);

            final TextView createTextView = (TextView) dialog.findViewById(R.id.txt_create);
            final TextView cancelTextView = (TextView) dialog.findViewById(R.id.txt_cancel);

            final EditText dirNameEt = (EditText) dialog.findViewById(R.id.dir_editText);
            final TextView pathTextView = (TextView) dialog.findViewById(R.id.dir_path);
            newDirRootDir = Environment.getExternalStorageDirectory();
            pathTextView.setText(newDirRootDir + "/");

            try {
                if (!isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
            }

            createTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newDirRootDir = Environment.getExternalStorageDirectory();
                    newDirName = dirNameEt.getText().toString();
                    newDirPath = newDirRootDir + "/" + newDirName;
                    File newDir = new File(Environment.getExternalStorageDirectory(), newDirName);
                    if (!newDir.exists()) {
                        newDir.mkdirs();

                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        if (mediaType == 0) {
                            Bitmap bm = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.znewfolder);
                            File album_cover_image = new File(newDirPath, "znewfolder" + ".png");
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(album_cover_image);
                                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (out != null) out.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                        if (mediaType == 1) {
                            AssetManager assetManager = getAssets();
                            String[] files = null;
                            try {
                                files = assetManager.list("");
                            } catch (IOException e) {

                            }
                            if (files != null) {
                                for (String filename : files) {
                                    InputStream in = null;
                                    OutputStream out = null;
                                    try {
                                        in = assetManager.open(filename);
                                        out = new FileOutputStream(newDirPath + "/" + filename);
                                        copyStream(in, out);
                                    } catch (IOException e) {
                                    } finally {
                                        if (in != null) {
                                            try {
                                                in.close();
                                            } catch (IOException e) {
                                                // NOOP
                                            }
                                        }
                                        if (out != null) {
                                            try {
                                                out.close();
                                            } catch (IOException e) {
                                                // NOOP
                                            }
                                        }
                                    }
                                }

                            }
                        }
                        try {
                            scanNewDirFiles();
                        } catch (Exception e) {
                        }
                    } else {
                        if (AppUtils.isActivityAlive(MainActivity.this)) {
                            ToastHelper.showToast(MainActivity.this, "Directory is already exist");
                        }
                    }
                }
            });
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * FolderPickerListener callback; it rebuilds the grid only if the re-queried list differs from
     * the current one.
     */
    @Override
    public void onRefreshRequested() {
        try {
            rebindFolderAdapter();
        } catch (Exception e) {

        }
    }

    /**
     * Delete ends the selection mode right after its dialog opens. Edit leaves the mode open, and
     * a successful rename ends it. Pin and unpin end it themselves. Unknown items return false.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.cab_delete:
                try {
                    showDeleteDialog();
                } catch (Exception e) {
                }

                mode.finish();
                return true;
            case R.id.cab_edit:
                try {
                    showRenameForSelection();
                } catch (Exception e) {
                }
                return true;
            case R.id.cab_pin:
                try {
                    pinSelectedFolders();
                } catch (Exception e) {
                }
                return true;
            case R.id.cab_unpin:
                try {
                    unpinSelectedFolders();
                } catch (Exception e) {
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Only RESULT_OK replies are handled; super is called for every reply.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        if (responseCode == RESULT_OK) {
            try {
                if (requestCode == REQUEST_PICK && data != null) {
                    Intent intent = new Intent();
                    String path = data.getData().getPath();
                    Uri uri = Uri.fromFile(new File(path));
                    if (getImageIntent || getVideoIntent || pickAnyIntent) {
                        intent.setDataAndTypeAndNormalize(uri, AppUtils.getMimeType(path));
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else if (pickImageIntent || pickVideoIntent) {
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (requestCode == REQUEST_WALLPAPER) {
                    setResult(RESULT_OK);
                    finish();
                } else if (requestCode == 20 && data != null) {
                    Uri treeUri = data.getData();
                    if (SdCardHelper.isSdCardUri(data.getData())) {
                        ActivityPrefs.setSdCardAccessGranted(getApplicationContext());
                        SdCardHelper.saveSdCardUri(getApplicationContext(), treeUri);
                        if (AppUtils.isActivityAlive(MainActivity.this)) {
                            Toast.makeText(MainActivity.this, R.string.got_permission_wr_sdcard, Toast.LENGTH_LONG).show();
                        }
                    } else {

                        if (AppUtils.isActivityAlive(MainActivity.this)) {
                            Toast.makeText(MainActivity.this, "Did not select root, Please select root of SD Card", Toast.LENGTH_SHORT).show();
                        }
                        openDocumentTree(MainActivity.this);
                    }
                }
            } catch (Exception e) {
            }

        }
        super.onActivityResult(requestCode, responseCode, data);
    }

    /**
     * With ads allowed, the exit interstitial decides when ExitSplashActivity opens; otherwise it
     * opens at once. super.onBackPressed runs afterwards in both cases.
     */
    @Override
    public void onBackPressed() {
        try {
            if (AdChecker.canShowAds(getApplicationContext())) {
                showExitAd(getApplicationContext());
            } else {
                startActivity(new Intent(MainActivity.this, ExitSplashActivity.class));
                finish();
            }
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    /**
     * The order of steps matters. The first-launch toast runs before super.onCreate, and the
     * content view and initViews must come before updateTabIcons and the tab listeners. folders
     * and pendingDeletePaths are created here, before onResume's first rebind compares and queries
     * with them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        OnAppLoadedMessage();
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_old_main);
        initViews();

        updateTabIcons();

        checkedFolders = new HashMap<>();


        try {
            // StartupTask runs on every launch; analytics, the ad manager and event logging start
            // only when canShowAds allows, and any failure is swallowed.
            StartupTask.with(this).run();
            if (AdChecker.canShowAds(getApplicationContext())) {
                AnalyticsInit.init(getApplicationContext());
                FirebaseAnalytics.getInstance(this);
                AdManager.getInstance().init(this);
                Fabric.with(this, new Crashlytics());
                Fabric.with(this, new Answers());
                if (Fabric.isInitialized()) {
                    Answers.getInstance().logCustom((new CustomEvent("Main Activity")));
                }
            }
        } catch (Exception e) {
        }


        videoTabLayout = (RelativeLayout) findViewById(R.id.mRelVideo);
        photoTabLayout = (RelativeLayout) findViewById(R.id.mRelPhoto);

        // A tab tap clears MediaActivity's cached items and switches mediaType. It reloads only if
        // that tab's flag is armed, then updates the visuals and the flags.
        photoTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaActivity.mediaItems = null;
                mediaType = 0;

                try {
                    if (photoAdShown == true) {
                        checkPermissionAndAds();
                    }
                } catch (Exception e) {
                }

                updateTabSelection();
            }
        });


        videoTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaActivity.mediaItems = null;
                mediaType = 1;

                try {
                    if (videoAdShown == true) {
                        checkPermissionAndAds();
                    }
                } catch (Exception e) {
                }

                updateTabSelection();
            }
        });

        // The launch intent is classified once; pickerMode is true if any kind matched.
        Intent intent = getIntent();
        pickImageIntent = isImagePick(intent);
        pickVideoIntent = isVideoPick(intent);
        getImageIntent = isGetImage(intent);
        getVideoIntent = isGetVideo(intent);
        pickAnyIntent = isGetAny(intent);
        setWallpaperIntent = isSetWallpaper(intent);
        pickerMode = pickImageIntent || pickVideoIntent || getImageIntent || getVideoIntent || pickAnyIntent || setWallpaperIntent;

        pendingDeletePaths = new ArrayList<>();
        folders = new ArrayList<>();

        setupStorageDirs();

        scheduleAlarm();

    }


    /**
     * Inflates the selection menu and keeps the mode in the static field so that rename, pin,
     * unpin and onPause can end it.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.directories_cab, menu);
        actionMode = mode;
        return true;
    }

    /**
     * Id 0 builds the more-apps dialog. The list, progress bar and header image are stored in
     * AppState, and PromoAppsLoader.load starts loading. The dialog is not cancelable, so only the
     * close icon dismisses it. Any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case 0:
                LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(LAYOUT_INFLATER_SERVICE);
                View inflatedView = inflater.inflate(
                        R.layout.moreapp_dailog,
                        (ViewGroup) findViewById(R.id.ll_root)
                );

                AppState.moreAppsList = (RecyclerView) inflatedView.findViewById(R.id.recycler_more);
                AppState.moreAppsList.setHasFixedSize(true);
                AppState.moreAppsList.setLayoutManager(new GridLayoutManager(this, 2));

                AppState.moreAppsProgress = (ProgressBar) inflatedView.findViewById(R.id.pb);
                AppState.moreAppsProgress.setVisibility(View.VISIBLE);

                PromoAppsLoader.load(getApplicationContext());
                AppState.moreAppsImage = (ImageView) inflatedView.findViewById(R.id.main_img);

                try {
                    AppState.moreAppsImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the first promoted app's URL only when ads are allowed and the
                            // list is loaded; without ads it shows a connection hint.
                            if (AdChecker.canShowAds(getApplicationContext())) {
                                if (PromoAppsLoader.apps != null) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PromoAppsLoader.apps.get(0).getUrl())));
                                }
                            } else {
                                if (AppUtils.isActivityAlive(MainActivity.this)) {
                                    ToastHelper.showToast(MainActivity.this, "Please, Check your internet connection");
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                }

                ImageView close = (ImageView) inflatedView.findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (moreAppDialog != null && moreAppDialog.isShowing()) {
                            moreAppDialog.dismiss();
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setView(inflatedView);
                moreAppDialog = builder.create();
                moreAppDialog.setCancelable(false);
                break;

            default:
                moreAppDialog = null;
                break;
        }
        return moreAppDialog;
    }

    /**
     * Picker mode shows no options menu. The shared menu's app-store and help items are the newer
     * main screen's, so they are removed here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            if (pickerMode) {
                return false;
            }
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_main, menu);
            menu.removeItem(R.id.nav_app_store);
            menu.removeItem(R.id.documentation);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Marks the shared GalleryDatabase instance inactive once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GalleryDatabase.getInstance(getApplicationContext()).setActive(false);
    }

    /**
     * Resets the count and the checked folders that onItemCheckedStateChanged keeps; the toolbar
     * was hidden while items were checked.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        toolbar.setVisibility(View.VISIBLE);
        checkedCount = 0;
        checkedFolders.clear();
    }

    /**
     * checkedFolders maps the position, as a string, to the folder's isPinned flag, which
     * rebindFolderAdapter and updateFolderAdapter set only on pinned folders. With exactly one
     * entry the loop leaves singlePinned equal to that entry's flag. Example: checking a pinned
     * folder at position 3 gives {"3": true}, count 1, so singlePinned is true and unpin is
     * offered.
     */
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Hidden while items are checked; onDestroyActionMode and the rename and delete handlers
        // show it again.
        toolbar.setVisibility(View.GONE);

        if (checked) {
            checkedCount++;
            try {
                checkedFolders.put(String.valueOf(position), folders.get(position).isPinned());
            } catch (Exception e) {
            }
        } else {
            checkedCount--;
            try {
                checkedFolders.remove(String.valueOf(position));
            } catch (Exception e) {
            }
        }

        if (checkedCount == 1) {
            try {
                for (Map.Entry<String, Boolean> entry : checkedFolders.entrySet()) {
                    singlePinned = entry.getValue();
                }
            } catch (Exception e) {
            }

        }
        // The title shows the count only while it is above zero; invalidate makes
        // onPrepareActionMode recompute the menu.
        if (checkedCount > 0) {
            mode.setTitle(String.valueOf(checkedCount));
        }
        mode.invalidate();
    }

    /**
     * MediaActivity reads the folder's kind from NewMainActivity.mediaType, so this screen's tab
     * is copied there. setWallpaperIntent takes precedence; the request code chosen here decides
     * which onActivityResult branch handles the reply. If reading the folder throws, mediaIntent
     * keeps its previous value.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            mediaIntent = new Intent(this, MediaActivity.class);
            mediaIntent.putExtra("directory", folders.get(position).getPath());
            NewMainActivity.mediaType = mediaType;
            selectedDirPath = folders.get(position).getPath();
            selectedFolderName = folders.get(position).getName();
        } catch (Exception e) {
        }

        if (setWallpaperIntent) {
            mediaIntent.putExtra("set_wallpaper_intent", true);
            startActivityForResult(mediaIntent, REQUEST_WALLPAPER);
        } else {
            // Pick and get-content launches of the same media kind share one extra each;
            // onActivityResult later tells them apart through the static flags.
            mediaIntent.putExtra("get_image_intent", pickImageIntent || getImageIntent);
            mediaIntent.putExtra("get_video_intent", pickVideoIntent || getVideoIntent);
            mediaIntent.putExtra("get_any_intent", pickAnyIntent);
            startActivityForResult(mediaIntent, REQUEST_PICK);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.camera:
                try {
                    startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
                } catch (Exception e) {
                }
                return true;
            // Albums are offered only on the photo tab; the video tab gets a toast instead.
            case R.id.newalbum:
                if (mediaType == 0) {
                    try {
                        showCreateAlbumDialog();
                    } catch (Exception e) {
                    }
                } else {
                    if (AppUtils.isActivityAlive(this)) {
                        ToastHelper.showToast(this, "Album is only for Images");
                    }
                }
                return true;
            case R.id.newdir:
                try {
                    showCreateFolderDialog();
                } catch (Exception e) {
                }
                return true;
            case R.id.pp:
                try {
                    Uri uri = Uri.parse("https://privacy-policy.example/home");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                } catch (Exception e) {
                }

                return true;
            // Runs scanMediaFolders off the UI thread behind a progress dialog, then re-queries
            // the grid.
            case R.id.scanmedia:
                try {
                    new ScanMediaTask().execute();
                } catch (Exception e) {
                }
                return true;
            case R.id.settings:
                try {
                    startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                } catch (Exception e) {
                }

                return true;
            // Shares a store link built from this app's package name as plain text.
            case R.id.sharelink:
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                } catch (Exception e) {
                }

                return true;
            case R.id.sort:
                try {
                    showSortDialog();
                } catch (Exception e) {
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }


    /**
     * Ends any selection mode and saves the grid scroll state into the static field that onResume
     * restores.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            actionMode.finish();
        } catch (Exception e) {
        }

        if (folderGrid != null) {
            gridScrollState = folderGrid.onSaveInstanceState();
        }
    }

    /**
     * Edit is visible only when one folder is checked. For one folder, singlePinned shows unpin
     * with pin hidden, or pin with unpin hidden; for zero or several folders, both are hidden.
     * Example: two checked folders hide edit, pin and unpin.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        menu.findItem(R.id.cab_edit).setVisible(checkedCount == 1);

        MenuItem pin = menu.findItem(R.id.cab_pin);
        MenuItem unpin = menu.findItem(R.id.cab_unpin);

        if (checkedCount == 1) {
            if (singlePinned) {
                unpin.setVisible(true);
            } else {
                unpin.setVisible(false);
                pin.setVisible(true);
                return true;
            }
        } else {
            unpin.setVisible(false);
        }

        pin.setVisible(false);
        return true;
    }

    /**
     * Request code 1 comes from checkPermissionAndAds, and only the first result, read storage, is
     * checked. A grant creates the hidden-media folders and restores the database; a denial shows
     * a toast and opens the app's settings page. The grid itself is rebuilt by the following
     * onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new File(Environment.getExternalStorageDirectory() +
                        "/.com.threestar.gallery/.Photos/").mkdirs();
                new File(Environment.getExternalStorageDirectory()
                        + "/.com.threestar.gallery/.Video/").mkdirs();
                HideMedia.lastPath = Environment.
                        getExternalStorageDirectory() + "/.com.threestar.gallery/.Database/";
                new File(HideMedia.lastPath).mkdir();

                restoreHiddenMedia();

            } else {
                if (AppUtils.isActivityAlive(MainActivity.this)) {
                    ToastHelper.showToast(MainActivity.this, R.string.no_permissions);
                }
                // onActivityResult has no branch for request code 1; the permission is checked
                // again in onResume.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Reapplies the saved theme colour to the toolbar, the status bar (Lollipop and later) and the
     * button bar. It then rebuilds the grid if storage permission is held, and restores the scroll
     * position after the rebind so it applies to the current adapter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppState.themeColor = AppState.readColor(getApplicationContext(), "FColor");
        toolbar.setBackgroundColor(AppState.themeColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(AppState.themeColor);
        }

        buttonBar.setBackgroundColor(AppState.themeColor);

        try {
            checkPermissionAndAds();
        } catch (Exception e) {
        }

        if (gridScrollState != null && folderGrid != null) {
            folderGrid.onRestoreInstanceState(gridScrollState);
        }
    }

    /**
     * Returns false so the grid still receives every touch for scrolling, clicks and selection.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Runs scanMediaFolders on the AsyncTask worker thread behind a non-cancelable progress
     * dialog. onPostExecute dismisses the dialog and re-queries the folders on the UI thread.
     * scanInBackground and onScanFinished hold the work and are reached through doInBackground and
     * onPostExecute.
     */
    class ScanMediaTask extends AsyncTask<String, Integer, String> {

        protected String scanInBackground(String... args) {
            try {
                scanMediaFolders();
            } catch (Exception e) {
            }
            return null;
        }

        protected void onScanFinished(String result) {
            if (scanProgress != null && scanProgress.isShowing()) {
                scanProgress.dismiss();
            }

            refreshFolders(null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made for each run and kept in scanProgress so that onScanFinished
            // can dismiss it.
            scanProgress = new ProgressDialog(MainActivity.this);
            scanProgress.setMessage("Please wait...Scanning Media");
            scanProgress.setIndeterminate(false);
            scanProgress.setCancelable(false);
            try {
                if (!isFinishing()) {
                    scanProgress.show();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... args) {
            return scanInBackground(args);
        }

        @Override
        protected void onPostExecute(String result) {
            onScanFinished(result);
        }
    }
}
