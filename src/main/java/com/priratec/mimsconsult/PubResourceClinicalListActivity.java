/*
 * Shows the list of clinical resources. It requests the list, turns the JSON array reply into News
 * items, shows them and caches them. The same store (application context, 29) is the one the
 * detail screen reads. loadFirstPage sets loadMode 1, so the reply replaces the cache.
 * loadNextPage sets loadMode 3 and asks for items after the last cached id, so the reply is
 * appended. Mode 2 prepends. Replies are handled on the UI thread in onResult. A login reply
 * repeats the list request when fetchMode is 1. Tapping an item caches it and opens the detail
 * screen at the same index.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.PubResourceListTask;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

/**
 * Supplies the clinical-resource parts of PubAbstractResourceTopicListActivity: item clicks,
 * analytics, cache access and paged list requests.
 */
public class PubResourceClinicalListActivity extends PubAbstractResourceTopicListActivity {

    @Override
    protected final AdapterView.OnItemClickListener createItemClickListener(final ArrayList newsList) {
        return (new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
                // Adapter positions are one ahead of list indices, so position i maps to newsList
                // index i - 1. For example, tapping position 1 opens item 0, and that index is
                // also passed to the detail screen.
                News news = (News)newsList.get(i - 1);
                if (newsList != null) {
                    // Without a connection nothing is cached or opened; an alert is shown instead.
                    if (connectionDetector.isConnected()) {
                        // DB: save opened news to the database
                        CacheStore mCacheStore = new CacheStore(getApplicationContext(), 4);
                        mCacheStore.saveNewsItem(news.map, ResourceType.RESOURCE_CLINICAL);

                        Intent nextActivity = new Intent(getApplicationContext(), PubResourceClinicalDetailActivity.class);
                        // The detail screen gets the item index, entity type, caller and topic
                        // name, so its analytics and titles match this list.
                        nextActivity.putExtra(PubAbstractResourceTopicDetailActivity.INDEX_KEY, (i - 1));
                        nextActivity.putExtra(PubAbstractResourceTopicDetailActivity.ENTITY_TYPE_KEY, entityType);
                        nextActivity.putExtra("caller", caller);
                        nextActivity.putExtra("name", topicName);
                        startActivity(nextActivity);
                    } else {
                        dialogHelper.showAlertDialog(PubResourceClinicalListActivity.this, getString(R.string.str_network_error), getString(R.string.str_network_error_long_desc), false);
                    }
                }
            }
        });
    }

    @Override
    protected final void setupActionBar() {
        View actionBar = findViewById(R.id.actionbar);
        // The shared action bar is hidden on this screen.
        actionBar.setVisibility(View.GONE);
    }

    @Override
    protected final void trackScreen() {
        // Only the caller "DiseasePortal" selects the disease labels; any other value, including
        // null, selects the brand labels.
        if(caller!=null && caller.equals("DiseasePortal")) {
            localeHelper.trackProperty(
                    getApplication(),
                    "Disease Resource Center",
                    "DRC News and CME - Clinical Resources List",
                    topicName,
                    PropKey.PROP_23,
                    2
            );
        } else {
            localeHelper.trackProperty(
                    getApplication(),
                    "Brand Resource Center",
                    "BRC News and CME - Clinical Resources List",
                    topicName,
                    PropKey.PROP_23,
                    2
            );
        }
    }

    @Override
    protected final CacheEntry2 getCachedResults() {
        CacheStore mCacheStore = new CacheStore(getApplicationContext(), 29);
        // Same store and key as the detail screen's getDataCache, so both screens see one cached
        // list.
        return mCacheStore.getPubNewsList(ResourceType.RESOURCE_CLINICAL);
    }

    @Override
    protected final boolean isLoadMoreEnabled() {
        // Reports load-more as off to the base class.
        return false;
    }

    @Override
    protected final BaseListAdapter createAdapter(Activity act, ArrayList newsList) {
        // Rows are built by ResourceNewsKeyedList over the same list that the click listener
        // indexes.
        return (new ResourceNewsKeyedList(act, newsList));
    }

    @Override
    public final void loadFirstPage() {
        // Mode 1 makes the list reply replace the cached list instead of merging into it.
        super.loadMode = 1;

        ArticleInfo myInfo = userPrefs.getUserInfo();

        listTask = new PubResourceListTask(
                this, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_CLINICAL, entityType
        );
        // The sixth argument "20" is sent as the page size, after entityId.
        listTask.execute(
                myInfo.title,
                myInfo.author,
                "v1",
                "MIMS Publication",
                entityId,
                "20"
        );
    }
    @Override
    protected final void loadPage(int fetchMode) {
        // The dialog cannot be cancelled; onResult dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(loadingMessage);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The mode is kept so a login reply can tell whether to repeat the list request.
        super.fetchMode = fetchMode;

        // Get api version and handle compatibility.
        userPrefs = new AppPreferences(getApplicationContext());
        // This store is opened with 5, unlike the list cache, which uses 29.
        CacheStore mCacheStore = new CacheStore(getApplicationContext(), 5);
        HashMap<String, String> apiVersion = mCacheStore.getApiVersion();

        // Without a cached API version carrying supported_version, the dialog is closed and no
        // request is made.
        if (apiVersion == null || apiVersion.get("supported_version") == null) {
            progressDialog.dismiss();
            return;
        }

        // Only fetchMode 1 issues a request, and it sends no page size; other modes leave the
        // dialog showing.
        switch (super.fetchMode) {
            case 1: {
                ArticleInfo myInfo = this.userPrefs.getUserInfo();
                listTask = new PubResourceListTask(
                        this, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_CLINICAL, entityType
                );
                listTask.execute(
                        myInfo.title,
                        myInfo.author,
                        "v1",
                        "MIMS Publication",
                        entityId
                );
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void onResult(HashMap response, ApiRequest apiRequestType) {
        // The dialog may not exist when the first page was started by loadFirstPage, so it is
        // checked before dismissal.
        if (response == null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            dialogHelper.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
            return;
        }

        try {
            final String content = (String) response.get("RESPONSE_STRING");
            final String statusCode = (String) response.get("RESPONSE_STATUS");

            final ApiRequest request = apiRequestType;
            // All reply handling runs on the UI thread because it touches the adapter, the refresh
            // helper and the dialog.
            runOnUiThread(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public final void run() {
                    switch (request) {
                        case LOGIN: {
                            // Both 200 and 404 count as a usable login reply. A profile with a url
                            // then repeats the first-page request, with page size "20", when
                            // fetchMode is 1.
                            if (statusCode.equalsIgnoreCase("200") || statusCode.equalsIgnoreCase("404")) {
                                ArticleInfo myInfo;
                                try {
                                    myInfo = parseAndSaveProfile(content);
                                    if (myInfo.url != null) {
                                        switch (fetchMode) {
                                            case 1: {
                                                listTask = new PubResourceListTask(
                                                        PubResourceClinicalListActivity.this, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_CLINICAL, entityType
                                                );
                                                listTask.execute(
                                                        myInfo.title,
                                                        myInfo.author,
                                                        "v1",
                                                        "MIMS Publication",
                                                        entityId,
                                                        "20"
                                                );
                                                break;
                                            }
                                            default: {
                                                break;
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ErrorDialogHelper.showErrorDialog(PubResourceClinicalListActivity.this, statusCode, 1);
                                    progressDialog.dismiss();
                                }
                            } else {
                                ErrorDialogHelper.showErrorDialog(PubResourceClinicalListActivity.this, statusCode, 1);
                                // A failed login ends the load, so the dialog is closed here.
                                progressDialog.dismiss();
                            }
                            break;
                        }
                        case GET_PUB_RESOURCE_LIST_FOR_CLINICAL:{
                            if (statusCode.equals("200")) { // Success
                                ObjectMapper mapper = new ObjectMapper();
                                try {
                                    // The reply is a JSON array of objects, and each object
                                    // becomes one News, in order.
                                    ArrayList<HashMap<String, Object>> newsList = mapper.readValue(content, ArrayList.class);
                                    ArrayList<News> mNewsList = new ArrayList<News>();
                                    for (int i = 0; i < newsList.size(); i++) {
                                        HashMap<String, Object> newsData = newsList.get(i);
                                        News news = new News().getInstance(newsData);
                                        mNewsList.add(news);
                                    }
                                    // The screen shows only this reply's items, while the cache
                                    // below may hold the merged list.
                                    setItems(mNewsList);
                                    adapter.notifyDataSetChanged();
                                    helper.onRefreshComplete();
                                    CacheStore mCacheStore = new CacheStore(getApplicationContext(), 29);
                                    CacheEntry2 entry = new CacheEntry2();
                                    entry.items = mNewsList;
                                    // Mode 1 replaces the cache. Otherwise a non-empty reply is
                                    // merged: mode 3 appends and mode 2 prepends. For example, 20
                                    // cached items plus a next page of 20 gives 40. An empty reply
                                    // in modes 2 or 3 leaves the cache as it was.
                                    if (loadMode == 1) {
                                        mCacheStore.savePubNewsList(entry, ResourceType.RESOURCE_CLINICAL);
                                    } else if (mNewsList.size() != 0) {
                                        CacheEntry2 items = mCacheStore.getPubNewsList(ResourceType.RESOURCE_CLINICAL);
                                        ArrayList<News> items_ = items.items;
                                        if (loadMode == 3) {
                                            items_.addAll(mNewsList);
                                        } else if (loadMode == 2) {
                                            items_.addAll(0, mNewsList);
                                        }
                                        entry.items = items_;
                                        mCacheStore.savePubNewsList(entry, ResourceType.RESOURCE_CLINICAL);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A reply that is not a JSON array of objects, or a merge with
                                    // no cached list, ends here with a network-error alert.
                                    dialogHelper.showAlertDialog(PubResourceClinicalListActivity.this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
                                }
                            } else {
                                // A non-200 list reply, including 401, shows the error dialog with
                                // code 3; no login is attempted here.
                                ErrorDialogHelper.showErrorDialog(PubResourceClinicalListActivity.this, statusCode, 3);
                            }
                            // Every list branch ends by closing the dialog if one was shown.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void loadNextPage() {
        // Mode 3 makes the reply be appended to the cached list in onResult.
        super.loadMode = 3;
        CacheStore mCacheStore = new CacheStore(getApplicationContext(), 29);
        CacheEntry2 items = mCacheStore.getPubNewsList(ResourceType.RESOURCE_CLINICAL);
        ArrayList<News> newsList = items.items;
        ArticleInfo myInfo = userPrefs.getUserInfo();
        listTask = new PubResourceListTask(
                this, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_CLINICAL, entityType
        );
        // The id of the last cached item is the cursor for "next". This requires at least one
        // cached item, since an empty list throws at get(-1). For example, if the cached list ends
        // with id "x", the server is asked for the 20 items after "x".
        News my_news = newsList.get(newsList.size() - 1);
        listTask.execute(
                myInfo.title,
                myInfo.author,
                "v1",
                "MIMS Publication",
                entityId,
                "20",
                my_news.id,
                "next"
        );
    }
}
