/*
 * Shows a store-style screen of advertised apps in two three-column grids, one for ads whose trend
 * is "new" and one for "hot" ones, hiding any app already present on the device. The ad list is a
 * JSON string kept by AdPreferenceHelper under "store_ads_update", or the built-in default JSON
 * when that is blank. onCreate builds the grids from the stored string right away, then starts a
 * remote config fetch. A successful fetch stores the fetched string and rebuilds through loadAds;
 * a failed one re-splits the current allAds. Tapping a tile opens its store page and records the
 * package, and that record later hides the tile's trend label.
 */
package com.android.gallery.adutils;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery.adutils.utils.AdLogger;
import com.android.gallery.adutils.prefs.AdPreferenceHelper;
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

public class AppsStoreActivity extends AppCompatActivity {

    ImageView backButton;
    RecyclerView newAppsRecycler, popularAppsRecycler;
    CardView newAppsCard, popularAppsCard;
    TextView adLabel;
    AdPreferenceHelper appPrefs;
    private HashMap<String, Object> configDefaults;
    /**
     * Holds the packages saved by AdPreferenceHelper after tile taps, not packages queried from
     * PackageManager. It is filled after the first loadAds call and refilled in onResume.
     */
    private final ArrayList<String> installedPackages = new ArrayList<>();
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    public String customAppsString = "";
    /**
     * Every ad parsed from the current JSON, replaced on each loadAds call; splitAdsByTrend also
     * removes installed entries from it in place.
     */
    public ArrayList<CustomAds> allAds = new ArrayList<>();

    /**
     * Runs only after a successful fetch. The fetched value reaches the grids only through
     * preferences, because loadAds reads the stored string rather than this local. A blank fetched
     * value therefore makes loadAds fall back to defaultAdsJson.
     */
    private void persistRemoteAds() {
        String latestAppsStr = remoteConfig.getString("store_ads_update");
        AdLogger.log("===","latestAppsStr: "+latestAppsStr);
        if (appPrefs != null) {
            AdLogger.log("=11==","latestAppsStr: "+latestAppsStr);
            appPrefs.putString("store_ads_update", latestAppsStr);
        }
        loadAds();
    }

    private void initViews(){
        backButton = findViewById(R.id.iv_back);
        newAppsRecycler = findViewById(R.id.recycler_newApps);
        popularAppsRecycler = findViewById(R.id.recycler_popularApps);

        newAppsCard = findViewById(R.id.card_newApps);
        popularAppsCard = findViewById(R.id.card_popApps);

        adLabel = findViewById(R.id.tv_lblAd);

        // Any exception raised while creating or showing the dialog is printed, and the tap
        // otherwise does nothing.
        adLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AdDialogFragment adDialogFragment = AdDialogFragment.newInstance("title", "message");
                    adDialogFragment.show(getSupportFragmentManager(), "dialog");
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
     * Fallback ad list used whenever the stored string is null or blank: three entries, two with
     * trend "New" and one with "Hot". Only the "list" array is read by loadAds through
     * CustomAdsList.
     */
    public static String defaultAdsJson() {
        return "{\n" +
                "  \"sort_type\": \"desc\",\n" +
                "  \"list\": [\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"name\": \"Movie Studio™\",\n" +
                "      \"pkg\": \"com.example.moviestudio\",\n" +
                "      \"logo_url\": \"https://cdn.example/logos/moviestudio.png\",\n" +
                "      \"trend\": \"New\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 2,\n" +
                "      \"name\": \"Art Studio\",\n" +
                "      \"pkg\": \"com.example.artstudio\",\n" +
                "      \"logo_url\": \"https://cdn.example/logos/artstudio.png\",\n" +
                "      \"trend\": \"New\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 3,\n" +
                "      \"name\": \"Quiz Master\",\n" +
                "      \"pkg\": \"com.example.quizmaster\",\n" +
                "      \"logo_url\": \"https://cdn.example/logos/quizmaster.png\",\n" +
                "      \"trend\": \"Hot\"\n" +
                "    }\n" +
                "  ]\n" +
                "}";
    }

    /**
     * Treats this app's own package as installed, so it is never advertised to itself; that
     * comparison trims and ignores case, but the PackageManager lookup uses the name exactly as
     * given. Any name PackageManager cannot find returns false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName.trim().equalsIgnoreCase(context.getPackageName())) {
            return true;
        }

        PackageManager pm = context.getPackageManager();
        // The returned PackageInfo is discarded; only whether the lookup throws
        // NameNotFoundException matters.
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * availableAds is rebuilt only by LoadAppsTask. newAds and hotAds are the lists the grid
     * adapters hold by reference, so clearing or refilling them changes what a bound adapter
     * shows.
     */
    public ArrayList<CustomAds> availableAds = new ArrayList<>();
    public ArrayList<CustomAds> newAds = new ArrayList<>();
    public ArrayList<CustomAds> hotAds = new ArrayList<>();


    /**
     * Filters and splits allAds off the main thread, then shuffles and binds the grids on the main
     * thread in onPostExecute. The String result carries nothing.
     */
    private final class LoadAppsTask extends AsyncTask<Void, Void, String> {
        // A copy of allAds taken on the main thread when the task is made, split into lists of the
        // task's own that onPostExecute hands to the activity; so the background never reads a list
        // the main thread changes, nor changes one that a shown grid reads.
        private final ArrayList<CustomAds> allAds = new ArrayList<>(AppsStoreActivity.this.allAds);
        private final ArrayList<CustomAds> newAds = new ArrayList<>(), hotAds = new ArrayList<>();

        @Override
        protected String doInBackground(Void... params) {
            AdLogger.log("AppsStore_storeAppsLists===", "" + allAds.size());
            availableAds.clear();
            newAds.clear();
            hotAds.clear();

            // Filter out already installed apps
            for (int i = 0; i < allAds.size(); i++) {
                // Keeps only ads whose package PackageManager cannot find, so availableAds holds
                // what the user could still install.
                if (!isAppInstalled(AppsStoreActivity.this, allAds.get(i).getPkg())) {
                    availableAds.add(allAds.get(i));
                }
            }

            // Split by trend
            for (int i = 0; i < availableAds.size(); i++) {
                // Trend matching trims and ignores case, so " HOT " lands in hotAds. An ad with
                // any other trend, or none, goes into neither grid.
                if ((availableAds.get(i).getTrend() + "").trim().equalsIgnoreCase("new")) {
                    if (!isAppInstalled(AppsStoreActivity.this, availableAds.get(i).getPkg())) {
                        newAds.add(availableAds.get(i));
                    }
                } else if ((availableAds.get(i).getTrend() + "").trim().equalsIgnoreCase("hot")) {
                    if (!isAppInstalled(AppsStoreActivity.this, availableAds.get(i).getPkg())) {
                        hotAds.add(availableAds.get(i));
                    }
                }
            }

            // Double-check newAds & hotAds for installed apps
            for (int i = 0; i < newAds.size(); i++) {
                if (isAppInstalled(AppsStoreActivity.this, newAds.get(i).getPkg())) {
                    newAds.remove(newAds.get(i));
                }
            }
            for (int i = 0; i < hotAds.size(); i++) {
                if (isAppInstalled(AppsStoreActivity.this, hotAds.get(i).getPkg())) {
                    hotAds.remove(hotAds.get(i));
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // The tile order is random on every rebuild, so the same JSON can show tiles in a
            // different order each time.
            Collections.shuffle(newAds, new Random());
            Collections.shuffle(hotAds, new Random());
            AppsStoreActivity.this.newAds = newAds;
            AppsStoreActivity.this.hotAds = hotAds;
            AdLogger.log("AppsStore_storeAppsLists==after=", "" + allAds.size());
            showNewAppsGrid();
            showPopularAppsGrid();
        }
    }

    /**
     * Fallback used after a failed fetch: it works on whatever allAds holds, on the main thread,
     * and without LoadAppsTask. It removes installed ads from allAds itself, not from a copy.
     */
    private void splitAdsByTrend(){
        for(int i=0;i<allAds.size();i++){
            if(isAppInstalled(AppsStoreActivity.this, allAds.get(i).getPkg())){
                allAds.remove(allAds.get(i));
                // Stepping back re-checks the slot that the removal shifted down. For [A
                // installed, B], A goes at i=0, i becomes -1, and the loop's increment returns to
                // 0 to check B.
                i--;
            }
        }

        newAds.clear();
        hotAds.clear();

        for(int i=0;i<allAds.size();i++){
            // Unlike LoadAppsTask, the trend is not trimmed here, so " HOT " matches neither
            // branch and that ad is not shown.
            if((allAds.get(i).getTrend() + "").equalsIgnoreCase("new")){
                newAds.add(allAds.get(i));
            } else if((allAds.get(i).getTrend() + "").equalsIgnoreCase("hot")){
                hotAds.add(allAds.get(i));
            }
        }

        Collections.shuffle(newAds, new Random());
        Collections.shuffle(hotAds, new Random());

        AdLogger.log("AppsStore_storeAppsLists==after=", ""+allAds.size());
        showNewAppsGrid();
        showPopularAppsGrid();
    }

    /**
     * Called after every split. It installs a fresh three-column adapter over newAds, or hides the
     * whole card when the list is null or empty.
     */
    private void showNewAppsGrid(){
        if (newAds != null && newAds.size()>0) {
            newAppsRecycler.setLayoutManager(new GridLayoutManager(this, 3));
            AppsAdapter adapter = new AppsAdapter(this, newAds);
            newAppsRecycler.setAdapter(adapter);

            newAppsCard.setVisibility(View.VISIBLE);
        } else {
            newAppsCard.setVisibility(View.GONE);
        }
    }
    private void showPopularAppsGrid(){
        if (hotAds != null && hotAds.size()>0) {
            popularAppsRecycler.setLayoutManager(new GridLayoutManager(this, 3));
            AppsAdapter adapter = new AppsAdapter(this, hotAds);
            popularAppsRecycler.setAdapter(adapter);

            popularAppsCard.setVisibility(View.VISIBLE);
        } else {
            popularAppsCard.setVisibility(View.GONE);
        }
    }

    // Fetch remote config for "store_ads_update" parameter
    private void fetchRemoteConfig(){
        // Prepare default config: fallback to empty string
        configDefaults = new HashMap<>();
        configDefaults.put("store_ads_update", "");  // Default value as empty
        remoteConfig.setDefaultsAsync(configDefaults);

        // Remote config fetch settings (default values)
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                                                      .build();
        remoteConfig.setConfigSettingsAsync(settings);

        // Read before the fetch below completes, so this is whatever value the config holds at
        // that moment; it is only logged.
        customAppsString = remoteConfig.getString("store_ads_update");
        AdLogger.log("===","customAppsString: "+customAppsString);

        // Fetch remote config data
        remoteConfig.fetch()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        AdLogger.log("===","addOnCompleteListener: "+task.isSuccessful());
                        // On failure the screen keeps the ads already parsed from preferences or
                        // defaults and only re-splits them.
                        if (task.isSuccessful()) {
                            // Fetch successful, activate the fetched config
                            remoteConfig.activate();
                            persistRemoteAds();
                        } else {
                            // Failed to fetch remote config
                            splitAdsByTrend();
                        }
                    }
                });
    }

    /**
     * Reads the string from preferences, so onCreate needs appPrefs to be set before this call. It
     * runs at start-up and again after a successful fetch.
     */
    public void loadAds() {
        String custAds = appPrefs.getString(
                "store_ads_update");
        AdLogger.log("custAds-**--", "===" + custAds);
        if (custAds == null || custAds.trim().isEmpty()) {
            custAds = defaultAdsJson();
        }

        // If the parse result or its list is null, allAds keeps its previous contents and no new
        // task starts, so the grids stay as they were.
        CustomAdsList customAdsInfo = (new Gson()).fromJson(custAds, CustomAdsList.class);
        if (customAdsInfo != null && customAdsInfo.getCustomAdsList() != null) {
            allAds.clear();
            allAds.addAll(customAdsInfo.getCustomAdsList());
            // Each call starts its own task on a copy of this list; a second call can begin while
            // an earlier task still runs.
            new LoadAppsTask().execute();
        }
    }

    /**
     * Binds one CustomAds per tile. The list passed in is stored, not copied, so it always
     * reflects newAds or hotAds as they are now.
     */
    public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {
        Context context;
        ArrayList<CustomAds> ads;

        public AppsAdapter(Context context, ArrayList<CustomAds> ads) {
            this.context = context;
            this.ads = ads;
        }
        public class AppViewHolder extends RecyclerView.ViewHolder {
            LinearLayout container;
            RoundedImageView logoView;
            TextView titleView, trendView;

            public AppViewHolder(View itemView) {
                super(itemView);

                container = itemView.findViewById(R.id.lnr_main);
                logoView = itemView.findViewById(R.id.iv_logo);
                titleView = itemView.findViewById(R.id.tv_title);
                trendView = itemView.findViewById(R.id.tv_lblAd);
            }
        }

        /**
         * Shared by every tile in this adapter. A tap within 1000 ms of the last accepted one is
         * dropped: with an accepted tap at 5000, one at 5600 is ignored (600 < 1000) and one at
         * 6100 is accepted (1100).
         */
        private long lastClickTime = 0;
        @Override
        public void onBindViewHolder(AppsAdapter.AppViewHolder holder, int position) {
            try {
                final CustomAds ad = ads.get(position);
                if (ad != null) {
                    holder.titleView.setText(ad.getName()+"");

                    Glide.with(context).load(ad.getLogo_url())
                            .apply(new RequestOptions()).placeholder(R.drawable.ic_logo_mp)
                            .into(holder.logoView);

                    // A blank trend hides the label. A non-blank one is shown unless the package
                    // is among the saved packages, which hides the badge for apps the user has
                    // already tapped.
                    if (ad.getTrend() == null || ad.getTrend().trim().isEmpty()) {
                        holder.trendView.setVisibility(View.GONE);
                    } else {
                        // hide the trend label for packages already saved by the preference helper
                        if (installedPackages != null && installedPackages.size() > 0 &&
                                installedPackages.contains(ad.getPkg())) {

                            holder.trendView.setVisibility(View.GONE);
                        } else {
                            holder.trendView.setVisibility(View.VISIBLE);
                            holder.trendView.setText(ad.getTrend()+"");
                        }
                    }

                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();

                            // The package is saved after opening the store page. The label change
                            // only appears once onResume reloads installedPackages and the grids
                            // refresh.
                            AdPreferenceHelper.openStorePage(AppsStoreActivity.this, ad.getPkg());
                            if (appPrefs != null) {
                                appPrefs.savePackage(ad.getPkg());
                            }
                        }
                    });

                }
            } catch (Exception e) {
                // Any exception during binding is printed and the tile is left partly bound rather
                // than failing the list.
                e.printStackTrace();
            }
        }

        @Override
        public AppsAdapter.AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself; the parent
            // is passed only so the item's layout params resolve.
            View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_apps_layout, parent, false);
            return new AppsAdapter.AppViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, so clearing newAds or hotAds changes it without
            // building a new adapter.
            return ads.size();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_store);

        // Must come before initViews and loadAds, because both the tile click handler and loadAds
        // use appPrefs.
        appPrefs = new AdPreferenceHelper(this);

        initViews();

        // Shows the stored or default ads at once, without waiting for the network.
        loadAds(); //local json

        // Fetch remote config data
        fetchRemoteConfig();

        // Filled after loadAds has started, so the first binds may run before the saved packages
        // are loaded; onResume reloads them.
        installedPackages.clear();
        installedPackages.addAll(appPrefs.getSavedPackages());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-load RecyclerView data
        try {
            // Reloads saved packages so that taps made before leaving the screen now hide trend
            // labels.
            installedPackages.clear();
            installedPackages.addAll(appPrefs.getSavedPackages());

            // A grid has no adapter yet while its list is empty or not yet built.
            if (newAppsRecycler.getAdapter() != null) newAppsRecycler.getAdapter().notifyDataSetChanged();
            if (popularAppsRecycler.getAdapter() != null) popularAppsRecycler.getAdapter().notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
