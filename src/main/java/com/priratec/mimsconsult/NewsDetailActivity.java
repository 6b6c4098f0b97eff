/*
 * Shows a swipeable pager of news or special-report articles, one WebView per article, with banner
 * ads and bookmark and share actions. onCreate picks the category, takes the list from the cache
 * when offline or from the intent when online, then builds the pager and action bar. Background
 * tasks report through the two onResult callbacks. These post Runnable handlers to the UI thread.
 * Detail results render and cache the article, while list results append more articles. A 401 from
 * either kind of request starts a re-login. The static currentIndex is shared by the activity, the
 * page listener and the handlers, and the "news" intent extra is kept in step with it.
 */
package com.priratec.mimsconsult;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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
import com.priratec.mimsconsult.services.PdfDownloadTask;
import com.priratec.mimsconsult.services.ResourceDetailTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.services.ViewRequestTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;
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
import org.json.JSONException;

public class NewsDetailActivity extends AbstractActivity implements TaskCallback, ExtendedTaskCallback {

    ViewPager pager;
    /**
     * Read by the result handlers for the stored credentials and API address used when requests
     * are reissued.
     */
    AppPreferences session; //for getting user info

    // Login task used when a news detail request returns 401
    ViewRequestTask detailLoginTask;

    /**
     * Created only when a list request answers 401, and run with the stored title and source
     * credentials.
     */
    LoginTask refreshTokenTask;

    /**
     * Created after a successful re-login to fetch page searchPage of the list again.
     */
    NewsListTask2 allNewsTask;

    /**
     * Created after a successful LOGIN result in the detail handler to reissue the detail request.
     */
    ResourceDetailTask newsDetailTask;

    ConferenceDetailTask pendingTask;

    private com.handmark.pulltorefresh.library.internal.NetworkChecker networkChecker;

    /**
     * Raw list of News shared with the pager adapter; elements are cast to News everywhere, and it
     * grows when list results arrive.
     */
    ArrayList newsList;
    NewsDetailPagerAdapter pagerAdapter;
    NewsDetailBookmarkAction leftAction;
    ShareAction rightAction;
    ActionBar actionBar;

    /**
     * onCreate sets it to either NEWS_CME or INDUSTRY_HIGHLIGHT; it selects the cache slot, the
     * analytics labels and the list endpoint.
     */
    ResourceType newsCategory;

    private int initialIndex; //where the news detail initialized at


    /**
     * Static, so every instance and the static nested classes share one selected position; the
     * handlers compare it with a response's news id to tell whether the user is still on that
     * page.
     */
    static int currentIndex = 0;
    private ErrorDialogHelper dialogHelper = new ErrorDialogHelper();
    /**
     * Comes from KEY_SEARCH_PAGE with a default of 1, and is sent as the page number when the list
     * is fetched again after a login.
     */
    int searchPage = 1;
    /**
     * Zero means no id has been made yet; the first render generates one, and every later WebView
     * reuses it, so onPageSelected can find each page's WebView with one findViewById.
     */
    int webViewId = 0;

    /**
     * Parses the detail JSON into a map, fills the news.mustache template with it and loads the
     * result into a new WebView inside the page's html5Layout. A JSON parse failure reaches the
     * outer catch, which hides the progress bar and shows an error dialog. Failures while building
     * the page reach the inner catch and are only printed. The API 17 target is needed for
     * View.generateViewId.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public final void renderNewsHtml(View v, String html) {
        ObjectMapper mapper = new ObjectMapper();
        HashMap items;
        html = html.replace("//fast.wistia.net", "https://fast.wistia.net");
        try {
            items = mapper.readValue(html, HashMap.class);
            try {
                // The template is read from the app assets, and the finally below closes the
                // reader even when compilation throws.
                BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open("news.mustache")));
                Mustache.Compiler compiler = Mustache.compiler();
                Template tmpl;
                try {
                    // emptyStringIsFalse makes a section over a field holding "" count as false,
                    // so such blocks are skipped rather than rendered empty.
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
                // The asset base URL lets relative script, style and image paths in the template
                // resolve to files bundled in assets.
                webView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "UTF-8", null);
                // The same map that filled the template is handed to the bridge, which page
                // scripts reach as the global "Android".
                webView.addJavascriptInterface(new WebAppInterfaceHandler(getApplicationContext(), items), "Android");


                LinearLayout layout = (LinearLayout) v.findViewById(R.id.html5Layout);
                ((ViewGroup)webView.getParent()).removeView(webView);
                layout.addView(webView);
                layout.setVisibility(View.VISIBLE);
                final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

                // NewsWebViewClient hides this page's own progress bar when loading finishes and
                // takes over every link click.
                webView.setWebViewClient(new NewsWebViewClient(this, progressBar));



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
        // A null map means the request produced no response at all, so only the generic network
        // error is shown.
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

                // The list handler takes status before body, the reverse of
                // NewsDetailResultHandler; keep the argument order when editing either call.
                runOnUiThread(new NewsListResultHandler(this, requestType, responseStatus, responseString));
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

                runOnUiThread(new NewsDetailResultHandler(this, requestType, responseString, responseStatus, newsId, view));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reloads the banner for the current page; newsList is null when onCreate returned early,
        // and then nothing else was set up either.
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

        // NEWS_TYPE must be present; any value other than the NEWS_CME string selects
        // INDUSTRY_HIGHLIGHT.
        if ((intent.getStringExtra("NEWS_TYPE")).equals(NewsSection.NEWS_CME.toString())) {
            newsCategory = ResourceType.NEWS_CME;
        } else {
            newsCategory = ResourceType.INDUSTRY_HIGHLIGHT;
        }

        // Read before the connectivity check so it can serve as the offline source.
        CacheEntry2 savedNewsList = new CacheStore(getApplicationContext(), 23).getPubNewsList(newsCategory);

        if (!networkChecker.isConnected()) {
            //check if has saved
            if (savedNewsList == null) {
                //nothing saved, show alert dialog
                dialogHelper.showAlertDialog(NewsDetailActivity.this, getString(R.string.str_network_error), getString(R.string.str_network_error_long_desc), false);
                // Returning here leaves pager, session and actionBar unset; only the newsList null
                // checks in the other methods keep them from being used.
                return;
            }
            newsList = savedNewsList.items;
        } else {
            // When online, the DATA extra is used and the cached list is ignored.
            newsList = (ArrayList<News>) intent.getSerializableExtra("DATA");
        }

        session = new AppPreferences(getApplicationContext());

        if (newsList != null) {
            pager = (ViewPager) findViewById(R.id.pager);
            pagerAdapter = new NewsDetailPagerAdapter(this, this, newsList);

            ArrayList<View> pageViews = new ArrayList<View>(newsList.size());

            initialIndex = intent.getIntExtra("KEY_INDEX", 0);
            searchPage = intent.getIntExtra("KEY_SEARCH_PAGE", 1);

            // Page views are built before the adapter is attached, so the pager finds them on its
            // first layout.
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
            // onPageSelected keeps this extra in step with the visible page.
            getIntent().putExtra("news", data.map);

            loadCurrentNewsAds();

            // Analytics are tracked only when the article exists and the inherited active flag is
            // false; the labels and property key depend on the category.
            if (data != null && !active) {

                new AppPreferences(getApplicationContext()).getSavedCredentials();

                if (newsCategory == ResourceType.NEWS_CME) {
                    localeHelper.trackProperty(getApplication(), "News and CME", "News and CME Detail", data.title, PropKey.PROP_17, 2);
                } else {
                    localeHelper.trackProperty(getApplication(), "Special Report", "Special Report Detail", data.title, PropKey.PROP_22, 2);
                }
            }

            if (newsList.size() > 1) {
                // Example: initialIndex 2 in a list of 5 gives "3 of 5"; a single article shows
                // the category title instead.
                actionBar.setTitle(String.format("%d of %d", initialIndex + 1, newsList.size()));
            } else {
                if (newsCategory == ResourceType.NEWS_CME) {
                    actionBar.setTitle(R.string.news_cme_title);
                } else {
                    actionBar.setTitle(R.string.str_special_reports);
                }
            }

            // The listener is added after setCurrentItem, so selecting the initial page does not
            // run onPageSelected.
            pager.setOnPageChangeListener(new NewsPageChangeListener(this));

        }

    }

    /**
     * Shows the banner for the current article only when the category has a saved list. The ad key
     * comes from the raw JSON cached under the article id in the pub news list, which is parsed
     * into a new News. Any failure, such as a missing entry, is swallowed, and then no ad is
     * shown.
     */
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

    /**
     * A new listener is made for each banner request.
     */
    final AdListener createAdListener() {
        return new BannerAdListener(this);
    }

    /**
     * Reacts only to page selection; scroll callbacks are ignored.
     */
    static final class NewsPageChangeListener implements ViewPager.OnPageChangeListener {

			private NewsDetailActivity activity;

			NewsPageChangeListener(NewsDetailActivity newsDetailActivity) {
				this.activity = newsDetailActivity;
			}

			//not implemented
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                return;
            }
            //not implemented
            @Override
            public void onPageScrollStateChanged(int statusCode) {
                return;
            }

			@Override
			public void onPageSelected(int position) {
                // Updated first, because the lookups below and the handlers that finish later read
                // the static index.
                NewsDetailActivity.currentIndex = position;
                this.activity.actionBar.setTitle(String.format("%d of %d", position + 1, this.activity.newsList.size()));
                HashMap mapItem = ((News) this.activity.newsList.get(NewsDetailActivity.currentIndex)).map;
                this.activity.getIntent().putExtra("news", mapItem);

                // Both actions are removed and rebuilt after the "news" extra has been updated, so
                // each new action is created for the newly visible article.
                this.activity.actionBar.removeAction(this.activity.leftAction);
                this.activity.actionBar.removeAction(this.activity.rightAction);

                this.activity.leftAction = new NewsDetailBookmarkAction(this.activity);
                this.activity.actionBar.addAction(this.activity.leftAction);

                this.activity.rightAction = new ShareAction(this.activity);
                this.activity.actionBar.addAction(this.activity.rightAction);

                //adjust font size when swiping
                for (int i = 0; i < this.activity.pager.getChildCount(); i++) {

                    View v = this.activity.pager.getChildAt(i);
                    HTML5WebView webview = (HTML5WebView) v
                            .findViewById(this.activity.webViewId);

                    if (webview != null) {

                        webview.loadUrl("javascript:setSize("
                                + new AppPreferences(this.activity.getApplicationContext()).getFontSize()
                                + ");" + "init();");
                    }
                }

                //store the viewed item
                new CacheStore(this.activity.getApplicationContext(), 4)
                	.saveNewsItem(mapItem,  this.activity.newsCategory);

                activity.loadCurrentNewsAds();

			}
    }

    /**
     * If the ad fails, the pager margins are cleared so the pager fills the space held for the
     * banner; if it loads, ads_layout is made visible.
     */
    static final class BannerAdListener extends AdListener {

		private NewsDetailActivity activity;

		BannerAdListener(NewsDetailActivity newsDetailActivity) {
			this.activity = newsDetailActivity;
		}
		@Override
		public void onAdFailedToLoad(int errorCode) {
			//reset margins
			RelativeLayout.LayoutParams params =
				(RelativeLayout.LayoutParams) this.activity.pager.getLayoutParams();

			params.setMargins(0, 0, 0, 0);
			this.activity.pager.setLayoutParams(params);
		}

		@Override
		public void onAdLoaded() {
			RelativeLayout adsLayout = (RelativeLayout) this.activity.findViewById(R.id.ads_layout);
			adsLayout.setVisibility(View.VISIBLE);
		}
    }

    /**
     * Runs detail-side results on the UI thread. LOGIN results retry the detail request.
     * GET_NEWS_DETAILS results render and cache the article, re-login on 401, reload the list on
     * 500, or show an error.
     */
    static final class NewsDetailResultHandler implements Runnable {

		private NewsDetailActivity activity;
		private View view;
		private ApiRequest requestType;
		private String responseString;
		private String responseStatus;
		private String newsId;

		NewsDetailResultHandler(NewsDetailActivity newsDetailActivity, ApiRequest requestType, String responseString, String responseStatus, String newsId, View view) {
			this.activity = newsDetailActivity;
			this.requestType = requestType;
			this.responseString = responseString;
			this.responseStatus = responseStatus;
			this.newsId = newsId;
			this.view = view;
		}

		@Override
		public void run() {
        	// Read once before the switch, so the LOGIN branch takes title and url from values
        	// stored before handleLoginResponse runs.
        	ArticleInfo userInfo = activity.session.getUserInfo();
			switch (requestType) {
			    case LOGIN:
			    	try {
			        	activity.handleLoginResponse(responseString, responseStatus, this.activity);
			        } catch (JSONException e) {
			            e.printStackTrace();
			            break;
			        }
			        // 404 is handled like 200 here, as in the list handler; any other status or a
			        // JSON error ends the branch without a retry.
			        if (!responseStatus.equals("200") && !responseStatus.equals("404")) break;
			        activity.newsDetailTask = new ResourceDetailTask(this.activity, ApiRequest.GET_NEWS_DETAILS);
			        // The token argument is activity.responseValue, which the login handling above
			        // is expected to provide.
			        activity.newsDetailTask.execute(userInfo.title, activity.responseValue, userInfo.url, this.newsId, this.view);
			        break;
			    case GET_NEWS_DETAILS:
			        if (responseStatus.equals("200")) {
			        	activity.renderNewsHtml(this.view, responseString);
				           //save to cache
			        	CacheStore cacheStore = new CacheStore(this.activity.getApplicationContext(), 10);
			        	CacheEntry2 savedNewsList = cacheStore.getPubNewsList(activity.newsCategory);

				           ObjectMapper mapper = new ObjectMapper();
				           HashMap items;
				           try {
				               items = mapper.readValue(responseString, HashMap.class);
				               News pubItem = new News();
				               pubItem = pubItem.getInstance(items);

				               // The entries map is created on first use, so the first cached
				               // article does not fail on a null map.
				               if (savedNewsList.entries == null) {
				                   savedNewsList.entries = new HashMap<String, String>();
				               }

				               // The raw JSON is stored under the article id; loadCurrentNewsAds
				               // later reads it back to get the ad key.
				               savedNewsList.entries.put(pubItem.id, responseString); //add to savedList
				               cacheStore.savePubNewsList(savedNewsList, activity.newsCategory);

				               // The banner is shown only if the user has not swiped to another
				               // article while the request ran.
				               if (((News) activity.newsList.get(NewsDetailActivity.currentIndex)).id.equals(this.newsId)) {
				                   //still the same page?
				                   activity.showBannerAdWithKey(activity.pager, activity.createAdListener(), pubItem.adsKey);
				               }

				           } catch (Exception e) {
				               e.getMessage();
				           }


			        } else if (responseStatus.equalsIgnoreCase("401")) {
			           // Refresh Token
			        	ArticleInfo userInfo1 = activity.session.getUserInfo();
			        	// The view and newsId go along with the credentials; the LOGIN case above
			        	// needs both to reissue the detail request for the same page.
			        	activity.detailLoginTask = new ViewRequestTask(this.activity, ApiRequest.LOGIN);
			        	activity.detailLoginTask.execute(userInfo1.title, userInfo1.source, this.view, this.newsId); //new credentials

			        } else if (responseStatus.equalsIgnoreCase("500")) {
			           // On 500, the app returns to the list screen with KEY_REFRESH; CLEAR_TOP
			           // finishes the activities above an existing list instance in the task.
			           Intent intent = new Intent(activity.getApplicationContext(), NewsListActivity.class);
			           //reload!
			           intent.putExtra("NEWS_TYPE", activity.newsCategory.toString());
			           intent.putExtra("KEY_REFRESH", true);
			           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			           activity.startActivity(intent);
			        } else {
			           // show error message
			        	ErrorDialogHelper.showErrorDialog(this.activity, responseStatus, 3);
			        }
			        break;
			}

		}

    }

    /**
     * Runs list-side results on the UI thread. A LOGIN result fetches the list again, a list
     * result appends articles, and a 401 starts a token refresh.
     */
    static final class NewsListResultHandler implements Runnable {

		private NewsDetailActivity activity;
		private ApiRequest requestType;
		private String responseString;
		private String responseStatus;

		NewsListResultHandler(NewsDetailActivity newsDetailActivity, ApiRequest requestType, String responseStatus, String responseString) {
			this.activity = newsDetailActivity;
			this.requestType = requestType;
			this.responseStatus = responseStatus;
			this.responseString = responseString;
		}

		@Override
		public void run() {
        	switch (this.requestType) {
            	case LOGIN:
            		//if success, save session again
            		//otherwise show failure message
					if (responseStatus.equalsIgnoreCase(String.valueOf(200)) || responseStatus.equalsIgnoreCase(String.valueOf(404))) {

						try {
							// If the parsed profile has no url, nothing is fetched and no message
							// is shown.
							ArticleInfo userInfo = activity.parseAndSaveProfile(responseString);
							if (userInfo.url != null) {
								activity.allNewsTask = new NewsListTask2(activity, (activity.newsCategory == ResourceType.NEWS_CME) ? ApiRequest.GET_ALL_NEWS_CME : ApiRequest.GET_ALL_NEWS_SPECIAL_REPORTS);
                				// The string sent as the list type is "news-and-cme" for NEWS_CME
                				// and "industry-highlight" for any other category.
                				String type = "news-and-cme";
                				if (activity.newsCategory == ResourceType.NEWS_CME) {
                					type = "news-and-cme";
                				} else {
                					type = "industry-highlight";
                				}
                				// Asks for page searchPage with 20 items, limited to articles
                				// since ContentUtils.oneYearAgoUtc().
                				activity.allNewsTask.execute(userInfo.title, userInfo.author, userInfo.url, Integer.toString(activity.searchPage), "20", type, ContentUtils.oneYearAgoUtc());
							}
						} catch (JSONException e) {
							e.printStackTrace();
					        ErrorDialogHelper.showErrorDialog(activity, responseStatus, 1);
						}
					} else {
						// show error message
						ErrorDialogHelper.showErrorDialog(activity, responseStatus, 1);
					}
            		break;
            	case GET_ALL_NEWS_CME:
            	case GET_ALL_NEWS_SPECIAL_REPORTS:
		            if (responseStatus.equals("200")) {
		                ObjectMapper mapper = new ObjectMapper();
		                HashMap items;
		                try {
		                    items = mapper.readValue(responseString, HashMap.class);

		                    ArrayList fetched = (ArrayList) items.get("news");
		                    items.get("load_more");
		                    // Fetched items are appended after the existing ones, so currentIndex
		                    // still points at the same article. Example: 5 items plus 20 fetched
		                    // at index 2 gives the title "3 of 25".
		                    for (int i = 0; i < fetched.size(); i++) {
		                    	activity.newsList.add(new News().getInstance((HashMap) fetched.get(i)));
		                    }

		                    if (activity.newsList.size() > 1) {
		                    	activity.actionBar.setTitle(String.format("%d of %d", NewsDetailActivity.currentIndex + 1, activity.newsList.size()));
		                    } else {
		                    	activity.actionBar.setTitle(R.string.news_cme_title);
		                    }

		                    // Page views are rebuilt before notifying the adapter, so the pager
		                    // sees views for the appended articles.
		                    activity.pagerAdapter.createPageViews();
		                    activity.pagerAdapter.notifyDataSetChanged();

		                    // loadCurrentNewsAds looks for an ad key only when getNewsList returns
		                    // a saved item for the category.
		                    new CacheStore(activity.getApplicationContext(), 10)
		                    	.saveNewsList(new SavedItem(), activity.newsCategory);

		                } catch (Exception e) {
		                    e.printStackTrace();
		                    ErrorDialogHelper.showErrorDialog(activity, responseStatus, 3);
		                }
		            } else if (responseStatus.equalsIgnoreCase("401")) {
		               // Refresh Token
		            	ArticleInfo userInfo = activity.session.getUserInfo();
		            	// The stored title and source credentials are used; the result comes back
		            	// through the list-side onResult.
		            	activity.refreshTokenTask = new LoginTask(activity);
		            	activity.refreshTokenTask.execute(userInfo.title, userInfo.source); //new credentials

		            } else {
		                // show error message
		            	ErrorDialogHelper.showErrorDialog(activity, responseStatus, 3);
		            }

		            break;
        	}
		}

    }

    /**
     * Hides the page's progress bar when loading finishes and routes every link tap out of the
     * WebView.
     */
    static final class NewsWebViewClient extends WebViewClient {

		private ProgressBar progressBar;
		private NewsDetailActivity activity;

		NewsWebViewClient(NewsDetailActivity newsDetailActivity, ProgressBar progressBar2) {
			this.activity = newsDetailActivity;
			this.progressBar = progressBar2;
		}

		@Override
		public void onPageFinished(WebView view, String url){
			// remove loading bar
			this.progressBar.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    // Only a lowercase ".pdf" suffix counts, so "a.pdf" is downloaded while "a.PDF" is
		    // opened with ACTION_VIEW. If no installed app handles the link, it is ignored.
		    // Returning true means the WebView itself never navigates away from the article.
		    if(!url.endsWith(".pdf")) {
		    	Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					this.activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no installed app handles this link
				}

			} else {
				PdfDownloadTask downloadTask = new PdfDownloadTask(this.activity.getApplicationContext(), url);
				downloadTask.execute(new Void[0]);
			}
		    return true;
		}
    }

}
