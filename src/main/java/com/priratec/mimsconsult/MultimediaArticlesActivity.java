/*
 * Shows a paged list of multimedia articles for one channel, fetched from the server with
 * GET_DISEASE_FOCUS_ARTICLES requests. onCreate binds the list fragment and the action bar, shows
 * an empty topic, then calls loadArticles() for the first page. Replies arrive in onResult, which
 * parses the JSON into a SpecialReportTopic and passes it to showArticles. The shared pageMode
 * field tells showArticles whether to replace or append items and how to scroll. A 401 reply
 * starts a login, and its LOGIN reply requests the articles again; tapping a row opens
 * MultimediaDetailActivity.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.mimsconsult.mims.com.R;

import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.OnRefreshListener2;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.domain.pub.SpecialReportTopic;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ApiRequestTask2;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;
import com.priratec.analytics.PropKey;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

/**
 * Multimedia article list with pull-to-refresh. onPullDownToRefresh() reloads the first page and
 * onPullUpToRefresh() appends the next one; both are reached through setOnRefreshListener(this).
 * Server replies come back through onResult.
 */
public class MultimediaArticlesActivity extends AbstractActivity implements OnRefreshListener2, TaskCallback {
	
	/**
	 * Sent to the detail screen as its search page; no code in this class changes it.
	 */
	static int startPage = 1;
	PullToRefreshListView  pullToRefreshListView;
	ProgressDialog progressDialog;
	/**
	 * Checked before opening a detail screen, so a tap while offline shows an error dialog
	 * instead.
	 */
	com.handmark.pulltorefresh.library.internal.NetworkChecker networkChecker;
	private AppPreferences appPreferences;
	ApiRequestTask2 apiTask;
	private Button loadMoreButton;
	NewsListAdapter articleAdapter;
	/**
	 * Holds News items and is cast back to News by index; null until the first showArticles call,
	 * then replaced or appended to according to pageMode.
	 */
	ArrayList articles;
	private PullToRefreshListFragment listFragment;
	ErrorDialogHelper errorDialogHelper = new ErrorDialogHelper();
	String loadingMessage = "";
	/**
	 * When true, showArticles replaces the list with the new page whatever pageMode is, then
	 * clears the flag.
	 */
	boolean refreshing = false;
	/**
	 * articleId and channelId come from the launching intent and are sent with every article
	 * request, including the one repeated after login.
	 */
	String articleId = "";
	String channelId = "";
	// 1 = open/refresh, 2 = keep position, 3 = load next page
	private int pageMode = 1;

	/**
	 * Passed to the detail screen as the "channel" extra and sent to analytics.
	 */
	String displayTitle = "";
	
	/**
	 * Mode 1, or no list yet, replaces the list; other modes append a non-empty page. For example,
	 * with 20 loaded and a 20-item page in mode 3 the list grows to 40, and after 500 ms the view
	 * is scrolled to position 40. Every call builds a new adapter over the list and caches it for
	 * the detail screen.
	 */
	private void showArticles(final SpecialReportTopic result) {
		try {
			if(articles == null || pageMode == 1) {
				articles = result.topicItems;
			} else {
				if(result.topicItems.size() > 0) {
					articles.addAll(result.topicItems);
				}
			}
			if(refreshing) {
				articles = result.topicItems;
				refreshing = false;
			}
			articleAdapter = new NewsListAdapter(this,articles);
			final ListView listView = this.pullToRefreshListView.getRefreshableView();
			if (pageMode == 2) {
				// Mode 2 keeps the current first visible row at the top after the adapter is
				// swapped.
				listView.setSelectionFromTop(listView.getFirstVisiblePosition(), 0);
			} else if (pageMode == 3) {
				// Delayed so the list has laid out the new adapter before the selection moves to
				// the end.
				listView.postDelayed(new Runnable(){
					@Override
	                public void run() {
	                    final int lastItem = Integer.valueOf(articles.size());
	                    listView.setSelection(lastItem);
	                }
	            }, 500L);
	        }
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					// List positions are one ahead of articles, so a tap on position 3 opens
					// articles[2], and that index is what the detail screen receives.
					News index = (News)articles.get(position - 1);
					if (networkChecker.isConnected()) {
						Intent intent = new Intent(getApplicationContext(),MultimediaDetailActivity.class);
						intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, position - 1);
						intent.putExtra(PubAbstractTopicDetailActivity.SEARCH_PAGE_KEY, startPage);
						intent.putExtra("channel", displayTitle);
						// The tapped item's map is stored in the multimedia cache before the
						// detail screen starts.
						new CacheStore(getApplicationContext(), 4).saveMultimedia(index.map);
						startActivity(intent);
					} else {
						errorDialogHelper.showAlertDialog(MultimediaArticlesActivity.this, getString(R.string.str_network_error), getString( R.string.str_network_error_long_desc), false);
					}
				}
			});
			// The fragment and its view are fetched again and the refresh listener reattached on
			// every call, so the adapter always goes to the current view.
			this.listFragment = (PullToRefreshListFragment)this.getSupportFragmentManager().findFragmentById(R.id.frag_ptr_list);
	        this.pullToRefreshListView = this.listFragment.getPullToRefreshListView();
	        this.pullToRefreshListView.setOnRefreshListener(this);
			this.pullToRefreshListView.getRefreshableView().setAdapter(articleAdapter);
			listFragment.setListShown(true);
			// MultimediaDetailActivity.getDataCache reads this same store and MULTIMEDIA key to
			// build its pages.
			CacheStore cacheStore = new CacheStore(getApplicationContext(), 38);
			CacheEntry2 topicsCacheEntry = new CacheEntry2();
			topicsCacheEntry.items = articles;
			cacheStore.savePubNewsList(topicsCacheEntry, ResourceType.MULTIMEDIA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a dialog the user cannot cancel, then requests the first page. A request is sent only
	 * when the cached API version has a supported_version; otherwise the dialog is dismissed and
	 * nothing is fetched. The dialog is dismissed in onResult.
	 */
	final void loadArticles() {
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage(this.loadingMessage);
		this.progressDialog.setIndeterminate(false);
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();
		// appPreferences is created only here, so both pull handlers depend on onCreate having
		// called loadArticles first.
		this.appPreferences = new AppPreferences(this.getApplicationContext());
		final HashMap map =  appPreferences.getSavedCredentials();
		String userName = (String)map.get("email");
		String password = (String)map.get("password");
		String token = (String)map.get("token");
		final HashMap versionInfo = new CacheStore(getApplicationContext(), 5).getApiVersion();
		if(versionInfo != null && (String)versionInfo.get("supported_version") != null) {
			final ArticleInfo info = appPreferences.getUserInfo();
			this.apiTask = new ApiRequestTask2(this,ApiRequest.GET_DISEASE_FOCUS_ARTICLES);
			// The user's title goes out as the user argument and author as the token.
			String userInfo = info.title;
			String token2 = info.author;
			String apiVersion = "v1";
			String channelId = this.channelId;
			String articleId = this.articleId;
			String fetchSize = "20";
			// Argument order: user title, author token, API version, channel, article, page size.
			// onPullUpToRefresh() appends an anchor id and a direction.
			this.apiTask.execute(new String[] {userInfo, token2, apiVersion, channelId, articleId, fetchSize});
		} else {
			this.progressDialog.dismiss();
		}
	}

	@Override
	public final void onPullDownToRefresh() {
		final ArticleInfo info = appPreferences.getUserInfo();
		this.pageMode = 1;
		this.apiTask = new ApiRequestTask2(this,ApiRequest.GET_DISEASE_FOCUS_ARTICLES );
		String userInfo = info.title;
		String token = info.author;
		String apiVersion = "v1";
		String channelId = this.channelId;
		String videoId = this.articleId;
		String fetchSize = "20";
		this.apiTask.execute(new String[] {userInfo, token, apiVersion, channelId, videoId, fetchSize});
	}

	@Override
	public final void onResult(final HashMap map, final ApiRequest request) {
		if(map == null) {
			if(this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
			this.pullToRefreshListView.onRefreshComplete();
			this.errorDialogHelper.showAlertDialog(this, this.getString(R.string.str_request_error), this.getString(R.string.str_network_error_long_desc), false);
		} else {
			try {
				final String responseString = (String)((HashMap)map).get("RESPONSE_STRING");
				final String status = (String)((HashMap)map).get("RESPONSE_STATUS");
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						switch(request) {
						case LOGIN: {
							// 200 and 404 both count as a successful login; the articles are
							// requested again only when the parsed profile has a url.
							if(status.equalsIgnoreCase("200") || status.equalsIgnoreCase("404")) { 
								try {
									final ArticleInfo info  = parseAndSaveProfile(responseString);
									final boolean has_subscription = info.url != null;
									String apiVersion = "v1";
									if(has_subscription) { 
										apiTask = new ApiRequestTask2(MultimediaArticlesActivity.this, ApiRequest.GET_DISEASE_FOCUS_ARTICLES);
										// pageMode is not reset, so the repeated request's reply
										// is placed by the mode of the request that got the 401.
										apiTask.execute(new String[] {info.title, info.author, apiVersion, channelId, articleId, "20"});
									}
								}catch(JSONException e) {
									e.printStackTrace();
									ErrorDialogHelper.showErrorDialog(MultimediaArticlesActivity.this, status,  1);
									progressDialog.dismiss();
								}} else {
										ErrorDialogHelper.showErrorDialog(MultimediaArticlesActivity.this, status,  1);
										progressDialog.dismiss();
								}
							} break;
						case GET_DISEASE_FOCUS_ARTICLES: {
							// An empty page skips showArticles, so the list, its scroll position
							// and the cache stay as they were.
							if(status.equals("200")) {
								final ObjectMapper jsonMapper = new ObjectMapper();
								try {
									final HashMap map = jsonMapper.readValue( responseString, HashMap.class);
									SpecialReportTopic result =  new SpecialReportTopic().getInstance(map);
									if(result.topicItems.size() != 0) {
										showArticles(result);
									}
									articleAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									Log.e("Rafi Log", "" + e.getMessage());
									errorDialogHelper.showAlertDialog(MultimediaArticlesActivity.this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
								}
							} else if (status.equalsIgnoreCase("401")) {
								// On 401 the user logs in again. The LOGIN branch above then
								// re-requests the articles.
								final ArticleInfo info = appPreferences.getUserInfo();
								// The login uses the user's source value, not the author token
								// sent with article requests.
								new LoginTask(MultimediaArticlesActivity.this).execute(info.title, info.source);
							} else {
								ErrorDialogHelper.showErrorDialog(MultimediaArticlesActivity.this, status,  3);
							}
							// The dialog is dismissed and the refresh completed for every status,
							// including parse failures.
							if(progressDialog != null) {
								progressDialog.dismiss();
							}
							pullToRefreshListView.onRefreshComplete();
				
							} break;
						// Other request types are ignored.
						default: break;		
					  }
					}
				});
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the next page after the last loaded article. With no articles loaded it reloads the
	 * first page instead.
	 */
	@Override
	public final void onPullUpToRefresh() {
		if (this.articles == null || this.articles.isEmpty()) {
			onPullDownToRefresh();
			return;
		}
		this.pageMode = 3;
		final ArticleInfo info = appPreferences.getUserInfo();
		this.apiTask = new ApiRequestTask2(this,ApiRequest.GET_DISEASE_FOCUS_ARTICLES);
		String userInfo = info.title;
		String token = info.author;
		String apiVersion = "v1";
		String channelId = this.channelId;
		String videoId = this.articleId;
		String fetchSize = "20";
		// The anchor is the id of the last loaded article, so with 20 loaded the server is asked
		// for the page after item 20 and the reply is appended in mode 3.
		News NewsIndex = (News)this.articles.get(this.articles.size() - 1);
		String anchor = (String)NewsIndex.id;
		String anchorFlag = "next";
		this.apiTask.execute(new String[] {userInfo, token, apiVersion, channelId, videoId, fetchSize, anchor, anchorFlag});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);	
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadingMessage = this.getString(R.string.str_loading_recent_articles);
		this.setContentView(R.layout.news_layout);
		this.networkChecker = new com.handmark.pulltorefresh.library.internal.NetworkChecker(this.getApplicationContext(), this);
		this.findViewById(R.id.listView);
		this.listFragment = (PullToRefreshListFragment)this.getSupportFragmentManager().findFragmentById(R.id.frag_ptr_list);
        this.pullToRefreshListView = this.listFragment.getPullToRefreshListView();
        this.pullToRefreshListView.setOnRefreshListener(this);
		this.loadMoreButton = new Button(this);
		this.loadMoreButton.setText(R.string.str_load_more);
		final ActionBar ab = (ActionBar)this.findViewById(R.id.actionbar);
		ab.setTitle(R.string.str_multimedia);
		ab.setHomeAction(new MultimediaArticlesBackAction(this));
		ab.addAction(new MultimediaArticlesRefreshAction(this));
		ab.setVisibility(View.VISIBLE);
		this.articleId = this.getIntent().getStringExtra("article_id");
		this.channelId = this.getIntent().getStringExtra("channel_id");
		this.displayTitle = this.getIntent().getStringExtra("title_display");
		final SpecialReportTopic result = new SpecialReportTopic();
		this.showArticles(result);
		this.loadArticles();	
		String displayTitle = this.displayTitle;
		// Analytics records the channel's display title under PROP_15.
		localeHelper.trackProperty(getApplication(), "Multimedia", "Multimedia", displayTitle, PropKey.PROP_15, 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.articleAdapter != null) articleAdapter.notifyDataSetChanged();
	}
}
