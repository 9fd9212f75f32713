/*
 * Shows the photos or videos of one device folder in a multi-select grid and carries out the file
 * actions started from its contextual action bar. The folder path comes from the launching intent.
 * Once storage permission is held, LoadMediaTask queries the media store for that folder on a
 * background thread and gives the sorted list to the grid adapter. Copy, move, delete and hide
 * each turn the checked grid positions into static path and item lists. An AsyncTask then works
 * through those lists, removes finished items from mediaItems on the UI thread and reports the new
 * counts to the main gallery screen. Destinations on the SD card go through PasteFilesTask
 * instead, and ad loading plus the interstitial shown before an item opens run alongside.
 */
package com.android.gallery.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import vault.hide.dialog.HiddenMediaDialog;

import com.android.gallery.AppState;
import com.android.gallery.AppUtils;
import com.android.gallery.AdChecker;
import com.android.gallery.GalleryDatabase;
import com.android.gallery.MediaSelection;
import com.android.gallery.VideoEditor.Activity.VideoEditorMainActivity;
import com.android.gallery.adutils.AdManager;
import com.android.gallery.adutils.AppsStoreActivity;
import com.android.gallery.adutils.BannerAds;
import com.android.gallery.adutils.prefs.AdPreferenceHelper;
import com.android.gallery.constants.IntentKeys;
import com.android.gallery.adapter.FolderAdapter;
import com.android.gallery.adapter.MediaGridAdapter;
import com.android.gallery.favourite.FavouriteDatabase;
import com.android.gallery.favourite.FavouriteFolder;
import com.android.gallery.dialog.FolderPickerDialog;
import com.android.gallery.fragment.GalleryHost;
import com.android.gallery.fragment.VideoGallery;
import com.android.gallery.model.Album;
import com.android.gallery.model.MediaItem;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.lannelix.Activity.HideMedia;
import com.lannelix.database.MediaDatabase;
import com.lannelix.dialog.FolderDialog;
import com.lannelix.VaultLock.VL_LockScreenActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.threestar.gallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Serves as its own grid click, multi-choice and touch listener and as the callback for the folder
 * picker and the folder adapter, so every selection, action-bar and destination event lands on
 * this one object and its shared fields.
 */
public class MediaActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AbsListView.MultiChoiceModeListener, View.OnTouchListener, FolderPickerDialog.FolderPickerListener, FolderAdapter.FolderAdapterListener {
    /**
     * Set by the create-folder dialog's create button and read back by onFolderCreated to build
     * the Album row added to the picker list.
     */
    static String newFolderPath;
    static String newFolderName;
    /**
     * Position of the last tapped grid cell, written by onItemClick and written to the log when a
     * moved item is removed.
     */
    public static int clickedPosition;
    /**
     * Backing list of the grid, static and shared with every task. LoadMediaTask and
     * onFolderScanned replace it from background threads, the file tasks remove entries from it on
     * the UI thread, and refreshAdapter pushes it to the adapter.
     */
    public static List<MediaItem> mediaItems;
    public static String currentCopyPath;
    public static String currentCopyTarget;
    public static String currentMovePath;
    /**
     * The "SettingPreference" store. Its "url_c" key is written by prepareCopy and prepareMove and
     * read by onDestinationChosen to pick the task.
     */
    public static SharedPreferences settings;
    public static String moveTarget;
    static String selectedMediaPath;
    /**
     * Set from the launching intent's pick extras. When any of the three is true, a tap returns
     * the item to the caller instead of opening it.
     */
    static boolean pickImageIntent;
    static boolean pickVideoIntent;
    /**
     * Supplies the saved sort order that loadMediaItems applies before sorting.
     */
    public static GalleryDatabase galleryDatabase;
    /**
     * Stream and byte-count fields reused by CopyFilesTask and MoveFilesTask for whichever file is
     * being copied at the moment.
     */
    static InputStream copyInput;
    static OutputStream copyOutput;
    static int copyBytesRead;
    static InputStream moveInput;
    static OutputStream moveOutput;
    static int moveBytesRead;
    public static String lastClickedPath;

    /**
     * Kept in step with movePaths: MoveFilesTask reads moveItems.get(i) for movePaths.get(i), so
     * both must be filled together, as prepareMove does.
     */
    private static List<MediaItem> moveItems;
    /**
     * deletePaths and deleteItems are parallel lists filled by the delete confirm button.
     * DeleteFilesTask indexes both by the same i and clears them in onPostExecute.
     */
    private static List<String> deletePaths;
    private static List<MediaItem> deleteItems;
    /**
     * Folder shown by this screen, taken from the "directory" extra. Its last path segment is the
     * bucket name matched in the media store query.
     */
    private static String directoryPath;
    /**
     * Running count of checked cells shown as the action-mode title. It is reset to 0 when the
     * action mode ends.
     */
    private static int checkedCount;
    static boolean pickAnyIntent;
    public static MediaActivity instance;
    /**
     * Grid scroll state captured in onPause, kept only when the pause comes from a configuration
     * change and set to null otherwise.
     */
    private static Parcelable savedGridState;
    /**
     * Tapped position passed to the video editor; onItemClick sets it only for videos.
     */
    public static int selectedPosition;
    public static InterstitialAd interstitialAd;
    byte[] moveBuffer;
    File currentFile;

    GridView mediaGrid;
    /**
     * Position of this folder in the main gallery list, from the "pos" extra. It is reported with
     * every delete update and passed to the image viewer.
     */
    int startPosition;
    int copyCount = 0;
    /**
     * Replaced with a fresh list by prepareCopy and prepareMove and read by the copy, move and
     * SD-card paste tasks.
     */
    public List<String> copyPaths = new ArrayList<>();
    public List<String> movePaths = new ArrayList<>();

    int moveCount = 0;
    String lastOperationState;
    Uri mediaUri = null;
    private FrameLayout bannerContainer;
    private FrameLayout topBannerContainer;
    ProgressBar loadingBar;
    Toolbar toolbar;
    byte[] copyBuffer;

    private LinearLayout nativeAdView;
    private NativeAdLayout nativeAdLayout;
    private ProgressDialog progressDialog;
    private ProgressDialog operationDialog;
    private NativeBannerAd nativeBannerAd;
    File externalStorageDir;
    /**
     * Cleared at the start of each hide. They collect the original paths and the new hidden paths
     * so both sets can be rescanned once the hide finishes.
     */
    ArrayList<String> scannedPaths = new ArrayList<>();
    ArrayList<String> hiddenPaths = new ArrayList<>();
    /**
     * Rows of the destination picker. Slot 0 always holds null ahead of the real folders, so a
     * newly created folder is inserted at index 1.
     */
    ArrayList<Album> folderItems;
    List<Album> folderOptions = null;
    Dialog folderDialog;
    RecyclerView folderList;
    int deletedCount = 0;
    private Menu actionMenu;
    private FavouriteDatabase favouriteDatabase;
    /**
     * Set by selectAllItems so that onItemCheckedStateChanged skips one increment for the check it
     * is about to trigger.
     */
    boolean suppressCheckChange = false;
    FolderAdapter folderAdapter = null;

    /**
     * Receives the action key once an AdManager interstitial closes. It clears the pending flag
     * and routes the key, so "next" opens the tapped item after the ad.
     */
    AdManager.AdListener adCloseListener = new AdManager.AdListener() {
        @Override
        public void onAdClosed(String actionKey) {
            AppState.interstitialPending = false;
            handleAdAction(actionKey);
        }
    };

    public static MediaActivity getInstance() {
        return instance;
    }

    /**
     * Runs after a delete or a confirmed hide. If items remain, the gallery host is told this
     * folder now holds mediaItems.size() items and the grid is refreshed. If none remain, a count
     * of 0 is reported and the screen closes.
     */
    private void onDeleteFinished(String operation) {
        try {
            if (mediaItems != null && !mediaItems.isEmpty()) {

                notifyGalleryHost(startPosition, mediaItems.size(), null, "delete");
                refreshAdapter();
            } else {


                try {
                    notifyGalleryHost(startPosition, 0, null, "delete");
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the delete confirmation. The checked positions and their count are read
     * when the dialog is built and used later by the delete button.
     */
    private void showDeleteConfirmDialog(ActionMode mode) {
        // Cleared here; the SD-card branch below sets it back to true only when it actually starts
        // the delete.
        AppState.operationRunning = false;
        final SparseBooleanArray checked = mediaGrid.getCheckedItemPositions();
        final int count = checked.size();

        final Dialog confirmDialog = new Dialog(this);
        confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirmDialog.setContentView(com.threestar.gallery.R.layout.dialoge_delete);
        final TextView deleteButton = confirmDialog.findViewById(com.threestar.gallery.R.id.txt_delete);
        final TextView cancelButton = confirmDialog.findViewById(com.threestar.gallery.R.id.txt_cancel);
        try {
            if (!isFinishing()) {
                confirmDialog.show();
            }
        } catch (Exception ignored) {
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                try {
                    // Fills deletePaths and deleteItems together so that index i means the same
                    // file in both. This runs before mode.finish() because ending the action mode
                    // clears the grid's checked positions.
                    for (int i = 0; i < count; i++) {
                        if (checked.valueAt(i)) {
                            int itemIndex = checked.keyAt(i);
                            String path = mediaItems.get(itemIndex).getPath();
                            deletePaths.add(path);
                            deleteItems.add(mediaItems.get(itemIndex));
                        }
                    }

                    try {
                        mode.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // On API 21 and later the SD card root is looked up again, so a card inserted
                    // or removed since the last check is taken into account.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            MediaSelection.sdCardRoot = SdCardHelper.getSdCardPath(getApplicationContext());
                        } catch (Exception ignored) {
                        }
                    }
                    // Deleting from a known SD card path needs the saved document-tree access.
                    // Without it no task starts and the collected paths are dropped; with it the flag
                    // is set before DeleteFilesTask runs.
                    if (MediaSelection.sdCardRoot != null && NewMainActivity.selectedDirPath.contains(MediaSelection.sdCardRoot)) {
                        SdCardHelper.ensureSdCardAccess(MediaActivity.this);
                        if (ActivityPrefs.hasSdCardAccess(MediaActivity.this)) {
                            AppState.operationRunning = true;
                            new DeleteFilesTask().execute();
                        } else {
                            deletePaths.clear();
                            deleteItems.clear();
                        }
                    } else {
                        new DeleteFilesTask().execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel drops the collected paths. The action mode is finished only if the dialog
                // was still showing when cancel was pressed.
                deletePaths.clear();

                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                    try {

                        mode.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Hands the folder and each of its direct children to the media scanner, with the folder path
     * at both the start and the end of the array. For a folder with 3 files that makes 5 paths,
     * and each completion goes to onFolderScanned.
     */
    private void scanFolder(final String path) {
        // Resets the toggle so that the next directory completion counts as the first of the pair.
        MediaSelection.scanState = 0;
        final File folder = new File(path);
        List<String> filePaths = new ArrayList<>();
        filePaths.add(folder.getAbsolutePath());
        File[] children = folder.listFiles();
        for (File child : children) {
            filePaths.add(child.getAbsolutePath());
        }
        // The second folder entry produces the second directory callback, which is the one that
        // shows the pasted or moved toast.
        filePaths.add(folder.getAbsolutePath());
        String[] files = filePaths.toArray(new String[filePaths.size()]);
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), files, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    onFolderScanned(path);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the scanner's callback thread for every scanned path. File paths are ignored,
     * while each directory path reloads the media list off the UI thread and then posts the grid
     * refresh.
     */
    private void onFolderScanned(final String path) {
        final File folder = new File(path);
        if (folder.isDirectory()) {
            Log.e("run: ", "called");
            mediaItems = loadMediaItems();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshAdapter();
                    mediaGrid.requestLayout();
                    // The folder is reported twice by the scan; the toast follows the second report
                    if (MediaSelection.scanState == 0) {
                        MediaSelection.scanState = 1;
                    } else {
                        MediaSelection.scanState = 0;

                        // copyMode is set true by CopyFilesTask and by the copy branch of
                        // PasteFilesTask, and false by the move paths, so it selects which message
                        // follows the rescan.
                        if (AppState.copyMode) {
                            if (AppUtils.isActivityAlive(MediaActivity.this)) {
                                ToastHelper.showToast(getApplicationContext(), com.threestar.gallery.R.string.pastedfile);
                            }
                        } else {
                            if (AppUtils.isActivityAlive(MediaActivity.this)) {
                                ToastHelper.showToast(getApplicationContext(), com.threestar.gallery.R.string.movedfile);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Moves the chosen files into a hidden folder under external storage and records each one in
     * MediaDatabase. It also drops the files from the grid and rescans both the old and the new
     * locations. When it finishes, it shows the hidden-media dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public class HideMediaTask extends AsyncTask<Void, String, Void> {

        /**
         * Both counters are reset to 0 for each source file in doInBackground. uniqueFile raises
         * them as it searches for a free name.
         */
        int scanCount = 0;
        int renameCounter = 0;
        ProgressDialog progressDialog = null;
        ArrayList<String> sourcePaths;
        ArrayList<MediaItem> sourceItems;
        String targetFolder;

        HideMediaTask(Context context, ArrayList<String> media, ArrayList<MediaItem> items, String targetDir) {
            this.sourcePaths = media;
            this.sourceItems = items;
            targetFolder = targetDir;
        }

        /**
         * Recursively finds a free destination. An existing name is retried in the hidden root
         * under the parent folder's name with a "(n)" suffix. When that candidate also exists, the
         * suffix is stripped and the search recurses with the next counter. Example: with a.jpg
         * and a(0).jpg taken, the result is a(1).jpg.
         */
        private File uniqueFile(File file) {
            scanCount++;
            if (file.exists()) {
                String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                String nameWithoutExt = file.getName();
                int dotIndex = file.getName().lastIndexOf(".");
                if (dotIndex >= 0) {
                    nameWithoutExt = file.getName().substring(0, dotIndex);
                }
                String counterSuffix = "";
                // Every pass assigns the same text, so the suffix is "(" + renameCounter + ")"
                // whenever scanCount is at least 1, which the increment above guarantees.
                for (int i = 0; i < scanCount; i++) {
                    counterSuffix = "(" + renameCounter + ")";
                }
                renameCounter = renameCounter + 1;
                File candidate;
                // The hidden root is .Photos for mediaType 0 and .Video otherwise, matching the
                // root chosen in doInBackground.
                if (NewMainActivity.mediaType == 0) {
                    candidate = new File(Environment.getExternalStorageDirectory() + "/.com.threestar.gallery/.Photos/" + file.getParentFile().getName() + "/" + nameWithoutExt + counterSuffix + "." + extension);
                } else {
                    candidate = new File(Environment.getExternalStorageDirectory() + "/.com.threestar.gallery/.Video/" + file.getParentFile().getName() + "/" + nameWithoutExt + counterSuffix + "." + extension);
                }
                if (candidate.exists()) {
                    // Removes the suffix so the next recursion rebuilds the name from the plain
                    // base with a higher counter, instead of stacking suffixes such as
                    // a(0)(1).jpg.
                    String basePath = candidate.getAbsolutePath().replace(counterSuffix, "");
                    candidate = new File(basePath);
                }
                return uniqueFile(candidate);
            }
            return file;
        }

        @Override
        protected Void doInBackground(Void... params) {
            final int total = sourcePaths.size();
            final MediaDatabase dbHelper = new MediaDatabase(getApplicationContext());
            dbHelper.open();
            int processedCount = 0;

            for (int i = 0; i < sourcePaths.size(); i++) {
                try {
                    scanCount = 0;
                    renameCounter = 0;
                    final MediaItem item = sourceItems.get(i);
                    File source = new File(sourcePaths.get(i));
                    File destination;

                    if (NewMainActivity.mediaType == 0) {
                        destination = new File(Environment.getExternalStorageDirectory() + "/.com.threestar.gallery/.Photos/" + targetFolder + "/" + source.getName());
                    } else {
                        destination = new File(Environment.getExternalStorageDirectory() + "/.com.threestar.gallery/.Video/" + targetFolder + "/" + source.getName());
                    }
                    String sourcePath = source.getAbsolutePath();

                    if (sourcePath.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                        File finalDestination = uniqueFile(destination);
                        hiddenPaths.add(finalDestination.getAbsolutePath());
                        // renameTo moves the file without copying bytes and returns false on
                        // failure. In that case the database row and the progress step are
                        // skipped.
                        if (source.renameTo(finalDestination)) {
                            if (NewMainActivity.mediaType == 0) {
                                // Records the hidden name, hidden path and original path together,
                                // so the original location is kept next to the hidden one.
                                dbHelper.addPhoto(finalDestination.getName(), finalDestination.getAbsolutePath(), source.getAbsolutePath());
                            } else {
                                dbHelper.addVideo(finalDestination.getName(), finalDestination.getAbsolutePath(), source.getAbsolutePath());
                            }
                            processedCount = processedCount + 1;
                            // Progress text has the form "processed/total", for example "3/10".
                            // onProgressUpdate puts it in front of the hiding message.
                            publishProgress(processedCount + "/" + total);
                        }
                    }
                    // A file that was not moved keeps its media store row and its place in the grid.
                    if (source.exists()) {
                        continue;
                    }
                    // Each moved source path is queued for the later rescan.
                    scannedPaths.add(source.getAbsolutePath());
                    // mediaItems backs the grid adapter, so the removal is posted to the UI thread
                    // rather than done on this worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mediaItems.remove(item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The database is synced and closed only after the loop has added every row.
            dbHelper.saveState(HideMedia.lastPath);
            dbHelper.close();
            String[] pathsToScan = scannedPaths.toArray(new String[scannedPaths.size()]);
            try {
                // Drop the original locations from the media store
                MediaScannerConnection.scanFile(getApplicationContext(), pathsToScan, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        try {
                            getContentResolver().delete(uri, null, null);
                        } catch (Exception ignored) {
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Scanning the hidden locations registers the moved files at their new paths. Nothing
            // is done with the results.
            String[] hiddenPathsArray = hiddenPaths.toArray(new String[hiddenPaths.size()]);
            try {
                MediaScannerConnection.scanFile(getApplicationContext(), hiddenPathsArray, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception ignored) {
            }
            try {
                if (!isFinishing()) {
                    final HiddenMediaDialog messageDialog = new HiddenMediaDialog(new HiddenMediaDialog.Listener() {
                        @Override
                        public void onConfirm(View view, Dialog dialog) {
                            dialog.dismiss();
                            ToastHelper.showToast(MediaActivity.this, getString(com.threestar.gallery.R.string.a_hide_successfully));
                            onDeleteFinished("hide");
                        }

                        @Override
                        public void onOpenLock(View view, Dialog dialog) {
                            startActivity(new Intent(getApplicationContext(), VL_LockScreenActivity.class));
                            dialog.dismiss();
                        }
                    });
                    messageDialog.show(getFragmentManager(), "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... message) {
            super.onProgressUpdate(message);
            progressDialog.setMessage(message[0] + "Hiding photos... ");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            scannedPaths.clear();
            hiddenPaths.clear();
            try {
                progressDialog = new ProgressDialog(MediaActivity.this);
                progressDialog.setMessage(getString(com.threestar.gallery.R.string.a_photos_hiding));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the placeholder file written inside the new folder, not the folder itself, and null
     * when no placeholder was written. It registers the file with the scanner and, if the picker
     * list exists, inserts an Album row for the new folder right after the null slot.
     */
    private void onFolderCreated(File newFolder) {
        if (newFolder != null) {
            try {
                MediaSelection.folderFlag = 0;
                ToastHelper.showToast(this, getString(com.threestar.gallery.R.string.a_folder_created));
                try {
                    MediaScannerConnection.scanFile(
                            getApplicationContext(),
                            new String[]{newFolder.getAbsolutePath()},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            }
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // folderItems stays null until showFolderPicker has run in this activity, and in
                // that case there is no list to update.
                if (folderItems == null) {
                    return;
                }
                // The row uses newFolderPath as the folder, the placeholder as its thumbnail and a
                // count of 1 for the single placeholder file.
                folderItems.add(1, new Album(newFolderPath, newFolder.getAbsolutePath(), newFolderName, 1, newFolder.lastModified(), newFolderPath.length()));
                if (folderAdapter != null) {
                    folderAdapter.notifyItemRangeChanged(0, folderItems.size());
                    folderAdapter.notifyDataSetChanged();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A single checked item goes through AppUtils.shareItem, and two or more go through one
     * ACTION_SEND_MULTIPLE chooser.
     */
    private void shareSelected() {
        List<MediaItem> selectedItems = getCheckedItems();
        if (selectedItems.size() <= 1) {
            AppUtils.shareItem(selectedItems.get(0), this);
        } else {
            shareMultiple(selectedItems);
        }
    }

    /**
     * Builds one stream URI per item: FileProvider content URIs with the package name plus
     * ".provider" as authority and a read grant above API level 24, and plain file URIs below
     * that. Any failure drops the share without a message.
     */
    private void shareMultiple(List<MediaItem> items) {
        String shareTitle = getResources().getString(com.threestar.gallery.R.string.share_via);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/* video/*");
        try {
            ArrayList<Uri> uris = new ArrayList<>(items.size());

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                for (MediaItem item : items) {
                    Uri uri;
                    File imageFile = new File(item.getPath());
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", imageFile);
                    uris.add(uri);
                }
            } else {
                for (MediaItem item : items) {
                    uris.add(Uri.fromFile(new File(item.getPath())));
                }
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(shareIntent, shareTitle));
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks AdManager to show an interstitial tagged "next". If it is shown, adCloseListener
     * receives "next" on close and opens the item; if AdManager declines, the same action runs at
     * once, so the item opens exactly once either way.
     */
    private void showNextInterstitial() {
        try {
            if (isFinishing()) {
                return;
            }
            try {
                if (!AdManager.getInstance().showInterstitial("next", adCloseListener)) {
                    handleAdAction("next");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a bottom sheet listing destination folders, taken from GalleryHost for photos or
     * VideoGallery for videos, after a null slot at index 0. The title is the select-folder string
     * followed by the operation word. The adapter reports the choice back to this activity through
     * onDestinationChosen.
     */
    private void showFolderPicker(String operation) {
        try {
            folderDialog = new BottomSheetDialog(MediaActivity.this, com.threestar.gallery.R.style.DialogSlideAnim);
            folderDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            folderDialog.setContentView(R.layout.dialog_folder_list);
            folderList = folderDialog.findViewById(R.id.mRvFolderList);
            TextView titleText = folderDialog.findViewById(R.id.mTxtTitle);
            titleText.setText(getString(R.string.a_select_folder) + operation);
            folderItems = new ArrayList<>();
            if (NewMainActivity.mediaType == 0) {
                if (GalleryHost.getInstance() != null) {
                    folderOptions = GalleryHost.getInstance().getFolders();
                    // If the host screen is gone or returns null, the list stays empty and the
                    // sheet shows no folders.
                    if (folderOptions != null) {
                        folderItems.add(null);
                        folderItems.addAll(folderOptions);
                    }
                }
            }
            if (NewMainActivity.mediaType == 1) {
                if (VideoGallery.getInstance() != null) {
                    folderOptions = VideoGallery.getInstance().getFolders();
                    if (folderOptions != null) {
                        folderItems.add(null);
                        folderItems.addAll(folderOptions);
                    }
                }
            }
            folderList.setLayoutManager(new LinearLayoutManager(this));
            folderAdapter = new FolderAdapter(this, folderItems, this);
            folderList.setAdapter(folderAdapter);
            folderDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSortDialog() {
        new FolderPickerDialog(this, false);
    }

    /**
     * On API 30 and later, all-files access is required; without it, the system settings page is
     * opened with request code 2296 and loading stops. Below 30, read and write storage
     * permissions are requested with code 1. Media is loaded straight away when access is
     * already held, and otherwise once it is granted (onActivityResult, onRequestPermissionsResult).
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {

                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 2296);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else if (!AppUtils.hasStoragePermission(this)) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, 1);
            return;
        }
        startLoading();
    }

    /**
     * Passes a change to whichever main gallery screen matches the media type. Deletes report this
     * folder's position and remaining count, while pastes use position -1 together with an Album
     * for the destination.
     */
    private void notifyGalleryHost(int pos, int count, Album folder, String operation) {
        if (NewMainActivity.mediaType == 0) {
            if (GalleryHost.getInstance() != null) {
                GalleryHost.getInstance().onItemsChanged(pos, count, folder, operation);
            }
        } else if (NewMainActivity.mediaType == 1) {
            if (VideoGallery.getInstance() != null) {
                VideoGallery.getInstance().onItemsChanged(pos, count, folder, operation);
            }
        }
    }

    /**
     * Finishes the activity when the list is empty. Otherwise it hands the current list to the
     * grid adapter, and an exception, such as one from a grid with no adapter yet, is ignored.
     */
    private void refreshAdapter() {
        try {
            if (isEmptyAndFinish()) {
                return;
            }
            ((MediaGridAdapter) mediaGrid.getAdapter()).updateItems(mediaItems);
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Closing both streams is left to the caller.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int bytesRead = in.read(buffer);
            if (bytesRead != -1) {
                out.write(buffer, 0, bytesRead);
            } else {
                return;
            }
        }
    }

    /**
     * Queries the images or videos table for rows whose bucket display name matches this folder's
     * name, keeps those directly in this folder with their path, date taken and size. It sorts
     * the result by the saved order and then marks favourites from FavouriteDatabase.
     */
    private List<MediaItem> loadMediaItems() {
        List<MediaItem> result = new ArrayList<>();
        if (NewMainActivity.mediaType == 0) {
            mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        if (NewMainActivity.mediaType == 1) {
            mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        String folderName = new File(directoryPath).getName();
        String[] queryArgs = {folderName};
        String[] projection = {"_data", "datetaken", "_size"};
        Cursor cursor = getContentResolver().query(mediaUri, projection, "bucket_display_name like ? ", queryArgs, null);
        String folderPattern = Pattern.quote(directoryPath) + "/[^/]*";
        // An empty or null cursor returns an empty list, and refreshAdapter then closes the
        // screen.
        if (cursor != null && cursor.moveToFirst()) {
            int dataColIndex = cursor.getColumnIndex("_data");
            do {
                String filePath = cursor.getString(dataColIndex);
                long size = cursor.getLong(cursor.getColumnIndex("_size"));
                // Rows with a size of 0 or less, and rows of a same-named folder elsewhere, are
                // skipped. Inside a do-while, continue jumps to the loop condition, so moveToNext
                // still advances past the skipped row.
                if (size <= 0 || !filePath.matches(folderPattern)) {
                    continue;
                }
                long dateTaken = cursor.getLong(cursor.getColumnIndex("datetaken"));
                result.add(new MediaItem(filePath, false, dateTaken, size));
            } while (cursor.moveToNext());
            cursor.close();
        }
        // The sort order is placed in the static MediaItem.sortOrder just before sorting. If the
        // sort throws, the list keeps the query order.
        MediaItem.sortOrder = galleryDatabase.getSortOrder();
        try {
            Collections.sort(result);
        } catch (Exception ignored) {
        }
        String currentFolder = AppUtils.getFolderName(directoryPath);
        // The favourites folder matches items against every favourite record by either stored
        // path. When no records exist at all, every item here is inserted as a favourite, and an
        // id of -1 from insertFolder leaves that item unmarked.
        if (currentFolder.equals(getString(com.threestar.gallery.R.string.favourite_folder_name))) {
            try {
                ArrayList<FavouriteFolder> favouriteFolders = favouriteDatabase.getFavourites();
                for (int i = 0; i < result.size(); i++) {
                    String itemPath = result.get(i).getPath();
                    for (int j = 0; j < favouriteFolders.size(); j++) {
                        if (itemPath.equals(favouriteFolders.get(j).getPath()) || itemPath.equals(favouriteFolders.get(j).getFilePath())) {
                            result.get(i).setFavourite(true);
                            result.get(i).setFavouriteFolder(favouriteFolders.get(j));
                        }
                    }
                }
                if (favouriteFolders.size() == 0) {
                    for (int i = 0; i < result.size(); i++) {
                        int folderId = favouriteDatabase.insertFolder(-1, result.get(i).getPath(), result.get(i).getPath(), getString(com.threestar.gallery.R.string.favourite_folder_name));
                        if (folderId != -1) {
                            result.get(i).setFavourite(true);
                            FavouriteFolder favFolder = new FavouriteFolder();
                            favFolder.setName(getString(com.threestar.gallery.R.string.favourite_folder_name));
                            favFolder.setId(folderId);
                            favFolder.setPath(result.get(i).getPath());
                            favFolder.setFilePath(result.get(i).getPath());
                            result.get(i).setFavouriteFolder(favFolder);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            // Other folders match only the favourite records filed under this folder's name, and
            // only by path.
            ArrayList<FavouriteFolder> folders = favouriteDatabase.getFavouritesIn(currentFolder);
            for (int i = 0; i < result.size(); i++) {
                String itemPath = result.get(i).getPath();
                for (int j = 0; j < folders.size(); j++) {
                    if (itemPath.equals(folders.get(j).getPath())) {
                        result.get(i).setFavourite(true);
                        result.get(i).setFavouriteFolder(folders.get(j));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Turns the grid's true-valued checked positions into the matching entries of mediaItems, in
     * position order.
     */
    private List<MediaItem> getCheckedItems() {
        List<MediaItem> checkedItems = new ArrayList<>();
        SparseBooleanArray checkedPositions = mediaGrid.getCheckedItemPositions();
        int count = checkedPositions.size();
        for (int i = 0; i < count; i++) {
            if (checkedPositions.valueAt(i)) {
                int position = checkedPositions.keyAt(i);
                checkedItems.add(mediaItems.get(position));
            }
        }
        return checkedItems;
    }

    /**
     * Opens the system document-tree picker with write-permission grant (flag 2) and request code
     * 20, which onActivityResult handles.
     */
    public static void openDocumentTree(Activity context) {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivityForResult(intent, 20);
    }

    /**
     * Inflates the native banner layout into bannerContainer, adds the ad-choices view, fills in
     * the advertiser, social context, sponsored label and call to action, and registers the title
     * and button as clickable. The old registration is dropped first so the ad is bound to one
     * view only.
     */
    private void renderNativeAd(NativeBannerAd ad) {
        try {
            ad.unregisterView();
            nativeAdLayout = findViewById(R.id.nativeAdLayout);
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            nativeAdView = (LinearLayout) inflater.inflate(R.layout.fbnativebannerads, bannerContainer, false);
            bannerContainer.addView(nativeAdView);
            RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
            AdOptionsView adOptionsView = new AdOptionsView(this, ad, nativeAdLayout);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
            TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
            TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
            TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
            MediaView nativeAdIconView = nativeAdView.findViewById(R.id.native_icon_view);
            Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
            nativeAdCallToAction.setText(ad.getAdCallToAction());
            // The button keeps its space when hidden, because INVISIBLE is used rather than GONE,
            // so the layout does not shift.
            nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdTitle.setText(ad.getAdvertiserName());
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            sponsoredLabel.setText(ad.getSponsoredTranslation());
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            ad.registerViewForInteraction(nativeAdView, nativeAdIconView, clickableViews);
            bannerContainer.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }


    /**
     * Runs only when ads are allowed and not removed. AppState.adStage lives outside this
     * activity, so the stage persists between visits: 0 loads a native banner, 1 a banner, and
     * every later visit refreshes the banner.
     */
    private void setupAds() {
        if (AdChecker.canShowAds(getApplicationContext())) {
            try {
                if (!isAdsRemoved()) {
                    // Rotates between native banner, banner and refreshed banner on each visit
                    if (AppState.adStage == 0) {

                        AppState.adStage = 1;
                        bannerContainer.setBackgroundResource(R.drawable.borderforadd);
                        LinearLayout.LayoutParams params;
                        // The ActivityPrefs ad flag is flipped on each stage-0 visit; both
                        // branches load a pending interstitial only when none is loaded yet.
                        if (ActivityPrefs.isAdEnabled(getApplicationContext())) {
                            if (AppState.interstitialPending) {
                                if (interstitialAd == null) {
                                    loadInterstitial(getApplicationContext());
                                }
                            }
                            ActivityPrefs.setAdEnabled(getApplicationContext(), false);
                            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            params.weight = 2;
                        } else {
                            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            params.weight = 2;
                            if (AppState.interstitialPending) {
                                if (interstitialAd == null) {
                                    loadInterstitial(getApplicationContext());
                                }
                            }
                            ActivityPrefs.setAdEnabled(getApplicationContext(), true);
                        }
                        loadNativeAd();
                    } else if (AppState.adStage == 1) {
                        AppState.adStage = 2;
                        bannerContainer.setVisibility(View.VISIBLE);
                        bannerContainer.setBackgroundResource(R.drawable.traspernet);
                        showBannerAd(0);
                    } else {
                        bannerContainer.setVisibility(View.VISIBLE);
                        bannerContainer.setBackgroundResource(R.drawable.traspernet);
                        BannerAds.bannerIndex = 0;
                        BannerAds.refreshBanner(this, bannerContainer, topBannerContainer);
                    }
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.weight = 2;
                }
            } catch (Exception ignored) {
            }
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 2;
        }
    }

    /**
     * Each call starts a new LoadMediaTask, which replaces mediaItems and installs a new adapter.
     */
    private void startLoading() {
        new LoadMediaTask().execute();
    }

    /**
     * Reads the intent extras, finds the views, creates the shared lists and sets the grid column
     * count, where 0 means AUTO_FIT. The permission check runs last because it may start
     * LoadMediaTask, which needs directoryPath and both databases already set.
     */
    private void initViews() {
        galleryDatabase = GalleryDatabase.getInstance(getApplicationContext());
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("  " + getResources().getString(R.string.app_name));
        getSupportActionBar().setIcon(R.mipmap.ab_logo);
        mediaGrid = findViewById(R.id.media_grid);
        settings = getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
        pickImageIntent = getIntent().getBooleanExtra("get_image_intent", false);
        pickVideoIntent = getIntent().getBooleanExtra("get_video_intent", false);
        pickAnyIntent = getIntent().getBooleanExtra("get_any_intent", false);
        deletePaths = new ArrayList<>();
        directoryPath = getIntent().getStringExtra("directory");
        startPosition = getIntent().getIntExtra("pos", 0);
        mediaItems = new ArrayList<>();
        bannerContainer = findViewById(R.id.banner_container);
        topBannerContainer = findViewById(R.id.mBannerContainerTop);
        bannerContainer.setVisibility(View.GONE);
        loadingBar = findViewById(R.id.mPb);
        favouriteDatabase = new FavouriteDatabase(this);
        if (mediaGrid != null) {
            try {
                int columnCount = ActivityPrefs.getGridValue(getApplicationContext());
                if (columnCount == 0) {
                    mediaGrid.setNumColumns(GridView.AUTO_FIT);
                } else {
                    mediaGrid.setNumColumns(columnCount);
                }
            } catch (Exception ignored) {
            }
        }
        deleteItems = new ArrayList<>();
        moveItems = new ArrayList<>();
        loadingBar.setVisibility(View.VISIBLE);
        try {
            setTitle(AppUtils.getFolderName(directoryPath));
            mediaGrid.setOnItemClickListener(this);
            mediaGrid.setMultiChoiceModeListener(this);
            mediaGrid.setOnTouchListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkStoragePermission();
    }

    /**
     * Has the side effect of finishing the activity when the list is empty, so callers return at
     * once when it reports true.
     */
    private boolean isEmptyAndFinish() {
        if (mediaItems.size() <= 0) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Ads count as removed once the ads-free flag is stored.
     */
    private boolean isAdsRemoved() {
        boolean result;
        AdPreferenceHelper prefHelper = new AdPreferenceHelper(this);
        if (prefHelper.getBoolean(AdPreferenceHelper.KEY_ADS_FREE)) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private void initAdManager() {
        AdManager.getInstance().init(this);
    }

    /**
     * Resets BannerAds.bannerMode to 0 and loads a banner into both the bottom and top containers.
     */
    private void showBannerAd(int mode) {
        BannerAds.bannerMode = 0;
        BannerAds.loadBanner(this, bannerContainer, topBannerContainer);
    }

    /**
     * Loads a native banner ad for AppState.nativeAdPlacementId. Only a load that returns this
     * same ad instance gets rendered. Errors are ignored, so the container stays GONE as initViews
     * left it.
     */
    private void loadNativeAd() {
        this.nativeBannerAd = new NativeBannerAd(this, AppState.nativeAdPlacementId);
        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    if (nativeBannerAd != null) {
                        if (nativeBannerAd == ad) {
                            renderNativeAd(nativeBannerAd);
                            return;
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        try {
            nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(listener).build());
        } catch (Exception ignored) {
        }

    }

    /**
     * Loads an interstitial into the static field. A successful load sets interstitialState to 1,
     * which openItem checks. Dismissing the ad clears the pending flag and opens the tapped item.
     * An error sets the state to 2 and re-initialises AdManager, unless ads have been removed.
     */
    public void loadInterstitial(final Context context) {
        try {
            interstitialAd = new InterstitialAd(context, AppState.interstitialPlacementId);
            InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    AppState.interstitialPending = false;
                    openMediaViewer();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if (isAdsRemoved()) {
                        return;
                    }
                    AppState.interstitialState = 2;
                    initAdManager();

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AppState.interstitialState = 1;
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            AdSettings.addTestDevice("TEST_DEVICE_HASH");
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(listener).build());
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the key "next", compared ignoring case, does anything: it opens the tapped item. Null,
     * blank and other keys are ignored.
     */
    public void handleAdAction(String actionKey) {
        if (actionKey != null) {
            if (!actionKey.trim().isEmpty()) {
                if (actionKey.equalsIgnoreCase("next")) {
                    openMediaViewer();
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * Collects the checked items into movePaths and moveItems in the same order, stores the move
     * mode and opens the destination picker. It must run before the action mode is finished,
     * because finishing clears the checked positions.
     */
    public void prepareMove() {
        SparseBooleanArray checkedPositions = mediaGrid.getCheckedItemPositions();
        int count = checkedPositions.size();
        movePaths = new ArrayList<>();
        moveItems.clear();
        for (int i = 0; i < count; i++) {
            if (checkedPositions.valueAt(i)) {
                int position = checkedPositions.keyAt(i);
                currentMovePath = mediaItems.get(position).getPath();
                movePaths.add(currentMovePath);
                moveItems.add(mediaItems.get(position));
                moveCount++;
            }
        }
        // "url_c": 0 = copy, 1 = move
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("url_c", 1);
        // commit writes the mode synchronously, so onDestinationChosen reads the new value.
        editor.commit();
        showFolderPicker("Move");
    }

    /**
     * Photos open in the pager viewer and videos in the video editor, both driven by the static
     * selectedMediaPath.
     */
    public void openMediaViewer() {
        try {
            if (NewMainActivity.mediaType == 0) {
                openImageViewer();
            } else {
                openVideoEditor();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks for a folder name and creates that folder directly under the external storage root. An
     * empty name resolves to the root itself, which exists, so the already-exists toast appears
     * and the dialog stays open.
     */
    public void showCreateFolderDialog() {
        try {
            final Dialog folderNameDialog = new Dialog(this);
            folderNameDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            folderNameDialog.setContentView(R.layout.dialoge_create_new);
            final TextView createButton = folderNameDialog
                    .findViewById(R.id.txt_create);
            final TextView cancelButton = folderNameDialog
                    .findViewById(R.id.txt_cancel);
            final EditText folderNameInput = folderNameDialog
                    .findViewById(R.id.dir_editText);
            externalStorageDir = Environment.getExternalStorageDirectory();
            TextView pathText = folderNameDialog.findViewById(R.id.dir_path);
            pathText.setText(externalStorageDir + "/");
            try {
                if (!isFinishing()) {
                    folderNameDialog.show();
                }
            } catch (Exception ignored) {
            }

            createButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    externalStorageDir = Environment.getExternalStorageDirectory();
                    newFolderName = folderNameInput.getText().toString();
                    newFolderPath = externalStorageDir + "/" + newFolderName;
                    File newFolder = new File(Environment.getExternalStorageDirectory(), newFolderName);
                    // An existing folder leaves the dialog open so the user can change the name.
                    if (newFolder.exists()) {

                        if (AppUtils.isActivityAlive(MediaActivity.this)) {
                            ToastHelper.showToast(MediaActivity.this, getString(com.threestar.gallery.R.string.a_directory_exist));
                        }
                        return;
                    }
                    newFolder.mkdirs();
                    if (folderNameDialog != null && folderNameDialog.isShowing()) {
                        folderNameDialog.dismiss();
                    }
                    // A placeholder file keeps the new folder visible in the gallery
                    File folderThumb = null;
                    // Photos get a PNG drawn from the znewfolder drawable, while videos get a copy
                    // of every file at the asset root. The last file written is passed to
                    // onFolderCreated.
                    if (NewMainActivity.mediaType == 0) {
                        Bitmap thumbnailBitmap = BitmapFactory.decodeResource(getResources(), com.threestar.gallery.R.drawable.znewfolder);
                        folderThumb = new File(newFolderPath, "znewfolder.png");
                        java.io.OutputStream outStream = null;
                        try {
                            outStream = new FileOutputStream(folderThumb);
                            thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                            outStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (outStream != null) outStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                    if (NewMainActivity.mediaType == 1) {
                        AssetManager assetManager = getAssets();
                        String[] assetFiles = null;
                        try {
                            assetFiles = assetManager.list("");
                        } catch (IOException ignored) {
                        }
                        if (assetFiles != null) {
                            for (String filename : assetFiles) {
                                java.io.InputStream inStream = null;
                                java.io.OutputStream outStream = null;
                                try {
                                    inStream = assetManager.open(filename);
                                    folderThumb = new File(newFolderPath, filename);
                                    outStream = new FileOutputStream(folderThumb);
                                    copyStream(inStream, outStream);
                                    inStream.close();
                                    outStream.close();
                                } catch (IOException ignored) {
                                } finally {
                                    if (inStream != null) {
                                        try {
                                            inStream.close();
                                        } catch (IOException ignored) {
                                        }
                                    }
                                    if (outStream != null) {
                                        try {
                                            outStream.close();
                                        } catch (IOException ignored) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                    try {
                        onFolderCreated(folderThumb);
                    } catch (Exception ignored) {
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    if (folderNameDialog != null && folderNameDialog.isShowing()) {
                        folderNameDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rescans this screen's own folder from the "directory" extra, which reloads the grid through
     * onFolderScanned once the scan completes.
     */
    public void reloadFolder() {
        String targetPath = getIntent().getStringExtra("directory");
        try {
            scanFolder(targetPath);
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks every cell, setting suppressCheckChange before each one so the callback skips its own
     * increment. With three unchecked cells the callbacks see the counter at 1, 2 and 3, so the
     * title ends at "3".
     */
    public void selectAllItems() {
        checkedCount = 1;
        if (mediaItems != null) {
            for (int i = 0; i < mediaItems.size(); i++) {
                suppressCheckChange = true;
                mediaGrid.setItemChecked(i, true);
                checkedCount++;
            }
        }
    }

    /**
     * Opens the item directly when ads are off. With a loaded interstitial (state 1) it tries to
     * show it, and the item then opens from the dismissal callback. If nothing can be shown, it
     * opens the item at once. A pending interstitial otherwise goes through AdManager.
     */
    public void openItem() {
        if (isAdsRemoved() || !AdChecker.canShowAds(getApplicationContext())) {
            openMediaViewer();
            return;
        }
        try {
            if (AppState.interstitialState == 1) {
                if (tryShowInterstitial(getApplicationContext())) {
                    return;
                }
            } else if (AppState.interstitialPending) {
                showNextInterstitial();
                return;
            }
            openMediaViewer();
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes by index and refreshes, which closes the screen if that was the last item.
     */
    public void removeItemAt(int index) {
        mediaItems.remove(index);
        refreshAdapter();
    }

    @Override
    public void onDestinationChosen(String targetDir) {
        // "0" is the entry for creating a new folder
        if (targetDir.equals("0")) {
            showCreateFolderDialog();
            return;
        }
        // Routes the chosen target by the stored mode: 0 is a copy and 1 is a move. An SD card
        // target is handed to handleSdCardDestination, which starts PasteFilesTask. Other targets
        // use CopyFilesTask or MoveFilesTask. The picker sheet is dismissed afterwards in every
        // case.
        AppState.operationRunning = false;
        if (copyPaths != null || movePaths != null) {
            try {
                if (settings.getInt("url_c", 0) == 0) {
                    if (!handleSdCardDestination(targetDir, this, "copy", "")) {
                        new CopyFilesTask(targetDir).execute();
                    }
                } else if (settings.getInt("url_c", 1) == 1) {
                    if (!handleSdCardDestination(targetDir, this, "move", ""))
                        new MoveFilesTask(targetDir).execute();
                }
            } catch (Exception ignored) {
            }
        } else if (AppUtils.isActivityAlive(this)) {
            ToastHelper.showToast(this, getString(R.string.a_copy_item));
        }
        try {
            if (folderDialog != null && folderDialog.isShowing()) {
                folderDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the checked paths into copyPaths, stores copy mode synchronously, shows the item
     * count and opens the destination picker. The count in the toast is the size of the
     * checked-position array.
     */
    public void prepareCopy() {
        SparseBooleanArray checkedPositions = mediaGrid.getCheckedItemPositions();
        int count = checkedPositions.size();
        copyPaths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (checkedPositions.valueAt(i)) {
                int position = checkedPositions.keyAt(i);
                currentCopyPath = mediaItems.get(position).getPath();
                copyPaths.add(currentCopyPath);
                copyCount++;
            }
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("url_c", 0);
        editor.commit();
        if (AppUtils.isActivityAlive(this)) {
            ToastHelper.showToast(this, getString(R.string.a_copied) + " " + count + " " + getString(R.string.a_items));
        }
        showFolderPicker("Copy");
    }

    /**
     * Reloads the whole list with a fresh query and adapter when the dialog listener asks for a
     * refresh.
     */
    @Override
    public void onRefreshRequested() {
        try {
            startLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the tapped path and position; selectedPosition is set only for videos.
     */
    public void openVideoEditor() {
        try {
            Intent intent = new Intent(this, VideoEditorMainActivity.class);
            intent.putExtra(IntentKeys.VIDEO_PATH, selectedMediaPath);
            intent.putExtra("pos", selectedPosition);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the tapped file in PhotoActivity as the intent's data (its FileProvider URI, with a
     * read grant); also passes the path as "medium" and this folder's startPosition as "pos".
     */
    public void openImageViewer() {
        Intent intent = new Intent(this, PhotoActivity.class);
        try {
            intent.setData(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(selectedMediaPath)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("medium", selectedMediaPath);
            intent.putExtra("pos", startPosition);
            intent.addCategory("android.intent.category.DEFAULT");
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Dispatches the action-bar buttons. Copy, move and hide read the checked positions first and
     * then finish the action mode. Delete leaves finishing to its confirmation dialog. Select-all
     * toggles: the first tap checks everything and the second ends the action mode.
     */
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.cab_copy) {
            try {
                toolbar.setVisibility(View.VISIBLE);
                prepareCopy();
                mode.finish();
            } catch (Exception ignored) {
            }
            return true;
        } else if (itemId == R.id.cab_delete) {
            try {
                toolbar.setVisibility(View.VISIBLE);
                showDeleteConfirmDialog(mode);
            } catch (Exception ignored) {
            }
            return true;
        } else if (itemId == R.id.cab_hide) {
            try {
                toolbar.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        MediaSelection.sdCardRoot = SdCardHelper.getSdCardPath(getApplicationContext());
                    } catch (Exception ignored) {
                    }
                }
                // Hiding runs only when the folder from NewMainActivity.selectedDirPath is not on
                // the SD card; otherwise the mode ends and a toast explains that hiding is limited
                // to internal storage.
                if (MediaSelection.sdCardRoot == null || !NewMainActivity.selectedDirPath.contains(MediaSelection.sdCardRoot)) {
                    SparseBooleanArray checked = mediaGrid.getCheckedItemPositions();
                    int checkedLength = checked.size();
                    final ArrayList<String> mediaItemPaths = new ArrayList<>();
                    final ArrayList<MediaItem> selectedItems = new ArrayList<>();
                    for (int i = 0; i < checkedLength; i++) {
                        if (checked.valueAt(i)) {
                            int position = checked.keyAt(i);
                            mediaItemPaths.add(mediaItems.get(position).getPath());
                            selectedItems.add(mediaItems.get(position));
                        }
                    }
                    mode.finish();
                    if (mediaItemPaths.size() > 0) {
                        FolderDialog folderDialog = new FolderDialog((view, dialog, folderName) -> {
                            new HideMediaTask(getApplicationContext(), mediaItemPaths, selectedItems, folderName).execute();
                            dialog.dismiss();
                        });
                        Bundle args = new Bundle();
                        // The hidden root matching the media type is passed to the dialog as its
                        // "directoryPath" argument.
                        String hiddenDir = NewMainActivity.mediaType == 0 ? Environment.getExternalStorageDirectory() + "/.com.threestar.gallery/.Photos/" : Environment.getExternalStorageDirectory() + "/.com.threestar.gallery/.Video/";
                        args.putString("directoryPath", hiddenDir);
                        folderDialog.setArguments(args);
                        if (!isFinishing()) {
                            folderDialog.show(getFragmentManager(), "");
                        }
                    }
                } else {
                    mode.finish();
                    ToastHelper.showToast(this, getString(R.string.a_internal_data_hide));
                }
            } catch (Exception ignored) {
            }
            return true;
        } else if (itemId == R.id.cab_move) {
            try {
                toolbar.setVisibility(View.VISIBLE);
                prepareMove();
                mode.finish();
            } catch (Exception ignored) {
            }
            return true;
        } else if (itemId != R.id.cab_share) {
            if (itemId == R.id.select_all) {
                try {
                    toolbar.setVisibility(View.VISIBLE);
                    if (AppState.allSelected) {
                        actionMenu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.svgmenuuncheck));
                        AppState.allSelected = false;
                        mode.finish();
                    } else {
                        // The checked icon and the flag are set after selectAllItems, because each
                        // check invalidates the action mode and onPrepareActionMode resets both.
                        selectAllItems();
                        actionMenu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.svgmenucheck));
                        AppState.allSelected = true;
                    }
                } catch (Exception ignored) {
                }
                return true;
            }
            return false;
        } else {
            try {
                toolbar.setVisibility(View.VISIBLE);
                shareSelected();
                mode.finish();
            } catch (Exception ignored) {
            }
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Back from the all-files access page, which returns a canceled result.
        if (requestCode == 2296 && Environment.isExternalStorageManager()) {
            startLoading();
        }
        // Handles only a successful result (-1) for request code 20 from openDocumentTree. A valid
        // tree URI replaces the stored SD-card permission; an invalid one shows a toast and opens
        // the picker again.
        if (resultCode == RESULT_OK && requestCode == 20) {
            if (resultData != null) {
                Uri treeUri = resultData.getData();
                try {
                    if (SdCardHelper.isSdCardUri(resultData.getData())) {
                        ActivityPrefs.setSdCardAccessGranted(getApplicationContext());
                        SdCardHelper.saveSdCardUri(getApplicationContext(), treeUri);
                        if (AppUtils.isActivityAlive(this)) {
                            ToastHelper.showToast(this, getString(R.string.got_permission_wr_sdcard));
                        }
                    } else {
                        if (AppUtils.isActivityAlive(this)) {
                            ToastHelper.showToast(this, getString(R.string.a_permission_issue));
                        }
                        openDocumentTree(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && AppUtils.hasStoragePermission(this)) {
            startLoading();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instance is published before the views are built, so other screens can reach this
        // activity as soon as it exists. setupAds runs after initViews because it needs the banner
        // containers found there.
        instance = this;
        setContentView(R.layout.activity_media);
        initViews();
        setupAds();
    }

    /**
     * Keeps the menu so that select-all can swap the icon of item 0.
     */
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.cab_media, menu);
        actionMenu = menu;
        return true;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media, menu);
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Brings back the toolbar hidden during selection and resets the selection counter and the
     * select-all flag.
     */
    public void onDestroyActionMode(ActionMode mode) {
        toolbar.setVisibility(View.VISIBLE);
        AppState.allSelected = false;
        checkedCount = 0;
    }

    /**
     * Hides the toolbar while selecting and keeps checkedCount in step with checks and unchecks.
     * The title is updated only while the count is positive. invalidate triggers
     * onPrepareActionMode, which resets the select-all icon.
     */
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        toolbar.setVisibility(View.GONE);
        try {
            if (checked) {
                if (suppressCheckChange) {
                    suppressCheckChange = false;
                } else {
                    checkedCount++;
                }
            } else {
                checkedCount--;
            }
            if (checkedCount > 0) {
                mode.setTitle(String.valueOf(checkedCount));
            }
            mode.invalidate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Records the tapped path and position in the static fields that the viewer and the editor
     * read, then opens the item through the ad gate.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            selectedMediaPath = mediaItems.get(position).getPath();
            lastClickedPath = selectedMediaPath;
            clickedPosition = position;
            String fileName = selectedMediaPath.substring(selectedMediaPath.lastIndexOf("/") + 1);
            // Opened from a pick or set-wallpaper intent: hand the chosen item back to the caller
            if (pickImageIntent || pickVideoIntent || pickAnyIntent || getIntent().getBooleanExtra("set_wallpaper_intent", false)) {
                Intent intent = new Intent();
                // The file's URI is returned with RESULT_OK (-1).
                intent.setData(Uri.fromFile(new File(selectedMediaPath)));
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            if (NewMainActivity.mediaType != 0) {
                selectedPosition = position;
            }
            openItem();
        } catch (Exception ignored) {
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.paste) {
            return true;
        }
        if (itemId == R.id.sort) {
            try {
                showSortDialog();
            } catch (Exception ignored) {
            }
            return true;
        } else if (itemId == R.id.nav_app_store) {
            try {
                Intent intent = new Intent(getApplicationContext(), AppsStoreActivity.class);
                startActivity(intent);
            } catch (Exception ignored) {
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Grid state is kept only across a configuration change such as rotation; any other pause
     * clears it.
     */
    protected void onPause() {
        Parcelable state;
        super.onPause();
        if (mediaGrid != null && isChangingConfigurations()) {
            state = mediaGrid.onSaveInstanceState();
        } else {
            state = null;
        }
        savedGridState = state;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        AppState.allSelected = false;
        menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.svgmenuuncheck));
        return false;
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();
        // The colours are applied on every resume, so a colour chosen on another screen shows on
        // return.
        toolbar.setBackgroundColor(AppState.themeColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(AppState.themeColor);
        }
    }

    /**
     * Returning false lets the grid handle every touch as normal.
     */
    public boolean onTouch(View v, MotionEvent m) {
        return false;
    }

    /**
     * Returns true only when an interstitial was actually shown. A missing, unloaded or
     * invalidated ad returns false so the caller opens the item itself.
     */
    public boolean tryShowInterstitial(Context context) {
        if (AdChecker.canShowAds(context)) {
            try {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    if (interstitialAd.isAdInvalidated()) {
                        return false;
                    }
                    interstitialAd.show();
                    return true;
                }
                return false;
            } catch (Exception ignored) {
                return false;
            }
        }
        return false;
    }

    // A destination on the SD card is handled through the document tree; returns true in that case
    public boolean handleSdCardDestination(String targetDir, Activity activity, String operation, String extra) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                MediaSelection.sdCardRoot = SdCardHelper.getSdCardPath(this);
            } catch (Exception ignored) {
            }
        }
        String sdCardPath = MediaSelection.sdCardRoot;
        // Every target path containing the SD card root is claimed here, and true is returned
        // whether or not access is held, so the caller skips its own task. A "delete" never queues
        // a paste.
        if (sdCardPath != null && targetDir.contains(sdCardPath)) {
            SdCardHelper.ensureSdCardAccess(this);
            if (ActivityPrefs.hasSdCardAccess(this)) {
                try {
                    AppState.operationRunning = true;
                    if (!operation.equals("delete")) {
                        // PasteFilesTask reads this field to decide between copying and moving.
                        AppState.pendingOperation = operation;
                        new PasteFilesTask(targetDir).execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Runs the media query off the UI thread and replaces the shared list. onPostExecute then
     * installs a new adapter on every load and hides the loading bar.
     */
    class LoadMediaTask extends AsyncTask<String, Integer, String> {

        public LoadMediaTask() {
        }

        protected String doInBackground(String... params) {
            mediaItems = loadMediaItems();
            return null;
        }

        protected void onPostExecute(String result) {
            try {
                MediaGridAdapter gridAdapter = new MediaGridAdapter(MediaActivity.this, mediaItems);
                mediaGrid.setAdapter(gridAdapter);
                loadingBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    class CopyFilesTask extends AsyncTask<String, String, String> {
        String targetDir;


        public CopyFilesTask(String directory) {
            this.targetDir = directory;
        }

        /**
         * Copies each path to targetDir plus its file name. For example,
         * /storage/emulated/0/DCIM/a.jpg with target /storage/emulated/0/Pics becomes
         * /storage/emulated/0/Pics/a.jpg. A file already at the target is overwritten, a file
         * copied onto itself is skipped, and each copy is scanned.
         */
        protected String doInBackground(String... params) {
            try {
                for (int i = 0; i < copyPaths.size(); i++) {
                    currentCopyPath = copyPaths.get(i);
                    currentCopyTarget = targetDir + "/" + currentCopyPath.substring(currentCopyPath.lastIndexOf("/") + 1);
                    if (!currentCopyPath.equals(currentCopyTarget)) {
                        try {
                            copyInput = new FileInputStream(currentCopyPath);
                            copyOutput = new FileOutputStream(currentCopyTarget);
                            copyBuffer = new byte[1024];
                            while (true) {
                                copyBytesRead = copyInput.read(copyBuffer);
                                // read returns -1 at end of stream, so any value of 0 or less ends
                                // the copy.
                                if (copyBytesRead <= 0) {
                                    break;
                                }
                                copyOutput.write(copyBuffer, 0, copyBytesRead);
                            }
                            copyOutput.flush();
                            copyOutput.close();
                            copyInput.close();
                            try {
                                MediaScannerConnection.scanFile(
                                        getApplicationContext(),
                                        new String[]{currentCopyTarget},
                                        null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {
                                            }
                                        }
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            operationDialog = new ProgressDialog(MediaActivity.this);
            operationDialog.setMessage(getString(com.threestar.gallery.R.string.a_please_wait));
            operationDialog.setIndeterminate(false);
            operationDialog.setCancelable(false);
            try {
                if (!isFinishing()) {
                    operationDialog.show();

                }
            } catch (Exception ignored) {
            }

        }

        /**
         * Only when the progress dialog is still showing does it report the destination as an
         * Album, using its first file as the thumbnail and the copied count, and show the pasted
         * toast.
         */
        protected void onPostExecute(String result) {
            AppState.copyMode = true;
            if (operationDialog != null && operationDialog.isShowing()) {
                operationDialog.dismiss();
                File scannedFolder = new File(targetDir);
                File[] scannedFiles = scannedFolder.listFiles();
                if (scannedFiles != null) {
                    Album album = new Album(targetDir, scannedFiles[0].getAbsolutePath(), AppUtils.getFolderName(targetDir), copyPaths.size(), scannedFolder.lastModified(), scannedFolder.getTotalSpace());
                    notifyGalleryHost(-1, copyPaths.size(), album, "paste");
                } else {
                    notifyGalleryHost(-1, 0, null, "paste");
                }
                if (AppUtils.isActivityAlive(MediaActivity.this)) {
                    ToastHelper.showToast(getApplicationContext(), com.threestar.gallery.R.string.pastedfile);
                }
            }
        }
    }

    class MoveFilesTask extends AsyncTask<String, String, String> {

        String targetDir;

        public MoveFilesTask(String directory) {
            this.targetDir = directory;
        }

        /**
         * Copies each file to targetDir in 1 KB chunks and deletes the source, or rescans the old
         * path if the source is already gone. For non-SD targets it then removes any favourite
         * record, rescans both paths and posts the grid removal.
         */
        protected String doInBackground(String... params) {
            try {
                for (int i = 0; i < movePaths.size(); i++) {
                    currentMovePath = movePaths.get(i);
                    currentFile = new File(movePaths.get(i));
                    moveTarget = targetDir + "/" + currentMovePath.substring(currentMovePath.lastIndexOf("/") + 1);
                    if (!currentMovePath.equals(moveTarget)) {
                        try {
                            moveInput = new FileInputStream(currentMovePath);
                            moveOutput = new FileOutputStream(moveTarget);
                            moveBuffer = new byte[1024];
                            while ((moveBytesRead = moveInput.read(moveBuffer)) > 0) {
                                moveOutput.write(moveBuffer, 0, moveBytesRead);
                            }
                            moveOutput.flush();
                            moveOutput.close();
                            moveInput.close();
                            File sourceFile = new File(currentMovePath);
                            if (sourceFile.exists()) {
                                sourceFile.delete();
                            } else {
                                try {
                                    MediaScannerConnection.scanFile(
                                            getApplicationContext(),
                                            new String[]{currentMovePath},
                                            null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            }
                                    );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!handleSdCardDestination(targetDir, MediaActivity.this, "move", "")) {
                                boolean deleted = SdCardHelper.deleteFile(MediaActivity.this, sourceFile);
                                // moveItems.get(i) is read by the same index as movePaths, relying
                                // on prepareMove having filled both lists together.
                                final MediaItem item = moveItems.get(i);
                                if (deleted && item.isFavourite()) {
                                    favouriteDatabase.removeFavourite(item.getFavouriteFolder().getId());
                                }
                                try {
                                    MediaScannerConnection.scanFile(
                                            getApplicationContext(),
                                            new String[]{moveTarget, currentMovePath},
                                            null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            }
                                    );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            boolean removed = mediaItems.remove(item);
                                            Log.e("deleteDirs: ", removed + "=" + clickedPosition);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.e("deleteDirs: ", e.getMessage());
                                        }
                                    }
                                });
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            operationDialog = new ProgressDialog(MediaActivity.this);
            operationDialog.setMessage(getString(R.string.a_please_wait));
            operationDialog.setIndeterminate(false);
            operationDialog.setCancelable(false);
            try {
                if (!isFinishing()) {
                    operationDialog.show();
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * The UI-thread removals posted during doInBackground are queued ahead of this callback,
         * so mediaItems.size() here already excludes the moved items. The destination gets a paste
         * update and this folder a delete update, and the screen closes when nothing is left.
         */
        protected void onPostExecute(String result) {
            AppState.copyMode = false;
            if (operationDialog != null && operationDialog.isShowing()) {
                File scannedFolder = new File(targetDir);
                File[] scannedFiles = scannedFolder.listFiles();
                if (scannedFiles != null) {
                    Album album = new Album(targetDir, scannedFiles[0].getAbsolutePath(), AppUtils.getFolderName(targetDir), movePaths.size(), scannedFolder.lastModified(), scannedFolder.getTotalSpace());
                    notifyGalleryHost(-1, movePaths.size(), album, "paste");
                } else {
                    notifyGalleryHost(-1, 0, null, "paste");
                }
                if (AppUtils.isActivityAlive(MediaActivity.this)) {
                    ToastHelper.showToast(getApplicationContext(), com.threestar.gallery.R.string.movedfile);
                }
                lastOperationState = "-1";
                Log.e("onPostExecute: ", mediaItems + "=" + mediaItems.size());
                operationDialog.dismiss();
                if (mediaItems != null && !mediaItems.isEmpty()) {
                    notifyGalleryHost(startPosition, mediaItems.size(), null, "delete");
                    refreshAdapter();
                } else {
                    try {
                        notifyGalleryHost(startPosition, 0, null, "delete");
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    class DeleteFilesTask extends AsyncTask<String, Integer, String> {

        DeleteFilesTask() {
        }

        /**
         * Moves each file into a trash folder under the storage root, creating the app folder
         * before its trash subfolder because mkdir creates one level only. Without SD access,
         * favourite copies are removed and missing files rescanned. With access, the media store
         * row is deleted by its _data path.
         */
        protected String doInBackground(String... params) {
            try {
                File trashFolder = new File(Environment.getExternalStorageDirectory().toString(), getString(com.threestar.gallery.R.string.app_data_folder));
                if (!trashFolder.exists()) {
                    trashFolder.mkdir();
                }
                File trashInnerFolder = new File(trashFolder, getResources().getString(com.threestar.gallery.R.string.trash_bin_folder));
                if (!trashInnerFolder.exists()) {
                    trashInnerFolder.mkdir();
                }
                // Deleted files are moved into the trash bin folder
                for (int i = 0; i < deletePaths.size(); i++) {
                    try {
                        File currentFile = new File(deletePaths.get(i));
                        deletedCount++;
                        if (!ActivityPrefs.hasSdCardAccess(MediaActivity.this)) {
                            try {
                                final MediaItem item = deleteItems.get(i);
                                // A file that no longer exists is only rescanned, so the media
                                // store drops its row; the grid entry is still removed below.
                                if (currentFile.exists()) {
                                    SdCardHelper.moveFile(MediaActivity.this, currentFile, trashInnerFolder);
                                    if (item.isFavourite() && favouriteDatabase.removeFavourite(item.getFavouriteFolder().getId())) {
                                        File favouriteFile = new File(item.getFavouriteFolder().getFilePath());
                                        boolean deleted = false;
                                        if (favouriteFile.exists()) {
                                            deleted = favouriteFile.delete();
                                        }
                                        if (deleted) {
                                            try {
                                                Uri uri = Uri.fromFile(favouriteFile);
                                                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                                                sendBroadcast(intent);
                                            } catch (Exception ex) {
                                                ex.toString();
                                            }
                                        }
                                    }
                                } else {
                                    String[] paths = new String[]{currentFile.getPath()};
                                    MediaScannerConnection.scanFile(
                                            getApplicationContext(),
                                            paths,
                                            null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            }
                                    );
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            mediaItems.remove(item);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                SdCardHelper.moveFile(MediaActivity.this, currentFile, trashInnerFolder);
                                try {
                                    getContentResolver().delete(MediaSelection.filesUri, "_data=?", new String[]{currentFile.getPath()});
                                } catch (Exception e) {
                                    e.toString();
                                }
                                final MediaItem item = deleteItems.get(i);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mediaItems.remove(item);
                                    }
                                });
                            } catch (Exception ignored) {
                            }
                        }
                        // Progress is computed before the next item. With 4 files it reports 0,
                        // 25, 50 and 75, and the dialog closes without showing 100.
                        publishProgress(i * 100 / deletePaths.size());
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            operationDialog = new ProgressDialog(MediaActivity.this);
            operationDialog.setMessage(getString(com.threestar.gallery.R.string.a_please_wait));
            operationDialog.setIndeterminate(false);
            operationDialog.setCancelable(false);
            operationDialog.setMax(100);
            operationDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            try {
                if (!isFinishing()) {
                    operationDialog.show();
                }
            } catch (Exception ignored) {
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            if (operationDialog != null && operationDialog.isShowing()) {
                operationDialog.setProgress(progress[0].intValue());
            }
        }

        /**
         * Clears both delete lists before onDeleteFinished so the next delete starts empty, even
         * when the dialog was already gone.
         */
        protected void onPostExecute(String result) {
            try {
                if (operationDialog != null && operationDialog.isShowing()) {
                    operationDialog.dismiss();
                    if (AppUtils.isActivityAlive(MediaActivity.this)) {
                        ToastHelper.showToast(getApplicationContext(), com.threestar.gallery.R.string.deleting);
                    }
                }
                deletePaths.clear();
                deleteItems.clear();
                onDeleteFinished("delete");
            } catch (Exception ignored) {
            }
        }
    }

    class PasteFilesTask extends AsyncTask<String, Integer, String> {

        String targetDir;

        public PasteFilesTask(String targetDir) {
            this.targetDir = targetDir;
        }

        /**
         * Carries out the SD card copy or move queued by handleSdCardDestination. pendingOperation
         * is cleared before the loop so a later run does not repeat it. Each file goes through
         * SdCardHelper, and only a successful transfer is scanned at its new path.
         */
        protected String doInBackground(String... params) {
            try {
                if (AppState.pendingOperation != null) {
                    if (AppState.pendingOperation.equals("copy")) {
                        AppState.pendingOperation = null;
                        for (int i = 0; i < copyPaths.size(); i++) {
                            currentCopyPath = copyPaths.get(i);
                            boolean copied = SdCardHelper.copyFile(getApplicationContext(), new File(currentCopyPath), new File(targetDir));
                            if (copied) {
                                SdCardHelper.scanFiles(getApplicationContext(), new String[]{ToastHelper.buildPath(currentCopyPath, targetDir)});
                            }
                            publishProgress(i * 100 / copyPaths.size());
                        }
                        AppState.copyMode = true;
                    } else if (AppState.pendingOperation.equals("move")) {
                        AppState.pendingOperation = null;
                        for (int i = 0; i < movePaths.size(); i++) {
                            currentMovePath = movePaths.get(i);
                            boolean moved = SdCardHelper.moveFile(getApplicationContext(), new File(currentMovePath), new File(targetDir));
                            if (moved) {
                                SdCardHelper.scanFiles(getApplicationContext(), new String[]{ToastHelper.buildPath(currentMovePath, targetDir)});
                            }
                            publishProgress(i * 100 / movePaths.size());
                        }
                        AppState.copyMode = false;
                    }
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MediaActivity.this);
            progressDialog.setMessage(getString(com.threestar.gallery.R.string.a_please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            try {
                if (!isFinishing()) {
                    progressDialog.show();
                }
            } catch (Exception ignored) {
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setProgress(progress[0].intValue());
            }
        }

        /**
         * Rescans this folder after the transfer, which reloads the grid through onFolderScanned
         * and shows the pasted or moved toast.
         */
        protected void onPostExecute(String result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                reloadFolder();
            } catch (Exception ignored) {
            }
        }
    }
}
