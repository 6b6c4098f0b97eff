/*
 * Lists guidelines, with a rotating banner ad below the list. With a "CATEGORY" extra, it filters
 * the cached guideline list to entries whose "specialties" include that title and sorts them by
 * title. Without the extra, it fetches the full list through a GuidelineTask, caches it and shows
 * it. Every task reports back through onResult, keyed by ApiRequest: a 401 on the list starts a
 * login, and the LOGIN result re-issues the list request. For ads, loadAdsPage requests packages,
 * onResult parses them and starts rotation, and bindData shows each banner and sends one
 * view-tracking request per order id.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.AdvertisementOrder;
import com.priratec.mimsconsult.domain.Product;
import com.priratec.mimsconsult.domain.AdsModels.AdManager;
import com.priratec.mimsconsult.domain.AdsModels.AdSlots;
import com.priratec.mimsconsult.services.AdImageTask;
import com.priratec.mimsconsult.services.AdsTrackingTask;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.GuidelineTask;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.PagedListTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AdvertisementPackage;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.NavigationHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

public class GuidelinesBrowseActivity extends SimpleAdsPackageController implements TaskCallback {

    public static String SPECIALITY_KEY = "speciality";
    public static String UUID_KEY = "uuid";

    ListView listView;
    GuidelinesListAdapter adapter;
    private ProgressDialog progressDialog;
    private AppPreferences sessionStore;
    /**
     * Replaced in onCreate by the stored user info; the network branch there runs only when that
     * result is non-null.
     */
    private ArticleInfo credentials = new ArticleInfo();
    /**
     * Holds the LoginTask started when the guideline list request returns 401.
     */
    private LoginTask adPackagesTask;
    /**
     * The product behind the last tapped banner: the full ad's product when there is one,
     * otherwise the banner's. The full-screen open button reads it, and it stays null until a
     * banner is tapped.
     */
    Product adBanner;
    RelativeLayout dataLayout;

    /**
     * Builds the listener handed to showBannerAd. A failed load lets the list reclaim the space at
     * the bottom, and a successful load reveals ads_layout, which otherwise stays as the layout
     * sets it.
     */
    private AdListener saveAdIndex() {
        AdListener adListener = new AdListener() {
            @Override
            /**
             * If the ad fails to load, removes the list's bottom margin
             * */
            public void onAdFailedToLoad(int errorCode) {
                ListView listView = (ListView) findViewById(R.id.guideline_list);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                listView.setLayoutParams(layoutParams);
            }

            @Override
            public void onAdLoaded() {
                RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.ads_layout);
                adsLayout.setVisibility(View.VISIBLE);
            }
        };
        return adListener;
    }

    /**
     * Requests ad packages for four types, joined into one comma-separated string. The response
     * returns to onResult as GET_AD_PACKAGES_LIST.
     */
    private void loadAdsPage() {
        String pkgTypesList = AdManager.advMsePrime+","+
                AdManager.advMseRob+","+
                AdManager.advMpgPrime+","+AdManager.advMpgRob;
        // Uses this activity as the callback, so the package list arrives in onResult as
        // GET_AD_PACKAGES_LIST. configure is called before loadPage so the page load uses this
        // task.
        configure(new PagedListTask(GuidelinesBrowseActivity.this, ApiRequest.GET_AD_PACKAGES_LIST),pkgTypesList, 20, this);
        loadPage();
    }

    @Override
    protected void onAdDisplayed() {
        // Builds the slots from the inherited currentAd. When a banner slot exists, it loads the
        // image and sizes the ad view to the slot's height and width; otherwise it does nothing.
        AdManager manger = new AdManager(GuidelinesBrowseActivity.this, currentAd);
        AdSlots slots = manger.getBannerSlots();
        ImageView adsImage = (ImageView) findViewById(R.id.ads_image);

        if (slots != null && slots.banner != null) {
            new AdImageTask(adsImage).execute(slots.banner.resourcePath);
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.ads_layout);
            sizeAdView(adsImage,slots.bannerHeight,slots.bannerWidth,relativeLayout);
        }
    }

    @Override
    public final void bindData(final AdvertisementOrder pack) {
        // Shows one package's banner, makes it tappable, lifts the list above it, and sends a
        // view-tracking request unless that order's key is already recorded.
        ImageView imageView = (ImageView) findViewById(R.id.ads_image);
        AdManager manger = new AdManager(GuidelinesBrowseActivity.this, pack);
        final AdSlots slots = manger.getBannerSlots();

        if (slots != null && slots.banner != null) {
            new AdImageTask(imageView).execute(slots.banner.resourcePath);

            /**
             * On banner tapped
             * */
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap prefers the full ad's product and resource path over the banner's.
                    // adBanner is kept so the full-screen open button can use it later.
                    if (slots.fullAd != null) {
                        adBanner = slots.fullAd.product;
                    } else {
                        adBanner = slots.banner.product;
                    }
                    NavigationHelper.openFullAds(GuidelinesBrowseActivity.this,pack,adBanner,slots.adValue,
                            slots.label,slots.fullAd != null ? slots.fullAd.resourcePath : slots.banner.resourcePath,"Guideline");

                }
            });

            // Converts the banner height from dp to pixels for the list's bottom margin. For
            // example, 50 dp on a 2.0 density screen gives a 100 px margin, so the last rows are
            // not hidden behind the banner.
            float px = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, slots.bannerHeight, getResources().getDisplayMetrics()
            );

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, (int) px);
            listView.setLayoutParams(layoutParams);

            /**
             * Tracks the ad view only when its key has not been recorded yet
             * */
            sessionStore = new AppPreferences(GuidelinesBrowseActivity.this);
            ArticleInfo userCredentials = sessionStore.getUserInfo();
            AdsTrackingTask task = new AdsTrackingTask(GuidelinesBrowseActivity.this,
                    ApiRequest.UPDATE_ADS_TRACKING);

            // The tracking request sends the ad value, order id, package type, label, the literal
            // "view" and the user's title. On a 200 response, the UPDATE_ADS_TRACKING case records
            // the returned ref_key through addAdKey.
            if (manger.isNewAdKey(pack.advertisementOrderId)) {
                task.execute(slots.adValue,pack.advertisementOrderId,pack.packageType,slots.label, "view",
                        userCredentials.title);
                new StringBuilder("Send ADS ").append(slots.adValue);
            } else {
                new StringBuilder("Dunt Send Ads").append(slots.adValue);
            }
        }
    }

    /**
     * Implementing callback for task completion
     * call back returns data map of string type
     * see TaskCallback Interface
     */
    @Override
    public final void onResult(final HashMap data, final ApiRequest requestType) {

        // No response at all: a dialog may not exist in category mode or offline, hence the null
        // check before dismissing.
        if (data == null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            dialogHelper.showAlertDialog(GuidelinesBrowseActivity.this,
                    getString(R.string.str_request_error),
                    getString(R.string.str_network_error_long_desc), false);
        } else {
            try {
                // intercepts the response based on the request type issued
                String result = (String) data.get("RESPONSE_STRING");
                final String response = (String) data.get("RESPONSE_STATUS");

                switch (requestType) {
                    case GET_AD_PACKAGES_LIST :
                        // Packages are parsed only on 200. Rotation is started on the UI thread,
                        // and the rotating flag keeps a second package response from starting
                        // another rotation.
                        if (response.equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                            try {
                                      parseAdPackages(result);
                                      runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              if (!rotating) {
                                                  startRotation();
                                              }
                                          }
                                      });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case LOGIN:
                        // As with the references screen, both 200 and 404 are usable login
                        // responses. A profile with a url re-issues the full guideline list
                        // request.
                        if (response.equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK)) ||
                                response.equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))) {
                            try {
                                final ArticleInfo userInfo = parseAndSaveProfile(result);
                                if (userInfo.url != null) {
                                    GuidelineTask articleTypesTask = new GuidelineTask(GuidelinesBrowseActivity.this,
                                            ApiRequest.GET_GUIDELINE_LIST);
                                    articleTypesTask.execute(userInfo.title, userInfo.author, userInfo.url);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ErrorDialogHelper.showErrorDialog(GuidelinesBrowseActivity.this, response, 1);
                                progressDialog.dismiss();
                            }
                        } else {
                            ErrorDialogHelper.showErrorDialog(GuidelinesBrowseActivity.this, response, 1);
                            progressDialog.dismiss();
                        }
                        break;

                    case GET_GUIDELINE_LIST:
                        if (response.equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                            try {
                                ObjectMapper objectMapper = new ObjectMapper();
                                // The response is a JSON array, which Jackson reads as an
                                // ArrayList of maps. It is cached in server order before sorting,
                                // and category mode later filters and sorts that cached copy
                                // itself.
                                final ArrayList grades = objectMapper.readValue(result, ArrayList.class);
                                CacheStore cacheStore = new CacheStore(getApplicationContext(), 12);
                                cacheStore.saveGuidelineList(grades);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter = new GuidelinesListAdapter(GuidelinesBrowseActivity.this, grades);
                                        listView.setAdapter(adapter);
                                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // Tapping saves the chosen guideline to a CacheStore
                                                // and clears the guideline ad package with null. It
                                                // then opens GuidelinesActivity with the same map as
                                                // an extra.
                                                HashMap mapObject = (HashMap) grades.get(position);
                                                CacheStore cacheStore = new CacheStore(getApplicationContext(), 4);
                                                cacheStore.saveGuideline(mapObject);
                                                CacheStore adPackageCacheStore = new CacheStore(GuidelinesBrowseActivity.this,
                                                        22);
                                                adPackageCacheStore.saveAdPackageGuideline((AdvertisementPackage) null);
                                                Intent intent = new Intent(getApplicationContext(), GuidelinesActivity.class);
                                                intent.putExtra(GuidelinesActivity.dataKey, mapObject);
                                                startActivity(intent);
                                            }
                                        });

                                        // Sorting happens after the adapter and click listener are
                                        // set, but both use this same grades list, so a tapped
                                        // position is looked up in sorted order. For example,
                                        // "Beta", "Alpha" becomes "Alpha", "Beta". An entry
                                        // missing a title compares equal to every other entry.
                                        Collections.sort(grades, new Comparator<HashMap<String, String>>() {
                                            @Override
                                            public int compare(final HashMap<String, String> object1, final HashMap<String, String> object2) {
                                                String left = object1.get(AppConstants.GDL_TITLE_KEY);
                                                String right = object2.get(AppConstants.GDL_TITLE_KEY);
                                                if (left != null && right != null) {
                                                    return object1.get(AppConstants.GDL_TITLE_KEY).compareTo(object2.get(AppConstants.GDL_TITLE_KEY));
                                                } else {
                                                    return 0;
                                                }
                                            }
                                        });
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The dialog is dismissed after a 200 whether or not parsing
                            // succeeded.
                            progressDialog.dismiss();
                        } else if (response.equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))) {
                            sessionStore = new AppPreferences(getApplicationContext());
                            credentials = sessionStore.getUserInfo();
                            adPackagesTask = new LoginTask(this);
                            adPackagesTask.execute(credentials.title, credentials.source);
                        }
                        break;
                    case UPDATE_ADS_TRACKING:
                        if (response.equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                            try {
                                AdManager manager = new AdManager(GuidelinesBrowseActivity.this, null);
                                // Records the returned ref_key so later isNewAdKey checks treat it
                                // as already tracked.
                                manager.addAdKey(((String) data.get("ref_key")).toString(), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }

                // Runs after every handled result. If the activity has been destroyed meanwhile,
                // ad rotation is stopped so it does not keep running.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityDestroyed) {
                            stopRotation();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Load progress dialog
     * Check connectivity
     * Issues network call to fetch Guideline Grades
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guideline_layout);

        listView = (ListView) findViewById(R.id.guideline_list);
        sessionStore = new AppPreferences(getApplicationContext());
        // The presence of this extra decides between the cached, filtered mode and the network
        // mode.
        String specialityTitle = getIntent().getStringExtra("CATEGORY");
        credentials = sessionStore.getUserInfo();
        connectionDetector = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext());

        if (specialityTitle != null) {
            ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
            actionBar.setVisibility(View.VISIBLE);
            actionBar.setHomeAction(new GuidelinesBrowseBackAction(this));
            actionBar.setTitle(specialityTitle);
            CacheStore cacheStore = new CacheStore(getApplicationContext(), 12);
            // Category mode depends on a list that an earlier GET_GUIDELINE_LIST response saved to
            // this cache; no request is made here.
            ArrayList guidelineList = cacheStore.getGuidelineList();
            final ArrayList grades = new ArrayList();
            // Keeps guidelines whose "specialties" list contains the category title. For example,
            // ["Cardiology", "Oncology"] matches "Cardiology". A guideline that lists the same
            // title twice is added twice.
            for(Iterator<HashMap> iterator = guidelineList.iterator(); iterator.hasNext(); ) {
                HashMap guideline = iterator.next();
                ArrayList specialityList = (ArrayList) guideline.get("specialties");
                if (specialityList != null) {
                    for (int i = 0; i < specialityList.size(); i++) {
                        Object str = specialityList.get(i);
                        if (str.equals(specialityTitle)) {
                            grades.add(guideline);
                        }
                    }
                }
            }

            Collections.sort(grades, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(final HashMap<String, String> object1, final HashMap<String, String> object2) {
                    String left = object1.get(AppConstants.GDL_TITLE_KEY);
                    String right = object2.get(AppConstants.GDL_TITLE_KEY);
                    if (left != null && right != null) {
                        return object1.get(AppConstants.GDL_TITLE_KEY).compareTo(object2.get(AppConstants.GDL_TITLE_KEY));
                    } else {
                        return 0;
                    }
                }
            });

            adapter = new GuidelinesListAdapter(GuidelinesBrowseActivity.this, grades);
            listView.setAdapter(adapter);
            // Same tap handling as the network path: cache the guideline, clear the guideline ad
            // package, then open GuidelinesActivity.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap mapObject = (HashMap) grades.get(position);
                    CacheStore cacheStore = new CacheStore(getApplicationContext(), 4);
                    cacheStore.saveGuideline(mapObject);
                    CacheStore adPackageCacheStore = new CacheStore(GuidelinesBrowseActivity.this,
                            22);
                    adPackageCacheStore.saveAdPackageGuideline((AdvertisementPackage) null);
                    Intent intent = new Intent(getApplicationContext(), GuidelinesActivity.class);
                    intent.putExtra(GuidelinesActivity.dataKey, mapObject);
                    startActivity(intent);
                }
            });
        } else if (credentials != null) {
            // Without a connection, only the alert is shown; the list stays empty and no request
            // is queued for later.
            if (connectionDetector.isConnected()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.str_please_wait));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.show();

                String screenName = "Guideline List";
                String category = "Guidelines";
                localeHelper.trackProperty(getApplication(), category, screenName,
                        null, PropKey.NONE, 2);

                GuidelineTask articleTypesTask = new GuidelineTask(GuidelinesBrowseActivity.this, ApiRequest.GET_GUIDELINE_LIST);
                // Sends the title, author and url from the stored credentials, the same arguments
                // the LOGIN branch uses when it repeats the request.
                articleTypesTask.execute(credentials.title, credentials.author, credentials.url);
            } else {
                dialogHelper.showAlertDialog(GuidelinesBrowseActivity.this, getString(R.string.str_network_error),
                        getString(R.string.str_network_error_long_desc), false);
            }
        }

        // Ads are requested in both modes whenever there is a connection. The condition compares
        // two different fixed literals, so the ad-package path is the one taken.
        if (connectionDetector.isConnected()) {
            if(!"CN".equals("IN")){
                    loadAdsPage();
           } else {
                showBannerAd(listView, saveAdIndex());
           }

        }

        // Both overlay buttons hide full_screen_ads_layout and show the guideline content again.
        dataLayout  = (RelativeLayout) findViewById(R.id.data_layout);
        ImageView closeFullAdsOverlay = (ImageView) findViewById(R.id.full_screen_ads_close);
        closeFullAdsOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout adsFullRelativeLayout = (RelativeLayout) findViewById(R.id.full_screen_ads_layout);
                adsFullRelativeLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
            }
        });

        ImageView openFullAdsOverlay = (ImageView) findViewById(R.id.full_screen_ads_open);
        openFullAdsOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // Opens the monograph only when the tapped product has a name; the overlay
                  // closes in either case.
                  if (adBanner.productName != null) {
                      NavigationHelper.openMonograph(GuidelinesBrowseActivity.this, adBanner.productName, adBanner.type,
                              adBanner.brandName,adBanner.brandName,"Guideline",false);
                  }
                RelativeLayout adsFullRelativeLayout = (RelativeLayout) findViewById(R.id.full_screen_ads_layout);
                adsFullRelativeLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
            }
        });
	}

    @Override
    protected void onResume() {
        super.onResume();

        if(!"CN".equals("IN")){

            // rotationTimer is inherited. While it is still null, each resume requests ad packages
            // again, including the first resume right after onCreate.
            if (rotationTimer == null) {
                loadAdsPage();
            }

        } else {
            showBannerAd(listView, saveAdIndex());
        }

        // Redraws existing rows on return, since the adapter keeps its list between pauses.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
