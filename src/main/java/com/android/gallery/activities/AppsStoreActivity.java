/*
 * Shows a store screen of promoted apps in two three-column grids, "new" and "hot", built from a
 * JSON list cached in preferences under "store_ads_update". onCreate binds views and renders from
 * the cached string through loadCachedAds, then initRemoteConfig fetches the remote value. On
 * success the fetched string is written to preferences and loadCachedAds runs again; on failure
 * filterAndSortAds re-splits the current allAds on the main thread. Both paths drop apps whose
 * package is installed, split the rest by trend, shuffle them, and rebuild the adapters through
 * setupNewApps and setupPopularApps. Tapping a tile opens its store page and records the package,
 * and onResume reloads those records so that tile's trend label hides.
 */
package com.android.gallery.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.adutils.model.CustomAds;
import com.android.gallery.adutils.model.CustomAdsList;
import com.android.gallery.dialog.AdDialogFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.threestar.gallery.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import com.android.gallery.adutils.prefs.AdPreferenceHelper;
import com.android.gallery.adutils.utils.AdLogger;

public class AppsStoreActivity extends AppCompatActivity {

    /**
     * Preference store for the cached JSON and the tapped packages; loadCachedAds reads it
     * directly, so it must be set before that runs.
     */
    AdPreferenceHelper appPrefs;
    ImageView backButton;

    RecyclerView newAppsList, popularAppsList;
    CardView newAppsCard, popularAppsCard;
    TextView adLabel;
    /**
     * Filled from appPrefs.getSavedPackages(), the packages recorded on tile taps, not from
     * PackageManager; onBindViewHolder hides the trend label of any ad whose package is in here.
     */
    private final ArrayList<String> installedPackages = new ArrayList<>();

    // Firebase remote config
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    public String customAppsString = "";
    /**
     * Full parsed list. loadCachedAds replaces its contents, and filterAndSortAds prunes installed
     * entries from it in place.
     */
    public ArrayList<CustomAds> allAds = new ArrayList<>();
    public ArrayList<CustomAds> notInstalledAds = new ArrayList<>();
    /**
     * LoadAppsTask replaces these two references instead of filling them, so an adapter keeps the
     * list it was built with until setup rebuilds it.
     */
    public ArrayList<CustomAds> newAds = new ArrayList<>();
    public ArrayList<CustomAds> popularAds = new ArrayList<>();

    /**
     * Holds the single default, an empty string, so getString returns "" before any fetch has been
     * activated.
     */
    private HashMap<String, Object> remoteDefaults;

    /**
     * Splits a copy of allAds, taken on the main thread when the task is made, into notInstalledAds
     * and the task's own newAds and popularAds off the main thread; onPostExecute hands those two to
     * the activity. So the background never reads a list the main thread changes, nor changes one
     * that a shown grid reads. All three are cleared first so a second run does not duplicate entries.
     */
    private final class LoadAppsTask extends AsyncTask<Void, Void, String> {
        /**
         * The copy is made when the task is constructed, which is on the main thread in
         * loadCachedAds.
         */
        private final ArrayList<CustomAds> allAds = new ArrayList<>(AppsStoreActivity.this.allAds);
        private final ArrayList<CustomAds> newAds = new ArrayList<>(), popularAds = new ArrayList<>();

        @Override
        protected String doInBackground(Void... voids) {
            AdLogger.log("AppsStore_storeAppsLists===", "" + allAds.size());
            notInstalledAds.clear();
            newAds.clear();
            popularAds.clear();

            // isAppInstalled makes one PackageManager lookup per ad and reports this app's own
            // package as installed, so the app never lists itself.
            for (int i = 0; i < allAds.size(); i++) {
                if (!isAppInstalled(AppsStoreActivity.this, allAds.get(i).getPkg())) {
                    notInstalledAds.add(allAds.get(i));
                }
            }

            // Trend matching trims and ignores case, so " New " lands in newAds. Any trend other
            // than "new" or "hot", or none, appears in neither grid.
            for (int i = 0; i < notInstalledAds.size(); i++) {
                if ((notInstalledAds.get(i).getTrend() + "").trim().equalsIgnoreCase("new")) {
                    if (!isAppInstalled(AppsStoreActivity.this, notInstalledAds.get(i).getPkg())) {
                        newAds.add(notInstalledAds.get(i));
                    }
                } else if ((notInstalledAds.get(i).getTrend() + "").trim().equalsIgnoreCase("hot")) {
                    if (!isAppInstalled(AppsStoreActivity.this, notInstalledAds.get(i).getPkg())) {
                        popularAds.add(notInstalledAds.get(i));
                    }
                }
            }


            for (int i = 0; i < newAds.size(); i++) {
                if (isAppInstalled(AppsStoreActivity.this, newAds.get(i).getPkg())) {
                    newAds.remove(newAds.get(i));
                }
            }

            for (int i = 0; i < popularAds.size(); i++) {
                if (isAppInstalled(AppsStoreActivity.this, popularAds.get(i).getPkg())) {
                    popularAds.remove(popularAds.get(i));
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // A fresh shuffle on each load, so the tile order changes between visits.
            Collections.shuffle(newAds, new Random());
            Collections.shuffle(popularAds, new Random());
            AppsStoreActivity.this.newAds = newAds;
            AppsStoreActivity.this.popularAds = popularAds;
            AdLogger.log("AppsStore_storeAppsLists==after=", "" + allAds.size());

            // Each setup call builds a new adapter over the lists just assigned, or hides the card
            // when its list is empty.
            setupNewApps();
            setupPopularApps();

        }
    }


    /**
     * Must run after setContentView, because every findViewById here reads that layout.
     */
    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        newAppsList = findViewById(R.id.recycler_newApps);
        popularAppsList = findViewById(R.id.recycler_popularApps);
        newAppsCard = findViewById(R.id.card_newApps);
        popularAppsCard = findViewById(R.id.card_popApps);
        adLabel = findViewById(R.id.tv_lblAd);
        // Any exception from showing the dialog is caught and printed, so a tap can never crash
        // the screen.
        adLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AdDialogFragment.newInstance("title", "message").show(getSupportFragmentManager(), "dialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Matching the app's own package is trimmed and ignores case; any other name goes to
     * PackageManager, where NameNotFoundException means not installed. packageName must not be
     * null, since trim is called on it first.
     */
    public static boolean isAppInstalled(Context context, String packageName) {

        // exclude current app itself
        if (packageName.trim().equalsIgnoreCase(context.getPackageName())) {
            return true;
        }

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs on the main thread after a failed fetch. It prunes allAds itself, and its trend match
     * does not trim, so " new " lands in neither grid here.
     */
    private void filterAndSortAds() {
        for (int i = 0; i < allAds.size(); i++) {
            if (isAppInstalled(this, allAds.get(i).getPkg())) {
                allAds.remove(allAds.get(i));
                // Stepping back keeps the index on the element that shifted in: with [A installed,
                // B], A is removed at 0, i becomes -1, and the loop increment checks B at 0.
                i--;
            }
        }

        // These may be the lists the current adapters hold; the setup calls below replace those
        // adapters.
        newAds.clear();
        popularAds.clear();
        for (int i = 0; i < allAds.size(); i++) {
            if ((allAds.get(i).getTrend() + "").equalsIgnoreCase("new")) {
                newAds.add(allAds.get(i));
            } else if ((allAds.get(i).getTrend() + "").equalsIgnoreCase("hot")) {
                popularAds.add(allAds.get(i));
            }
        }

        Collections.shuffle(newAds, new Random());
        Collections.shuffle(popularAds, new Random());
        AdLogger.log("AppsStore_storeAppsLists==after=", "" + allAds.size());

        setupNewApps();
        setupPopularApps();
    }

    /**
     * Sets a new layout manager and adapter on every call, so repeated loads never stack adapters;
     * an empty or null list hides the card.
     */
    private void setupNewApps() {
        AdLogger.log("setNewApps==newAppsLists=", "" + newAds);

        if (newAds != null && newAds.size() > 0) {
            newAppsList.setLayoutManager(new GridLayoutManager(AppsStoreActivity.this, 3));
            AppsAdapter newApps = new AppsAdapter(AppsStoreActivity.this, newAds);
            newAppsList.setAdapter(newApps);

            newAppsCard.setVisibility(View.VISIBLE);
        } else {
            newAppsCard.setVisibility(View.GONE);
        }
    }

    private void setupPopularApps() {
        AdLogger.log("setPopularApps==popularAppsLists=", "" + popularAds);

        if (popularAds != null && popularAds.size() > 0) {
            popularAppsList.setLayoutManager(new GridLayoutManager(AppsStoreActivity.this, 3));
            AppsAdapter popularApps = new AppsAdapter(AppsStoreActivity.this, popularAds);
            popularAppsList.setAdapter(popularApps);

            popularAppsCard.setVisibility(View.VISIBLE);
        } else {
            popularAppsCard.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the given list by reference. lastClickTime is per adapter, so each grid throttles its
     * own taps.
     */
    public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {
        Context context;
        ArrayList<CustomAds> ads;

        private long lastClickTime = 0;

        public AppsAdapter(Context context, ArrayList<CustomAds> ads) {
            this.context = context;
            this.ads = ads;
        }

        @NonNull
        @Override
        public AppsAdapter.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apps_layout, parent, false);
            return new AppsAdapter.AppViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull AppsAdapter.AppViewHolder holder, int position) {

            // Binding errors are caught and printed so that one bad entry cannot break the whole
            // grid.
            try {
                CustomAds ad = ads.get(position);
                if (null != ad) {
                    holder.titleView.setText(ad.getName() + "");

                    Glide
                            .with(context)
                            .load(ad.getLogo_url())
                            .apply(new RequestOptions())
                            .placeholder(R.drawable.ic_logo_mp)
                            .into(holder.logo);

                    // A blank or missing trend hides the label; otherwise the raw trend text is
                    // shown unless the package was already tapped.
                    if (null != ad.getTrend() && !ad.getTrend().trim().isEmpty()) {

                        if (installedPackages != null && installedPackages.size() > 0 && installedPackages.contains(ad.getPkg())) {
                            holder.trendLabel.setVisibility(View.GONE);
                        } else {
                            holder.trendLabel.setVisibility(View.VISIBLE);
                            holder.trendLabel.setText(ad.getTrend() + "");
                        }

                    } else {
                        holder.trendLabel.setVisibility(View.GONE);
                    }

                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ignore repeated taps within a second
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();

                            // The package is recorded after the store page opens; onResume then
                            // reloads it, so this tile's trend label hides when the user returns.
                            AdPreferenceHelper.openStorePage(
                                    AppsStoreActivity.this, ad.getPkg()
                            );

                            if (appPrefs != null) {
                                appPrefs.savePackage(ad.getPkg());
                            }
                        }
                    });

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return ads.size();
        }

        /**
         * The trend label uses the id tv_lblAd inside the item layout, the same id the activity's
         * ad label has in its own layout.
         */
        public class AppViewHolder extends RecyclerView.ViewHolder {
            LinearLayout container;
            RoundedImageView logo;
            TextView titleView;
            TextView trendLabel;

            public AppViewHolder(@NonNull View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.lnr_main);
                logo = itemView.findViewById(R.id.iv_logo);
                titleView = itemView.findViewById(R.id.tv_title);
                trendLabel = itemView.findViewById(R.id.tv_lblAd);
            }
        }
    }

    /**
     * Sets an empty default and default settings, reads the current value, and starts a fetch
     * whose result decides how the grids are rebuilt.
     */
    private void initRemoteConfig() {
        // initializing remote config
        remoteDefaults = new HashMap<>();
        remoteDefaults.put("store_ads_update", "");

        // Set the defaults
        remoteConfig.setDefaultsAsync(remoteDefaults);

        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);

        //get latest string from remote
        customAppsString = remoteConfig.getString("store_ads_update");
        AdLogger.log("===", "customAppsString: " + customAppsString);

        //initiate fetching
        remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                AdLogger.log("===", "addOnCompleteListener: " + task.isSuccessful());
                if (task.isSuccessful()) {
                    remoteConfig.activate();
                    refreshStoreAds();
                } else {
                    // On failure the grids are redone from whatever allAds holds: the cached list
                    // if it parsed, otherwise nothing, which hides both cards.
                    filterAndSortAds();
                }
            }
        });
    }

    /**
     * Writes the fetched string over the cache, then reparses it, so the stored value and the
     * screen come from the same string.
     */
    private void refreshStoreAds() {
        //get latest string from remote
        String latestAppsStr = remoteConfig.getString("store_ads_update");
        AdLogger.log("=FRC==", "latestAppsStr: " + latestAppsStr);

        if (appPrefs != null) {
            AdLogger.log("=11==", "latestAppsStr: " + latestAppsStr);
            appPrefs.putString("store_ads_update", latestAppsStr);
        }

        loadCachedAds();
    }

    /**
     * A null, blank or unparsable cache, or one with no list, leaves allAds and the grids
     * unchanged; parse exceptions are swallowed.
     */
    public void loadCachedAds() {
        String latestStoreAppsLists = appPrefs.getString("store_ads_update");
        AdLogger.log("custAds-**--", "===" + latestStoreAppsLists);
        if (null != latestStoreAppsLists && !latestStoreAppsLists.trim().isEmpty()) {
            // formatted latest string to pojo object
            try {
                CustomAdsList customAdsList = new Gson().fromJson(latestStoreAppsLists, CustomAdsList.class);
                if (customAdsList != null && customAdsList.getCustomAdsList() != null) {
                    allAds.clear();
                    allAds.addAll(customAdsList.getCustomAdsList());

                    // A new task is needed for each load, because an AsyncTask instance can be
                    // executed only once.
                    new LoadAppsTask().execute();
                    return;
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_store);
        // Created before bindViews and loadCachedAds, which both depend on it.
        appPrefs = new AdPreferenceHelper(AppsStoreActivity.this);
        bindViews();

        //load cached
        loadCachedAds();

        // onPostExecute is posted to the main thread and cannot run until onCreate returns, so
        // these packages are loaded before any tile is bound.
        installedPackages.clear();
        installedPackages.addAll(appPrefs.getSavedPackages());

        initRemoteConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (installedPackages != null) {
                installedPackages.clear();
                installedPackages.addAll(appPrefs.getSavedPackages());
            }

            if (newAppsList != null && newAppsList.getAdapter() != null) {
                newAppsList.getAdapter().notifyDataSetChanged();
            }

            if (popularAppsList != null && popularAppsList.getAdapter() != null) {
                popularAppsList.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
