package com.priratec.mimsconsult;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceDetailTask;
import com.priratec.mimsconsult.services.ExtendedTaskCallback;
import com.priratec.mimsconsult.services.HTML5WebView;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.NewsListTask2;
import com.priratec.mimsconsult.services.ResourceDetailTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.services.ViewRequestTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.SavedItem;
import com.priratec.mimsconsult.utils.WebAppInterfaceHandler;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

public class NewsDetailActivity extends AbstractActivity implements TaskCallback, ExtendedTaskCallback {

    ViewPager pager;
    AppPreferences session; //for getting user info

    // Login task used when a news detail request returns 401
    ViewRequestTask detailLoginTask;

    LoginTask refreshTokenTask;

    NewsListTask2 allNewsTask;

    ResourceDetailTask newsDetailTask;

    ConferenceDetailTask pendingTask;

    private com.handmark.pulltorefresh.library.internal.NetworkChecker networkChecker;

    ArrayList newsList;
    NewsDetailPagerAdapter pagerAdapter;
    NewsDetailBookmarkAction leftAction;
    ShareAction rightAction;
    ActionBar actionBar;

    ResourceType newsCategory;

    private int initialIndex; //where the news detail initialized at


    static int currentIndex = 0;
    private ErrorDialogHelper dialogHelper = new ErrorDialogHelper();
    int searchPage = 1;
    int webViewId = 0;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public final void renderNewsHtml(View v, String html) {
        ObjectMapper mapper = new ObjectMapper();
        HashMap items;
        html = html.replace("//fast.wistia.net", "https://fast.wistia.net");
        try {
            items = mapper.readValue(html, HashMap.class);
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open("news.mustache")));
                Mustache.Compiler compiler = Mustache.compiler();
                Template tmpl;
                try {
                    tmpl = compiler.emptyStringIsFalse(true).compile(in);
                } finally {
                    in.close();
                }
                String page = tmpl.execute(items);

                final HTML5WebView webView = new HTML5WebView(NewsDetailActivity.this);

                if (webViewId == 0) {
                    webViewId = View.generateViewId();
                }
                webView.setId(webViewId);

                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "UTF-8", null);
                webView.addJavascriptInterface(new WebAppInterfaceHandler(getApplicationContext(), items), "Android");


                LinearLayout layout = (LinearLayout) v.findViewById(R.id.html5Layout);
                ((ViewGroup)webView.getParent()).removeView(webView);
                layout.addView(webView);
                layout.setVisibility(View.VISIBLE);
                final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

                webView.setWebViewClient(new NewsDetailActivity$5(this, progressBar));



            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            v.findViewById(R.id.progressBar).setVisibility(View.GONE);
            dialogHelper.showAlertDialog(NewsDetailActivity.this, getString(R.string.str_request_error), getString(R.string.str_unexpected_error_desc), false);
        }
    }

    /**
     * This is where we renew the session
     * If response is ok, continue fetching the news list
     * else show error message
     */
    @Override
    public void onResult(final HashMap resp, final ApiRequest requestType) {
        if (resp == null) {
            dialogHelper.showAlertDialog(NewsDetailActivity.this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
        } else {
            try {
                /*
                 * the thread will run at a later time
                 * parse changes from the UI only inside this runnable
                 */
                final String responseString = (String) resp.get("RESPONSE_STRING");
                final String responseStatus = (String) resp.get("RESPONSE_STATUS"); //possibly error?

                runOnUiThread(new NewsDetailActivity$4(this, requestType, responseStatus, responseString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResult(final HashMap newsMap, final ApiRequest requestType, final Object... data) {
        if (newsMap == null) {
            dialogHelper.showAlertDialog(NewsDetailActivity.this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
        } else {
            try {
                /*
                 * the thread will run at a later time
                 * parse changes from the UI only inside this runnable
                 */
                final String responseString = (String) newsMap.get("RESPONSE_STRING");
                final String responseStatus = (String) newsMap.get("RESPONSE_STATUS"); //possibly error?

                final View view = (View) data[0];
                final String newsId = (String) data[1];

                runOnUiThread(new NewsDetailActivity$3(this, requestType, responseString, responseStatus, newsId, view));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newsList != null) {
            this.loadCurrentNewsAds();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_detail_layout);

        networkChecker = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext(), this);

        Intent intent = getIntent();

        if ((intent.getStringExtra("NEWS_TYPE")).equals(NewsSection.NEWS_CME.toString())) {
            newsCategory = ResourceType.NEWS_CME;
        } else {
            newsCategory = ResourceType.INDUSTRY_HIGHLIGHT;
        }

        CacheEntry2 savedNewsList = new CacheStore(getApplicationContext(), 23).getPubNewsList(newsCategory);

        if (!networkChecker.isConnected()) {
            //check if has saved
            if (savedNewsList == null) {
                //nothing saved, show alert dialog
                dialogHelper.showAlertDialog(NewsDetailActivity.this, getString(R.string.str_network_error), getString(R.string.str_network_error_long_desc), false);
                return;
            }
        } else {
            newsList = (ArrayList<News>) intent.getSerializableExtra("DATA");
        }

        session = new AppPreferences(getApplicationContext());

        if (newsList != null) {
            pager = (ViewPager) findViewById(R.id.pager);
            pagerAdapter = new NewsDetailPagerAdapter(this, this, newsList);

            ArrayList<View> pageViews = new ArrayList<View>(newsList.size());

            initialIndex = intent.getIntExtra("KEY_INDEX", 0);
            searchPage = intent.getIntExtra("KEY_SEARCH_PAGE", 1);

            pagerAdapter.createPageViews();

            currentIndex = initialIndex;

            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(initialIndex);

            actionBar = (ActionBar) findViewById(R.id.actionbar);
            // All list-views need a back home button
            actionBar.setHomeAction(new NewsDetailBackAction(NewsDetailActivity.this));

            leftAction = new NewsDetailBookmarkAction(NewsDetailActivity.this);
            actionBar.addAction(leftAction);

            rightAction = new ShareAction(NewsDetailActivity.this);
            actionBar.addAction(rightAction);

            News data = (News)newsList.get(currentIndex);
            getIntent().putExtra("news", data.map);

            loadCurrentNewsAds();

            if (data != null && !active) {

                new AppPreferences(getApplicationContext()).getSavedCredentials();

                if (newsCategory == ResourceType.NEWS_CME) {
                    localeHelper.trackProperty(getApplication(), "News and CME", "News and CME Detail", data.title, PropKey.PROP_17, 2);
                } else {
                    localeHelper.trackProperty(getApplication(), "Special Report", "Special Report Detail", data.title, PropKey.PROP_22, 2);
                }
            }

            if (newsList.size() > 1) {
                actionBar.setTitle(String.format("%d of %d", initialIndex + 1, newsList.size()));
            } else {
                if (newsCategory == ResourceType.NEWS_CME) {
                    actionBar.setTitle(R.string.news_cme_title);
                } else {
                    actionBar.setTitle(R.string.str_special_reports);
                }
            }

            pager.setOnPageChangeListener(new NewsDetailActivity$1(this));

        }

    }

    final void loadCurrentNewsAds() {
        News curr = (News)newsList.get(currentIndex);
        CacheStore store = new CacheStore(getApplicationContext(), 10);
        SavedItem savedNewsList = store.getNewsList(newsCategory);
        ObjectMapper mapper = new ObjectMapper();
        HashMap items;
        if (savedNewsList != null) {
            try {
                String refetchedItem = store.getPubNewsList(newsCategory).entries.get(curr.id);
                items = mapper.readValue(refetchedItem, HashMap.class);
                //create new object
                News refetched = curr.getInstance(items);
                showBannerAdWithKey(pager, createAdListener(), refetched.adsKey);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    final AdListener createAdListener() {
        return new NewsDetailActivity$2(this);
    }

}
