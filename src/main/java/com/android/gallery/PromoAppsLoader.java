/*
 * Reads the stored promoted-app list with Gson, wraps each entry as an App, sets a tile adapter on
 * AppState.moreAppsList and then hides AppState.moreAppsProgress. Both views must be assigned
 * before load is called, since it uses them directly. An unreadable, empty or missing list leaves
 * apps null and shows no tiles instead of throwing. Each tile shows the app's name, hides its ad
 * label and opens the app's store page.
 */
package com.android.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.adutils.model.CustomAds;
import com.android.gallery.adutils.model.CustomAdsList;
import com.android.gallery.adutils.prefs.AdPreferenceHelper;
import com.google.gson.Gson;
import com.threestar.gallery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The promoted apps of the old main screen's more-apps dialog: the list the app store screens keep
 * under "store_ads_update", shown as tiles in AppState.moreAppsList; a tile opens the app's store
 * page. apps stays null while no app is listed.
 */
public class PromoAppsLoader {

    public static List<App> apps;

    public static class App {
        final CustomAds ad;

        App(CustomAds ad) {
            this.ad = ad;
        }

        public String getUrl() {
            // The package name of the entry becomes the id query value of the store details page.
            return "https://play.google.com/store/apps/details?id=" + ad.getPkg();
        }
    }

    public static void load(final Context context) {
        // Cleared first so a failed or empty read does not leave the previous list behind.
        apps = null;
        try {
            // The stored string goes through Gson here; any exception, such as malformed JSON, is
            // dropped by the catch below and apps stays null.
            CustomAdsList list = new Gson().fromJson(new AdPreferenceHelper(context).getString("store_ads_update"), CustomAdsList.class);
            if (list != null && list.getCustomAdsList() != null && !list.getCustomAdsList().isEmpty()) {
                apps = new ArrayList<>();
                for (CustomAds ad : list.getCustomAdsList()) {
                    apps.add(new App(ad));
                }
            }
        } catch (Exception ignored) {
        }
        // The adapter binds this snapshot, so a later load that replaces apps does not alter a
        // list already shown; with no apps it shows no tiles.
        final List<App> shown = apps != null ? apps : new ArrayList<App>();
        AppState.moreAppsList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apps_layout, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final App app = shown.get(position);
                ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(app.ad.getName());
                holder.itemView.findViewById(R.id.tv_lblAd).setVisibility(View.GONE);
                // FLAG_ACTIVITY_NEW_TASK lets the view intent start from whatever Context was
                // passed to load, not only from an activity.
                holder.itemView.setOnClickListener(view -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getUrl()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
            }

            @Override
            public int getItemCount() {
                return shown.size();
            }
        });
        AppState.moreAppsProgress.setVisibility(View.GONE);
    }
}
