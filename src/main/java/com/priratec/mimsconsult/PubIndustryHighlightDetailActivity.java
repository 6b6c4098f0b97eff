/*
 * Shows one industry-highlight item at a time in a pager, rendering each item's body from JSON
 * stored in the INDUSTRY_HIGHLIGHT cache entry's entries map, keyed by news id, and storing bodies
 * fetched from the network there. Network replies come back through two onResult callbacks. The
 * two-argument one handles login and list refreshes. The one with extras handles per-item detail
 * fetches, where the extras carry the page View and the news id. A 401 on a detail fetch starts a
 * login that carries the same View and id, and a 200 or 404 login reissues the detail request, so
 * the retried body lands on the same page.
 */
package com.priratec.mimsconsult;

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
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.SavedItem;
import com.priratec.mimsconsult.utils.SerializableBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

/**
 * Screen for showing individual topic contents (browse local cached articles)
 */
public class PubIndustryHighlightDetailActivity extends PubAbstractTopicDetailActivity {

	/**
	 * Holds the list request started after a successful re-login in the two-argument onResult.
	 */
	private NewsListTask listTask;
	/**
	 * Written only by showAssetLink, together with newsSection, to record the most recent item
	 * looked up there.
	 */
	private String newsId;
	private String newsSection;

	@Override
	protected final TopicDetailPagerAdapter createAdapter(ArrayList newsList) {
		return new IndustryHighlightPagerAdapter(this, this, newsList);
	}

	@Override
	protected final SerializableBase getSession() {
		return new CacheStore(getApplicationContext(), 23)
				.getPubNewsList(ResourceType.INDUSTRY_HIGHLIGHT);
	}

	@Override
	protected final void onTopicEvent(CacheStore cacheStore, HashMap news) {
		cacheStore.saveNewsItem(news, ResourceType.INDUSTRY_HIGHLIGHT);
	}

	@Override
	protected final void showAssetLink(final String section, final String id, final String title, final View currentView) {
		newsSection = section;
		newsId = id;
		final CacheStore cacheStore = new CacheStore(getApplicationContext(), 23);
		CacheEntry2 cacheEntry = cacheStore
				.getPubNewsList(ResourceType.INDUSTRY_HIGHLIGHT);
		// Linear scan over cached bodies; when no key equals id, nothing is rendered and no
		// request is made here.
		for (Map.Entry<String, String> cachedBody : cacheEntry.entries.entrySet()) {
			String key = cachedBody.getKey();
			String responseJsonString = cachedBody.getValue();
			if (key.equals(id)) {
				new StringBuilder("load from cache: ").append(title);
				renderTopic(currentView, responseJsonString);
				break;
			}
		}
	}

	@Override
	public final void onResult(HashMap serviceResult, ApiRequest tag) {
		if (serviceResult == null) {
			dialogHelper.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
		}else {
			try {
				final String responseJsonString = (String)serviceResult.get("RESPONSE_STRING");
				final String responseCode = (String)serviceResult.get("RESPONSE_STATUS");
				
				switch (tag) {
				case LOGIN:
					// Both 200 and 404 count as a usable login reply; any other status shows error
					// dialog type 1 and ends this case.
					if (!responseCode.equalsIgnoreCase("200") && !responseCode.equalsIgnoreCase("404")) {
						ErrorDialogHelper.showErrorDialog(this, responseCode, 1);
						break;
					}
					try {
						final ArticleInfo profile = parseAndSaveProfile(responseJsonString);
						// The list is refetched only when the parsed profile has a url, using the
						// same fixed arguments as the list screen.
						if (profile.url != null) {
							listTask = new NewsListTask(this, ApiRequest.GET_ALL_NEWS_SPECIAL_REPORTS);
							listTask.execute(profile.title, profile.author, "v1", "MIMS Publication", "20");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ErrorDialogHelper.showErrorDialog(this, responseCode, 1);
					}
					break;
				// CME and special-report list replies share this handling.
				case GET_ALL_NEWS_CME:
				case GET_ALL_NEWS_SPECIAL_REPORTS:
					if (responseCode.equals("200")) {
						ObjectMapper objectMapper = new ObjectMapper();
						try {
							HashMap<String, Object> value = objectMapper.readValue(responseJsonString, HashMap.class);
							
							Object newsObj = value.get("news");   
							
							Object loadMore = value.get("load_more");
								
							// Title is one-based, e.g. currentIndex 2 in a five-item list reads "3
							// of 5"; one or zero items fall back to the section title.
							if (newsList.size() > 1) {
								actionBar.setTitle(String.format("%d of %d", currentIndex + 1, newsList.size()));
							} else {
								actionBar.setTitle(R.string.str_special_reports);
							}
							
							TopicDetailPagerAdapter adapter = getAdapter();
							// Pages are rebuilt around the current index before the adapter is
							// notified, so the pager redraws the new pages.
							adapter.inflatePages(currentIndex);
							adapter.notifyDataSetChanged();
							
							CacheStore cacheStore = new CacheStore(getApplicationContext(), 10);
							cacheStore.saveNewsList(new SavedItem(), ResourceType.NEWS_CME);
							
						}catch (Exception e) {
							e.printStackTrace();
							
						}
						
					} else if (responseCode.equalsIgnoreCase("401")) {
							// A 401 re-authenticates with the stored user info; the LoginTask
							// reports back to this activity.
							final ArticleInfo preferences = userPrefs.getUserInfo();
							referenceService = new LoginTask(this);
							referenceService.execute(preferences.title,preferences.source);
	    	        
					} else {
						ErrorDialogHelper.showErrorDialog(this, responseCode, 3);
					}
					break;
				default:
					break;
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
				

	}

	@Override
	public final void onResult(HashMap serviceResult, ApiRequest tag, final Object... extras) {
		
		if (serviceResult == null) {
			dialogHelper.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
		}else {
			try {
				final String responseJsonString = (String)serviceResult.get("RESPONSE_STRING");
				final String responseCode = (String)serviceResult.get("RESPONSE_STATUS");
				
				// Callers must pass the page View at index 0 and the news id at index 1, as the
				// execute calls below do by placing them last.
				final View view =  (View) extras[0];
				final String nId =  (String) extras[1];
					
				final ArticleInfo preferences = userPrefs.getUserInfo();
				
				switch (tag) {
					case GET_NEWS_DETAILS:
						if (responseCode.equals("200")) {
							// Rendering is posted to the UI thread, while the caching below
							// continues on the current thread.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									renderTopic(view, responseJsonString);
								}
							});
							CacheStore cacheStore = new CacheStore(getApplicationContext(), 10);
							CacheEntry2 cacheEntry = cacheStore.getPubNewsList(ResourceType.INDUSTRY_HIGHLIGHT);

							ObjectMapper objectMapper = new ObjectMapper();
							try {
								HashMap<String, Object> res = objectMapper.readValue(responseJsonString, HashMap.class);
								News news = new News().getInstance(res);
											
								// The entries map is created on first use so the put below has
								// somewhere to go.
								if (cacheEntry.entries == null) {
									cacheEntry.entries = new HashMap<String, String>();
								}

								// Stored under the id parsed from the body, not under nId.
								cacheEntry.entries.put(news.id, responseJsonString);
								cacheStore.savePubNewsList(cacheEntry, ResourceType.INDUSTRY_HIGHLIGHT);
								
								// The banner changes only when the reply is for the page now
								// shown; replies for other pages are just cached.
								if (((News)newsList.get(currentIndex)).id.equals(nId)) {
									String adsKey = news.adsKey;
									showBannerAdWithKey(pager, createAdListener(), adsKey);
								}
								
							}catch (Exception e) {
								// Parse or cache failures are dropped; rendering was already
								// queued above.
								e.getMessage();
							}
							
									
						}else if(responseCode.equalsIgnoreCase("401")){
							final ArticleInfo preference = userPrefs.getUserInfo();
	    	        		// Login goes through ViewRequestTask with the LOGIN tag and carries
	    	        		// view and nId, so the LOGIN case below can retry this exact item.
	    	        		settingsService = new ViewRequestTask(this, ApiRequest.LOGIN);
	    	        		settingsService.execute(preference.title,preference.source, view, nId);
	    	      
						} else if (responseCode.equalsIgnoreCase("500")) {

							// On 500 the list screen is reopened with a refresh flag; CLEAR_TOP
							// reuses a list instance already on the stack, and finish closes this
							// screen.
							Intent intent = new Intent(getApplicationContext(), PubIndustryHighlightListActivity.class);
							intent.putExtra("KEY_REFRESH", true);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						
						} else {
							ErrorDialogHelper.showErrorDialog(this, responseCode, 3);
	
						}
						break;
						
					case LOGIN:
						try {
							// A JSON failure here is only logged; whether to retry depends solely
							// on the status code.
							handleLoginResponse(responseJsonString, responseCode, this);
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						if (responseCode.equalsIgnoreCase("200") || responseCode.equalsIgnoreCase("404")) {
							userService = new ConferenceDetailTask(this, ApiRequest.GET_NEWS_DETAILS); 
							// Retry of the detail fetch, using responseValue from the base class
							// and the channel derived from nId.
							userService.execute(preferences.title, responseValue, "v1", channelOf(nId), nId, view);
						}
						break;
					default:
						break;
	         	}		
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
				
	}

	@Override
	protected final boolean handleEventUrl(CacheStore cacheStore, String eventURL) {
		// True when the cache already holds an item for this URL.
		return  cacheStore.hasNewsItem(eventURL, ResourceType.INDUSTRY_HIGHLIGHT);
	}

	@Override
	protected final void initViews() {
		// Home closes the screen; font size, bookmark and share actions are added in that order.
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new CloseTopicDetailAction(this));
		helper = new FontSizeToggleAction(this);
		actionBar.addAction(helper);
		actionBarListener = new BookmarkToggleAction(this);
		actionBar.addAction(actionBarListener);
		menuHandler = new ShareAction2(this);
		actionBar.addAction(menuHandler);
	}

	@Override
	protected final void bindTopic(CacheStore cacheStore, HashMap news) {
		// Removes the saved news item from the INDUSTRY_HIGHLIGHT store.
		cacheStore.deleteNewsItem(news, ResourceType.INDUSTRY_HIGHLIGHT);
	}

	@Override
	protected final void setActionBarTitle(String title) {
		// Only reports an analytics property with the title; the action bar text is set in
		// hideTitle and onResult.
		localeHelper.trackProperty(getApplication(),"Special Report","Special Report Detail",title,PropKey.PROP_22,2);
	}

	@Override
	protected final void onTopicShown() {
		
		// The banner key comes from the cached detail body of this item, not from the list entry.
		final News news =  (News)newsList.get(currentIndex);
		
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 10);
		SavedItem cacheEntry = cacheStore.getNewsList(ResourceType.INDUSTRY_HIGHLIGHT);

		ObjectMapper objectMapper = new ObjectMapper();
		// Only tried when a saved list exists; any failure reading or parsing the body is ignored
		// and no banner is shown.
		if (cacheEntry != null) {
			try {
				Map<String,String> cachedBodies = cacheStore.getPubNewsList(ResourceType.INDUSTRY_HIGHLIGHT).entries;
				HashMap<String, Object> objNodeMap = objectMapper.readValue(cachedBodies.get(news.id),HashMap.class);
				News newsDetail = news.getInstance(objNodeMap);
				String adsKey = newsDetail.adsKey;
				showBannerAdWithKey(pager, createAdListener(), adsKey);

			
			}catch (Exception e) {
				e.getMessage();
			}
		}
		
	}

	@Override
	protected final void hideTitle() {
		actionBar.setTitle(R.string.str_special_reports);
	}

	@Override
	protected final ApiRequest getDataService() {
		// Detail requests use this tag, which the extras onResult handles.
		return ApiRequest.GET_NEWS_DETAILS;
	}

	@Override
	protected final CacheEntry2 getDataCache() {
		final CacheStore cacheStore = new CacheStore(getApplicationContext(), 40);
		CacheEntry2 localeCacheEntry = cacheStore.getPubNewsList(ResourceType.INDUSTRY_HIGHLIGHT);
		return localeCacheEntry;
	}


}
