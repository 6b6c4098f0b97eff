/*
 * Shows a pull-to-refresh list of publication news for one of two sections, chosen by the
 * NEWS_TYPE intent extra. It uses the cached list when there is one and otherwise fetches the list
 * from the server. loadNews and the two pull handlers start a NewsListTask, and its reply comes
 * back in onResult. onResult parses the JSON into News objects, passes them to showNews and writes
 * the merged list back to CacheStore. The shared loadMode field tells both showNews and the cache
 * step whether to replace, prepend or append, so it has to be set before each task starts. A
 * broadcast receiver, registered in onResume and unregistered in onPause, triggers a full reload.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.OnRefreshListener2;
import com.handmark.pulltorefresh.library.internal.NetworkChecker;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.NewsListTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gets pull gestures through OnRefreshListener2 and task replies through TaskCallback, and both
 * paths end in onResult.
 */
public class NewsListActivity extends AbstractActivity implements OnRefreshListener2, TaskCallback {

	private PullToRefreshListFragment listFragment;
	PullToRefreshListView pullToRefreshListView;
	NewsListTask newsFetchTask;
	NewsListAdapter2 adapter;

	ProgressDialog progressDialog;
	NetworkChecker networkHelper;
	ErrorDialogHelper dialogHelper5 = new ErrorDialogHelper();
	private AppPreferences sessionStore;

	String email, token;
	String loadingMessage = "";
	/**
	 * Only REQUEST_MODE_NEWS (1) starts a task in the switches of loadNews and onResult; any other
	 * value sends nothing.
	 */
	int requestMode;
	ResourceType newsSource;

	/**
	 * loadNews(1) sets both requestMode and loadMode, so a full reload replaces the list.
	 */
	int loadMode = 1; // 1: first load, 2: pull down, 3: pull up
	/**
	 * In-memory list backing the adapter; showNews replaces it or extends it depending on
	 * loadMode.
	 */
	ArrayList newsList;

	/**
	 * Set by the broadcast receiver so that the next showNews shows only the freshly fetched page,
	 * whatever the merge step did.
	 */
	boolean refreshPending2 = false;
	private ListView listView;

	private static final int REQUEST_MODE_NEWS = 1;
	private Button loadMoreButton;
	/**
	 * The KEY_REFRESH extra forces a network load even when a cached list exists.
	 */
	private boolean refreshExtra = false;
	private String newsTypeName;

	/**
	 * Created at the end of onCreate but only registered in onResume.
	 */
	private MyListener refreshReceiver = null;
	private boolean receiverRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingMessage = getString(R.string.str_loading_recent_articles);
		setContentView(R.layout.news_layout);
		networkHelper = new NetworkChecker(getApplicationContext(), this);
		listView = (ListView) findViewById(R.id.listView);
		listFragment = (PullToRefreshListFragment) getSupportFragmentManager().findFragmentById(R.id.frag_ptr_list);
		pullToRefreshListView = listFragment.getPullToRefreshListView();
		pullToRefreshListView.setOnRefreshListener(this);

		// This local hides the listView field: the banner ad is attached to the pull-to-refresh
		// inner list, while the margin change below uses the field found by R.id.listView.
		ListView listView = pullToRefreshListView.getRefreshableView();
		loadMoreButton = new Button(this);
		loadMoreButton.setText(R.string.str_load_more);

		refreshExtra = getIntent().getBooleanExtra("KEY_REFRESH", false);

		ActionBar abars = (ActionBar) findViewById(R.id.actionbar);

		newsTypeName = getIntent().getStringExtra("NEWS_TYPE");
		// The NEWS_TYPE extra is required, since equals on a missing extra throws here; a value
		// matching neither section leaves newsSource null.
		if (newsTypeName.equals(NewsSection.NEWS_CME.toString())) {
			newsSource = ResourceType.NEWS_CME;
			abars.setTitle(R.string.news_cme_title);
			abars.setHomeAction(new BackAction2(this));
			abars.addAction(new RefreshAction(this));
			abars.setVisibility(View.VISIBLE);
			// load ads
			showBannerAd(listView, createAdListener());

			localeHelper.trackProperty(getApplication(), "News and CME", "News and CME List", null, PropKey.NONE, 2);

		} else if (newsTypeName.equals(NewsSection.INDUSTRY_HIGHLIGHT.toString())) {
			newsSource = ResourceType.INDUSTRY_HIGHLIGHT;
			abars.setTitle(R.string.str_special_reports);
			abars.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.listView.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			this.listView.setLayoutParams(params);
			localeHelper.trackProperty(getApplication(), "Special Report", "Special Report List", null, PropKey.NONE, 2);
		}

		CacheStore cache = new CacheStore(getApplicationContext(), 10);
		CacheEntry2 prevStoredList = cache.getPubNewsList(newsSource);

		sessionStore = new AppPreferences(getApplicationContext());
		HashMap acctParams = sessionStore.getSavedCredentials();
		email = (String) acctParams.get("email");
		acctParams.get("password");
		token = (String) acctParams.get("token");

		// Connected with no cache or with KEY_REFRESH starts a full load; connected or offline
		// with a cache shows the cached items; offline with no cache only shows the network alert.
		if (networkHelper.isConnected()) {
			loadingMessage = getString(R.string.str_loading_recent_articles);
			if (prevStoredList == null || refreshExtra) {
				loadNews(1);
			} else {
				showNews(prevStoredList.items);
			}
		} else {
			if (prevStoredList == null) {
				dialogHelper5.showAlertDialog(this, getString(R.string.str_network_error),
						getString(R.string.str_network_error_long_desc), false);
			} else {
				showNews(prevStoredList.items);
			}
		}

		refreshReceiver = new MyListener(this);

	}

	/**
	 * Shows a non-cancelable progress dialog, re-reads the saved credentials and starts the
	 * first-page request for the current section. A request is sent only when a stored API version
	 * map with a supported_version entry exists; otherwise the dialog is dismissed and nothing is
	 * loaded.
	 */
	void loadNews(int mode) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(loadingMessage);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();

		requestMode = mode;
		loadMode = mode;

		sessionStore = new AppPreferences(getApplicationContext());
		HashMap acctParams = sessionStore.getSavedCredentials();
		email = (String) acctParams.get("email");
		acctParams.get("password");
		token = (String) acctParams.get("token");

		CacheStore appStore = new CacheStore(getApplicationContext(), 5);
		HashMap verInfoMap = appStore.getApiVersion();

		if (verInfoMap == null || (String) verInfoMap.get("supported_version") == null) {
				progressDialog.dismiss();
			} else {
				switch (requestMode) {
				case REQUEST_MODE_NEWS:
					newsFetchTask = new NewsListTask(this,((newsSource == ResourceType.NEWS_CME) ? ApiRequest.GET_ALL_NEWS_CME : ApiRequest.GET_ALL_NEWS_SPECIAL_REPORTS) );
					// No cursor arguments are sent, unlike the pull handlers, which add an item id
					// and a direction.
					newsFetchTask.execute(email, token, "v1", "MIMS Publication", "20");
					break;
				}

			}
	}

	/**
	 * A null response counts as a failed request. Otherwise the status and body are read here and
	 * all handling is posted to the UI thread, so the dialog, adapter and list calls are made
	 * there.
	 */
	@Override
	public void onResult(HashMap svcResponse, final ApiRequest request) {
		if (svcResponse == null) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			dialogHelper5.showAlertDialog(this, getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc), false);
		} else {
			try {
				final String respStatus = (String) svcResponse.get("RESPONSE_STATUS");
				final String respStr = (String) svcResponse.get("RESPONSE_STRING");
				this.runOnUiThread(new Runnable() {
					public void run() {
						switch (request) {
						case LOGIN:
							// For LOGIN, 200 and 404 both count as success; when the parsed
							// profile has a url, the pending news request is sent again with an
							// extra "0" argument.
							if (respStatus.equalsIgnoreCase("200") || respStatus.equalsIgnoreCase("404")) {
								try {
									ArticleInfo task = parseAndSaveProfile(respStr);
									if (task.url != null) {
										switch (requestMode) {
										case REQUEST_MODE_NEWS:
											newsFetchTask = new NewsListTask(NewsListActivity.this,(newsSource==ResourceType.NEWS_CME) ? ApiRequest.GET_ALL_NEWS_CME : ApiRequest.GET_ALL_NEWS_SPECIAL_REPORTS);
											newsFetchTask.execute(email, token, "v1", "MIMS Publication", "20","0");
										}
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
									ErrorDialogHelper.showErrorDialog(NewsListActivity.this, respStatus, 1);
									progressDialog.dismiss();
								}

							} else {
								// error in some cases :(
								ErrorDialogHelper.showErrorDialog(NewsListActivity.this, respStatus, 1);
								progressDialog.dismiss();
							}

							break;

						case GET_ALL_NEWS_SPECIAL_REPORTS:
						case GET_ALL_NEWS_CME:
							if (respStatus.equals("200")) {
								ObjectMapper mapper = new ObjectMapper();
								try {
									// Jackson reads the JSON array as a list of maps, and each map
									// is turned into a News object.
									ArrayList rawList =  mapper.readValue(respStr, ArrayList.class);
									ArrayList newsList = new ArrayList();
									for (int i = 0; i < rawList.size(); i++) {
										News news = new News().getInstance((HashMap) rawList.get(i));
										newsList.add(news);
									}
									showNews(newsList);
									adapter.notifyDataSetChanged();
									pullToRefreshListView.onRefreshComplete();
									CacheStore newsCache = new CacheStore(getApplicationContext(), 23);
									CacheEntry2 newsCacheEntry = new CacheEntry2();
									newsCacheEntry.items = newsList;
									// A full load (mode 1) overwrites the cache. Pull modes merge
									// a non-empty page into the cached list: with 20 cached items,
									// a pull-up page of 20 gives 40 with the new ones at the end,
									// and a pull-down page goes in front. An empty page leaves the
									// cache unchanged.
									if(loadMode == 1)
										newsCache.savePubNewsList(newsCacheEntry, newsSource);
									else{
										int newSize = newsList.size();
										if(newSize != 0){
										// The pull handlers start a task only when this cached
										// list is non-empty, which is why it is read without a
										// null check.
										CacheEntry2 prevList = newsCache.getPubNewsList(newsSource);
										ArrayList prevArticlesList = prevList.items;
										if(loadMode == 3){
											prevArticlesList.addAll((ArrayList<News>)newsList);
										}else if(loadMode == 2){
											prevArticlesList.addAll(0, (ArrayList<News>)newsList);
										}
										newsCacheEntry.items = prevArticlesList;
										newsCache.savePubNewsList(newsCacheEntry, newsSource);
										}
										
									}
								} catch (Exception e1) {
									pullToRefreshListView.onRefreshComplete();
									Log.e("Jordan Log", String.valueOf(e1.getMessage()));
									ErrorDialogHelper.showErrorDialog(NewsListActivity.this, respStatus, 3);
								}

							} else {
								ErrorDialogHelper.showErrorDialog(NewsListActivity.this, respStatus, 3);
							}
							// The dialog is dismissed on both success and error statuses.
							if(progressDialog!=null){
								progressDialog.dismiss();
							}
							break;
						}
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Merges the list into newsList according to loadMode, then builds a new adapter and
	 * reattaches the click handler, refresh listener and adapter on every call.
	 */
	private void showNews(ArrayList list) {

		try {

			// Mode 1 replaces the in-memory list. Pull-down prepends and pull-up appends non-empty
			// results to it.
			if (newsList == null || loadMode == 1)
				newsList = list;
			else {

				int newSize = list.size();
				if (newSize > 0) {
					if (loadMode == 2)
						newsList.addAll(0, list);
					else
						newsList.addAll(list);
				}
			}

			// ------------------------------------------------------------------
			// fix repeated list
			if (refreshPending2) {
				newsList = list;
				refreshPending2 = false;
			}
			// ------------------------------------------------------------------
			adapter = new NewsListAdapter2(this, (ArrayList<News>) newsList, newsSource);
			final ListView view = pullToRefreshListView.getRefreshableView();
			// Pull-down keeps the current first visible row. Pull-up scrolls to the end 500 ms
			// later, which is after setAdapter below has already run.
			if (loadMode == 2) { // pull down
				view.setSelectionFromTop(view.getFirstVisiblePosition(), 0);
			} else if (loadMode == 3) {
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setSelection(newsList.size());
					}
				}, 500);
			}

			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Click positions on the refreshable list are one higher than newsList
					// indices, so position 1 maps to the first news item.
					News item = (News) newsList.get(position-1);
					if (newsList != null) {
						if (networkHelper.isConnected()) {
							// first save list to cache to prevent the cache
							// on save article
							// is incomplete
							CacheStore newCache = new CacheStore(getApplicationContext(), 23);

							CacheEntry2 cache = new CacheEntry2();
							cache.items = newsList;

							newCache.savePubNewsList(cache, newsSource);

							// The tapped item's map is cached on its own, and the detail screen
							// gets its index in the list through INDEX_KEY.
							CacheStore cacheStore = new CacheStore(getApplicationContext(), 4);
							cacheStore.saveNewsItem(item.map, newsSource);

							Intent intent = null;
							if (newsSource == ResourceType.NEWS_CME) {
								intent = new Intent(getApplicationContext(), PubNewsCMEDetailActivity.class);
							} else {
								intent = new Intent(getApplicationContext(), PubIndustryHighlightDetailActivity.class);
							}
							intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, position-1);
							startActivity(intent);

						} else {
							dialogHelper5.showAlertDialog(NewsListActivity.this, getString(R.string.str_network_error),
									getString(R.string.str_network_error_long_desc), false);
						}
					}
				}

			});

			listFragment = (PullToRefreshListFragment) getSupportFragmentManager().findFragmentById(R.id.frag_ptr_list);

			pullToRefreshListView = listFragment.getPullToRefreshListView();
			pullToRefreshListView.setOnRefreshListener(this);
			ListView listView = pullToRefreshListView.getRefreshableView();
			listView.setAdapter(adapter);
			// Reveals the fragment's list.
			listFragment.setListShown(true);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * When an ad loads, the ads layout is shown; when loading fails, the list margins are cleared
	 * so the list fills the space meant for the banner.
	 */
	private AdListener createAdListener() {
		return new AdListener() {
			@Override
			public void onAdLoaded() {
				// Ad successfully loaded.
				RelativeLayout adView = (RelativeLayout) findViewById(R.id.ads_layout);
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Ad failed to load.
				ListView listView = pullToRefreshListView.getRefreshableView();
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				listView.setLayoutParams(params);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adapter != null)
			adapter.notifyDataSetChanged();

		// Paired with unregisterReceiver in onPause, so the receiver only triggers reloads while
		// the screen is resumed.
		registerReceiver(refreshReceiver, new IntentFilter("com.mimsconsult.specialreport.refresh_list"));
		receiverRegistered = false;

	}

	/**
	 * Asks for the page after the last cached item; with no cached items the refresh is simply
	 * ended.
	 */
	@Override
	public void onPullUpToRefresh() {
		loadMode = 3;
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 23);
		CacheEntry2 cache = cacheStore.getPubNewsList(newsSource);
		if (cache == null || cache.items == null || cache.items.isEmpty()) {
			pullToRefreshListView.onRefreshComplete();
			return;
		}

		newsFetchTask = new NewsListTask(this,
				newsSource == ResourceType.NEWS_CME ? ApiRequest.GET_ALL_NEWS_CME
						: ApiRequest.GET_ALL_NEWS_SPECIAL_REPORTS);
		// With 20 cached items, the id of item 20 is sent with "next", together with the page size
		// of 20.
		newsFetchTask.execute(email, token, "v1", "MIMS Publication",
				"20", ((News) cache.items.get(cache.items.size() - 1)).id, "next");

	}

	/**
	 * Asks for the page before the first cached item, using its id with "prev"; loadMode is set to
	 * 2 only once a request will actually be sent.
	 */
	@Override
	public void onPullDownToRefresh() {
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 23);
		CacheEntry2 cache = cacheStore.getPubNewsList(newsSource);
		if (cache == null || cache.items == null || cache.items.isEmpty()) {
			pullToRefreshListView.onRefreshComplete();
			return;
		}

		loadMode = 2;

		newsFetchTask = new NewsListTask(this,
				newsSource == ResourceType.NEWS_CME ? ApiRequest.GET_ALL_NEWS_CME
						: ApiRequest.GET_ALL_NEWS_SPECIAL_REPORTS);
		newsFetchTask.execute(email, token, "v1", "MIMS Publication",
				"20", ((News) cache.items.get(0)).id, "prev");

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		unregisterReceiver(refreshReceiver);
		receiverRegistered = false;

	}

	/**
	 * Static receiver that holds its activity explicitly. On the refresh action it sets
	 * refreshPending2 and runs a full reload with the progress dialog.
	 */
	public static class MyListener extends BroadcastReceiver {

		private NewsListActivity activity;

		protected MyListener(NewsListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals("com.mimsconsult.specialreport.refresh_list")) {

				activity.loadingMessage = activity.getString(R.string.str_loading_recent_articles);
				activity.refreshPending2 = true;
				activity.loadNews(1);
			}

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(newsTypeName.equals(NewsSection.NEWS_CME.toString()))
			showBannerAd(pullToRefreshListView.getRefreshableView(), createAdListener());
	}
}
