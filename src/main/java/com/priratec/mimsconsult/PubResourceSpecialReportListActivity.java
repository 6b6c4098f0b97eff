/*
 * Lists special-report publication items for one topic, fetching them with PubResourceListTask and
 * caching them under the special-report resource type. Loads start from loadFirstPage,
 * loadNextPage or loadPage, which set loadMode or fetchMode, and onResult reads those fields when
 * the task reports back. onResult turns a JSON response into News items, refreshes the adapter,
 * and then replaces or merges the cached list. A LOGIN response can start the list fetch again.
 * Tapping an item caches it and opens the detail screen at the same index, but only while the
 * device is online.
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
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

public class PubResourceSpecialReportListActivity extends PubAbstractResourceTopicListActivity {
    @Override
    protected final AdapterView.OnItemClickListener createItemClickListener(final ArrayList<News> list) {
        // The listener keeps the list it was created with, so taps read from that list and not
        // from lists passed to setItems later.
        return new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> arg0, final View arg1, final int position,
                                          final long arg3) {
                // The click position is one ahead of the list index, so tapping position 1 reads
                // list item 0, and the same shifted index goes to the detail screen.
                final News item = list.get(position - 1);
                if (list != null) {
                    // When offline, the item is neither saved nor opened, and a network error
                    // alert is shown instead.
                    if (PubResourceSpecialReportListActivity.this.connectionDetector.isConnected()) {
                        final CacheStore store = new CacheStore(PubResourceSpecialReportListActivity.this.getApplicationContext(), 4);
                        // The tapped item's map is stored under the special-report type before the
                        // detail screen starts.
                        store.saveNewsItem(item.map, ResourceType.RESOURCE_SPECIAL_REPORT);
                        final Intent intent = new Intent(getApplicationContext(), PubResourceSpecialReportDetailActivity.class);
                        // The detail screen gets the list index, the entity type, and the caller
                        // and topic name it needs.
                        intent.putExtra(PubAbstractResourceTopicDetailActivity.INDEX_KEY, position - 1);
                        intent.putExtra(PubAbstractResourceTopicDetailActivity.ENTITY_TYPE_KEY, PubResourceSpecialReportListActivity.this.entityType);
                        intent.putExtra("caller", PubResourceSpecialReportListActivity.this.caller);
                        intent.putExtra("name", PubResourceSpecialReportListActivity.this.topicName);
                        PubResourceSpecialReportListActivity.this.startActivity(intent);
                    } else {
                        PubResourceSpecialReportListActivity.this.dialogHelper.showAlertDialog(PubResourceSpecialReportListActivity.this, PubResourceSpecialReportListActivity.this.getString(R.string.str_network_error), PubResourceSpecialReportListActivity.this.getString(R.string.str_network_error_long_desc),
                                false);
                    }
                }
            }
        };
    }

    @Override
    protected final BaseListAdapter createAdapter(final Activity activity, final ArrayList<News> list) {
        // Items are shown through a SpecialReportKeyedList adapter over the given list.
        return new SpecialReportKeyedList(activity, list);
    }

    @Override
    public final void loadFirstPage() {
        // loadMode 1 tells onResult to overwrite the cached list instead of merging into it.
        this.loadMode = 1;
        // The call passes the saved user info's title and author with fixed strings. The trailing
        // "20" is also sent by loadNextPage and the LOGIN retry, but not by loadPage.
        final ArticleInfo info = this.userPrefs.getUserInfo();
        (this.listTask = new PubResourceListTask(this, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_SPECIAL_REPORT, this.entityType)).execute(info.title, info.author, "v1", "MIMS Publication", this.entityId, "20");
    }

    @Override
    protected final boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected final void loadPage(final int fetchMode) {
        // The progress dialog is shown before any check. It is dismissed either in the early
        // return below or when onResult handles the response.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(this.loadingMessage);
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        this.fetchMode = fetchMode;
        this.userPrefs = new AppPreferences(getApplicationContext());
        final HashMap<String, String> apiVersion = new CacheStore(getApplicationContext(), 5).getApiVersion();
        // With no cached API version, or no "supported_version" entry in it, no request is
        // started.
        if (apiVersion == null || apiVersion.get("supported_version") == null) {
            this.progressDialog.dismiss();
            return;
        }
        // Only fetchMode 1 starts a request. Any other value starts nothing.
        switch (this.fetchMode - 1) {
            default:
                break;
            case 0: {
                // loadMode is not set here, so onResult merges according to whatever loadMode was
                // last set.
                final ArticleInfo info = this.userPrefs.getUserInfo();
                (this.listTask = new PubResourceListTask(this, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_SPECIAL_REPORT, this.entityType)).execute(info.title, info.author, "v1", "MIMS Publication", this.entityId);
            }
        }
    }

    @Override
    public final void onResult(HashMap serviceMap, ApiRequest apiRequest) {
        // A null map means the task produced no response, so the dialog is closed and a request
        // error is shown.
        if (serviceMap == null) {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            this.dialogHelper.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
            return;
        }

        try {
            final String response = (String) serviceMap.get("RESPONSE_STRING");
            final String status = (String) serviceMap.get("RESPONSE_STATUS");
            final ApiRequest request = apiRequest;
            // The response and status are captured as finals so the UI-thread runnable can read
            // them.
            this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    switch (request) {
                        case GET_PUB_RESOURCE_LIST_FOR_SPECIAL_REPORT: {
                            if (status.equals("200")) {
                                final ObjectMapper mapper = new ObjectMapper();
                                try {
                                    // Jackson reads the JSON array into a list of string maps, and
                                    // News.getInstance converts each map into an item.
                                    final ArrayList<HashMap<String, String>> mapList = mapper.readValue(response, ArrayList.class);
                                    final ArrayList<News> newsList = new ArrayList<News>();
                                    for (int i = 0; i < mapList.size(); i++) {
                                        newsList.add(new News().getInstance(mapList.get(i)));
                                    }
                                    // The screen shows the fetched page first, and the cache
                                    // update follows.
                                    setItems(newsList);
                                    adapter.notifyDataSetChanged();
                                    helper.onRefreshComplete();
                                    final CacheStore store = new CacheStore(getApplicationContext(), 30);
                                    final CacheEntry2 entry = new CacheEntry2();
                                    entry.items = newsList;
                                    // loadMode 1 overwrites the cache, even with an empty list. In
                                    // other modes an empty page leaves the cache alone. Otherwise,
                                    // with cached [A,B] and new [C], mode 3 stores [A,B,C] and
                                    // mode 2 stores [C,A,B].
                                    if (loadMode == 1) {
                                        store.savePubNewsList(entry, ResourceType.RESOURCE_SPECIAL_REPORT);
                                    } else if (newsList.size() != 0) {
                                        final CacheEntry2 cachedItems = store.getPubNewsList(ResourceType.RESOURCE_SPECIAL_REPORT);
                                        final ArrayList<News> itemsList = cachedItems.items;
                                        if (loadMode == 3) {
                                            itemsList.addAll(newsList);
                                        } else if (loadMode == 2) {
                                            itemsList.addAll(0, newsList);
                                        }
                                        entry.items = itemsList;
                                        store.savePubNewsList(entry, ResourceType.RESOURCE_SPECIAL_REPORT);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    dialogHelper.showAlertDialog(PubResourceSpecialReportListActivity.this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
                                }
                            } else {
                                // Any status other than "200" is passed to ErrorDialogHelper with
                                // code 3.
                                ErrorDialogHelper.showErrorDialog(PubResourceSpecialReportListActivity.this, status, 3);
                            }
                            // Each GET result closes the progress dialog, whether it succeeded or
                            // failed.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            break;
                        }
                        case LOGIN:
                            // LOGIN treats 200 and 404 alike: the profile is parsed and saved. The
                            // list is fetched again only when the profile has a url and fetchMode
                            // is 1.
                            if (status.equalsIgnoreCase("200") || status.equalsIgnoreCase("404")) {
                                try {
                                    final ArticleInfo info = parseAndSaveProfile(response);
                                    if (info.url != null) {
                                        switch (fetchMode - 1) {
                                            default:
                                                break;
                                            case 0: {
                                                (listTask = new PubResourceListTask(PubResourceSpecialReportListActivity.this, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_SPECIAL_REPORT, entityType)).execute(info.title, info.author, "v1", "MIMS Publication", entityId, "20");
                                            }
                                        }
                                    }
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                    // The dialog stays open after a successful LOGIN and is closed
                                    // by the next GET result. It is only closed here on failure.
                                    ErrorDialogHelper.showErrorDialog(PubResourceSpecialReportListActivity.this, status, 1);
                                    progressDialog.dismiss();
                                }
                            } else {
                                ErrorDialogHelper.showErrorDialog(PubResourceSpecialReportListActivity.this, status, 1);
                                progressDialog.dismiss();
                            }
                            break;
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions from reading the map, such as a value that is not a String, are only
            // logged, and no dialog is shown.
            e.printStackTrace();
        }
    }

    @Override
    public final void loadNextPage() {
        // loadMode 3 makes onResult append the returned page to the cached list.
        this.loadMode = 3;
        final CacheEntry2 cachedItems = new CacheStore(getApplicationContext(), 30).getPubNewsList(ResourceType.RESOURCE_SPECIAL_REPORT);
        // The request continues from the id of the last cached item, with "next". The cached list
        // must therefore be non-null and non-empty.
        final ArticleInfo info = this.userPrefs.getUserInfo();
        (this.listTask = new PubResourceListTask(this, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_SPECIAL_REPORT, this.entityType)).execute(info.title, info.author, "v1", "MIMS Publication", this.entityId, "20", ((News) cachedItems.items.get(cachedItems.items.size() - 1)).id, "next");
    }

    @Override
    protected final void setupActionBar() {
        final ActionBar actionBar = (ActionBar) this.findViewById(R.id.actionbar);
        // This screen hides the shared action bar entirely.
        actionBar.setVisibility(View.GONE);
    }

    @Override
    protected final void trackScreen() {
        // A caller of "DiseasePortal" is tracked under the disease resource center names. Any
        // other caller, including null, is tracked under the brand resource center names.
        if (this.caller != null && this.caller.equals("DiseasePortal")) {
            localeHelper.trackProperty(this.getApplication(), "Disease Resource Center", "DRC News and CME - Special Report List",
                    this.topicName, PropKey.PROP_23, 2);
        } else {
            localeHelper.trackProperty(this.getApplication(), "Brand Resource Center", "BRC News and CME - Special Report List",
                    this.topicName, PropKey.PROP_23, 2);
        }
    }

    @Override
    protected final CacheEntry2 getCachedResults() {
        // Reads the same cache (store 30) that onResult writes, so it returns the merged list from
        // earlier loads.
        final CacheStore store = new CacheStore(getApplicationContext(), 30);
        return store.getPubNewsList(ResourceType.RESOURCE_SPECIAL_REPORT);
    }
}
