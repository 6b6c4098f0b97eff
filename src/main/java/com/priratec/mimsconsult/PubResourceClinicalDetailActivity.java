/*
 * Shows clinical-resource items one per pager page. Each page's body comes from the
 * clinical-resource cache when it is there, or from a detail request otherwise. Two onResult
 * callbacks handle the replies. The plain one handles login and list replies. The varargs one
 * handles login and detail replies and carries the pager and post id in args. Detail replies are
 * rendered on the UI thread, written into the cache keyed by item id, and trigger a banner ad when
 * the item is still the current page. A 401 reply starts a login whose reply issues the request
 * again. Every cache access opens a new CacheStore with the application context and 29 under
 * RESOURCE_CLINICAL, the same store the list screen writes.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.PropEntry;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceDetailTask;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.PubResourceListTask;
import com.priratec.mimsconsult.services.ViewRequestTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.SavedItem;
import com.priratec.mimsconsult.utils.SerializableBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

/**
 * Fills the clinical-resource hooks of PubAbstractResourceTopicDetailActivity: cache reads and
 * writes, the pager adapter, action bar setup, analytics and the network callbacks.
 */
public class PubResourceClinicalDetailActivity extends PubAbstractResourceTopicDetailActivity {

    @Override
    protected final void showAssetLink(String link, String postId, String title, View pager) {
        // Renders the body cached under postId in entries, stopping at the first matching key.
        // If no key matches, nothing is rendered and no request is made here.
        CacheStore store = new CacheStore(getApplicationContext(), 29);
        // This is the same cache entry that getDataCache returns and that the GET_NEWS_DETAILS
        // branch writes bodies into.
        CacheEntry2 items = store.getPubNewsList(ResourceType.RESOURCE_CLINICAL);
        // When no detail body has ever been stored, entries is null and the page stays empty here.
        if (items.entries == null) {
            return;
        }
        // For example, if entries holds {"a": bodyA, "b": bodyB} and postId is "b", bodyB is
        // rendered and the loop ends; a null postId matches nothing.
        for (Map.Entry<String, String> entry : items.entries.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.equals(postId)) {
                new StringBuilder("load from cache: ").append(title);
                renderTopic(pager, value);
                break;
            }
        }
    }

    @Override
    protected final TopicDetailPagerAdapter createAdapter(ArrayList newsList) {
        // The adapter gets the same newsList the activity indexes with currentIndex, so positions
        // in the pager and in the list agree.
        return (new ClinicalDetailBridge(this, this, newsList));
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onResult(HashMap response, ApiRequest apiRequestType) {
        if (response == null) {
            super.dialogHelper.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
            return;
        }

        try {
            // The status is a string, so every comparison below is against text such as "200". A
            // missing status throws on the first comparison, and the outer catch swallows it.
            String content = (String) response.get("RESPONSE_STRING");
            String statusCode = (String) response.get("RESPONSE_STATUS");
            switch (apiRequestType) {
                case LOGIN: {
                    // Both 200 and 404 count as a usable login reply.
                    if (statusCode.equalsIgnoreCase("200") || statusCode.equalsIgnoreCase("404")) {
                        ArticleInfo myInfo;
                        try {
                            myInfo = parseAndSaveProfile(content);
                            // Only a profile with a url starts the list reload; otherwise nothing
                            // more happens.
                            if (myInfo.url != null) {
                                resourceLoader = new PubResourceListTask(
                                        this, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_CLINICAL, this.resourceData);
                                // The arguments are title and author from the stored profile, then
                                // the version and source strings, with null in the fifth slot.
                                resourceLoader.execute(
                                        myInfo.title,
                                        myInfo.author,
                                        "v1",
                                        "MIMS Publication",
                                        null
                                );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Code 1 selects the login error variant of the dialog; the list
                            // branches use 3.
                            ErrorDialogHelper.showErrorDialog(this, statusCode, 1);
                        }
                    } else {
                        ErrorDialogHelper.showErrorDialog(this, statusCode, 1);
                    }
                    break;
                }
                case GET_PUB_RESOURCE_LIST_FOR_CLINICAL: {
                    if (statusCode.equals("200")) {
                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            HashMap items = mapper.readValue(content, HashMap.class);
                            items.get("news");
                            items.get("load_more");

                            // For example, currentIndex 2 with five items gives "3 of 5"; with one
                            // item or none, the fixed clinical title is used.
                            if (this.newsList.size() > 1) {
                                String actionBarTitle = String.format(
                                        "%d of %d", this.currentIndex + 1, this.newsList.size()
                                );
                                super.actionBar.setTitle(actionBarTitle);
                            } else {
                                super.actionBar.setTitle(R.string.str_clinical_resource_title);
                            }

                            TopicDetailPagerAdapter mPagerAdapter = super.getAdapter();
                            // The pages are rebuilt around the current index before the adapter is
                            // notified, so the notification sees the new pages.
                            mPagerAdapter.inflatePages(this.currentIndex);
                            mPagerAdapter.notifyDataSetChanged();

                            CacheStore store = new CacheStore(getApplicationContext(), 29);
                            // This writes through saveNewsList with a new SavedItem. saveNewsList
                            // is a different store method from the savePubNewsList used for detail
                            // bodies.
                            store.saveNewsList(
                                    new SavedItem(), ResourceType.RESOURCE_CLINICAL
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (statusCode.equalsIgnoreCase("401")) {
                        // On 401 the user logs in again with the stored title and source. That
                        // reply returns to the LOGIN case above, which repeats the list request.
                        ArticleInfo myInfo = userPrefs.getUserInfo();

                        referenceService = new LoginTask(this);
                        referenceService.execute(myInfo.title, myInfo.source);
                    } else {
                        ErrorDialogHelper.showErrorDialog(this, statusCode, 3);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "RedundantCast"})
    public final void onResult(HashMap response, ApiRequest apiRequestType, Object... args) {
        if (response == null) {
            super.dialogHelper.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
            return;
        }

        try {
            String content = (String) response.get("RESPONSE_STRING");
            String statusCode = (String) response.get("RESPONSE_STATUS");

            final View pager = (View)args[0];
            final String postId = (String)args[1];

            // The profile is read before the switch so the LOGIN case can reuse its title when it
            // repeats the detail request.
            final ArticleInfo myInfo = userPrefs.getUserInfo();
            switch(apiRequestType) {
                case LOGIN: {
                    try {
                        // The detail request below runs even when the login reply cannot be parsed.
                        handleLoginResponse(content, statusCode, this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only a 200 or 404 login reply leads on to the detail request; any other
                    // status ends here with no dialog.
                    if (!statusCode.equals("200") && !statusCode.equals("404")) break;
                    userService = new ConferenceDetailTask(this, ApiRequest.GET_NEWS_DETAILS);
                    // The original pager and postId are passed through, so the detail reply lands
                    // in GET_NEWS_DETAILS with the same args.
                    userService.execute(myInfo.title, responseValue, "v1", channelOf(postId), postId, pager);
                    break;
                }
                case GET_NEWS_DETAILS: {
                    if (statusCode.equals("200")) {
                        // Rendering is posted to the UI thread, while the cache update below
                        // continues on the calling thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                renderTopic(pager, content);
                            }
                        });

                        // make db update here

                        CacheStore store = new CacheStore(getApplicationContext(), 29);
                        CacheEntry2 items__ = store.getPubNewsList(ResourceType.RESOURCE_CLINICAL);

                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            // The body is parsed only to get its id and ad key; the raw string is
                            // what gets cached.
                            HashMap<String, Object> newsData = mapper.readValue(content, HashMap.class);
                            News news = new News().getInstance(newsData);
                            // The first detail stored creates the map that showAssetLink later
                            // searches.
                            if (items__.entries == null) {
                                items__.entries = new HashMap<>();
                            }
                            // The key is the id from the reply, not postId. The two must agree for
                            // showAssetLink to find the body again.
                            items__.entries.put(news.id, content);
                            store.savePubNewsList(items__, ResourceType.RESOURCE_CLINICAL);

                            // The ad is shown only when the reply belongs to the page now on
                            // screen, so a late reply for another page does not replace the
                            // banner. It uses the pager field, not the local pager.
                            News cNews = (News) newsList.get(currentIndex);
                            if(cNews.id.equals(postId)) {
                                showBannerAdWithKey(this.pager, createAdListener(), news.adsKey);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (statusCode.equalsIgnoreCase("401")) {
                        ArticleInfo info = userPrefs.getUserInfo();
                        // The pager and postId go with the login request, in the same order the
                        // LOGIN case of this method reads them from args.
                        settingsService = new ViewRequestTask(this, ApiRequest.LOGIN);
                        settingsService.execute(info.title, info.source, pager, postId);
                    } else if (statusCode.equalsIgnoreCase("500")) {
                        // On 500 the detail screen closes and the list screen is brought back with
                        // KEY_REFRESH set. CLEAR_TOP drops any activities above the list screen.
                        Intent nextActivity = new Intent(getApplicationContext(), PubResourceClinicalListActivity.class);
                        nextActivity.putExtra("KEY_REFRESH", true);
                        nextActivity.putExtra(PubAbstractResourceTopicDetailActivity.ENTITY_TYPE_KEY, resourceData);
                        nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(nextActivity);
                        finish();
                    } else {
                        ErrorDialogHelper.showErrorDialog(this, statusCode, 3);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final SerializableBase getSession() {
        CacheStore store = new CacheStore(getApplicationContext(), 29);
        return store.getPubNewsList(ResourceType.RESOURCE_CLINICAL);
    }

    @Override
    protected final boolean handleEventUrl(CacheStore mCacheStore, String title) {
        // True when the store already holds an item saved under this title for clinical resources.
        return ((mCacheStore.hasNewsItem(title, ResourceType.RESOURCE_CLINICAL)) ? true : false);
    }

    @Override
    protected final void onTopicEvent(CacheStore mCacheStore, HashMap newsContent) {
        mCacheStore.saveNewsItem(newsContent, ResourceType.RESOURCE_CLINICAL);
    }

    @Override
    protected final void initViews() {
        // The action bar is built from the layout, and its actions are kept in the base-class
        // fields helper and menuHandler.
        super.actionBar = (ActionBar)findViewById(R.id.actionbar);
        super.actionBar.setHomeAction(new CloseTopicDetailAction(this));
        super.helper = new FontSizeToggleAction(this);
        super.actionBar.addAction(super.helper);
        super.menuHandler = new ShareAction2(this);
        super.actionBar.addAction(super.menuHandler);
    }

    @Override
    protected final void bindTopic(CacheStore mCacheStore, HashMap newsContent) {
        mCacheStore.deleteNewsItem(newsContent, ResourceType.RESOURCE_CLINICAL);
    }

    @Override
    protected final void setActionBarTitle(String detailTitle) {
        // Despite its name, this sends only an analytics list event. PROP_23 carries the topic
        // name and PROP_24 the detail title.
        ArrayList<PropEntry> data = new ArrayList<PropEntry>();

        PropEntry prop23 = new AnalyticsTracker().createEntry();
        prop23.value = topicName;
        prop23.key = PropKey.PROP_23;
        data.add(prop23);

        PropEntry prop24 = new AnalyticsTracker().createEntry();
        prop24.value = detailTitle;
        prop24.key = PropKey.PROP_24;
        data.add(prop24);

        // Only the caller "DiseasePortal" selects the disease labels; any other value, including
        // null, selects the brand labels.
        if (caller != null && caller.equals("DiseasePortal")) {
            new AnalyticsTracker().trackList(
                    getApplication(),
                    "Disease Resource Center",
                    "DRC News and CME - Clinical Resources Detail",
                    data,
                    2);
        } else {
            new AnalyticsTracker().trackList(
                    getApplication(),
                    "Brand Resource Center",
                    "BRC News and CME - Clinical Resources Detail",
                    data,
                    2);
        }
    }

    @Override
    protected final void onTopicShown() {
        // Shows the banner for the current item using the ad key from its cached detail body.
        News n = (News) newsList.get(currentIndex);
        CacheStore mCacheStore = new CacheStore(getApplicationContext(), 29);
        SavedItem items = mCacheStore.getNewsList(ResourceType.RESOURCE_CLINICAL);
        ObjectMapper mapper = new ObjectMapper();
        // Without a saved clinical list, no ad is attempted.
        if (items != null) {
            try {
                // If the current item has no cached body, the lookup yields null and readValue
                // throws. The catch below drops it, so no ad is shown until the detail reply
                // arrives.
                News n__ = n.getInstance(mapper.readValue(getDataCache().entries.get(n.id), HashMap.class));
                showBannerAdWithKey(pager, createAdListener(), n__.adsKey);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    @Override
    protected final void hideTitle() {
        // Replaces any "k of n" position title with the fixed clinical title.
        super.actionBar.setTitle(R.string.str_clinical_resource_title);
    }

    @Override
    protected final ApiRequest getDataService() {
        // Detail requests use GET_NEWS_DETAILS, the case handled in onResult(HashMap, ApiRequest, Object...).
        return ApiRequest.GET_NEWS_DETAILS;
    }

    @Override
    protected final CacheEntry2 getDataCache() {
        CacheStore mCacheStore = new CacheStore(getApplicationContext(), 29);
        return mCacheStore.getPubNewsList(ResourceType.RESOURCE_CLINICAL);
    }
}
