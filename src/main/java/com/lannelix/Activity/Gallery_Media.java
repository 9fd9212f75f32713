/*
 * Lets the user pick photos or videos from the device media store in a three-column grid and move
 * the chosen ones into a hidden folder under external storage, recording each one in
 * MediaDatabase. onCreate creates the photo and video vault directories, starts a native ad
 * request, and runs PhotoLoadTask or VideoLoadTask depending on the "Boolean" intent extra. The
 * load task fills photoPaths or videoPaths and installs the matching adapter, whose cells toggle
 * selection and update the header label. The hide button opens FolderDialog, and the folder name
 * it returns starts PhotoHideTask or VideoHideTask; these share originalPaths and newPaths with
 * the activity, rescan both lists, and then finish the activity. A shared AppState.finishOnResume
 * flag is set in onStop and cleared before each deliberate close, and onResume closes the screen
 * while it is still set.
 */
package com.lannelix.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.lannelix.R;
import com.lannelix.database.MediaDatabase;
import com.lannelix.dialog.FolderDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public  class Gallery_Media extends AppCompatActivity implements View.OnClickListener {
    /**
     * Parent view for the inflated native ad layout. onCreate looks it up before loadNativeAd
     * runs, so onAdLoaded can add into it.
     */
    NativeAdLayout adContainer;
    /**
     * Shows "N Selected" while at least one grid cell is selected. When the count drops to zero it
     * is hidden and backButton is shown again.
     */
    TextView selectLabel;
    ImageView backButton;
    ImageView hideButton;
    GridView gridView;
    PhotoAdapter photoAdapter;
    VideoAdapter videoAdapter;
    /**
     * Absolute file paths from the media store, newest modified first. PhotoLoadTask fills it, and
     * PhotoAdapter keeps a reference to this same list object rather than its own copy.
     */
    ArrayList<String> photoPaths = new ArrayList<>();
    ArrayList<String> videoPaths = new ArrayList<>();
    /**
     * Read from the "Boolean" intent extra in onCreate, defaulting to true. It picks the load
     * task, the adapter, the hide task and the getDataFlag value the back icon sends.
     */
    Boolean photoMode=true;
    /**
     * Set by createStorageDirs and ending in a slash, because the hide tasks append the folder
     * name and then "/" plus the file name.
     */
    String photoDirectory;
    String videoDirectory;
    /**
     * Shared with whichever hide task is running, and cleared in its onPreExecute. newPaths
     * receives every destination chosen in a run; originalPaths receives only sources whose file
     * actually left its place.
     */
    final List<String> newPaths=new ArrayList<>();
    final List<String> originalPaths=new ArrayList<>();
    private NativeAd nativeAd;

    private LinearLayout adView;



    /**
     * Creates the native ad and attaches a listener that fills a layout inside adContainer once
     * this ad loads, then requests the ad. Exceptions during setup, loading or filling the views
     * are swallowed, so the screen works the same without an ad.
     */
    private void loadNativeAd() {

        nativeAd = new NativeAd(getApplicationContext(), "YOUR_PLACEMENT_ID");
        // Set a listener to get notified on changes or when the native ad is loaded.
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets.
            }

            @Override
            public void onError(Ad ad, AdError adError) {


                // Native ad failed to load.
            }

            @Override
            public void onAdLoaded(Ad ad) {

                try {
                    // The callback is ignored unless it belongs to the ad currently held in
                    // nativeAd. This way a replaced ad never fills the container.
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    } else {
                        // Inflate Native Ad into Container

                        if (nativeAd != null) {
                            // Drops any earlier view registration of this ad before the freshly
                            // inflated layout is registered at the end of this method.
                            nativeAd.unregisterView();
                        }
                        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                        // Inflated with attachToRoot false and then added explicitly. Each
                        // successful load adds one more layout to adContainer.
                        adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layoutforsecurity, adContainer, false);
                        adContainer.addView(adView);
                        // The AdChoices slot is found through the activity's view tree.
                        // removeAllViews keeps a single options view at index 0.
                        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                        AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeAd, adContainer);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);
                        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
                        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);


                        // Setting the Text.
                        nativeAdTitle.setText(nativeAd.getAdvertiserName());
                        nativeAdBody.setText(nativeAd.getAdBodyText());
                        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                        // INVISIBLE keeps the button's space in the layout when the ad has no call
                        // to action.
                        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());


                        // Only the title and the call-to-action button react to taps. The media
                        // and icon views are passed separately to registerViewForInteraction.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdCallToAction);

                        // Register the Title and CTA button to listen for clicks.
                        nativeAd.registerViewForInteraction(
                                adView,
                                nativeAdMedia,
                                nativeAdIcon,
                                clickableViews);
                    }

                } catch (Exception ignored) {

                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });


        {

            try {
                // A test device is registered before the load request. Any exception from either
                // call is ignored.
                com.facebook.ads.AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
                nativeAd.loadAd();
            } catch (Exception ignored) {

            }
        }

    }


    /**
     * Sets photoDirectory and videoDirectory under the external storage root and creates them with
     * mkdirs, which also creates their shared parent. Each path is assigned before mkdirs runs and
     * has its own try, so one failure still leaves the other path set. A false result from mkdirs
     * is not checked.
     */
    void createStorageDirs() {
        try {
            photoDirectory = Environment.getExternalStorageDirectory() + "/.com.threestar.gallery/.Photos/";
            File photoDir = new File(photoDirectory);
            photoDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            videoDirectory = Environment.getExternalStorageDirectory() + "/.com.threestar.gallery/.Video/";
            File videoDir = new File(videoDirectory);
            videoDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the given photo paths into photoDirectory plus folderName. It shows a non-cancellable
     * progress dialog, stops touch input to the activity while it works, and finishes the activity
     * when done. As an inner class it reads and writes the activity's fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class PhotoHideTask extends AsyncTask<Void, String, Void> {
        ProgressDialog progressDialog = null;
        /**
         * Folder name chosen in FolderDialog. It becomes a subfolder of photoDirectory.
         */
        String folderName;
        ArrayList<String> files;
        /**
         * Per-file state for uniqueFile. doInBackground resets both to 0 before each file, so
         * suffix numbering restarts for every photo.
         */
        int attempts = 0;
        int duplicateCount = 0;
        Context context;

        PhotoHideTask(Context context, ArrayList<String> files, String name) {
            this.files = files;
            this.context = context;
            this.folderName = name;
        }

        /**
         * Returns file unchanged if nothing exists there. Otherwise it builds a candidate with a
         * "(n)" suffix before the extension, where n comes from duplicateCount, which rises by one
         * per collision. The candidate is placed in the Photos folder named after the file's
         * parent, and the method recurses until it finds a free path. Example: if A/IMG.jpg exists
         * and A/IMG(0).jpg is free, the result is A/IMG(0).jpg.
         */
        private File uniqueFile(File file) {
            attempts++;
            if (file.exists()) {
                // Text after the last dot, for example "jpg" for "IMG.jpg".
                String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                String justName;
                if (file.getName().lastIndexOf(".") >= 0) {
                    justName = file.getName().substring(0, file.getName().lastIndexOf("."));
                } else {
                    justName = file.getName();
                }

                // On this file's first collision this holds "(0)", on the next "(1)", and so on,
                // following duplicateCount.
                String paren = "";
                for (int i = 0; i < attempts; i++) {
                    paren = "(" + duplicateCount + ")";
                }

                duplicateCount++;
                String nameWithParen = justName + paren + "." + extension;
                // Destinations from doInBackground already sit inside photoDirectory plus folder
                // name. Rebuilding the candidate from the parent's name therefore keeps it in the
                // same vault folder.
                String parent = file.getParentFile().getName();


                File destx = new File(Environment.getExternalStorageDirectory() + "/.com.threestar.gallery/.Photos/" + parent + "/" + nameWithParen);

                // If the suffixed name is also taken, the suffix is stripped and the recursion
                // restarts from the base name with duplicateCount one higher. Example:
                // A/IMG(0).jpg exists, so the next call gets A/IMG.jpg again and tries
                // A/IMG(1).jpg.
                if (destx.exists()) {
                    String destPath = destx.getAbsolutePath();
                    destx = new File(destPath.replace(paren, ""));
                }

                // The recursion ends at the first candidate that does not exist, and that
                // candidate becomes the return value.
                file = uniqueFile(destx);
            }

            return file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing runs on the main thread before doInBackground starts. The rescans at the
            // end therefore cover only this run's files.
            originalPaths.clear();
            newPaths.clear();

            try {
                progressDialog = new ProgressDialog(Gallery_Media.this);
                progressDialog.setMessage("Photos Hiding... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception ignored) {
            }
            // Both the dialog window and the activity window stop taking touches while files move,
            // so no taps reach the grid or buttons during the run. If show failed above, the
            // resulting exception is caught here.
            try {
                progressDialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Void doInBackground(Void... Void) {
            // Hides each path in files into the chosen folder under photoDirectory. A file under
            // the primary storage is moved by rename. Any other file is copied and then deleted on
            // API 21 and up, or renamed below that. Progress counts only files whose move or
            // delete succeeded.
            int size = files.size();
            // One database connection serves the whole batch and is closed after the loop.
            MediaDatabase datahide = new MediaDatabase(Gallery_Media.this);
            datahide.open();
            int hiddenSucess = 0;
            for (int i = 0; i < files.size(); i++) {
                try {
                    // Resetting these here makes the collision numbering of each file start from
                    // "(0)".
                    attempts = 0;
                    duplicateCount = 0;
                        File sourceFile = new File(files.get(i));
                        // Target path built from the source name, before uniqueFile checks it for
                        // collisions.
                        File destination = new File(photoDirectory + folderName + "/" + (sourceFile.getName()));
                        String path = sourceFile.getAbsolutePath();
                        // The original path is recorded only once the file has left it, so the
                        // scan at the end never removes a file whose move failed.
                        if (path.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                            // The free name is chosen before the move, so a file already in the
                            // vault folder under the same name keeps its place.
                            File hiddenFile = uniqueFile(destination);
                            // Added before the move is tried. The later scan of newPaths covers
                            // every destination chosen in this run.
                            newPaths.add(hiddenFile.getAbsolutePath());
                            if (sourceFile.renameTo(hiddenFile)) {
                                // Arguments are the hidden file name, the hidden path and the
                                // original path, in that order.
                                datahide.addPhoto(hiddenFile.getName(), hiddenFile.getAbsolutePath(), sourceFile.getAbsolutePath());
                                originalPaths.add(sourceFile.getAbsolutePath());
                                // Progress text is "done/total", so the third success out of 10
                                // gives "3/10". onProgressUpdate puts it in front of the dialog
                                // message.
                                publishProgress("" + (++hiddenSucess) + "/" + size);
                            }
                        } else {
                            File hiddenFile = uniqueFile(destination);
                            newPaths.add(hiddenFile.getAbsolutePath());
                            // A path outside the primary storage root is copied and then deleted
                            // through StorageUtil.deleteFile on API 21 and up. Below that a plain
                            // rename is tried instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                // The copy goes into the same folder and name that uniqueFile
                                // picked. Only a whole copy gets the database row and the source
                                // deleted.
                                if (copyFileTo(sourceFile.getAbsolutePath(), photoDirectory + folderName, hiddenFile.getName())) {
                                    datahide.addPhoto(hiddenFile.getName(), hiddenFile.getAbsolutePath(), sourceFile.getAbsolutePath());
                                    // If the delete fails, the copy and its database row remain,
                                    // but the source is neither counted nor added to
                                    // originalPaths.
                                    if (com.lannelix.Exteras.StorageUtil.deleteFile(context, sourceFile)) {
                                        originalPaths.add(sourceFile.getAbsolutePath());
                                        publishProgress("" + (++hiddenSucess) + "/" + size);
                                    }
                                }
                            } else {
                                if (sourceFile.renameTo(hiddenFile)) {
                                    datahide.addPhoto(hiddenFile.getName(), hiddenFile.getAbsolutePath(), sourceFile.getAbsolutePath());
                                    originalPaths.add(sourceFile.getAbsolutePath());
                                    publishProgress("" + (++hiddenSucess) + "/" + size);
                                }
                            }
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // saveState receives HideMedia.lastPath once, after every file has been handled, and
            // then the connection is closed.
            datahide.saveState(HideMedia.lastPath);
            datahide.close();
            // Each original path is scanned. For every uri the scanner reports, the matching media
            // store row is deleted, and any exception from that delete is ignored.
            String x[] = originalPaths.toArray(new String[originalPaths.size()]);
            MediaScannerConnection.scanFile(getApplicationContext(), x, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    try {
                   getContentResolver().delete(uri,null,null);
                    } catch (Exception ignored) {

                    }

                }
            });

            // The new paths are scanned with an empty callback so the media scanner learns of the
            // moved files. The results are not used.
            String y[] = newPaths.toArray(new String[newPaths.size()]);
            MediaScannerConnection.scanFile(getApplicationContext(), y, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

            return null;
        }

        /**
         * Copies src to dst in 16384-byte chunks. It returns true only after the loop finishes and
         * both streams close. A missing source is raised as an IOException so that it falls into
         * the same catch as any other failure.
         */
        boolean copyStream(File src, File dst) {
            try {

                if(!src.exists()){
                    System.out.println(src+" doesnot exist");
                    throw new IOException(src+" doesnot exist");
                }
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dst);

                // Transfer bytes from in to out
                byte[] buf = new byte[16384];
                int len;
                // read returns -1 at end of file. The loop stops on any value of 0 or less.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                return true;
            } catch (Exception e) {
                // A partial copy is removed, so the vault holds no broken file.
                dst.delete();
                return false;
            }
        }

        /**
         * Builds the target as todir plus filename. For a directory source it creates one empty
         * directory, without copying its contents, and reports whether a directory now exists
         * there. For a file it delegates to copyStream, and any exception gives false.
         */
        boolean copyFileTo(String path, String todir, String filename) {
            try {

                File src = new File(path);
                String newName = new File(todir, filename).toString();
                File cpy = new File(newName);
                if (src.isDirectory()) {
                    if (!cpy.exists()) {
                        cpy.mkdir();
                    }
                    return cpy.isDirectory();
                } else {
                    return copyStream(src, cpy);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Void Void) {
            super.onPostExecute(Void);
            try {
                // Dismissing only when the activity is not finishing and the dialog is showing.
                // Errors here, such as a dialog that never got created, are ignored.
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            }

            // The selection is cleared on photoAdapter, the adapter current when the task ends,
            // not when it started.
            photoAdapter.clearSelection();
            photoAdapter.setNotifyOnChange(true);
            if (!isFinishing()) {
                try {
                    // The flag is cleared just before the activity closes itself, the same way the
                    // back paths do it. The toast uses the activity as its context after finish
                    // has been called.
                    com.android.gallery.AppState.finishOnResume = false;
                    finish();
                    Toast.makeText(Gallery_Media.this, "Photos Hidden Successfully ", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the "done/total" string, so the dialog reads, for example, "3/10Photos
            // Hiding... ".
            progressDialog.setMessage(values[0] + "Photos Hiding... ");
        }
    }

    /**
     * Same flow as PhotoHideTask but for videos. It uses videoDirectory, the Video vault root,
     * addVideo, and videoAdapter at the end.
     */
    @SuppressLint("StaticFieldLeak")
    public class VideoHideTask extends AsyncTask<Void, String, Void> {
        ProgressDialog progressDialog = null;
        /**
         * Folder name chosen in FolderDialog. It becomes a subfolder of videoDirectory.
         */
        private String folderName;
        ArrayList<String> files;
        /**
         * Reset to 0 before each file in doInBackground, so every video's collision suffix starts
         * from "(0)".
         */
        int attempts = 0;
        int duplicateCount = 0;

        Context context;

        VideoHideTask(Context context, ArrayList<String> files, String name) {
            this.files = files;
            this.context = context;
            this.folderName = name;
        }

        /**
         * Same collision naming as PhotoHideTask.uniqueFile, except the candidate is rebuilt under
         * the Video root in the folder named after the file's parent. Example: with A/clip.mp4
         * taken and A/clip(0).mp4 free, the result is A/clip(0).mp4.
         */
        private File uniqueFile(File file) {
            attempts++;
            if (file.exists()) {
                String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                String justName;
                if (file.getName().lastIndexOf(".") >= 0) {
                    justName = file.getName().substring(0, file.getName().lastIndexOf("."));
                } else {
                    justName = file.getName();
                }

                String paren = "";
                for (int i = 0; i < attempts; i++) {
                    paren = "(" + duplicateCount + ")";
                }

                duplicateCount++;
                String nameWithParen = justName + paren + "." + extension;
                String parent = file.getParentFile().getName();

                File destx = new File(Environment.getExternalStorageDirectory() + "/.com.threestar.gallery/.Video/" + parent + "/" + nameWithParen);
                // If the suffixed name is also taken, the suffix is removed and the next call
                // starts from the base name with duplicateCount already increased.
                if (destx.exists()) {
                    String destPath = destx.getAbsolutePath();
                    destx = new File(destPath.replace(paren, ""));
                }

                file = uniqueFile(destx);
            }
            return file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the main thread before the background work, so both rescans cover only
            // this run.
            originalPaths.clear();
            newPaths.clear();
            try {
                progressDialog = new ProgressDialog(Gallery_Media.this);
                progressDialog.setMessage("Video Hiding... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception ignored) {
            }
            // Touch input is blocked on the dialog and on the activity window for the whole run. A
            // missing dialog raises an exception that is caught here.
            try {
                progressDialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Void doInBackground(Void... Void) {
            int size = files.size();
            // One connection serves the batch, saved and closed after the loop.
            MediaDatabase datahide = new MediaDatabase(Gallery_Media.this);
            datahide.open();

            int hiddenSucess = 0;
            for (int i = 0; i < files.size(); i++) {
                try {
                    attempts = 0;
                    duplicateCount = 0;
                    File sourceFile = new File(files.get(i));
                    // Target before collision handling: videoDirectory, then folderName, then the
                    // source file name.
                    File destination = new File(videoDirectory + folderName + "/" + sourceFile.getName());
                    String path = sourceFile.getAbsolutePath();
                    if (path.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                        // Choosing a free name before the rename keeps an existing hidden video
                        // with the same name from being replaced.
                        File hiddenFile = uniqueFile(destination);
                        newPaths.add(hiddenFile.getAbsolutePath());
                        if (sourceFile.renameTo(hiddenFile)) {
                            // Arguments are the hidden name, hidden path and original path, in
                            // that order.
                            datahide.addVideo(hiddenFile.getName(), hiddenFile.getAbsolutePath(), sourceFile.getAbsolutePath());
                            originalPaths.add(sourceFile.getAbsolutePath());
                            publishProgress("" + (++hiddenSucess) + "/" + size);
                        }
                    } else {
                        File hiddenFile = uniqueFile(destination);
                        newPaths.add(hiddenFile.getAbsolutePath());
                        // Outside the primary root, API 21 and up copies and then deletes through
                        // StorageUtil. Older versions try a rename.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (copyFileTo(sourceFile.getAbsolutePath(), videoDirectory + folderName, hiddenFile.getName())) {
                                datahide.addVideo(hiddenFile.getName(), hiddenFile.getAbsolutePath(), sourceFile.getAbsolutePath());
                                // A failed delete leaves the copy and its row in place but keeps
                                // the source out of originalPaths and the progress count.
                                if (com.lannelix.Exteras.StorageUtil.deleteFile(context, sourceFile)) {
                                    originalPaths.add(sourceFile.getAbsolutePath());
                                    publishProgress("" + (++hiddenSucess) + "/" + size);
                                }
                            }
                        } else {
                            if (sourceFile.renameTo(hiddenFile)) {
                                datahide.addVideo(hiddenFile.getName(), hiddenFile.getAbsolutePath(), sourceFile.getAbsolutePath());
                                originalPaths.add(sourceFile.getAbsolutePath());
                                publishProgress("" + (++hiddenSucess) + "/" + size);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            datahide.saveState(HideMedia.lastPath);
            datahide.close();
            // Rows the scanner reports for the old video paths are deleted from the media store,
            // and delete errors are ignored.
            String x[] = originalPaths.toArray(new String[originalPaths.size()]);
            MediaScannerConnection.scanFile(getApplicationContext(), x, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    try {
                        getContentResolver().delete(uri,null,null);
                    } catch (Exception ignored) {

                    }

                }
            });

            // The new locations are scanned only so the scanner sees them. The callback does
            // nothing.
            String y[] = newPaths.toArray(new String[newPaths.size()]);
            MediaScannerConnection.scanFile(getApplicationContext(), y, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

            return null;
        }

        /**
         * Copies in 16384-byte chunks and returns true once both streams close. On any failure,
         * including a missing source, the partial target is deleted and false is returned.
         */
        boolean copyStream(File src, File dst) {
            try {

                if(!src.exists()){
                    System.out.println(src+" doesnot exist");
                    throw new IOException(src+" doesnot exist");
                }
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dst);

                // Transfer bytes from in to out
                byte[] buf = new byte[16384];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                return true;
            } catch (Exception e) {
                // A partial copy is removed, so the vault holds no broken file.
                dst.delete();
                return false;
            }
        }

        /**
         * For a directory source it creates an empty directory at todir/filename and reports
         * whether one exists. For a file it delegates to copyStream, and exceptions give false.
         */
        boolean copyFileTo(String path, String todir, String filename) {
            try {

                File src = new File(path);
                String newName = new File(todir, filename).toString();
                File cpy = new File(newName);
                if (src.isDirectory()) {
                    if (!cpy.exists()) {
                        cpy.mkdir();
                    }
                    return cpy.isDirectory();
                } else {
                    return copyStream(src, cpy);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        protected void onPostExecute(Void Void) {
            super.onPostExecute(Void);
            try {
                // Dismissing only while the activity is not finishing and the dialog is showing.
                // Failures are ignored.
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            // Clears the selection on whatever videoAdapter is current when the task ends.
            videoAdapter.clearSelection();
            videoAdapter.setNotifyOnChange(true);
            if (!isFinishing()) {
                try {
                    // The flag is cleared right before the activity finishes itself, then a
                    // success toast is shown.
                    com.android.gallery.AppState.finishOnResume = false;
                    finish();
                    Toast.makeText(Gallery_Media.this, "Videos Hidden Successfully ", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Prefixes the "done/total" progress, for example "2/5Video Hiding... ".
            progressDialog.setMessage(values[0] + "Video Hiding... ");
        }
    }

    /**
     * Clears finishOnResume and closes without opening another screen. The back icon, by contrast,
     * reopens HideMedia.
     */
    @Override
    public void onBackPressed() {
        com.android.gallery.AppState.finishOnResume = false;
        finish();
    }

    @Override
    public void onClick(View v) {
        // The back icon reopens HideMedia with getDataFlag 0 in photo mode or 1 in video mode,
        // then finishes this activity.
        if (v.getId() == R.id.iv_back) {
            com.android.gallery.AppState.finishOnResume = false;
            Intent intent = new Intent(Gallery_Media.this, HideMedia.class);
            if (photoMode) {
                intent.putExtra("getDataFlag",0);
            } else {
                intent.putExtra("getDataFlag",1);
            }
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.iv_hide) {

            // Hiding needs at least one selected item. The selected list is read inside the
            // callback, when a folder is picked, rather than when the dialog opens.
            if (photoMode) {
                if (photoAdapter.getSelectedItems().size() > 0) {
                    final FolderDialog fragment =new FolderDialog( new FolderDialog.Callback() {
                        @Override
                        public void onFolderSelected(View rootView, Dialog dialog, final String str) {
                            new PhotoHideTask(Gallery_Media.this, photoAdapter.getSelectedItems(), str).execute();
                        }
                    });
                    Bundle bundle = new Bundle();
                    // FolderDialog gets the Photos vault root as "directoryPath".
                    bundle.putString("directoryPath", Environment.getExternalStorageDirectory() + "/.com.threestar.gallery/.Photos/");
                    fragment.setArguments(bundle);
                    // The dialog is not shown while the activity is finishing.
                    if (isFinishing()) {
                        return;
                    }
                    fragment.show(getFragmentManager(), "");
                } else {
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        Toast.makeText(Gallery_Media.this, "Please, first select it...", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (videoAdapter.getSelectedItems().size() > 0) {
                    final FolderDialog fragment = new FolderDialog(new FolderDialog.Callback() {
                        @Override
                        public void onFolderSelected(View rootView, Dialog dialog, final String str) {
                            // The selection is captured at the moment the folder is chosen and
                            // handed to a new VideoHideTask with that folder name.
                            new VideoHideTask(Gallery_Media.this, videoAdapter.getSelectedItems(), str).execute();
                        }
                    });
                    Bundle bundle1 = new Bundle();
                    // FolderDialog gets the Video vault root as "directoryPath".
                    bundle1.putString("directoryPath", Environment.getExternalStorageDirectory() + "/.com.threestar.gallery/.Video/");
                    fragment.setArguments(bundle1);
                    fragment.show(getFragmentManager(), "");
                } else {
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        Toast.makeText(Gallery_Media.this, "First  Select  items...", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Queries the media store images table newest-modified first and keeps each DATA path under
     * the external storage root. On completion it builds PhotoAdapter on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class PhotoLoadTask extends AsyncTask<Void, Void, Void> {
        Context context;

        PhotoLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the main thread before the background query starts appending.
            photoPaths.clear();
        }

        @Override
        protected Void doInBackground(Void... Void) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // A null projection returns every column, and rows are sorted by the date_modified
            // column, descending.
            final Cursor c = getContentResolver().query(uri, null, null, null, "date_modified DESC");
            try {
                if (c != null) {
                    // On an empty cursor moveToFirst returns false, so getString throws and the
                    // inner catch ignores it. moveToNext then returns false and the loop ends with
                    // an empty list.
                    c.moveToFirst();
                    do {
                        try {
                            // The prefix includes a trailing slash. A path like root plus
                            // "/DCIM/a.jpg" is kept, while paths on other volumes are skipped.
                            if (c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)).startsWith(Environment.getExternalStorageDirectory() + "/")) {
                                photoPaths.add(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
                            }
                        } catch (Exception ignored) {

                        }
                    } while (c.moveToNext());
                }
            } catch (Exception ignored) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            super.onPostExecute(Void);
            // The adapter is created here because photoPaths is complete only after doInBackground
            // has returned.
            photoAdapter = new PhotoAdapter(context, R.layout.gv_adeptor_activity, photoPaths);
            // Three thumbnails per row.
            gridView.setNumColumns(3);
            gridView.setAdapter(photoAdapter);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            photoPaths.clear();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class VideoLoadTask extends AsyncTask<Void, Void, Void> {
        Context context;

        VideoLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the main thread before the background query appends.
            videoPaths.clear();
        }

        @Override
        protected Void doInBackground(Void... Void) {

            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // All columns, newest modified first.
            final Cursor c = getContentResolver().query(uri, null, null, null, "date_modified DESC");

            try {
                if (c != null) {
                    // An empty cursor makes getString throw inside the inner try, and moveToNext
                    // then ends the loop.
                    c.moveToFirst();
                    do {
                        try {
                            // Only videos whose DATA path starts with the storage root plus "/"
                            // are listed.
                            if (c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)).startsWith(Environment.getExternalStorageDirectory() + "/")) {
                                videoPaths.add(c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA)));
                            }
                        } catch (Exception ignored) {

                        }
                    } while (c.moveToNext());
                }
            } catch (Exception ignored) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            super.onPostExecute(Void);
            // Built after the query finishes, so the grid sees the complete list at once.
            videoAdapter = new VideoAdapter(context, R.layout.gv_adeptor_activity, videoPaths);
            gridView.setNumColumns(3);
            gridView.setAdapter(videoAdapter);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            videoPaths.clear();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.gv_activity_gallery_media);
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        try {
            if (sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                getActionBar().hide();
            } else {
                getSupportActionBar().hide();
            }
        } catch (Exception ignored) {

        }

        // The vault directories and their path fields exist before any hide task builds
        // destinations from them.
        createStorageDirs();

        adContainer = findViewById(R.id.native_ad_container);
        loadNativeAd();

        selectLabel = findViewById(R.id.tv_select);
        backButton = findViewById(R.id.iv_back);
        gridView = findViewById(R.id.gridview);
        backButton.setOnClickListener(this);
        hideButton = findViewById(R.id.iv_hide);
        hideButton.setVisibility(View.VISIBLE);
        hideButton.setOnClickListener(this);
        // Missing extra means photo mode.
        photoMode = getIntent().getBooleanExtra("Boolean", true);
            if (photoMode) {
                new PhotoLoadTask(this).execute();
            } else {
                new VideoLoadTask(this).execute();
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (com.android.gallery.AppState.finishOnResume) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.android.gallery.AppState.finishOnResume = true;
    }

    /**
     * Child views of one grid cell, stored as the cell's tag so recycled cells skip findViewById.
     */
    public class ViewHolder {
        ImageView thumbnail;
        View alphaView;
    }

    /**
     * ArrayAdapter whose data lives in its own items field. The super constructor gets no list, so
     * getCount is overridden to report items.size(). Selection is kept per grid position in a
     * SparseBooleanArray, where an absent position reads as false.
     */
    class VideoAdapter extends ArrayAdapter<String> {
        ArrayList<String> items = new ArrayList<>();
        SparseBooleanArray selectedItems = new SparseBooleanArray();
        LayoutInflater inflater;

        VideoAdapter(Context context, int id, ArrayList<String> items) {
            super(context, id);
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Builds a fresh list of the paths at selected positions, in grid order. Callers therefore
         * get a snapshot that later taps do not change.
         */
        ArrayList<String> getSelectedItems() {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (selectedItems.get(i)) {
                    list.add(items.get(i));
                }
            }

            return list;
        }

        /**
         * Empties the selection map without redrawing the grid.
         */
        void clearSelection() {
            selectedItems.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Reuses the recycled cell and its holder when one is given. The overlay is always redrawn
         * from selectedItems, so a reused cell never keeps another position's check mark. Glide
         * loads the thumbnail from the file path, and load errors are ignored.
         */
        @Override
        public View getView(final int position, View grid, ViewGroup parent) {
            ViewHolder holder;

            if (grid == null) {
                grid = inflater.inflate(R.layout.gv_adeptor_activity, null);
                holder = new ViewHolder();
                holder.thumbnail = grid.findViewById(R.id.thumb_image);
                holder.alphaView = grid.findViewById(R.id.view_alpha);
                grid.setTag(holder);
            } else {
                holder = (ViewHolder) grid.getTag();
            }

            if (selectedItems.get(position)) {
                holder.alphaView.setBackgroundResource(R.drawable.ic_select);
            } else {
                holder.alphaView.setBackgroundColor(Color.TRANSPARENT);
            }

            try {
                Glide.with(getContext()).load(items.get(position))
                        .into(holder.thumbnail);
            } catch (Exception ignored) {
            }

            // A tap flips this position's flag and swaps the overlay between the check drawable
            // and none. It then refreshes the header: zero selected shows backButton again,
            // otherwise the label reads, for example, "3 Selected".
            grid.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View view) {
                    boolean selected = selectedItems.get(position);
                    View alpha = view.findViewById(R.id.view_alpha);
                    if (selected) {
                        alpha.setBackgroundResource(0);
                    }
                    if (!selected) {
                        alpha.setBackgroundResource(R.drawable.ic_select);
                    }

                    selectedItems.put(position, !selected);
                    if (getSelectedItems().size() == 0) {
                        selectLabel.setText("0");
                        selectLabel.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        selectLabel.setText(getSelectedItems().size() + " Selected");
                        backButton.setVisibility(View.GONE);
                        selectLabel.setVisibility(View.VISIBLE);

                    }
                }
            });

            // A long press runs the same toggle as a tap. Returning false reports the long click
            // as not handled.
            grid.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.performClick();
                    return false;
                }
            });

            return grid;
        }
    }

    /**
     * Same adapter as VideoAdapter for photo paths. The list is held in items, getCount is
     * overridden, and selection is kept per position.
     */
    class PhotoAdapter extends ArrayAdapter<String> {
        ArrayList<String> items = new ArrayList<>();
        SparseBooleanArray selectedItems = new SparseBooleanArray();
        LayoutInflater inflater;

        PhotoAdapter(Context context, int id, ArrayList<String> items) {
            super(context, id);
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Returns a new list of the selected paths in grid order, so hide tasks work on a
         * snapshot.
         */
        ArrayList<String> getSelectedItems() {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (selectedItems.get(i)) {
                    list.add(items.get(i));
                }
            }

            return list;
        }

        /**
         * Empties the selection map without redrawing the grid.
         */
        void clearSelection() {
            selectedItems.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Reuses recycled cells through ViewHolder and redraws the overlay from selectedItems on
         * every bind, so scrolling never shows stale selection. The thumbnail is loaded by Glide
         * from the path.
         */
        @Override
        public View getView(final int position, View grid, ViewGroup parent) {
            ViewHolder holder;

            if (grid == null) {
                grid = inflater.inflate(R.layout.gv_adeptor_activity, null);
                holder = new ViewHolder();
                holder.thumbnail = grid.findViewById(R.id.thumb_image);
                holder.alphaView = grid.findViewById(R.id.view_alpha);
                grid.setTag(holder);
            } else {
                holder = (ViewHolder) grid.getTag();
            }

            if (selectedItems.get(position)) {
                holder.alphaView.setBackgroundResource(R.drawable.ic_select);
            } else {
                holder.alphaView.setBackgroundColor(Color.TRANSPARENT);
            }
            try {
                Glide.with(getContext()).load(items.get(position))
                        .into(holder.thumbnail);
            } catch (Exception ignored) {
            }

            // A tap toggles this position and its overlay. The header then shows "N Selected", or
            // the back icon once nothing is selected.
            grid.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View view) {

                    boolean selected = selectedItems.get(position);
                    View alpha = view.findViewById(R.id.view_alpha);
                    if (selected) {
                        alpha.setBackgroundResource(0);
                    }
                    if (!selected) {
                        alpha.setBackgroundResource(R.drawable.ic_select);
                    }

                    selectedItems.put(position, !selected);
                    if (getSelectedItems().size() == 0) {
                        selectLabel.setText("0");
                        selectLabel.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        selectLabel.setText(getSelectedItems().size() + " Selected");
                        backButton.setVisibility(View.GONE);
                        selectLabel.setVisibility(View.VISIBLE);
                    }
                }
            });


            // A long press behaves like a tap and returns false, so the long click is not
            // consumed.
            grid.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.performClick();
                    return false;
                }
            });

            return grid;
        }
    }
}
