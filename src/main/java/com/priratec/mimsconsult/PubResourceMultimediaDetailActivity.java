/*
 * Pages through multimedia items in a detail view, filling its base class's hooks with a
 * multimedia-typed cache, adapter, action bar and analytics. A page body comes first from a cache
 * of item JSON keyed by news id. The three-argument onResult handles a detail fetch. On 200 it
 * renders the JSON into the requesting view, stores it in that cache and may show a banner ad. On
 * 401 it logs in again, and its LOGIN reply re-issues the same request; on 500 it returns to the
 * list screen. The two-argument onResult runs a similar login-then-retry loop for the multimedia
 * resource list.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.analytics.PropEntry;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceDetailTask;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.PubResourceListTask;
import com.priratec.mimsconsult.services.ViewRequestTask;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.SavedItem;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

public class PubResourceMultimediaDetailActivity extends PubAbstractResourceTopicDetailActivity {

    //page detail news id to be load and display.
    private String newsId;

    //page detail topic id to be load and display.
    private String topicId;

    @Override
    protected final ApiRequest getDataService() {
        return ApiRequest.GET_NEWS_DETAILS;
    }

    /**
     * Each call builds a new CacheStore and reads the multimedia list from storage, so it sees
     * what was last saved, such as entries written by the detail reply.
     */
    @Override
    protected final CacheEntry2 getDataCache() {
        return new CacheStore(getApplicationContext(), 31)
                .getPubNewsList(ResourceType.RESOURCE_MULTIMEDIA);
    }

    /**
     * Returns the same stored multimedia list as getDataCache.
     */
    @Override
    protected final CacheEntry2 getSession() {
        return new CacheStore(getApplicationContext(),
                31).getPubNewsList(ResourceType.RESOURCE_MULTIMEDIA);
    }

    /**
     * onTopicEvent stores and bindTopic removes the item map in the multimedia saved items;
     * handleEventUrl below asks whether a link is among them.
     */
    @Override
    protected final void onTopicEvent(CacheStore session, HashMap map) {
        session.saveNewsItem(map, ResourceType.RESOURCE_MULTIMEDIA);
    }

    @Override
    protected final void bindTopic(CacheStore session, HashMap map) {
        session.deleteNewsItem(map, ResourceType.RESOURCE_MULTIMEDIA);
    }

    @Override
    protected final boolean handleEventUrl(CacheStore session, String linkUrl) {
        return session.hasNewsItem(linkUrl, ResourceType.RESOURCE_MULTIMEDIA);
    }

    /**
     * Every page of the pager is built by MultimediaDetailBridge over childData.
     */
    @Override
    protected final TopicDetailPagerAdapter createAdapter(ArrayList childData) {
        return new MultimediaDetailBridge(this, this, childData);
    }

    /**
     * The ids are kept as the ones last shown from the cache; the LOGIN branch of
     * onResult(HashMap, ApiRequest, Object...) repeats the detail request for the topic in its callback.
     */
    @Override
    protected final void showAssetLink(String topicId, String newsId, final String topic, final View resultView) {

            // Both ids are recorded before the lookup, so they change even when no cached copy is
            // found.
            this.topicId = topicId;
            this.newsId = newsId;

        // Only the stored copy is consulted here; with no list, no entries or no matching key,
        // nothing is rendered and the view stays as it was.
        CacheEntry2 cache = new CacheStore(
                getApplicationContext(),
                28).getPubNewsList(ResourceType.RESOURCE_MULTIMEDIA);

        if ((cache != null) &&
                (cache.entries != null)) {

            Iterator iterator = cache.entries.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                // Keys are compared with equals against newsId; the first match is rendered and
                // the scan stops.
                if (key.equals(newsId)) {
                    new StringBuilder("load from cache: ").append(topic);
                    renderTopic(resultView, value);
                    break;
                }
            }
        }
    }

    @Override
    protected final void initViews() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setHomeAction(new CloseTopicDetailAction(this));
        helper = new FontSizeToggleAction(this);
        actionBar.addAction(helper);

        menuHandler = new ShareAction2(this);
        actionBar.addAction(menuHandler);
    }

    /**
     * Sends an analytics list event rather than changing the bar: PROP_23 carries the inherited
     * topicName and PROP_24 the given title.
     */
    @Override
    protected final void setActionBarTitle(String title) {
        ArrayList<PropEntry> propEntries = new ArrayList<PropEntry>();
        PropEntry item21 = new com.priratec.analytics.AnalyticsTracker().createEntry();
        item21.value = topicName;
        item21.key = PropKey.PROP_23;
        propEntries.add(item21);

        PropEntry item22 = new com.priratec.analytics.AnalyticsTracker().createEntry();
        item22.value = title;
        item22.key = PropKey.PROP_24;
        propEntries.add(item22);


        // Caller "DiseasePortal" files the event under the disease resource centre labels; any
        // other caller, null included, gets the brand labels, and testing null first avoids an
        // exception.
        if (caller != null && caller.equals("DiseasePortal")) {
            new AnalyticsTracker().trackList(getApplication(),
                    "Disease Resource Center",
                    "DRC Multimedia Detail",
                    propEntries,
                        2);
        } else {
            new AnalyticsTracker().trackList(getApplication(),
                        "Brand Resource Center",
                        "BRC Multimedia Detail",
                    propEntries,
                        2);
        }
    }

    @Override
    protected final void onTopicShown() {
        // Shows the ad for the page just displayed: the item's cached JSON is looked up by its id,
        // turned into a News, and its adsKey is used.
        News currentNews = (News) newsList.get(currentIndex);
        CacheStore session = new CacheStore(getApplicationContext(), 31);
        SavedItem newsEntry = session.getNewsList(ResourceType.RESOURCE_MULTIMEDIA);

        ObjectMapper mapper = new ObjectMapper();
        // Nothing happens unless a multimedia saved list exists in the store. Any failure while
        // reading or parsing the cached JSON, such as an item not yet cached, ends in the catch
        // and no ad is shown.
        if (newsEntry != null) {
            try {
                HashMap newsMap = new HashMap();
                String newsJsonContent = getDataCache().entries.get(currentNews.id);
                newsMap = mapper.readValue(newsJsonContent, HashMap.class);
                News news = currentNews.getInstance(newsMap);
                showBannerAdWithKey(pager, createAdListener(), news.adsKey);
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }

    @Override
    protected final void hideTitle() {
        actionBar.setTitle(R.string.str_multimedia);
    }

    /**
     * Handles list-level replies; any exception inside, including a missing status, is printed and
     * the reply is otherwise dropped.
     */
    @Override
    public final void onResult(HashMap responseData, ApiRequest taskRequestType) {
        if (responseData == null) {
            dialogHelper.showAlertDialog(this,
                    getString(R.string.str_request_error),
                    getString(R.string.str_network_error_long_desc),
                    false);
        } else {
            try {
                String responseString = (String) responseData.get("RESPONSE_STRING");
                String responseStatus = (String) responseData.get("RESPONSE_STATUS");

                switch (taskRequestType) {

                    case LOGIN:

                        // Both 200 and 404 count as a usable login reply; other codes show the
                        // error dialog.
                        if (!responseStatus.equalsIgnoreCase("200") &&
                                !responseStatus.equalsIgnoreCase("404")) {
                            ErrorDialogHelper.showErrorDialog(this, responseStatus, 1);
                        } else {
                            try {
                                ArticleInfo articleInfo = parseAndSaveProfile(responseString);

                                // The list request is only sent when the parsed profile has a url;
                                // its title and author become the request's first two arguments.
                                if (articleInfo.url != null) {
                                    resourceLoader = new PubResourceListTask(this,
                                            ApiRequest.GET_PUB_RESOURCE_LIST_FOR_MULTIMEDIA,
                                            resourceData
                                    );
                                    resourceLoader.execute(new String[]{
                                            articleInfo.title,
                                            articleInfo.author,
                                            "v1",
                                            "MIMS Publication",
                                            null
                                    });
                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                                ErrorDialogHelper.showErrorDialog(this, responseStatus, 1);
                            }
                        }
                        break;

                    case GET_PUB_RESOURCE_LIST_FOR_MULTIMEDIA:

                        if (responseStatus.equals("200")) {
                            ObjectMapper mapper = new ObjectMapper();
                            HashMap obj = null;
                            try {
                                obj = mapper.readValue(responseString,HashMap.class);
                                obj.get("news");
                                obj.get("load_more");

                                // The title shows the position: with currentIndex 2 among five
                                // items it reads "3 of 5"; a single item gets the fixed news
                                // title.
                                if (newsList.size() > 1) {
                                    actionBar.setTitle(String.format("%d of %d",
                                            currentIndex + 1,
                                            newsList.size())
                                    );
                                } else {
                                    actionBar.setTitle(R.string.str_resource_news_title);
                                }

                                // Pages are rebuilt around the current index before observers are
                                // told the data changed.
                                TopicDetailPagerAdapter mAdapter = getAdapter();
                                mAdapter.inflatePages(currentIndex);
                                mAdapter.notifyDataSetChanged();

                                // save data to storage
                                CacheStore session = new CacheStore(getApplicationContext(), 31);
                                session.saveNewsList(new SavedItem(),
                                        ResourceType.RESOURCE_MULTIMEDIA);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (responseStatus.equalsIgnoreCase("401")) {
                            ArticleInfo saveAccount = new AppPreferences(getApplicationContext()).getUserInfo();
                            referenceService = new LoginTask(this);
                            referenceService.execute(new String[]{
                                    saveAccount.title,
                                    saveAccount.source
                            });
                        } else {
                            ErrorDialogHelper.showErrorDialog(this, responseStatus, 3);
                        }
                        break;

                    default:
                        break;
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * params must hold the page view at index 0 and the requested news id at index 1. Both are
     * handed to the login retry and, from the LOGIN case, to the re-issued detail request, so the
     * reply renders into the page that asked for it.
     */
    @Override
    public final void onResult(HashMap responseData, ApiRequest taskRequestType, Object... params) {
        if (responseData == null) {
            dialogHelper.showAlertDialog(this,
                    getString(R.string.str_request_error),
                    getString(R.string.str_network_error_long_desc),
                    false);
        } else {
            try {
                final String responseString = (String) responseData.get("RESPONSE_STRING");
                String responseStatus = (String) responseData.get("RESPONSE_STATUS");
                final View view = (View) params[0];
                String requestedNewsId = (String) params[1];
                ArticleInfo account = new AppPreferences(getApplicationContext()).getUserInfo();

                switch (taskRequestType) {

                    case LOGIN:
                        try {
                            // Login JSON errors are only printed; the status check below still
                            // decides whether to retry.
                            handleLoginResponse(responseString, responseStatus, this);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        // Only 200 or 404 re-issues the detail request, with the channel derived
                        // from the requested id.
                        if (!responseStatus.equals("200") && !responseStatus.equals("404")) break;
                        userService = new ConferenceDetailTask(this, ApiRequest.GET_NEWS_DETAILS);
                        userService.execute(account.title, responseValue, "v1", channelOf(requestedNewsId), requestedNewsId, view);
                        break;

                    case GET_NEWS_DETAILS:
                        if (responseStatus.equals("200")) {
                            // runOnUiThread keeps the view update on the UI thread; if this
                            // already is that thread, it runs at once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    renderTopic(view, responseString);
                                }
                            });

                            CacheStore cacheManager = new CacheStore(getApplicationContext(), 31);
                            CacheEntry2 cache = cacheManager.getPubNewsList(ResourceType.RESOURCE_MULTIMEDIA);

                            ObjectMapper mapper = new ObjectMapper();
                            try {
                                HashMap resultMap = mapper.readValue(responseString, HashMap.class);
                                News news = new News().getInstance(resultMap);

                                // A list saved without entries gets a fresh map before the first
                                // item is put.
                                if (cache.entries == null) {
                                    cache.entries = new HashMap<>();
                                }

                                // The key is the id parsed from the reply, not requestedNewsId,
                                // and the whole cache object is then saved back.
                                cache.entries.put(news.id, responseString);
                                cacheManager.savePubNewsList(cache, ResourceType.RESOURCE_MULTIMEDIA);

                                // show the ad only if the loaded news is still the one on screen
                                if (((News) newsList.get(currentIndex)).id.equals(requestedNewsId)) {
                                    showBannerAdWithKey(pager, createAdListener(), news.adsKey);
                                }
                            } catch (Exception ex) {
                                // A parse or cache failure is swallowed after rendering was
                                // already posted, so the page still shows but is not cached and
                                // gets no ad.
                                ex.getMessage();
                            }
                        } else if (responseStatus.equalsIgnoreCase("401")) {
                            // On 401 the saved title and source are sent as a LOGIN request
                            // together with the view and id, so the LOGIN case above can repeat
                            // the detail request for the same page.
                            ArticleInfo saveAccount = new AppPreferences(getApplicationContext()).getUserInfo();
                            settingsService = new ViewRequestTask(this, ApiRequest.LOGIN);
                            settingsService.execute(saveAccount.title, saveAccount.source, view, requestedNewsId);
                        } else if (responseStatus.equalsIgnoreCase("500")) {
                            // On 500 the list screen is reopened with KEY_REFRESH set;
                            // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing list
                            // instance in the task, and this detail finishes as well.
                            Intent intent = new Intent(getApplicationContext(), PubResourceMultimediaListActivity.class);
                            intent.putExtra("KEY_REFRESH", true);
                            intent.putExtra(ENTITY_TYPE_KEY, resourceData);
                            intent.putExtra("caller", caller);
                            intent.putExtra("name", topicName);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            ErrorDialogHelper.showErrorDialog(this, responseStatus, 3);
                        }
                        break;

                    default:
                        break;
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

}
