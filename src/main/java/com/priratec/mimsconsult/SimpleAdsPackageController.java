/*
 * Base class for activities that rotate ad banners from a cached, paged advertisement package.
 * configure stores the fetch task, source, ad type and callback, makes a fresh Timer and the
 * rotation runnable, and opens a CacheStore. loadAdsPage and bindData then read and write the
 * single package slot chosen by adsType. startRotation runs the runnable every 4 seconds on the UI
 * thread: it shows items in order through adIndex and calls loadPage for the next page once the
 * index passes the end. The package's version field carries adIndex across pauses through
 * saveAdIndex, and parseAdPackages appends fetched orders to the cached package.
 */
package com.priratec.mimsconsult;

import android.os.AsyncTask;

import com.priratec.mimsconsult.domain.AdvertisementOrder;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.PagedListTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AdvertisementPackage;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.map.ObjectMapper;

public abstract class SimpleAdsPackageController extends BaseAdsPackageController {
    private AsyncTask adsTask;
    private TaskCallback adsConfig;
    private CacheStore adsStore;
    private String adsSource;
    private int adsType;

    /**
     * Index of the next item to show. It is stored in the package's version field so rotation
     * resumes where it stopped.
     */
    int adIndex;

    /**
     * When false, wrapping past the last item fetches the next page through loadPage.
     */
    boolean autoReload = false;
    public boolean rotating = false;

    Timer rotationTimer;
    Runnable adRotationRunnable;

    AdvertisementOrder currentAd;

    boolean isActivityDestroyed = false;

    /**
     * Must run before startRotation or loadPage, which use the timer, store and task set here. Any
     * earlier timer is cancelled first, so ticks from a previous configuration stop.
     */
    public final void configure(AsyncTask adsTask, String source, int type, TaskCallback conf) {
        this.adsTask = adsTask;
        this.adsSource = source;
        this.adsType = type;

        if (rotationTimer != null) {
            rotationTimer.cancel();
            rotationTimer = null;
        }

        rotationTimer = new Timer();

        adRotationRunnable = new Runnable() {
            public void run() {
                AdvertisementPackage adPackage = loadAdsPage();

                if (adPackage != null) {
                    if (adPackage.items != null) {
                        new StringBuilder("Total Ads: ").append(Integer.toString(adPackage.items.size()));
                        new StringBuilder("Ads_index:").append(Integer.toString(adIndex));

                        //check adIndex from adPackage
                        if (adIndex > adPackage.items.size() - 1) {
                            adIndex = 0;
                            adPackage.version = adIndex;

                            bindData(adPackage);

                            if (!autoReload) {
                                loadPage();
                            }

                        } else {
                            //display advertisement banner
                            if (adPackage.items.size() != 0) {
                                // The cast expects items to be AdvertisementOrder objects, as
                                // parseAdPackages adds them.
                                currentAd = (AdvertisementOrder) adPackage.items.get(adIndex);

                                bindData(currentAd);

                                adIndex += 1;
                            }
                        }
                    }
                }

                // onAdDisplayed runs on every tick, including ticks that show nothing.
                onAdDisplayed();
            }
        };

        adsConfig = conf;
        adsStore = new CacheStore(getApplicationContext(), type);
    }

    protected abstract void onAdDisplayed();

    /**
     * Types 20, 22 and 19 each have their own cache slot, and every other type uses the monograph
     * slot, matching loadAdsPage. Nothing is written if no store exists yet.
     */
    protected final void bindData(AdvertisementPackage adPackage) {
        if (adsStore != null)
        {
            if (adsType == 20)
            {
                adsStore.saveAdPackageGuideline(adPackage);
            }
            else if (adsType == 22)
            {
                adsStore.saveAdPackageGuidelineDetail(adPackage);
            }
            else if (adsType == 19)
            {
                adsStore.saveAdPackageSerp(adPackage);
            }
            else
            {
                adsStore.saveAdPackageMonograph(adPackage);
            }
        }
    }

    /**
     * Replaces the cached items with ads and resumes adIndex from the stored version. It needs a
     * package to be cached already, because the result of loadAdsPage is used directly.
     */
    public final void setAdPackages(ArrayList<?> ads) {
        AdvertisementPackage adPackage = loadAdsPage();

        adPackage.items = ads;

        bindData(adPackage);

        adIndex = adPackage.version;
    }

    public final void setAutoReload(boolean b) {
        autoReload = b;
    }

    /**
     * On a parse error the method returns with the cache unchanged. page_no is read only when
     * nothing is cached. For example, {"page_no":2,"load_more":"1","adPackages":[three maps]} with
     * no cached package yields order 2, version 0, enabled true and three AdvertisementOrder
     * items.
     */
    public final void parseAdPackages(String result) {
        ObjectMapper mapper = new ObjectMapper();

        Map<String, ?> map = null;

        try {
            map = mapper.readValue(result, HashMap.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (map == null) {
            return;
        }

        ArrayList<?> adList = (ArrayList<?>) map.get("adPackages");

        AdvertisementPackage adPackage = loadAdsPage();

        if (adPackage == null) {
            adPackage = new AdvertisementPackage();

            adPackage.order = Integer.parseInt(map.get("page_no").toString());
            adPackage.version = 0;
        }

        adPackage.enabled = map.get("load_more").toString().equals("1");

        if (adPackage.items == null) {
            adPackage.items = new ArrayList<Object>();
        }

        for (int i = 0; i < adList.size(); i++) {
            AdvertisementOrder order = new AdvertisementOrder().fromMap((HashMap<String, Object>) adList.get(i));

            adPackage.items.add(order);
        }

        bindData(adPackage);
    }

    /**
     * If the cached package allows more pages, order goes up by one and adIndex is taken from
     * version. Otherwise order and adIndex restart at 1 and 0, and with nothing cached an empty
     * page-1 package is made. For example, an enabled package at order 2 becomes order 3. The
     * package is saved before the request so later reads see the new page number.
     */
    final void loadPage() {
        AppPreferences userPrefs = new AppPreferences(getApplicationContext());
        ArticleInfo userInfo = userPrefs.getUserInfo();

        adsStore = new CacheStore(getApplicationContext(), adsType);

        AdvertisementPackage adPackage = loadAdsPage();

        if (adPackage != null) {
            if (adPackage.enabled) {
                adPackage.order += 1;
                adIndex = adPackage.version;
            } else {
                adPackage.order = 1;
                adIndex = 0;
            }
        } else {
            adPackage = new AdvertisementPackage();
            adPackage.order = 1;
            adPackage.version = 0;
            adPackage.items = new ArrayList<Object>();

            adIndex = 0;
        }

        bindData(adPackage);

        // An AsyncTask runs only once, so a finished PagedListTask is replaced by a new one with
        // the same callback. A pending task is executed as is, and a running one is left alone.
        // The arguments are the user's title, author and url, then the source, page number and a
        // page size of 5.
        if (adsTask != null) {
            if (adsTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                if (adsTask.getClass().getName().equals(PagedListTask.class.getName())) {
                    adsTask = new PagedListTask(adsConfig, ApiRequest.GET_AD_PACKAGES_LIST);
                    adsTask.execute(new String[]{
                            userInfo.title,
                            userInfo.author,
                            userInfo.url,
                            adsSource, Integer.toString(adPackage.order), Integer.toString(5)});
                }

                new StringBuilder("execute adsService page no: ").append(Integer.toString(adPackage.order));
            } else if (adsTask.getStatus().equals(AsyncTask.Status.PENDING)) {
                new StringBuilder("execute adsService page no: ").append(Integer.toString(adPackage.order));
                adsTask.execute(new String[]{
                        userInfo.title,
                        userInfo.author,
                        userInfo.url,
                        adsSource, Integer.toString(adPackage.order), Integer.toString(5)});
            }
        }
    }

    protected final void resetAdsPage() {
        // Overwrites the slot for adsType with a new, empty package.
        bindData(new AdvertisementPackage());
    }

    /**
     * Reads the same slot bindData writes. Only the fallback branch creates a store, using type
     * 21, when none exists.
     */
    private AdvertisementPackage loadAdsPage() {
        AdvertisementPackage adsPackage = null;

        if (adsType == 20)
        {
            adsPackage = adsStore.getAdPackageGuideline();
        }
        else if (adsType == 22)
        {
            adsPackage = adsStore.getAdPackageGuidelineDetail();
        }
        else if (adsType == 19)
        {
            adsPackage = adsStore.getAdPackageSerp();
        }
        else
        {
            if (adsStore == null) {
                adsStore = new CacheStore(this, 21);
            }

            adsPackage = adsStore.getAdPackageMonograph();
        }

        return adsPackage;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, and saving adIndex lets a later session resume at the
        // same item.
        if (rotationTimer != null) {
            rotationTimer.cancel();
            rotationTimer = null;
            rotating = false;
        }
        isActivityDestroyed = true;

        saveAdIndex();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // A cancelled Timer cannot be reused, so after this startRotation does nothing until
        // configure creates a new timer.
        if (rotationTimer != null) {
            rotationTimer.cancel();
            rotationTimer = null;
            rotating = false;
        }

        saveAdIndex();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected final void clearAdPackages() {
        AdvertisementPackage adPackage = loadAdsPage();

        adPackage.items = new ArrayList<Object>();

        bindData(adPackage);
    }

    /**
     * Ticks are scheduled only if the cached package has items and a timer exists. The first tick
     * runs at once and then every 4000 ms, posted to the UI thread because Timer runs on its own
     * thread. rotating becomes true whenever a timer and an item list exist, even if the list is
     * empty.
     */
    public final void startRotation() {
        //show ads
        AdvertisementPackage adPackage = loadAdsPage();

        if (adPackage != null) {
            if ((adPackage.items != null) && (rotationTimer != null)) {
                if (adPackage.items.size() != 0) {
                    rotationTimer.schedule(new TimerTask() {
                        public void run() {
                            SimpleAdsPackageController.this.runOnUiThread(adRotationRunnable);
                        }
                    }, 0, 4000);
                }

                rotating = true;
            }
        }
    }

    /**
     * Stops the ad ticks, as onPause does.
     */
    public final void stopRotation() {
        // Unlike onPause, this does not save adIndex.
        if (rotationTimer != null) {
            rotationTimer.cancel();
            rotationTimer = null;
        }
        rotating = false;
    }

    /**
     * Writes adIndex into the cached package's version field, where setAdPackages and loadPage
     * read it back.
     */
    private void saveAdIndex()
    {
        AdvertisementPackage adPackage = loadAdsPage();
        if (adPackage != null)
        {
            adPackage.version = adIndex;

            bindData(adPackage);
        }
    }
}
