/*
 * Shows News and CME items one per pager page and handles the network results that feed them. The
 * extras-free onResult handles a login and the list fetches, updating the title and the pager; the
 * onResult with extras handles single-item detail fetches, rendering the page View passed along,
 * caching the raw JSON under the item id and showing a banner ad for the visible item. A 401
 * starts a login with stored credentials; a LOGIN result in the extras-free overload starts a
 * special-reports list fetch, while one in the extras overload requests the same topic's detail
 * again. showAssetLink, onTopicShown and the cache getters read the same NEWS_CME cache that
 * detail results write into.
 */
package com.priratec.mimsconsult;

import com.priratec.mimsconsult.utils.AppPreferences;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceDetailTask;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.NewsListTask;
import com.priratec.mimsconsult.services.ViewRequestTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.SavedItem;
import com.priratec.mimsconsult.utils.SerializableBase;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

public class PubNewsCMEDetailActivity extends PubAbstractTopicDetailActivity {

    /**
     * Holds the paramID last passed to showAssetLink, which is also the key it matched against the
     * cached entries.
     */
    private String topicKey;
    /**
     * Holds the id last passed to showAssetLink; onResult with extras uses its own local topicId
     * read from the extras, not this field.
     */
    private String topicId;

    /**
     * Last special-reports list task started from the extras-free LOGIN branch; each such login
     * replaces it.
     */
    private NewsListTask specialReportsTask;

    /**
     * Handles results delivered without extras: LOGIN and the two list requests. A null response
     * means the request failed and only an alert is shown. Any exception while parsing is caught
     * by the outer catch and only printed. This includes a missing status, which makes the status
     * comparisons throw.
     */
    @Override
    public void onResult(HashMap response, ApiRequest service) {
        if (response == null) {
            dialogHelper.showAlertDialog(PubNewsCMEDetailActivity.this,
                    getString(R.string.str_request_error),
                    getString(R.string.str_network_error_long_desc),
                    false);
        } else {
            try {
                String resultString = (String) response.get("RESPONSE_STRING");
                String status = (String) response.get("RESPONSE_STATUS");
                switch (service) {
                    case LOGIN:
                        // Both 200 and 404 count as a usable login response. The profile is parsed
                        // and saved, and a special-reports list fetch starts only if the parsed
                        // profile has a url; any other status shows error dialog variant 1.
                        if (status.equalsIgnoreCase("200")
                                || status.equalsIgnoreCase("404")) {
                            try {
                                ArticleInfo account = parseAndSaveProfile(resultString);
                                if (account.url != null) {
                                    specialReportsTask = new NewsListTask(this, ApiRequest.GET_ALL_NEWS_SPECIAL_REPORTS);
                                    // Uses the profile's title and author with fixed version,
                                    // source and count strings; the case below handles this
                                    // request type.
                                    specialReportsTask.execute(account.title, account.author, "v1",
                                            "MIMS Publication", "20");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ErrorDialogHelper.showErrorDialog(
                                        PubNewsCMEDetailActivity.this, status, 1);
                            }
                        } else {
                            ErrorDialogHelper.showErrorDialog(
                                    PubNewsCMEDetailActivity.this, status, 1);
                        }
                        break;

                    case GET_ALL_NEWS_SPECIAL_REPORTS:
                    case GET_ALL_NEWS_CME:
                        // Only an exact "200" is accepted here; for numeric codes this matches the
                        // case-insensitive checks used by LOGIN.
                        if (status.equals("200")) {
                            ObjectMapper mapper = new ObjectMapper();
                            try {
                                HashMap<String, Object> map = mapper.readValue(resultString, HashMap.class);
                                map.get("news");
                                map.get("load_more");
                                // The title counts pages from one: with currentIndex 2 and five
                                // items it reads "3 of 5". With one item or none, the fixed News
                                // and CME title is used.
                                if (newsList.size() > 1) {
                                    actionBar.setTitle(String.format("%d of %d", currentIndex + 1, newsList.size()));
                                } else {
                                    actionBar.setTitle(R.string.news_cme_title);
                                }

                                // The pager update is posted with runOnUiThread so it runs on the
                                // UI thread whichever thread delivers this result. Pages are
                                // inflated around currentIndex before the adapter is told its data
                                // changed.
                                PubNewsCMEDetailActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        TopicDetailPagerAdapter adapter = getAdapter();
                                        adapter.inflatePages(currentIndex);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                // A freshly constructed SavedItem is stored as the NEWS_CME list;
                                // onTopicShown treats any non-null stored list as the cue to read
                                // cached detail JSON.
                                SavedItem savedItem = new SavedItem();
                                CacheStore store = new CacheStore(getApplicationContext(), 10);
                                store.saveNewsList(savedItem, ResourceType.NEWS_CME);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (status.equalsIgnoreCase("401")) {
                            ArticleInfo account = new AppPreferences(getApplicationContext()).getUserInfo();
                            referenceService = new LoginTask(this);
                            referenceService.execute(account.title, account.source);
                        } else {
                            // Other statuses show error dialog variant 3.
                            ErrorDialogHelper.showErrorDialog(
                                    PubNewsCMEDetailActivity.this, status, 3);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles results that carry extras: extras[0] must be the page View and extras[1] the topic
     * id, or the cast or index fails and the outer catch only prints it. The account is read from
     * preferences once, before the switch, and reused by the LOGIN retry.
     */
    @Override
    public void onResult(HashMap response, ApiRequest service,
            Object... extras) {
        if (response == null) {
            dialogHelper.showAlertDialog(PubNewsCMEDetailActivity.this,
                    getString(R.string.str_request_error),
                    getString(R.string.str_network_error_long_desc),
                    false);
        } else {
            final String resultString;
            String status;
            try {
                resultString = (String) response.get("RESPONSE_STRING");
                status = (String) response.get("RESPONSE_STATUS");
                final View view = (View) extras[0];
                final String topicId = (String) extras[1];
                ArticleInfo account = new AppPreferences(getApplicationContext()).getUserInfo();
                switch (service) {
                    case GET_NEWS_DETAILS:
                        // Rendering is posted to the UI thread first, so the page is drawn even if
                        // the caching below fails.
                        if (status.equals("200")) {
                            PubNewsCMEDetailActivity.this
                                    .runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            renderTopic(view, resultString);
                                        }
                                    });
                            CacheStore store = new CacheStore(
                                    getApplicationContext(),
                                    10);
                            CacheEntry2 cache = store
                                    .getPubNewsList(ResourceType.NEWS_CME);
                            News news = null;
                            ObjectMapper mapper = new ObjectMapper();
                            try {
                                HashMap<String, Object> map = mapper
                                        .readValue(resultString,
                                                HashMap.class);
                                news = new News().getInstance(map);
                                // The entries map may not exist yet on a first save, so it is
                                // created before the JSON is stored under the item id. A later
                                // fetch of the same id overwrites that entry.
                                if (cache.entries == null)
                                    cache.entries = new HashMap<String, String>();
                                    
                                cache.entries.put(news.id, resultString);
                            } catch (Exception e) {
                                e.getMessage();
                                // If the JSON cannot be turned into a News, the method returns
                                // without saving the cache or showing an ad, though rendering was
                                // already posted.
                                return;
                            }
                            try {
                                store.savePubNewsList(cache, ResourceType.NEWS_CME);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // The banner is shown only when this result's topic id matches the
                                // item at currentIndex, so results for other pages leave the ad
                                // alone. A failed lookup skips the banner.
                                if (((News) newsList.get(currentIndex)).id
                                        .equals(topicId))
                                    showBannerAdWithKey(pager, createAdListener(),
                                            news.adsKey);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        } else if (status
                                .equalsIgnoreCase("401")) {
                            account = new AppPreferences(getApplicationContext()).getUserInfo();
                            // The view and topic id are passed along with the credentials so the
                            // LOGIN case below has the page View and topic id it expects in its
                            // extras.
                            settingsService = new ViewRequestTask(this,
                                    ApiRequest.LOGIN);
                            settingsService.execute(account.title, account.source,
                                    view, topicId);
                        } else if (status
                                .equalsIgnoreCase("500")) {
                            // On 500, the list screen is reopened with a refresh flag, clearing
                            // activities above it, and this detail screen closes.
                            Intent i = new Intent(
                                    PubNewsCMEDetailActivity.this
                                            .getApplicationContext(),
                                    PubNewsCMEListActivity.class);
                            i.putExtra("NEWS_TYPE",
                                    ResourceType.NEWS_CME.toString());
                            i.putExtra("KEY_REFRESH", true);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(i);
                            PubNewsCMEDetailActivity.this.finish();
                        } else {
                            ErrorDialogHelper.showErrorDialog(PubNewsCMEDetailActivity.this, status, 3);
                        }
                        break;

                    case LOGIN:
                        try {
                            PubNewsCMEDetailActivity.this.handleLoginResponse(
                                    resultString, status,
                                    PubNewsCMEDetailActivity.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // handleLoginResponse runs for every status, but the detail is requested
                        // again only after a 200 or 404.
                        if (!status.equals("200") && !status.equals("404")) break;
                        userService = new ConferenceDetailTask(
                                PubNewsCMEDetailActivity.this,
                                ApiRequest.GET_NEWS_DETAILS);
                        // The topic from extras is requested again, with the new token.
                        userService.execute(account.title, responseValue,
                                "v1", channelOf(topicId),
                                topicId, view);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }

    }

    /**
     * Renders a cached item without a network call. It scans the NEWS_CME entries and renders the
     * first one whose key equals paramID; if none matches, nothing is drawn. The entries map must
     * be non-null here.
     */
    @Override
    protected void showAssetLink(String id, String paramID, String name, View view) {
        // Stored as the channel and topic last shown from the cache.
        topicId = id;
        this.topicKey = paramID;
        Context context = getApplicationContext();
        CacheEntry2 cacheEntry = new CacheStore(context, 23)
                .getPubNewsList(ResourceType.NEWS_CME);
        for (Map.Entry entry : cacheEntry.entries.entrySet()) {
            String key = (String) entry.getKey();
            String result = (String) entry.getValue();
            if (key.equals(paramID)) {
                new StringBuilder("load from cache: ").append(name);
                PubNewsCMEDetailActivity.this.renderTopic(view, result);
                break;
            }
        }
    }

    /**
     * Builds the pager adapter over the given list, passing this activity for both of the bridge's
     * activity arguments.
     */
    @Override
    protected TopicDetailPagerAdapter createAdapter(ArrayList list) {
        TopicDetailPagerAdapter adapter = new NewsCmeDetailBridge(
                PubNewsCMEDetailActivity.this,
                PubNewsCMEDetailActivity.this, list);
        return adapter;
    }

    /**
     * Saves the given map as a NEWS_CME item in the store.
     */
    @Override
    protected void onTopicEvent(CacheStore cacheStore, HashMap cache) {
        cacheStore.saveNewsItem(cache, ResourceType.NEWS_CME);
    }

    /**
     * Returns whether the store already holds a NEWS_CME item with the decoded id.
     */
    @Override
    protected boolean handleEventUrl(CacheStore cacheStore, String decodeId) {
        return cacheStore.hasNewsItem(decodeId, ResourceType.NEWS_CME);
    }

    /**
     * Removes the given item from the NEWS_CME store.
     */
    @Override
    protected void bindTopic(CacheStore cacheStore, HashMap cache) {
        cacheStore.deleteNewsItem(cache, ResourceType.NEWS_CME);
    }

    /**
     * Does not change the action bar. It reports the title to localeHelper.trackProperty under
     * fixed section and page labels, with PropKey.PROP_17 and 2.
     */
    @Override
    protected void setActionBarTitle(String title) {
        localeHelper.trackProperty(getApplication(),
                "News and CME",
                "News and CME Detail",
                title, PropKey.PROP_17,
                2);
    }

    /**
     * Shows the banner ad for the current item. When a NEWS_CME list has been saved, the ad key
     * comes from the detail JSON cached under the item id; if that JSON is missing or unreadable,
     * the exception is printed and no banner is shown. Without a saved list, the list item's own
     * adsKey is used.
     */
    @Override
    protected void onTopicShown() {
        News news = (News) newsList.get(currentIndex);
        CacheStore cacheStore = new CacheStore(getApplicationContext(),
                10);
        SavedItem cache = cacheStore.getNewsList(ResourceType.NEWS_CME);
        ObjectMapper mapper = new ObjectMapper();
        if (cache != null) {
            Map<String, String> entries = cacheStore.getPubNewsList(ResourceType.NEWS_CME).entries;
            try {
                HashMap _map = mapper.readValue(entries.get(news.id), HashMap.class);
                News _news = (News) news.getInstance(_map);
                showBannerAdWithKey(pager, createAdListener(), _news.adsKey);
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }

        } else {
            showBannerAdWithKey(pager, createAdListener(), news.adsKey);
        }
    }

    /**
     * Fills the action bar: home closes the detail, then the font size, bookmark and share actions
     * are added in that order.
     */
    @Override
    protected void initViews() {
        this.actionBar = (ActionBar) findViewById(R.id.actionbar);
        this.actionBar.setHomeAction(new CloseTopicDetailAction(this));
        this.helper = new FontSizeToggleAction(this);
        this.actionBar.addAction(this.helper);
        this.actionBarListener = new BookmarkToggleAction(this);
        this.actionBar.addAction(this.actionBarListener);
        this.menuHandler = new ShareAction2(this);
        this.actionBar.addAction(this.menuHandler);        
    }

    /**
     * Resets the title to the fixed News and CME string, replacing any page counter.
     */
    @Override
    protected void hideTitle() {
        actionBar.setTitle(R.string.news_cme_title);        
    }

    @Override
    protected ApiRequest getDataService() {
        // Detail fetches use GET_NEWS_DETAILS, so their results arrive in the onResult with extras.
        return ApiRequest.GET_NEWS_DETAILS;
    }

    /**
     * getSession and getDataCache each load a fresh copy of the NEWS_CME pub list on every call,
     * so entries saved by detail results are included.
     */
    @Override
    protected SerializableBase getSession() {
        return new CacheStore(getApplicationContext(), 23).getPubNewsList(ResourceType.NEWS_CME);
    }

    @Override
    protected CacheEntry2 getDataCache() {
        return new CacheStore(getApplicationContext(), 23).getPubNewsList(ResourceType.NEWS_CME);
    }

}
