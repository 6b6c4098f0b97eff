/*
 * Shows a list of conference topics, taken from the launching intent, as swipeable pages, with a
 * title of the form "n of m" and back, bookmark and share actions. onCreate builds the pager and a
 * page-change listener that keeps the static currentIndex, the intent's "news" extra and the
 * actions in step with the visible page. Network tasks report back through the two onResult
 * overloads, each of which switches on the request type on the UI thread. A 401 reply starts a
 * login with saved credentials, and that login's result fetches the detail again. Detail JSON is
 * cached under the topic title, and loadCurrentTopic reads it back into the current topic.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.webkit.WebView;

import cn.mimsconsult.mims.com.R;

import com.handmark.pulltorefresh.library.internal.NetworkChecker;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.ConferenceTopic;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceDetailTask;
import com.priratec.mimsconsult.services.ConferenceFetchTask;
import com.priratec.mimsconsult.services.ExtendedTaskCallback;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.ResourceViewTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.services.ViewRequestTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.SessionData;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

/**
 * Shows conference topics in a swipeable pager. onResult(map, type) handles plain task results; onResult with extras
 * handles results that also carry a page view and a jsessionid.
 */
public class ConferenceDetailActivity extends AbstractActivity implements TaskCallback, ExtendedTaskCallback {

    /**
     * Supplies the saved user info whose title and source fields are the login credentials on a
     * 401; created in onCreate.
     */
    AppPreferences sessionManager;

    /**
     * Raw list of ConferenceTopic items from the intent extra "DATA"; stays null when the activity
     * starts offline.
     */
    ArrayList topics;

    private ErrorDialogHelper dialogHelper3 = new ErrorDialogHelper();

    /**
     * LoginTask started by the plain onResult on a 401; its LOGIN result comes back to that same
     * overload.
     */
    LoginTask tokenRefreshTask;

    /**
     * Refetches the detail into a given page after the extended LOGIN branch succeeds.
     */
    ResourceViewTask conferenceDetailWithViewTask;

    /**
     * Login started by the extended onResult on a 401; it carries the page view and jsessionid
     * along, so its result returns to the extended overload.
     */
    ViewRequestTask loginTask3;

    ConferenceDetailTask shareTask;

    /**
     * Detail fetch started once the plain LOGIN branch parses a profile with a non-null url.
     */
    ConferenceFetchTask conferenceDetailTask;

    ViewPager viewPager;

    BookmarkAction bookmarkAction;

    ConferenceShareAction shareAction;

    ConferencePagerAdapter pagerAdapter;

    private NetworkChecker networkChecker;

    /**
     * Position of the visible page; being static, one value is shared by every instance of this
     * activity. Set in onCreate and onPageSelected, and read by loadCurrentTopic.
     */
    static int currentIndex;

    /**
     * Page number sent with the detail fetch; taken from "KEY_SEARCH_PAGE" and defaults to 1.
     */
    int searchPage = 1;

    ActionBar actionBar;

    /**
     * Page to open first, from "KEY_INDEX", default 0.
     */
    private int initialIndex;

    ProgressDialog progressDialog;

    /**
     * Needs topics to be non-null and currentIndex to be in range. When no cache entry exists the
     * topic is left unchanged, and any exception from the lookup or the parse is ignored, so a
     * missing or malformed entry also leaves it as it was.
     */
    final void loadCurrentTopic() {
        ConferenceTopic conferenceTopic = (ConferenceTopic) this.topics.get(currentIndex);
        CacheEntry cachedData = new CacheStore(getApplicationContext(), 15).getPubConferenceList(PubListType.PUB_NEWS_CONFERENCE);
        ObjectMapper mapper = new ObjectMapper();
        if (cachedData != null) {
            try {
                // Entries are keyed by topic title, the same key under which the extended onResult
                // stores detail JSON.
                HashMap topicDetailMap = (HashMap) mapper.readValue((String) cachedData.entries.get(conferenceTopic.topic.title), HashMap.class);
                conferenceTopic.getInstance(topicDetailMap);
            } catch (Exception e) {

            }
        }
    }

    /**
     * A null map means the request produced no reply, so the dialog is dismissed and a network
     * error alert is shown. Otherwise the status and body are read here and handled on the UI
     * thread, because the branches touch dialogs and views.
     */
    @Override
    public final void onResult(HashMap map, final ApiRequest requestType) {
        if (map == null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            dialogHelper3.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
            return;
        }
        try {
            final String str_response = (String) map.get("RESPONSE_STRING");
            final String str_status = (String) map.get("RESPONSE_STATUS");

            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    switch (requestType) {
                        case LOGIN:
                            // Only 200 and 404 are treated as a successful login; for example a
                            // "403" shows the error dialog with code 1 and stops.
                            if (!str_status.equalsIgnoreCase("200") && !str_status.equalsIgnoreCase("404")) {
                                ErrorDialogHelper.showErrorDialog(ConferenceDetailActivity.this, str_status, 1);
                                ConferenceDetailActivity.this.progressDialog.dismiss();
                                return;
                            }
                            try {
                                // The detail is fetched only when the parsed profile has a url.
                                // With searchPage 2 the arguments are title, author, url, "2" and
                                // "20".
                                ArticleInfo articleInfo = parseAndSaveProfile(str_response);
                                if (articleInfo.url != null) {
                                    conferenceDetailTask = new ConferenceFetchTask(ConferenceDetailActivity.this, ApiRequest.GET_CONFERENCE_DETAIL);
                                    conferenceDetailTask.execute(new String[]{articleInfo.title, articleInfo.author, articleInfo.url, Integer.toString(searchPage), "20"});
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ErrorDialogHelper.showErrorDialog(ConferenceDetailActivity.this, str_status, 1);
                                ConferenceDetailActivity.this.progressDialog.dismiss();
                                return;
                            }

                        case GET_CONFERENCE_DETAIL:
                            // The parsed body must hold a string "load_more". If it does not, the
                            // cast or the equals call throws into the catch, and the title and
                            // pager are left untouched. With currentIndex 0 and five topics the
                            // title becomes "1 of 5"; a single topic gets the fixed resource title
                            // instead.
                            if (str_status.equals("200")) {
                                ObjectMapper mapper = new ObjectMapper();
                                try {
                                    HashMap topicDetailMap = (HashMap) mapper.readValue(str_response, HashMap.class);
                                    topicDetailMap.get("news");
                                    ((String) topicDetailMap.get("load_more")).equals("1");
                                    if (topics.size() > 1) {
                                        actionBar.setTitle(String.format("%d of %d", currentIndex + 1, topics.size()));
                                    } else {
                                        actionBar.setTitle(R.string.news_cme_title);
                                    }
                                    pagerAdapter.loadPages();
                                    pagerAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (str_status.equalsIgnoreCase("401")) {
                                ArticleInfo e = sessionManager.getUserInfo();
                                tokenRefreshTask = new LoginTask(ConferenceDetailActivity.this);
                                tokenRefreshTask.execute(new String[]{e.title, e.source});
                            } else {
                                ErrorDialogHelper.showErrorDialog(ConferenceDetailActivity.this, str_status, 3);
                            }
                            // Reached for every detail status, so the dialog also closes while a
                            // 401's login is still running.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects objects[0] to be the page View to fill and objects[1] the jsessionid. With fewer
     * extras the array access throws, and the outer catch only prints it.
     */
    @Override
    public final void onResult(HashMap map, final ApiRequest requestType, Object... objects) {
        if (map == null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            dialogHelper3.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
            return;
        }
        try {
            final String str_response = (String) map.get("RESPONSE_STRING");
            final String str_status = (String) map.get("RESPONSE_STATUS");
            final View web = (View) objects[0];
            final String jsessionid = (String) objects[1];
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Credentials and url are read fresh on each callback and used for the refetch
                    // after login.
                    ArticleInfo info = sessionManager.getUserInfo();
                    ContentUtils contentUtils;
                    switch (requestType) {
                        case LOGIN:
                            try {
                                handleLoginResponse(str_response, str_status, ConferenceDetailActivity.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // After a login reply of 200 or 404 the detail is requested again, even if
                            // handleLoginResponse threw. The same view and jsessionid are passed
                            // through so the content lands in the original page.
                            if (str_status.equals("200") || str_status.equals("404")) {
                                conferenceDetailWithViewTask = new ResourceViewTask(ConferenceDetailActivity.this, ApiRequest.GET_CONFERENCE_DETAIL);
                                conferenceDetailWithViewTask.execute(info.title, info.author, info.url, jsessionid, web);
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            return;
                        case GET_CONFERENCE_DETAIL:
                            // Renders the body into the given page first, so the content still
                            // shows if caching fails below. The raw JSON is then stored under the
                            // parsed news title, which is where loadCurrentTopic looks for it. A
                            // null cache entry throws into the catch, and nothing is saved.
                            if (str_status.equals("200")) {
                                contentUtils = new ContentUtils();
                                contentUtils.loadNewsPage(ConferenceDetailActivity.this, web, str_response);
                                CacheStore conferenceCache = new CacheStore(getApplicationContext(), 15);
                                CacheEntry cacheEntry = conferenceCache.getPubConferenceList(PubListType.PUB_NEWS_CONFERENCE);
                                ObjectMapper mapper = new ObjectMapper();
                                try {
                                    HashMap paramsMap = (HashMap) mapper.readValue(str_response, HashMap.class);
                                    paramsMap.get("title");
                                    News news = new News().getInstance(paramsMap);
                                    if (cacheEntry.entries == null) {
                                        cacheEntry.entries = new HashMap();
                                    }
                                    cacheEntry.entries.put(news.title, str_response);
                                    conferenceCache.savePubConferenceList(cacheEntry, PubListType.PUB_NEWS_CONFERENCE);
                                    return;
                                } catch (Exception e) {
                                    e.getMessage();
                                    return;
                                }
                            } else if (str_status.equalsIgnoreCase("401")) {
                                ArticleInfo e = sessionManager.getUserInfo();
                                loginTask3 = new ViewRequestTask(ConferenceDetailActivity.this, ApiRequest.LOGIN);
                                loginTask3.execute(e.title, e.source, web, jsessionid);
                                return;
                            } else if (str_status.equalsIgnoreCase("500")) {
                                return;
                            } else {
                                ErrorDialogHelper.showErrorDialog(ConferenceDetailActivity.this, str_status, 3);
                                return;
                            }
                        default:
                            return;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the cached detail for the visible topic after a configuration change.
        loadCurrentTopic();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.news_detail_layout);
        this.networkChecker = new NetworkChecker(this.getApplicationContext(), this);
        Intent intent = this.getIntent();
        // The cached conference list is only tested for null, to decide whether the activity may
        // continue offline.
        CacheStore cacheStore = new CacheStore(this.getApplicationContext(), 15);
        SessionData cacheSessionData = cacheStore.getConferenceList();
        this.initialIndex = intent.getIntExtra("KEY_INDEX", 0);
        // When offline with a cache, topics is never read from the intent, so all the pager and
        // action bar setup below is skipped.
        if (!this.networkChecker.isConnected()) {
            // Offline without cached data: nothing to show
            if (cacheSessionData == null) {
                this.dialogHelper3.showAlertDialog(this, this.getString(R.string.str_network_error), this.getString(R.string.str_network_error_long_desc), false);
                return;
            }
        } else {
            this.topics = (ArrayList) intent.getSerializableExtra("DATA");
            intent.getSerializableExtra("KEY_BOOKMARK_DATA");
        }
        // Not cancelable, so it stays up until a callback dismisses it.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(this.getString(R.string.str_loading_more_news));
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(false);
        this.sessionManager = new AppPreferences(this.getApplicationContext());
        if (this.topics != null) {
            this.viewPager = (ViewPager) this.findViewById(R.id.pager);
            this.pagerAdapter = new ConferencePagerAdapter(this, this, this.topics);
            new ArrayList(this.topics.size());
            // The search page comes from the intent so later detail fetches continue from the
            // list's paging.
            int i = intent.getIntExtra("KEY_SEARCH_PAGE", 1);
            intent.getBooleanExtra("KEY_LOAD_MORE", false);
            this.searchPage = i;

            this.pagerAdapter.loadPages();
            // currentIndex must be set before topics.get(currentIndex) below. For example
            // KEY_INDEX 3 with 10 topics opens the fourth page with the title "4 of 10".
            currentIndex = this.initialIndex;
            this.viewPager.setAdapter(this.pagerAdapter);
            this.viewPager.setCurrentItem(this.initialIndex);
            this.actionBar = (ActionBar) this.findViewById(R.id.actionbar);
            this.actionBar.setHomeAction(new BackAction(this));
            this.bookmarkAction = new BookmarkAction(this);
            this.actionBar.addAction(this.bookmarkAction);
            this.shareAction = new ConferenceShareAction(this);
            this.actionBar.addAction(this.shareAction);
            final ConferenceTopic topic = (ConferenceTopic) this.topics.get(currentIndex);
            // The activity intent's "news" extra always holds the visible topic's new_map;
            // onPageSelected refreshes it on each swipe.
            this.getIntent().putExtra("news", topic.new_map);
            this.loadCurrentTopic();

            // Analytics are recorded only when the topic has a new_map and the inherited active
            // flag is false.
            if (topic.new_map != null && !active) {
                new AppPreferences(this.getApplicationContext()).getSavedCredentials();
                localeHelper.trackProperty(this.getApplication(), "Conference", "Conference Report Detail", topic.topic.title, PropKey.PROP_19, 2);
            }
            // With a single topic the title set in the layout is kept.
            if (this.topics.size() > 1) {
                this.actionBar.setTitle(String.format("%d of %d", this.initialIndex + 1, this.topics.size()));
            }
            this.viewPager.setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                final public void onPageScrollStateChanged(int state) {
                }

                @Override
                final public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                final public void onPageSelected(int position) {
                    // Updates the index, the title and the "news" extra before new bookmark and
                    // share actions are created, so the fresh actions are built after the extra
                    // already holds the new topic.
                    currentIndex = position;
                    actionBar.setTitle(String.format("%d of %d", position + 1, topics.size()));
                    final ConferenceTopic selectedTopic = (ConferenceTopic) topics.get(currentIndex);
                    getIntent().putExtra("news", selectedTopic.new_map);
                    actionBar.removeAction(bookmarkAction);
                    actionBar.removeAction(shareAction);
                    bookmarkAction = new BookmarkAction(ConferenceDetailActivity.this);
                    actionBar.addAction(bookmarkAction);
                    shareAction = new ConferenceShareAction(ConferenceDetailActivity.this);
                    actionBar.addAction(shareAction);
                    // Looks up the first view with the webpage id among the pager's children and
                    // makes it visible.
                    WebView webView = (WebView) viewPager.findViewById(R.id.webpage);
                    webView.setVisibility(View.VISIBLE);

                    // Apply the current font size to every loaded page
                    for (int i = 0; i < viewPager.getChildCount(); ++i) {
                        webView = (WebView) viewPager.getChildAt(i).findViewById(R.id.webpage);
                        webView.setVisibility(View.VISIBLE);
                        String script = "javascript:setSize(" + (new AppPreferences(getApplicationContext())).getFontSize() + ");init();";
                        webView.loadUrl(script);
                    }

                    CacheStore cacheStore = new CacheStore(getApplicationContext(), 4);
                    // Stores the selected topic's map as the current conference item before its
                    // cached detail is reloaded.
                    cacheStore.savePubConferenceItem(selectedTopic.map, PubListType.PUB_NEWS_CONFERENCE);
                    loadCurrentTopic();
                }
            });
        }
    }
}
