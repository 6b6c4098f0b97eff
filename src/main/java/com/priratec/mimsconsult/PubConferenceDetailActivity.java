/*
 * Shows conference report detail pages in the pub topic-detail pager, and backs the base class's
 * hooks with the conference list cache stored under topicKey. onCreate reads topicKey from the
 * intent. showAssetLink remembers the section title, conference id and view, then renders the
 * cached Conference whose id matches. Network replies come back through the two onResult
 * overloads. A detail reply with status 200 is rendered, and its raw JSON is stored in the cache
 * entries under its News title, where onTopicShown later finds the banner ad key. A 401 reply
 * starts a login, and an accepted login reply sends the conference detail request again.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.mimsconsult.mims.com.R;

import com.google.gson.Gson;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.Conference;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceDetailTask;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.ViewRequestTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.SerializableBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

/**
 * Fills in the hooks of PubAbstractTopicDetailActivity for conference reports; each cache access
 * builds a new CacheStore from the application context.
 */
public class PubConferenceDetailActivity extends PubAbstractTopicDetailActivity {
    @Override
    protected final SerializableBase getSession() {
        CacheStore cacheStore = new CacheStore(this.getApplicationContext(), 25);
        // The cached conference entry for topicKey serves as the session; other methods in this
        // class check such an entry for null before using it.
        return cacheStore.getPubConferenceList(topicKey);
    }

    @Override
    protected final void onTopicEvent(CacheStore localCacheStore, HashMap responseMap){
        // A topic event is saved as a conference item under topicKey.
        localCacheStore.savePubConferenceItem(responseMap, topicKey);
    }

    @Override
    protected final boolean handleEventUrl(CacheStore localCacheStore, String url) {
        // A URL counts as handled only when the cache already holds a conference for it.
        return localCacheStore.hasConference(url);
    }

    @Override
    protected final void bindTopic(CacheStore localCacheStore, HashMap responseMap) {
        // Binding a topic hands the response map to deleteConference on the cache.
        localCacheStore.deleteConference(responseMap);
    }

    @Override
    protected final void onTopicShown() {
        // The banner ad key comes from the detail JSON cached by onResult (with extras) under
        // this page's title. If nothing is cached for that title, readValue gets null and throws,
        // the catch takes it, and no banner is shown.
        News page = (News) this.newsList.get(this.currentIndex);
        CacheStore cacheStore = new CacheStore(getApplicationContext(), 15);
        CacheEntry localDbEntry = cacheStore.getPubConferenceList(this.topicKey);
        ObjectMapper mapper = new ObjectMapper();
        if (localDbEntry != null) {
            try {
                // entries maps a News title to the raw detail JSON string; the map parsed from it
                // becomes a News so that its adsKey can pick the banner.
                HashMap responseMap = mapper.readValue((String) localDbEntry.entries.get(page.title), HashMap.class);
                News instance = page.getInstance(responseMap);
                this.showBannerAdWithKey(pager, createAdListener(), instance.adsKey);
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
            }
        }
    }

    @Override
    protected final ApiRequest getDataService(){
        // Requests built by the base class go to the conference detail endpoint.
        return ApiRequest.GET_CONFERENCE_DETAIL;
    }

    @Override
    protected final TopicDetailPagerAdapter createAdapter(ArrayList newsList) {
        return new ConferenceDetailPagerAdapter(this, this, newsList);
    }

    @Override
    protected final CacheEntry2 getDataCache(){
        CacheStore cacheStore = new CacheStore(getApplicationContext(), 39);
        // The pager data comes from the news list cached under PUB_CONFERENCE_SUBLIST, not from
        // the conference list cache that the other methods use.
        return cacheStore.getPubNewsList(ResourceType.PUB_CONFERENCE_SUBLIST);
    }

    @Override
    public final void onResult(HashMap responseMap, ApiRequest requestType) {
        if (responseMap == null) {
            this.dialogHelper.showAlertDialog(this, this.getString(R.string.str_request_error), this.getString(R.string.str_network_error_long_desc), Boolean.valueOf(false));
        } else {
            try {
                String response = (String) responseMap.get("RESPONSE_STRING");
                String status = (String) responseMap.get("RESPONSE_STATUS");
                switch (requestType) {
                    case LOGIN:
                        // Login status 200 and 404 are both accepted. The profile is parsed and
                        // saved, then the detail request is sent again with the sectionTitle,
                        // conferenceId and currentView that showAssetLink stored.
                        if(status.equalsIgnoreCase("200") || status.equalsIgnoreCase("404")) {
                            try {
                                ArticleInfo info = parseAndSaveProfile(response);
                                if(info.url != null) {
                                    this.userService = new ConferenceDetailTask(this, ApiRequest.GET_CONFERENCE_DETAIL);
                                    this.userService.execute(info.title, info.author, "v1", this.sectionTitle, conferenceId, currentView);
                                }
                            } catch(JSONException e) {
                                e.printStackTrace();
                                ErrorDialogHelper.showErrorDialog(PubConferenceDetailActivity.this, status, 1);
                                ((ProgressDialog)null).dismiss();
                            }
                        } else {
                            ErrorDialogHelper.showErrorDialog(PubConferenceDetailActivity.this, status, 1);
                            ((ProgressDialog)null).dismiss();
                        }
                        break;
                    case GET_CONFERENCE_DETAIL:
                        if(status.equals("200")) {
                            try {
                                // With more than one page the title shows the position; for
                                // example currentIndex 2 in a list of 5 gives "3 of 5". A single
                                // page gets the fixed title.
                                if(this.newsList.size() > 1){this.actionBar.setTitle(String.format("%d of %d", new Object[]{currentIndex + 1, newsList.size()}));}
                                else{this.actionBar.setTitle(R.string.news_cme_title);}
                                TopicDetailPagerAdapter adapter = this.getAdapter();

                                // The adapter inflates pages for currentIndex first and is then
                                // told its data changed, so the pager redraws with the new
                                // content.
                                adapter.inflatePages(currentIndex);
                                adapter.notifyDataSetChanged();

                            } catch(Exception e1) {
                                e1.printStackTrace();
                            }
                        } else if(status.equalsIgnoreCase("401")) {
                            // A 401 starts a LoginTask with the saved user title and source.
                            ArticleInfo info = this.userPrefs.getUserInfo();
                            String title = info.title;
                            String authorId = info.source;
                            this.referenceService = new LoginTask(this);
                            this.referenceService.execute(title, authorId);
                        } else {
                            ErrorDialogHelper.showErrorDialog(PubConferenceDetailActivity.this, status, 3);
                        }
                }
            } catch(Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * These three are set by showAssetLink and reused when a login reply in the extras-less
     * onResult sends the detail request again.
     */
    private String sectionTitle;
    private String conferenceId;
    private View currentView;

    @Override
    protected final void showAssetLink(String sectionTitle, String conferenceId, String assetName, View view) {
        // They are stored before the lookup, so they are kept even when no cached conference
        // matches.
        this.conferenceId = conferenceId;
        this.sectionTitle = sectionTitle;
        this.currentView = view;
        CacheStore cacheStore = new CacheStore(this.getApplicationContext(), 25);
        CacheEntry savedSp = cacheStore.getPubConferenceList(this.topicKey);
        if(savedSp != null && savedSp.items!= null) {
            // Linear scan of the cached conferences. The first one whose id matches is serialised
            // from its map with Gson and rendered. If none matches, nothing is rendered.
            for (int i=0; i<savedSp.items.size(); i++) {
                Conference item = (Conference) savedSp.items.get(i);
                if(item.id.equals(conferenceId)) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(item.map);
                    this.renderTopic(view, jsonString);
                    break;
                }
            }
        }
    }

    @Override
    public final void onResult(HashMap responseMap, ApiRequest requestType, Object... extras) {
        if(responseMap == null) {
            this.dialogHelper.showAlertDialog(this, this.getString(R.string.str_request_error), this.getString(R.string.str_network_error_long_desc), Boolean.valueOf(false));
        } else {
            try {
                final String response = (String)responseMap.get("RESPONSE_STRING");
                String status = (String)responseMap.get("RESPONSE_STATUS");
                final View view = (View) extras[0];
                String url = (String) extras[1];
                ArticleInfo info = this.userPrefs.getUserInfo();
                Intent intent;
                switch (requestType) {
                    case LOGIN:
                        try {
                            // A JSON error in the login reply shows an error, and the detail
                            // request below is not sent again.
                            this.handleLoginResponse(response, status, this);
                        }catch (JSONException e) {
                            e.printStackTrace();
                            ErrorDialogHelper.showErrorDialog(this, status, 1);
                            break;
                        }
                        // Any other login status stops here with no retry. On 200 or 404 the
                        // detail request goes out again for the same view and URL, with the
                        // channel taken from the URL by channelOf.
                        if (!status.equals("200") && !status.equals("404")) break;

                        this.userService = new ConferenceDetailTask(this, ApiRequest.GET_CONFERENCE_DETAIL);
                        this.userService.execute(info.title, responseValue, "v1", channelOf(url), url, view);
                        break;
                    case GET_CONFERENCE_DETAIL:
                    case GET_NEWS_DETAILS:
                        if(status.equals("200")) {
                            // Rendering is handed to runOnUiThread, then the caching below runs on
                            // the calling thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    renderTopic(view, response);
                                }
                            });

                            // The raw response is cached under its parsed News title in the
                            // topicKey entry, and the entry and its entries map are created if
                            // missing. A parse or save failure is only logged and leaves the
                            // rendered page as it is.
                            CacheStore localCacheStore = new CacheStore(getApplicationContext(), 25);
                            CacheEntry savedSp = localCacheStore.getPubConferenceList(topicKey);
                            ObjectMapper mapper = new ObjectMapper();

                            try {
                                HashMap detailMap = (HashMap)mapper.readValue(response, HashMap.class);
                                detailMap.get("title");
                                News news = (new News()).getInstance(detailMap);
                                if(savedSp == null) {
                                    savedSp = new CacheEntry();
                                }

                                if(savedSp.entries == null) {
                                    savedSp.entries = new HashMap();
                                }

                                // A reply with the same title overwrites the earlier JSON, so each
                                // title keeps only its latest detail.
                                savedSp.entries.put(news.title, response);
                                localCacheStore.savePubConferenceList(savedSp, this.topicKey);
                            } catch (Exception e) {
                                Log.e("App Log", e.getMessage());
                            }
                        } else if(status.equalsIgnoreCase("401")) {
                            // A 401 starts a ViewRequestTask login with the user's title and
                            // source, passing the view and URL along as arguments.
                            ArticleInfo i = this.userPrefs.getUserInfo();
                            this.settingsService = new ViewRequestTask(this, ApiRequest.LOGIN);
                            this.settingsService.execute(i.title, i.source, view, url);
                        } else if(status.equalsIgnoreCase("500")) {
                            // A 500 leaves the detail screen. GuidelinesMainLayout is started with
                            // KEY_REFRESH_DISEASE_FOCUS set and FLAG_ACTIVITY_CLEAR_TOP, and this
                            // activity finishes.
                            intent = new Intent(this.getApplicationContext(), GuidelinesMainLayout.class);
                            intent.putExtra("KEY_REFRESH_DISEASE_FOCUS", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            this.startActivity(intent);
                            this.finish();
                        } else {
                            ErrorDialogHelper.showErrorDialog(this, status, 3);
                        }
                        break;
                }
            } catch(Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected final void initViews() {
        // The action bar gets a close action as home and three actions in order: font size,
        // bookmark and share. The helper, actionBarListener and menuHandler fields keep references
        // to them.
        this.actionBar = (ActionBar) this.findViewById(R.id.actionbar);
        this.actionBar.setHomeAction(new CloseTopicDetailAction(this));
        this.helper = new FontSizeToggleAction(this);
        this.actionBar.addAction(this.helper);
        this.actionBarListener = new BookmarkToggleAction(this);
        this.actionBar.addAction(this.actionBarListener);
        this.menuHandler = new ShareAction2(this);
        this.actionBar.addAction(this.menuHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // topicKey is set before super.onCreate, so any hook above that the base setup calls
        // already sees the key from the intent.
        topicKey = (PubListType) getIntent().getSerializableExtra(REFERENCE_TYPE_KEY);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void setActionBarTitle(String title) {
        // Only reports the title to analytics under Conference and Conference Report Detail with
        // PROP_19; the action bar title is left as it is.
        localeHelper.trackProperty(this.getApplication(), "Conference", "Conference Report Detail", title, PropKey.PROP_19, 2);
    }

    @Override
    protected final void hideTitle() {
        this.actionBar.setTitle(R.string.special_report_conference_report);
    }

    private PubListType topicKey;
}
