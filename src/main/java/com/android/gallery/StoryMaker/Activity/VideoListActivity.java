/*
 * Shows the videos of one category, chosen by the "cat id" and "cat name" intent extras, and
 * tracks whether the adapter is downloading one of them. onCreate reads the extras, builds the
 * views and a retry dialog, and calls fetchRemoteConfig. That method activates Firebase Remote
 * Config, derives ApiClient.baseUrl and a Retrofit ApiService, then calls loadCategoryVideos.
 * loadCategoryVideos reuses the static CategoryActivity.videoList or fetches it, and populateList
 * filters it by category and marks items whose preview file exists. VideoAdapter reports back
 * through the listener methods, which update isDownloading; that flag controls back navigation and
 * the reload in onRestart.
 */
package com.android.gallery.StoryMaker.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gallery.adutils.BannerAds;
import com.android.gallery.StoryMaker.a.VideoAdapter;
import com.android.gallery.StoryMaker.b.VideoItem;
import com.android.gallery.StoryMaker.b.VideoListResponse;
import com.android.gallery.StoryMaker.c.ApiClient;
import com.android.gallery.StoryMaker.c.ApiService;
import com.android.gallery.StoryMaker.d.Utils;
import com.android.gallery.font.loader.AppFonts;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.threestar.gallery.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class VideoListActivity extends AppCompatActivity implements View.OnClickListener, VideoAdapter.VideoAdapterListener {
    /**
     * Compared against each item's category id in populateList to pick this screen's videos.
     */
    String catId;
    String catName = "";
    Context context;
    RecyclerView recyclerView;
    TextView createText, awesomeStoryText, titleText;
    ImageView myVideoImage, backImage;
    ProgressBar progressBar;
    Dialog dialog;
    ApiService apiService;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Remote Config key whose value is passed to Utils.buildBaseUrl to form the API base URL.
     */
    final String remoteConfigKey = "mobilests";
    VideoAdapter adapter;
    /**
     * Set only through the adapter callbacks. While it is true, back shows a confirmation dialog
     * and onRestart skips rebuilding the list.
     */
    boolean isDownloading = false;
    /**
     * The filtered subset handed to the adapter. It stays null until populateList first runs, and
     * showBanner treats null as "no banner".
     */
    ArrayList<VideoItem> videoItems;
    LinearLayout bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        readIntentExtras();
        initViews();
        fetchRemoteConfig();
    }

    /**
     * The banner loads only when the network is up and the filtered list has at most one item, for
     * example 0 or 1 videos. With 2 or more videos, with no network, or before any list exists,
     * the container is hidden.
     */
    private void showBanner() {
        if (CategoryActivity.isNetworkAvailable(getApplicationContext())) {
            if (videoItems != null && videoItems.size() <= 1) {
                bannerContainer.setVisibility(View.VISIBLE);
                BannerAds.loadBanner(this, bannerContainer, bannerContainer);
            } else {
                bannerContainer.setVisibility(View.GONE);
            }
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private void readIntentExtras() {
        try {
            catId = getIntent().getStringExtra("cat id");
            catName = getIntent().getStringExtra("cat name");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        try {
            context = this;
            recyclerView = findViewById(R.id.mRvVideos);
            createText = findViewById(R.id.mTxtCreate);
            awesomeStoryText = findViewById(R.id.mTxtAwesomeStory);
            titleText = findViewById(R.id.mTxtTitle);
            myVideoImage = findViewById(R.id.mImgMyVideo);
            backImage = findViewById(R.id.mImgback);
            progressBar = findViewById(R.id.mPb);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // INVISIBLE hides the icon but keeps its space in the layout.
            myVideoImage.setVisibility(View.INVISIBLE);
            titleText.setText(catName);
            titleText.setTypeface(AppFonts.getTypeface(context));
            createText.setTypeface(AppFonts.getTypeface(context));
            awesomeStoryText.setTypeface(AppFonts.getBoldTypeface(context));
            bannerContainer = findViewById(R.id.banner_container);

            backImage.setOnClickListener(this);
            // A single dialog instance is built here and reused by showRetryDialog for every
            // retry. It is non-cancelable, so only its OK button or the back key closes it.
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_alert);
            dialog.setCancelable(false);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Every event except key-down is consumed. On key-down, the back key closes
                    // the dialog and runs the activity's own back handling, which either shows the
                    // exit warning or leaves the screen.
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        VideoListActivity.this.dialog.cancel();
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // FETCH REMOTE CONFIG
    private void fetchRemoteConfig() {
        if (CategoryActivity.isNetworkAvailable(this)) {
            // The progress bar stays visible until the list is shown or a fetch or setup step
            // fails.
            progressBar.setVisibility(View.VISIBLE);
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600L)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            // The fetch is not awaited, so the activate call below applies values that were
            // already stored. A newer fetch may only take effect on a later activation.
            FirebaseRemoteConfig.getInstance().fetch(0L);
            remoteConfig.activate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        ApiClient.baseUrl = remoteConfig.getString(remoteConfigKey);
                    }
                    remoteConfig.activate();
                    try {
                        // Whatever the task outcome, baseUrl is rebuilt here from the key's
                        // current value and the Retrofit service is created from it. If any step
                        // throws, the progress bar is hidden and a toast replaces the load.
                        ApiClient.baseUrl = Utils.buildBaseUrl(context, remoteConfig.getString(remoteConfigKey));
                        apiService = ApiClient.getRetrofit(context)
                                .create(ApiService.class);
                        loadCategoryVideos();
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, "Try again after some time", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Without a network, the retry dialog is shown; its OK button starts again from
            // fetchRemoteConfig.
            progressBar.setVisibility(View.GONE);
            showRetryDialog();
        }
    }

    // CHECK IF LIST IS ALREADY FETCHED
    private void loadCategoryVideos() {
        if (CategoryActivity.isNetworkAvailable(this)) {
            // CategoryActivity.videoList is a static cache shared with other screens. Once it has
            // been filled, this screen skips the network call and only filters the cached list.
            if (CategoryActivity.videoList == null) {
                fetchVideoList();
            } else {
                progressBar.setVisibility(View.GONE);
                populateList();
                showBanner();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            showRetryDialog();
        }
    }

    // SHOW RETRY DIALOG
    private void showRetryDialog() {
        try {
            dialog.show();
            // The listener is set again on each show, replacing the previous one, so one click
            // triggers exactly one retry.
            Button okButton = dialog.findViewById(R.id.mBtnOk);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    fetchRemoteConfig();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchVideoList() {
        try {
            // The whole list is fetched, not just this category. It is stored in the shared cache
            // and then filtered locally by populateList.
            apiService.getVideos("")
                    .enqueue(new Callback<VideoListResponse>() {
                        @Override
                        public void onResponse(Call<VideoListResponse> call, Response<VideoListResponse> response) {
                            progressBar.setVisibility(View.GONE);
                            if (response.isSuccessful()) {
                                // A successful response with no body hides the progress bar but
                                // leaves the list empty and the banner unchanged.
                                if (response.body() != null) {
                                    CategoryActivity.videoList = response.body().getData();
                                    populateList();
                                    showBanner();
                                }
                            } else {
                                // An HTTP error only shows a toast and does not open the retry
                                // dialog.
                                Toast.makeText(context, "Try again after some time", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<VideoListResponse> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, "Try again after some time", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateList() {
        // A new list is created on every call, so repeated calls from refresh or restart rebuild
        // from the cache instead of appending duplicates.
        videoItems = new ArrayList<>();
        try {
            for (int i = 0; i < CategoryActivity.videoList.size(); i++) {
                if (CategoryActivity.videoList.get(i).getCategoryId().equals(catId)) {
                    String url = CategoryActivity.videoList.get(i).getUrl();
                    // The preview file name is the URL after its first slash: "videos/clip.mp4"
                    // gives "clip.mp4", and "a/b/c.mp4" gives "b/c.mp4". A URL with no slash gives
                    // indexOf -1, plus 1 is 0, so the whole URL is used.
                    File file = new File(Utils.getPreviewFolder(this, getString(R.string.preview_folder)), url.substring(url.indexOf("/") + 1));
                    // The downloaded flag is written onto the shared cached item and recomputed
                    // from disk on every rebuild.
                    if (file.exists()) {
                        CategoryActivity.videoList.get(i).setDownloaded(true);
                    } else {
                        CategoryActivity.videoList.get(i).setDownloaded(false);
                    }
                    videoItems.add(CategoryActivity.videoList.get(i));
                }
            }
            // A new adapter replaces the old one on each rebuild. If the loop throws, the previous
            // adapter stays attached.
            adapter = new VideoAdapter(context, videoItems, this);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showExitWarning() {
        // A local dialog, separate from the retry dialog field, is created each time back is
        // pressed during a download.
        Dialog dialog = new Dialog(this);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_warning);
        dialog.setCancelable(false);
        dialog.show();

        TextView warningText = dialog.findViewById(R.id.mTxtWarning);
        TextView warningMsgText = dialog.findViewById(R.id.mTxtWarningMsg);
        Button cancelButton = dialog.findViewById(R.id.mBtnCancel);
        Button okButton = dialog.findViewById(R.id.mBtnOk);
        warningText.setTypeface(AppFonts.getTypeface(this));
        warningMsgText.setTypeface(AppFonts.getTypeface(this));
        cancelButton.setTypeface(AppFonts.getTypeface(this));
        okButton.setTypeface(AppFonts.getTypeface(this));
        warningMsgText.setText(getString(R.string.warning_download_msg));
        cancelButton.setText(getString(R.string.no));
        okButton.setText(getString(R.string.yes));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.cancel();
                    // Stops the adapter's download, then calls super.onBackPressed to skip this
                    // class's override, which would otherwise show the warning again because
                    // isDownloading is still true.
                    adapter.cancelDownload();
                    VideoListActivity.super.onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onListRefreshed() {
        try {
            isDownloading = false;
            populateList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChanged(VideoItem item, int position, boolean isStarted) {
        try {
            // Only the row at the position supplied by the adapter is rebound, not the whole list.
            adapter.refreshItem(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    @Override
    public void onDownloadFinished() {
        try {
            isDownloading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // While a download runs, back asks for confirmation instead of leaving.
        if (isDownloading) {
            showExitWarning();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mImgback) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // adapter is null if no list was ever built. The catch makes sure super.onDestroy is
            // still reached.
            adapter.cancelDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        try {
            // On return to the screen, the list is rebuilt so files added or removed elsewhere
            // update the download flags. This is skipped during a download so the running adapter
            // is not replaced.
            if (!isDownloading) {
                populateList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onRestart();
    }
}
