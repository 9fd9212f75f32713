/*
 * Loads the story server's video list and shows its categories. onCreate wires the back button and
 * a retry dialog, shows a native ad when AdChecker allows it, then calls loadCategories; the
 * dialog's OK button calls loadCategories again. loadCategories shows the dialog when offline and
 * reuses the static videoList when an earlier load filled it. Otherwise it activates Remote
 * Config, sets ApiClient.baseUrl from its value and requests every video. showCategories turns
 * videoList into one row per category and opens VideoListActivity with the tapped row's category
 * id and name.
 */
package com.android.gallery.StoryMaker.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.gallery.AdChecker;
import com.android.gallery.StoryMaker.b.VideoItem;
import com.android.gallery.StoryMaker.b.VideoListResponse;
import com.android.gallery.StoryMaker.c.ApiClient;
import com.android.gallery.StoryMaker.c.ApiService;
import com.android.gallery.StoryMaker.d.Utils;
import com.android.gallery.adutils.AdsInitializer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.threestar.gallery.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Story categories: fetches the story server's video list once into videoList, shows the
 * categories found in it and opens VideoListActivity with the tapped category's id and name.
 */
public class CategoryActivity extends AppCompatActivity {
    /**
     * Static, so a list loaded once serves every later visit to this screen without a new request;
     * null means not loaded yet.
     */
    public static ArrayList<VideoItem> videoList;
    /**
     * Remote Config key whose value becomes the story server's base URL.
     */
    final String remoteConfigKey = "mobilests";
    ProgressBar progressBar;
    ListView categoryList;
    Dialog dialog;

    public static boolean isNetworkAvailable(Context context) {
        // No active network gives null, which counts as offline.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean shouldLoadNativeAd(Context context) {
        return AdChecker.canShowAds(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        progressBar = findViewById(R.id.mPb);
        categoryList = findViewById(R.id.mLvCategory);
        findViewById(R.id.mImgback).setOnClickListener(v -> onBackPressed());
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_alert);
        // Not cancelable, so the user can leave it only through OK, which retries the load.
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        // OK closes the dialog and runs the whole load again, offline check included, so a retry
        // while still offline shows the dialog again.
        dialog.findViewById(R.id.mBtnOk).setOnClickListener(v -> {
            dialog.cancel();
            loadCategories();
        });
        if (shouldLoadNativeAd(this)) {
            AdsInitializer.showNativeAd(this, findViewById(R.id.admobNative));
        }
        loadCategories();
    }

    private void loadCategories() {
        if (!isNetworkAvailable(this)) {
            dialog.show();
        } else if (videoList != null) {
            showCategories();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            // The fetch is not awaited, so activate runs at once and applies values from an
            // earlier fetch or the defaults; this launch may not yet see the value just fetched.
            remoteConfig.fetch(0L);
            // The listener runs whether activation succeeded or not, and getString then returns
            // the active or default value; it is tied to this activity, so it is dropped if the
            // activity stops first.
            remoteConfig.activate().addOnCompleteListener(this, task -> {
                ApiClient.baseUrl = Utils.buildBaseUrl(this, remoteConfig.getString(remoteConfigKey));
                // An empty category asks the server for the videos of all categories; ApiClient
                // delivers the callbacks on the main thread, so they may touch views.
                ApiClient.getRetrofit(this).create(ApiService.class).getVideos("").enqueue(new Callback<VideoListResponse>() {
                    @Override
                    public void onResponse(Call<VideoListResponse> call, Response<VideoListResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        // A non-2xx answer or a missing body is handled like a network failure:
                        // the retry dialog appears.
                        if (response.isSuccessful() && response.body() != null) {
                            videoList = response.body().getData();
                            showCategories();
                        } else {
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<VideoListResponse> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        dialog.show();
                    }
                });
            });
        }
    }

    private void showCategories() {
        // Keeps categories in order of first appearance, and putIfAbsent keeps the first name seen
        // for an id; for example, items with category ids 5, 2, 5 give rows for 5, then 2.
        LinkedHashMap<String, String> categories = new LinkedHashMap<>();
        for (VideoItem item : videoList) {
            categories.putIfAbsent(item.getCategoryId(), item.getCategoryName());
        }
        // Same order as the adapter's names, so a row position maps straight to its category id.
        ArrayList<String> ids = new ArrayList<>(categories.keySet());
        categoryList.setAdapter(new ArrayAdapter<>(this, R.layout.item_story_text, new ArrayList<>(categories.values())));
        categoryList.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, VideoListActivity.class)
                .putExtra("cat id", ids.get(position))
                .putExtra("cat name", categories.get(ids.get(position)))));
    }
}
