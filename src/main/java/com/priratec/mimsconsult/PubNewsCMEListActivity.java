/*
 * Shows a paged list of news items for one publication, optionally filtered by a channel chosen
 * from a spinner. Each load starts a NewsListTask with the user's credentials and the current
 * channelId. It first sets loadMode, because onResult reads that field to decide how to update the
 * cache. configureActionBar starts a separate channel-listing request. The result of that request
 * fills the parallel channels and names lists and wires the spinner, and each spinner selection
 * reloads the first page for that channel. onResult handles list, channel and login responses on
 * the UI thread and shares progressDialog, newsTask and channelId with the loaders.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.domain.pub.NewsChannel;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ItemDetailTask;
import com.priratec.mimsconsult.services.NewsListTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

public class PubNewsCMEListActivity extends PubAbstractTopicListActivity {
	
	/**
	 * Holds the latest list request. Every load, including spinner selections and login retries,
	 * replaces it with a new task.
	 */
	NewsListTask newsTask;
	private ItemDetailTask channelTask;

	/**
	 * Stays index-aligned with the spinner labels: index 0 holds null for the "latest" label, and
	 * index n holds the channel shown at spinner position n.
	 */
	ArrayList channels = new ArrayList();
	/**
	 * Sent as the last argument of every list request. It is null until the spinner selects a
	 * position other than 0, and returns to null when position 0 is chosen again.
	 */
	String channelId;
	
	/* (non-Javadoc)
	 * @see com.priratec.mimsconsult.PubAbstractTopicListActivity#createItemClickListener(java.util.ArrayList)
	 */
	@Override
	protected final AdapterView.OnItemClickListener createItemClickListener(final ArrayList items) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The row position is shifted by one, so list row 1 maps to items index 0. The
				// detail activity receives the same shifted index.
				News detailItem = (News) items.get(position - 1);
				if (items!=null) {
				if (connectionDetector.isConnected()){
					// save the selected item for details page
					new CacheStore(getApplicationContext(), 4).saveNewsItem(detailItem.map, ResourceType.NEWS_CME);
					
					// Only the index travels in the intent. The item itself reaches the detail
					// screen through the cache entry saved just above.
					Intent i = new Intent(getApplicationContext(), PubNewsCMEDetailActivity.class);
					i.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, position - 1);
					startActivity(i);
				}
				else{
					// With no connection the user stays on the list and only sees the alert.
					dialogHelper.showAlertDialog(PubNewsCMEListActivity.this, getString(R.string.str_network_error),
							getString(R.string.str_network_error_long_desc), false);
				}
				}	
			}
		};
	}

	/* (non-Javadoc)
	 * @see com.priratec.mimsconsult.PubAbstractTopicListActivity#createAdapter(android.app.Activity, java.util.ArrayList)
	 */
	@Override
	protected final BaseListAdapter createAdapter(Activity activity, ArrayList items) {
		return new NewsKeyedList(activity, items);
	}
	
	/* (non-Javadoc)
	 * @see com.priratec.mimsconsult.PubAbstractTopicListActivity#isLoadMoreEnabled()
	 */
	@Override
	protected final boolean isLoadMoreEnabled() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.priratec.mimsconsult.PubAbstractTopicListActivity#loadFirstPage()
	 */
	@Override
	public final void loadFirstPage() {
		// Mode 1 tells onResult to overwrite the cached list instead of merging into it.
		this.loadMode = 1;
		
		ArticleInfo userInfo = userPrefs.getUserInfo();

		newsTask = new NewsListTask(this, ApiRequest.GET_ALL_NEWS_CME);
		// Arguments in order: user title, author, version string, publication name, "20" and
		// channelId. loadNextPage inserts the last item's id and "next" before channelId.
		newsTask.execute(new String[] {userInfo.title, userInfo.author, "v1", "MIMS Publication", "20", channelId});
	}
	
	/* (non-Javadoc)
	 * @see com.priratec.mimsconsult.PubAbstractTopicListActivity#loadPage(int)
	 */
	@Override
	protected final void loadPage(int pageType) {
		// The dialog is shown before the API version check. If no supported version is cached it
		// is dismissed at once; otherwise onResult dismisses it.
		progressDialog = new ProgressDialog(this); progressDialog.setMessage(loadingMessage);
		progressDialog.setIndeterminate(false); progressDialog.setCancelable(true);
		progressDialog.show();

		this.pageType = pageType;
		userPrefs = new AppPreferences(getApplicationContext());
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 5);
		HashMap apiVersion = cacheStore.getApiVersion();
		if (apiVersion == null || apiVersion.get("supported_version") == null)
			progressDialog.dismiss();
		if (apiVersion!=null) {
			if (((String) apiVersion.get("supported_version")) != null) {	
				// Only pageType 1 issues a request. Any other value leaves the dialog open with
				// nothing loading.
				switch (this.pageType) {
				case 1:
					ArticleInfo userInfo = userPrefs.getUserInfo();
					newsTask = new NewsListTask(this, ApiRequest.GET_ALL_NEWS_CME);
					newsTask.execute(new String[] {userInfo.title, userInfo.author, "v1", "MIMS Publication", "20", channelId});
					break;
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.priratec.mimsconsult.PubAbstractTopicListActivity#loadNextPage()
	 */
	@Override
	public final void loadNextPage() {
		// Mode 3 makes onResult append the fetched page after the cached items.
		this.loadMode = 3;
		
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 23);

		// The next page is anchored on the id of the last cached item. This relies on an earlier
		// first-page load having cached at least one entry.
		CacheEntry2 cacheEntry = cacheStore.getPubNewsList(ResourceType.NEWS_CME);
		
		ArticleInfo userInfo = userPrefs.getUserInfo();
		
		newsTask = new NewsListTask(this, ApiRequest.GET_ALL_NEWS_CME);
		
		newsTask.execute(new String[] { userInfo.title, userInfo.author, "v1", "MIMS Publication", "20",
				((News) cacheEntry.items.get(cacheEntry.items.size() - 1)).id, "next", channelId});
	}
	
	/* (non-Javadoc)
	 * @see com.priratec.mimsconsult.PubAbstractTopicListActivity#configureActionBar()
	 */
	@Override
	protected final void configureActionBar() {
		ActionBar ab = (ActionBar)findViewById(R.id.actionbar);
		
		ab.setVisibility(View.VISIBLE);
		ab.setTitle(R.string.news_cme_title);
		
		userPrefs = new AppPreferences(getApplicationContext());
		ArticleInfo userInfo = userPrefs.getUserInfo();
		
		// fetch channel listing
		channelTask = new ItemDetailTask(this, ApiRequest.GET_PUB_CHANNEL_LISTING);
		// The response arrives in onResult as GET_PUB_CHANNEL_LISTING, and that case builds and
		// shows the channel spinner.
		channelTask.execute(new String[] {userInfo.title, userInfo.author, "v1", "MIMS Publication"});
	}
	
	/* (non-Javadoc)
	 * @see com.priratec.mimsconsult.PubAbstractTopicListActivity#createCacheManager()
	 */
	@Override
	protected final CacheEntry2 createCacheManager() {
		// The cached list for this resource type supplies the entries shown before any network
		// result.
		return new CacheStore(getApplicationContext(), 10)
				.getPubNewsList(ResourceType.NEWS_CME);
	}

	/* (non-Javadoc)
	 * @see com.priratec.mimsconsult.PubAbstractTopicListActivity#trackScreen()
	 */
	@Override
	protected final void trackScreen() {
		localeHelper.trackProperty(getApplication(), "News and CME", "News and CME List", null, PropKey.NONE, 2);
	}
	
	/* (non-Javadoc)
	 * @see com.priratec.mimsconsult.PubAbstractTopicListActivity#onResult(java.util.HashMap, com.priratec.mimsconsult.services.ApiRequest)
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public final void onResult(final HashMap results, final ApiRequest request) {
		// Null results mean the task produced no response, so there is nothing to parse and only
		// an error alert is shown.
		if (results == null) {
			if (progressDialog != null)
				progressDialog.dismiss();
			
			dialogHelper.showAlertDialog(PubNewsCMEListActivity.this, getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc), false);
			return;
		}
		
		try {
			final String responseString = (String) results.get("RESPONSE_STRING");
			final String responseStatus = (String) results.get("RESPONSE_STATUS");
	
			// The parsing runs inside the posted Runnable because it touches the adapter, list
			// view, dialogs and spinner. Exceptions thrown there are not caught by the outer try.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ObjectMapper mapper = null;
					ArrayList rawItems;
					switch (request) {
					case GET_ALL_NEWS_CME:
						if (responseStatus.equals("200")) {
							mapper = new ObjectMapper();
							try {
								rawItems = mapper.readValue(responseString, ArrayList.class);
								ArrayList items = new ArrayList();

								for (int i=0; i<rawItems.size(); i++) {
									// Each raw JSON object, read as a HashMap, becomes one News
									// item in response order.
									News newsListItem = new News().getInstance((HashMap) rawItems.get(i));
									items.add(newsListItem);
								}
								
								appendNews(items);
								
								newsAdapter.notifyDataSetChanged();
								listView.updateEmptyState();

								// store in cache file
								CacheStore cacheStore = new CacheStore(getApplicationContext(), 23);
								
								CacheEntry2 cacheEntry = new CacheEntry2();
								cacheEntry.items = items;
								
								// The cache is updated according to loadMode. Mode 1 overwrites
								// it, mode 3 appends, and mode 2 prepends; an empty page in modes
								// 2 or 3 leaves the cache unchanged. For example, with cached
								// [a,b] and a fetched [c], mode 3 saves [a,b,c] and mode 2 saves
								// [c,a,b].
								if(loadMode == 1) {
									cacheStore.savePubNewsList(cacheEntry, ResourceType.NEWS_CME);
								} else if (items.size()!= 0) {
									// reload the cached items and merge
									ArrayList mergedItems = cacheStore.getPubNewsList(ResourceType.NEWS_CME).items;
									if (loadMode == 3)
										mergedItems.addAll(items);
									else if (loadMode == 2)
										mergedItems.addAll(0, items);
									
									cacheEntry.items = mergedItems;
									
									cacheStore.savePubNewsList(cacheEntry, ResourceType.NEWS_CME);
								}
							} catch (Exception e) {
								e.printStackTrace();
								dialogHelper.showAlertDialog(PubNewsCMEListActivity.this, getString(R.string.str_request_error),
										getString(R.string.str_network_error_long_desc), false);
							}
						} else {
							// A non-200 status shows a status-specific error dialog instead of
							// parsing the body.
							ErrorDialogHelper.showErrorDialog(PubNewsCMEListActivity.this, responseStatus, 3);
						}
						
						// This dismissal runs after both success and failure paths of the list
						// case.
						if (progressDialog != null)
							progressDialog.dismiss();

						break;
						
					case GET_PUB_CHANNEL_LISTING:
						if (responseStatus.equals("200")) {
							// process response
							mapper = new ObjectMapper();
							try {
								rawItems = mapper.readValue(responseString, ArrayList.class);
								
								// The leading null keeps channels aligned with names, whose index
								// 0 is the "latest" label added next.
								channels.add(null);
								
								ArrayList names = new ArrayList();
								names.add(getString(R.string.str_latest_news_cme));
								
								for (int i=0; i<rawItems.size(); i++) {
									NewsChannel newsChannel = new NewsChannel().getInstance((HashMap) rawItems.get(i));
									channels.add(newsChannel);
									names.add(newsChannel.name);
								}
								
								// spinner
								Spinner spinner = (Spinner) findViewById(R.id.channel_spinner);
                        		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener () {
        							@Override
        							public void onItemSelected(AdapterView<?> parent, 
        									View view, int position, long id) {
        								
        								ArticleInfo userInfo = userPrefs.getUserInfo();
        								
        								progressDialog = new ProgressDialog(PubNewsCMEListActivity.this); 
        								progressDialog.setMessage(loadingMessage);
        								progressDialog.setIndeterminate(false); 
        								progressDialog.setCancelable(true);
        								progressDialog.show();
        								
        								newsTask = new NewsListTask(PubNewsCMEListActivity.this, ApiRequest.GET_ALL_NEWS_CME);
        								
        								// Position 0 clears the channel filter and requests an ad
        								// with an empty key. Any other position uses that
        								// channel's id and its own ad key.
        								if (position == 0) {
        									channelId = null;
        									showBannerAdWithKey(listView.getAdView(), getAdListener(), "");
        								} else {
        									channelId = ((NewsChannel)channels.get(position)).id;									
        									showBannerAdWithKey(listView.getAdView(), getAdListener(), ((NewsChannel)channels.get(position)).adsKey);
        								}
        								
        								// A channel switch counts as a first-page load, so its
        								// result replaces the cached list.
        								loadMode = 1;
        								newsTask.execute(new String[] {userInfo.title, userInfo.author, "v1", "MIMS Publication", "20", channelId});
        							}

        							@Override
        							public void onNothingSelected(AdapterView<?> parent) {
        							}
                        		});
                        		
                        		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(PubNewsCMEListActivity.this,
            							android.R.layout.simple_spinner_item, names);
                        		spinnerAdapter
            							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            					spinner.setAdapter(spinnerAdapter);
            					spinner.setVisibility(View.VISIBLE);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (progressDialog != null)
								progressDialog.dismiss();
						}
						
						break;
	
					case LOGIN:
						// Both 200 and 404 are parsed as a profile. If the saved profile has a
						// url, the list request is retried for pageType 1 with the current
						// channelId.
						if (responseStatus.equalsIgnoreCase("200") || responseStatus.equalsIgnoreCase("404")) {
							try {
								ArticleInfo userInfo = parseAndSaveProfile(responseString);

								if (userInfo.url != null) {
									switch (pageType) {
									case 1:
										newsTask = new NewsListTask(PubNewsCMEListActivity.this, ApiRequest.GET_ALL_NEWS_CME);
										newsTask.execute(new String[] { userInfo.title, userInfo.author, "v1",
												"MIMS Publication", "20", channelId });
										break;
									}
								}
							} catch (JSONException e) {
								// De-serialisation error
								e.printStackTrace();

								// A profile that fails to parse shows the login error dialog and
								// closes the progress dialog.
								ErrorDialogHelper.showErrorDialog(PubNewsCMEListActivity.this, responseStatus, 1);
								progressDialog.dismiss();
							}
						} else {// failed to get login credentials
							ErrorDialogHelper.showErrorDialog(PubNewsCMEListActivity.this, responseStatus, 1);
							progressDialog.dismiss();
						}
						break;
						
					default:
						break;
					}
					
				}
			});
		} catch (Exception e) {
			// This catch covers only reading the result map and posting the Runnable.
			e.printStackTrace();
		}
	}

}
