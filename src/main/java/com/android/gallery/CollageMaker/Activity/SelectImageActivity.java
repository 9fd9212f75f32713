/*
 * Screen for picking up to nine photos for a collage. Once storage access is confirmed, a
 * background task queries MediaStore for all images, groups them by parent folder into the static
 * folders list, and fills the folder spinner. Choosing a folder swaps in an AllPhotosAdapter for
 * that folder's grid. Grid taps come back through the adapter listener methods, which update the
 * horizontal SelectedPhotosAdapter strip and show the top bar and next button while
 * AllPhotosAdapter.selectedCount is between one and nine. Selection state lives in static fields
 * shared with AllPhotosAdapter and CollageImageActivity, and the next button opens the collage
 * screen.
 */
package com.android.gallery.CollageMaker.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.AppUtils;
import com.android.gallery.collage.adapter.AllPhotosAdapter;
import com.android.gallery.collage.adapter.SelectedPhotosAdapter;
import com.android.gallery.collage.decoration.GridSpacingItemDecoration;
import com.android.gallery.collage.model.ImageFolder;
import com.android.gallery.collage.model.ImageItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.threestar.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SelectImageActivity extends AppCompatActivity implements View.OnClickListener, AllPhotosAdapter.AllPhotosListener,
        AdapterView.OnItemSelectedListener, SelectedPhotosAdapter.SelectedPhotosListener {
    /**
     * Folders found by the last scan, each with its image list; scanImageFolders rebuilds it from
     * scratch, and spinner positions index into it.
     */
    public static ArrayList<ImageFolder> folders = new ArrayList<>();
    /**
     * Nine slots that stay null until filled; onCreate replaces the list with a fresh nine-slot
     * one.
     */
    public static ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * While true, toggleImageSelection leaves the strip unchanged and only shows the
     * maximum-selection toast; onCreate resets it to false.
     */
    public static boolean isSelectionFull = false;
    RecyclerView selectedPhotosView;
    TextView selectedCountText;
    RelativeLayout topBar;
    ProgressBar progressBar;
    String[] folderNames;
    SelectedPhotosAdapter selectedPhotosAdapter;
    ImageView backButton;
    ImageView deleteAllButton;
    ImageView nextButton;
    Spinner folderSpinner;
    RecyclerView allPhotosView;
    Context context;
    private FirebaseAnalytics analytics;
    private AllPhotosAdapter allPhotosAdapter;

    /**
     * Empties the selection in both adapters and hides the top bar and next button; the folder
     * list and grid contents stay as they are.
     */
    private void clearSelection() {
        selectedPhotosAdapter.clear();
        allPhotosAdapter.clearSelection();
        topBar.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    private void requestStoragePermission() {

        // From Android 11 on, broad file access needs the all-files-access grant; without it the
        // user is sent to the system settings page for this package, and the result returns under
        // request code 2296.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {

                new LoadFoldersTask(SelectImageActivity.this).execute();

            } else {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse(new StringBuilder().append("package:").append(getPackageName()).toString()));
                    startActivityForResult(intent, 2296);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {

            // Older versions use the runtime read and write storage permissions, whose answer
            // arrives in onRequestPermissionsResult under request code 222.
            if (AppUtils.hasStoragePermission(context)) {
                new LoadFoldersTask(SelectImageActivity.this).execute();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
            }
        }

    }

    private void initViews() {

        context = SelectImageActivity.this;
        backButton = findViewById(R.id.mImgBack);
        folderSpinner = findViewById(R.id.mSpinnerFolderName);
        allPhotosView = findViewById(R.id.mRvAllPhotos);
        selectedPhotosView = findViewById(R.id.mRvSelectedPhotos);
        selectedCountText = findViewById(R.id.mTxtSelectedImages);
        topBar = findViewById(R.id.mRelTop);
        deleteAllButton = findViewById(R.id.mImgDeleteAll);
        nextButton = findViewById(R.id.mImgNext);
        progressBar = findViewById(R.id.mPb);

        folderSpinner.setOnItemSelectedListener(this);
        backButton.setOnClickListener(this);
        deleteAllButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);


        // Four-column grid; the decoration below gets the same span count and 10 pixels of
        // spacing.
        allPhotosView.setLayoutManager(new GridLayoutManager(context, 4));
        int spacing = 10;
        int spanCount = 4;
        allPhotosView.addItemDecoration(new GridSpacingItemDecoration(spacing, spanCount));


        // The selected photos appear in a single horizontal row.
        selectedPhotosView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        // nine empty slots for the selected images
        selectedImages.addAll(Arrays.asList(new ImageItem[9]));

        selectedPhotosAdapter = new SelectedPhotosAdapter(context, this);
        selectedPhotosView.setAdapter(selectedPhotosAdapter);

        try {
            // The next button is sized to an eighth of the screen width and pulled up by half its
            // height. For a 1080-pixel-wide screen it becomes 135 by 135 with a top margin of -67.
            // The cast requires RelativeLayout params, and an exception only skips the remaining
            // adjustments.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int buttonSize = screenWidth / 8;
            nextButton.getLayoutParams().width = buttonSize;
            nextButton.getLayoutParams().height = buttonSize;

            RelativeLayout.LayoutParams paramsNextButton = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
            paramsNextButton.setMargins(0, -(buttonSize / 2), 0, 0);
            nextButton.setLayoutParams(paramsNextButton);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCollageActivity() {
        // Needs at least two selected photos; with zero or one a toast asks for more.
        if (AllPhotosAdapter.selectedCount > 1) {
            startActivity(new Intent(context, CollageImageActivity.class));
        } else {

            Toast.makeText(context, R.string.a_minimum_msg, Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Replaces the grid's adapter with a new one bound to the given spinner position.
     */
    private void loadFolderPhotos(int folderPosition) {
        allPhotosAdapter = new AllPhotosAdapter(context, folderPosition, this);
        allPhotosView.setAdapter(allPhotosAdapter);
    }

    /**
     * Adds the image to the strip at index selectedCount and then has the grid adapter mark it.
     * The top bar and count label show only while selectedCount is 1 to 9; at zero or above nine
     * they are hidden.
     */
    @Override
    public void addSelectedImage(ImageItem imageItem, int imageSize) {
        try {
            selectedPhotosAdapter.addItem(AllPhotosAdapter.selectedCount, imageItem);
            allPhotosAdapter.markSelected(imageItem);
            if (AllPhotosAdapter.selectedCount > 0 && AllPhotosAdapter.selectedCount <= 9) {
                topBar.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                selectedCountText.setText(String.valueOf(AllPhotosAdapter.selectedCount));
            } else {
                topBar.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the LoadFoldersTask background thread and reads only the file path and size columns.
     * Rows are sorted by date taken, newest first, so each folder's list starts with its newest
     * image, and folders appear in the order of their newest image.
     */
    public void scanImageFolders() {
        folders = new ArrayList<>();
        String[] projections = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
        try {
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, null, null, "datetaken DESC");
            if (cursor != null) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                boolean isFolderFound = false;
                int folderPosition = 0;
                // On an empty cursor moveToFirst fails and the first read throws; the catch below
                // absorbs it, moveToNext returns false, and the cursor is closed, leaving folders
                // empty.
                cursor.moveToFirst();
                // group non-empty images by their parent folder
                while (true) {
                    try {
                        String path = cursor.getString(dataIndex);
                        long size = cursor.getLong(sizeIndex);
                        File file = new File(cursor.getString(dataIndex));
                        File parentFile = file.getParentFile();
                        // Zero-size entries and GIFs are skipped entirely.
                        if (size > 0 && !path.substring(path.lastIndexOf(".") + 1).equalsIgnoreCase("gif")) {
                            int folderIndex = 0;
                            // Linear search of the existing folders by case-insensitive absolute
                            // path. On a match, folderPosition holds its index; otherwise
                            // isFolderFound ends false once the list is exhausted.
                            while (true) {
                                try {
                                    int folderSize = folders.size();
                                    if (folderIndex < folderSize) {
                                        if (folders.get(folderIndex).getPath().equalsIgnoreCase(parentFile.getAbsolutePath())) {
                                            isFolderFound = true;
                                            folderPosition = folderIndex;
                                            break;
                                        }
                                        isFolderFound = false;
                                    } else {
                                        break;
                                    }
                                } catch (Exception e) {
                                }
                                folderIndex++;
                            }

                            // Example: /sdcard/DCIM/Camera/a.jpg with no Camera folder yet gives
                            // extension jpg and a new folder /sdcard/DCIM/Camera holding just that
                            // image, which records the new folder's index.
                            if (!isFolderFound) {
                                try {
                                    ArrayList<ImageItem> images = new ArrayList<>();
                                    String extension = path.substring(path.lastIndexOf(".") + 1);

                                    if (!extension.equals("gif")) {
                                        ImageItem imageItem = new ImageItem();
                                        imageItem.setPath(path);
                                        imageItem.setFolderPosition(folders.size());
                                        images.add(imageItem);
                                        ImageFolder folder = new ImageFolder(parentFile.getAbsolutePath(), images);
                                        folders.add(folder);
                                    }
                                } catch (Exception e) {
                                }

                            } else {
                                // Appends by copying the folder's current images into a new list,
                                // adding the new item, and setting the list back; the item records
                                // its folder index.
                                try {
                                    ArrayList<ImageItem> photos = new ArrayList<>();
                                    ImageItem imageItem = new ImageItem();
                                    imageItem.setPath(path);
                                    imageItem.setFolderPosition(folderPosition);
                                    photos.addAll(folders.get(folderPosition).getImages());
                                    photos.add(imageItem);
                                    folders.get(folderPosition).setImages(photos);
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Iteration ends after the last row, and the cursor is closed there.
                    if (!cursor.moveToNext()) {
                        cursor.close();
                        break;
                    }
                }
            }

            try {
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The grid adapter toggles first, and the item's isSelected state afterwards decides whether
     * the strip removes or adds it at index selectedCount. The grid toggle runs before the
     * isSelectionFull check. Top bar visibility follows the same 1 to 9 rule as addSelectedImage.
     */
    @Override
    public void toggleImageSelection(ImageItem imageItem, int imageSize) {
        try {
            allPhotosAdapter.toggleSelection(imageItem);
            if (!isSelectionFull) {
                if (imageItem.isSelected()) {
                    selectedPhotosAdapter.removeItem(AllPhotosAdapter.selectedCount, imageItem);
                } else {
                    selectedPhotosAdapter.addItem(AllPhotosAdapter.selectedCount, imageItem);
                }
            } else {
                Toast.makeText(context, R.string.a_select_max_msg, Toast.LENGTH_SHORT).show();
            }

            if (AllPhotosAdapter.selectedCount > 0 && AllPhotosAdapter.selectedCount <= 9) {
                topBar.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                selectedCountText.setText(String.valueOf(AllPhotosAdapter.selectedCount));
            } else {
                topBar.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to back, clear-all or next; other ids are ignored.
        int id = v.getId();
        if (id == R.id.mImgBack) {
            onBackPressed();
        } else if (id == R.id.mImgDeleteAll) {
            clearSelection();
        } else if (id == R.id.mImgNext) {
            openCollageActivity();
        }
    }

    /**
     * initViews must run before requestStoragePermission, because the load task's constructor and
     * onPostExecute use progressBar and folderSpinner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        initViews();
        requestStoragePermission();
        analytics = FirebaseAnalytics.getInstance(this);


        // Resets the shared static selection state for a new session: count zero, empty collage
        // list, nine null slots, and the full flag cleared.
        try {
            AllPhotosAdapter.selectedCount = 0;
            CollageImageActivity.collageImages = new ArrayList<>();
            selectedImages = new ArrayList<>();
            selectedImages.addAll(Arrays.asList(new ImageItem[9]));
            isSelectionFull = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Logs a CollageMain analytics event with item id Collage Main each time the screen is
            // created.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Collage Main");

            analytics.logEvent("CollageMain", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        loadFolderPhotos(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the all-files-access settings page: the folders load once access is granted.
        if (requestCode == 2296) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                new LoadFoldersTask(SelectImageActivity.this).execute();
            } else {
                Toast.makeText(SelectImageActivity.this, "Storage Permission required", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, read storage, is checked; a denial shows a toast and no folders
        // load.
        if (requestCode == 222) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                new LoadFoldersTask(SelectImageActivity.this).execute();

            } else {
                Toast.makeText(SelectImageActivity.this, "Storage Permission required", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs scanImageFolders off the main thread, then fills the spinner on the main thread;
     * doInBackground always returns null.
     */
    public class LoadFoldersTask extends AsyncTask<String, Void, Bitmap> {
        private Context context;

        /**
         * Shows the progress bar at once, so it has to be constructed on the main thread.
         */
        public LoadFoldersTask(Context context) {
            this.context = context;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            scanImageFolders();

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            super.onPostExecute(bm);

            // Spinner entries are the last path segment of each folder, e.g. /sdcard/DCIM/Camera
            // shows as Camera. They keep the order of folders, so a spinner position indexes
            // straight into it.
            try {
                folderNames = new String[folders.size()];
                for (int i = 0; i < folders.size(); i++) {
                    folderNames[i] = new File(folders.get(i).getPath()).getName();
                }
                //set folder names in spinner
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, R.layout.item_folder, folderNames);
                folderSpinner.setAdapter(spinnerAdapter);

                // When any folder exists, the first folder's grid loads automatically.
                if (folders != null && folders.size() != 0) {

                    loadFolderPhotos(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Placed after the try, so the progress bar is hidden even when building the spinner
            // throws.
            progressBar.setVisibility(View.GONE);
        }
    }
}
