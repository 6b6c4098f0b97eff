/*
 * Lists special-report items fetched from the server, converts each JSON object into a News, shows
 * them and mirrors them into the INDUSTRY_HIGHLIGHT cache read by the detail screen. loadMode
 * decides how a fetched page joins the cache: 1 replaces it, 3 appends (loadNextPage), 2 prepends.
 * Login replies with status 200 or 404 refetch the list when pageType is 1. Tapping an item saves
 * the current list and that item, then opens the detail screen at its index.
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
import com.priratec.mimsconsult.services.NewsListTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

/**
 * Screen for listing available topics (Retrieves topics from the cloud)
 */
public class PubIndustryHighlightListActivity extends PubAbstractTopicListActivity{

	/**
	 * Holds the latest list request; each load replaces it.
	 */
	NewsListTask newsListTask;

	@Override
	protected final AdapterView.OnItemClickListener createItemClickListener(final ArrayList<News> list) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is one ahead of the list index, e.g. position 3 maps to
				// list.get(2).
				News news = list.get(position - 1);
				if (list != null) {
					// Offline taps only show an alert; nothing is cached and no screen opens.
					if (connectionDetector.isConnected()) {
						CacheStore cacheStore = new CacheStore(getApplicationContext(), 40);
						// A fresh entry holding just the items replaces the saved list, so the
						// detail screen pages through exactly what is shown.
						CacheEntry2 cacheEntry = new CacheEntry2();
						cacheEntry.items = list;

						cacheStore.savePubNewsList(cacheEntry, ResourceType.INDUSTRY_HIGHLIGHT);
						cacheStore = new CacheStore(getApplicationContext(), 4);

						// The tapped item's raw map is saved separately from the list.
						cacheStore.saveNewsItem(news.map, ResourceType.INDUSTRY_HIGHLIGHT);
									
						Intent intent = new Intent(getApplicationContext(),PubIndustryHighlightDetailActivity.class);
						// The detail screen opens at this index via INDEX_KEY.
						intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY,position - 1);
						startActivity(intent);
					} else {
						dialogHelper.showAlertDialog(PubIndustryHighlightListActivity.this,getString(R.string.str_network_error),getString(R.string.str_network_error_long_desc),false);
					}
				}

			}
		};
	}

	@Override
	protected final BaseListAdapter createAdapter(Activity activity, ArrayList<News> subjects) {
		return new IndustryHighlightNewsAdapter(activity, subjects);
	}

	@Override
	protected final boolean isLoadMoreEnabled() {
		// Load-more is switched off here, although loadNextPage is still defined.
		return false;
	}

	@Override
	public final void loadFirstPage() {
		// Mode 1 makes the reply replace the cached list rather than merge into it.
		loadMode =  1;
		final ArticleInfo preferences = userPrefs.getUserInfo();
		newsListTask = new NewsListTask(this, ApiRequest.GET_ALL_NEWS_SPECIAL_REPORTS);
		newsListTask.execute(preferences.title, preferences.author, "v1", "MIMS Publication", "20");
	}

	@Override
	protected final void loadPage(int pageType) {
		// A non-cancelable dialog stays up until the version check fails or a list reply arrives.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(loadingMessage);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		this.pageType = pageType;
		final ArticleInfo preferences;
		
		userPrefs = new AppPreferences(getApplicationContext());
		final CacheStore cacheStore = new CacheStore(getApplicationContext(), 5);
		HashMap<String, String> cacheEntry = cacheStore.getApiVersion();
		// Without a cached supported_version the dialog is dismissed and no request is sent.
		if ((cacheEntry == null) || (cacheEntry.get("supported_version") == null)) {
			progressDialog.dismiss();
		}
		if ((cacheEntry != null) && (cacheEntry.get("supported_version") != null)) {
			// Only pageType 1 fetches; any other value just dismisses the dialog.
			switch (this.pageType) {
				default:
					progressDialog.dismiss();
					break;
				case 1:
							preferences = userPrefs.getUserInfo();
							newsListTask = new NewsListTask(this, ApiRequest.GET_ALL_NEWS_SPECIAL_REPORTS);
							newsListTask.execute(preferences.title, preferences.author, "v1", "MIMS Publication", "20");
					
						
					break;	
			}
		}


	}

	@Override
	public final void onResult(final HashMap serviceResult, final ApiRequest tag) {
		// A null result means no reply; the dialog, if any, is dismissed before the alert.
		if (serviceResult == null) {
			if(null != progressDialog)
				progressDialog.dismiss();
			
			dialogHelper.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
			
		}else {
			try {
				final String responseJsonString = (String)serviceResult.get("RESPONSE_STRING");
				final String responseCode = (String)serviceResult.get("RESPONSE_STATUS");
				
				// All handling runs on the UI thread because it updates the list, adapter and
				// dialogs.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						final ArticleInfo preferences;
						
						switch (tag) {
							case LOGIN:
								// On 200 or 404 the list is refetched only if the profile has a
								// url and pageType is 1.
								if (responseCode.equalsIgnoreCase("200") || responseCode.equalsIgnoreCase("404")) {
									try {
					        			
					        			preferences = parseAndSaveProfile(responseJsonString);
					         			if (preferences.url != null) {
					         				switch (pageType) {
											case 1:
					         					 	newsListTask = new NewsListTask(PubIndustryHighlightListActivity.this, ApiRequest.GET_ALL_NEWS_SPECIAL_REPORTS);
					         					 	newsListTask.execute(preferences.title, preferences.author, "v1", "MIMS Publication", "20");
					         						break;
											}
	        
			                			}
									} catch (JSONException e) {
										e.printStackTrace();
										ErrorDialogHelper.showErrorDialog(PubIndustryHighlightListActivity.this, responseCode, 1);
										// On the success path the dialog is left for the list
										// reply to dismiss.
										progressDialog.dismiss();
									}
								}else {
									ErrorDialogHelper.showErrorDialog(PubIndustryHighlightListActivity.this,responseCode, 1);
									progressDialog.dismiss();
								}
								break;
								
							case GET_ALL_NEWS_SPECIAL_REPORTS:
								if (responseCode.equals("200")) {
				            		ObjectMapper objectMapper = new ObjectMapper();
				            		try {
			            				// The reply is read as a JSON array of objects, each
			            				// turned into a News in order.
			            				ArrayList<HashMap<String,String>> objNodeMap = objectMapper.readValue(responseJsonString, ArrayList.class);		
				            			ArrayList<News> list = new ArrayList<News>();
				            			for (int i = 0; i < objNodeMap.size(); i++) {
				            				News news  = new News().getInstance(objNodeMap.get(i));
				            				list.add(news);
				            			}
				            			
				            			// The displayed list is updated and pull-to-refresh ended
				            			// before the cache is written.
				            			appendNews(list);
				            			newsAdapter.notifyDataSetChanged();
				                		listView.onRefreshComplete();
				                		CacheEntry2 cacheEntry;
	                  
	            						CacheStore cacheStore = new CacheStore(getApplicationContext(), 23);
	            						cacheEntry = new CacheEntry2();
	            						cacheEntry.items = list;
	            						
	            						// Mode 1 replaces the cache; otherwise a non-empty page
	            						// merges, e.g. cached [A,B] with page [C] gives [A,B,C] in
	            						// mode 3 and [C,A,B] in mode 2, while an empty page leaves
	            						// the cache unchanged.
	            						if (loadMode == 1){           							
	            							cacheStore.savePubNewsList(cacheEntry, ResourceType.INDUSTRY_HIGHLIGHT);
	            							
	            						} else if (list.size() != 0) {
	            							ArrayList<News> newsList = cacheStore.getPubNewsList(ResourceType.INDUSTRY_HIGHLIGHT).items;
	            							
	            							if (loadMode == 3)
	            								newsList.addAll(list);
	            							else if (loadMode == 2)
	            								newsList.addAll(0, list);
	            							
	            							cacheEntry.items = newsList;
	            							
	            							cacheStore.savePubNewsList(cacheEntry, ResourceType.INDUSTRY_HIGHLIGHT);
	            						}
	            					
				            		
				            		} catch (Exception e) {
				            			e.printStackTrace();
				            			listView.onRefreshComplete();
				            			dialogHelper.showAlertDialog(PubIndustryHighlightListActivity.this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
				            		}
				            		
				            	} else {
				            		// Any other status, including 401, shows error dialog type 3;
				            		// no login is attempted here.
				            		ErrorDialogHelper.showErrorDialog(PubIndustryHighlightListActivity.this, responseCode, 3);
				            	}
								
				            	// The dialog is dismissed after every special-reports reply.
				            	if(null != progressDialog)
				            		progressDialog.dismiss();
				            	
								break;
							
								
								
						}
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public final void loadNextPage() {
		loadMode = 3;
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 23);
		CacheEntry2 cacheEntry = cacheStore.getPubNewsList(ResourceType.INDUSTRY_HIGHLIGHT);
		ArticleInfo preferences = userPrefs.getUserInfo();
		newsListTask = new NewsListTask(this, ApiRequest.GET_ALL_NEWS_SPECIAL_REPORTS);
		// The next page is requested after the id of the last cached item, with "next" as the
		// direction, so the cached list must be non-empty.
		newsListTask.execute(preferences.title, preferences.author, "v1", "MIMS Publication", "20", ((News)cacheEntry.items.get(cacheEntry.items.size() - 1)).id, "next");
	}

	@Override
	protected final void configureActionBar() {
		 ActionBar mActionBar = (ActionBar) findViewById(R.id.actionbar);
	     // The action bar is hidden, though its title is still set.
	     mActionBar.setVisibility(View.GONE);
	     mActionBar.setTitle(R.string.news_cme_title);
	}

	@Override
	protected final void trackScreen() {
		 // Screen analytics carry no title.
		 localeHelper.trackProperty(getApplication(),"Special Report","Special Report List",null,PropKey.NONE,2);
	}

	@Override
	protected final CacheEntry2 createCacheManager() {
		// Returns the cached INDUSTRY_HIGHLIGHT entry.
		final CacheStore cacheStore = new CacheStore(getApplicationContext(), 10);
		CacheEntry2 localeCacheEntry = cacheStore.getPubNewsList(ResourceType.INDUSTRY_HIGHLIGHT);
		return localeCacheEntry;
	}

	

}
