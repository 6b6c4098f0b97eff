/*
 * Detail pager for multimedia items that fills in the hooks of PubAbstractTopicDetailActivity:
 * caches, page adapter, request type, action bar actions and analytics. Its pages come from the
 * list that MultimediaArticlesActivity cached under ResourceType.MULTIMEDIA. Detail bodies are
 * fetched with GET_DISEASE_FOCUS_DETAIL; the reply that carries a page view is rendered into that
 * view and its raw JSON cached by item title, which onTopicShown later reads for the banner ad
 * key. A 401 reply starts a login, and a successful LOGIN reply requests the same detail again.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import cn.mimsconsult.mims.com.R;

import com.google.gson.Gson;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.PropEntry;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.domain.pub.SpecialReport;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceDetailTask;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.ViewRequestTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.DataMap;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.SerializableBase;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.MultimediaList;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

public class MultimediaDetailActivity extends PubAbstractTopicDetailActivity {
	/**
	 * articleId, channelId and assetView are remembered by showAssetLink so the LOGIN branch of
	 * the two-argument onResult can repeat that detail request.
	 */
	private String channelName;
	private String articleId;
	private String channelId;
	private View assetView;

	@Override
	protected final SerializableBase getSession() {
		CacheStore cacheStore = new CacheStore(this.getApplicationContext(), 38);
		return cacheStore.getDiseaseFocusList();
	}
	
	@Override
	protected final void onTopicEvent(CacheStore cacheStore,HashMap json) {
		cacheStore.saveMultimedia(json);
	}
	
	@Override
	protected final void bindTopic(CacheStore cacheStore,HashMap json) {
		cacheStore.deleteMultimedia(json);
	}

	@Override
	protected final void showAssetLink(String ChannelId, String topicId, String url, View view) {
		this.articleId = topicId;
		this.channelId = ChannelId;
		this.assetView = view;
		CacheStore cacheStore = new CacheStore(this.getApplicationContext(), 26);
		MultimediaList cacheEntry = cacheStore.getMultimediaList();
		for(int e = 0; e < cacheEntry.items.size(); e++) {
			SpecialReport indexer = (SpecialReport)cacheEntry.items.get(e);
			String value = indexer.id;
			if(value.equals(topicId)) {
				Gson gson = new Gson();
				String contentJson = gson.toJson(indexer.map);
				this.renderTopic(view, contentJson);
				break;
			}
		}
	}

	@Override
	public final void onResult(final HashMap map, final ApiRequest requestType) {
		if(map == null) {
			dialogHelper.showAlertDialog(MultimediaDetailActivity.this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
		} else {
			try {
				final String responseString = (String)((HashMap)map).get("RESPONSE_STRING");
				final String status = (String)((HashMap)map).get("RESPONSE_STATUS");	
				switch(requestType) {
				case LOGIN: {
					// On 200 or 404 with a subscription, the detail for the saved channel, article
					// and view is requested again.
					if(status.equalsIgnoreCase("200") || status.equalsIgnoreCase("404")) { 
						try {
							final ArticleInfo info  = parseAndSaveProfile(responseString);
							final boolean has_subscription = info.url != null;
							if(has_subscription) { 
								this.userService = new ConferenceDetailTask(this, ApiRequest.GET_DISEASE_FOCUS_DETAIL);
								userService.execute(info.title, info.author, "v1", channelId, articleId, assetView);
							}
						}catch(JSONException e) {
							e.printStackTrace();
							ErrorDialogHelper.showErrorDialog(this, status,  1);
						}
					  } else {
							ErrorDialogHelper.showErrorDialog(this, status,  1);
					  }
					} break;
					case GET_DISEASE_FOCUS_DETAIL: {
						    // The title shows the position, e.g. currentIndex 2 of 5 items gives
						    // "3 of 5"; a single item shows the news title string instead. The
						    // pages around the current index are then rebuilt.
						    if(status.equals("200")) {
								try {
									if(this.newsList.size() > 1) {
										String indicatorFormat = "%d of %d";
										Integer viewPos = this.currentIndex + 1;
										Integer totalCount = this.newsList.size();
										actionBar.setTitle(String.format(indicatorFormat, viewPos, totalCount));
									} else {
										actionBar.setTitle(R.string.news_cme_title);
									}
									TopicDetailPagerAdapter adapter = getAdapter();
									adapter.inflatePages(this.currentIndex);
									adapter.notifyDataSetChanged();
								} catch(Exception e) {
								   e.printStackTrace();
								}
							} else if(status.equalsIgnoreCase("401")) {
								// Logs in with the user's title and source; the reply comes back
								// to the LOGIN branch above.
								final ArticleInfo info = this.userPrefs.getUserInfo();
								String userInfo = info.title;
								String token = info.source;
								this.referenceService = new LoginTask(this);
								referenceService.execute(new String[] {userInfo, token});
							}else {
								ErrorDialogHelper.showErrorDialog(this, status, 3);
							}
					
					
					}  break;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onResult(HashMap map, ApiRequest request, Object... args) {
		if(map == null) {
			dialogHelper.showAlertDialog(MultimediaDetailActivity.this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
		} else {
			try {
				final String responseString = (String)map.get("RESPONSE_STRING") ;
				final String status = (String)map.get("RESPONSE_STATUS");	
				final View comment = (View)args[0];
				final String deltaDate = (String)args[1];
				final ArticleInfo info = this.userPrefs.getUserInfo();
				String userInfo = info.title;
				String token = info.source;
				switch(request) {
				case LOGIN: {
						try {
							handleLoginResponse(responseString, status, this);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// For any status other than 200 or 404, the login is handled but the
						// detail is not requested again.
						if (!status.equals("200") && !status.equals("404")) break;
						// The detail is re-requested after a LOGIN reply of 200 or 404, even when
						// parsing it threw.
						this.userService = new ConferenceDetailTask(this, ApiRequest.GET_DISEASE_FOCUS_DETAIL);
						// The token argument here is responseValue, and the channel is derived
						// from the article id with channelOf.
						userService.execute(info.title, responseValue, "v1", channelOf(deltaDate), deltaDate, comment);
						;} break;
				case GET_DISEASE_FOCUS_DETAIL: {
					if(status.equals("200")) {
						// Rendering is posted to the UI thread while caching continues on the
						// calling thread.
						this.runOnUiThread(new Runnable() {
							@Override
							public final void run() {
								renderTopic(comment, responseString);
							}
						});
						// The raw reply is stored in store 16 under the item's title, creating the
						// map when none exists; for an item titled T, map[T] holds the full JSON
						// that onTopicShown parses.
						final CacheStore cacheStore = new CacheStore(getApplicationContext(), 16);
						DataMap dMap = cacheStore.getDiseaseFocusList();
						final ObjectMapper jsonMapper = new ObjectMapper();
						try {
							final HashMap responseMap = jsonMapper.readValue( responseString, HashMap.class);
							String indexerName = (String)responseMap.get("title");
							News indexer = new News().getInstance(responseMap);
							if(dMap == null){
								dMap = new DataMap();
							}
							if(dMap.map == null) {
								dMap.map = new HashMap();
							}
							dMap.map.put(indexer.title, responseString);
							cacheStore.saveDiseaseFocusList(dMap);
						} catch (Exception e) {
							Log.e("Acme Log", e.getMessage());
						}
					} else if(status.equalsIgnoreCase("401")) {
						final ArticleInfo info2 = this.userPrefs.getUserInfo();
						String userInfo2 = info2.title;
						String token2 = info2.source;
						// Starts a login that carries the page view and article id along with the
						// credentials.
						this.settingsService = new ViewRequestTask(this, ApiRequest.LOGIN);
						settingsService.execute(userInfo2, token2, comment, deltaDate);
					}
					else if(status.equalsIgnoreCase("500")) {
						// A 500 reply returns to GuidelinesMainLayout with a refresh flag,
						// clearing the screens above it, and closes this one.
						Intent intent = new Intent(getApplicationContext(), GuidelinesMainLayout.class);
						intent.putExtra("KEY_REFRESH_DISEASE_FOCUS", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					else {
						ErrorDialogHelper.showErrorDialog(this, status, 3);
					}
					
					
			} break;}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected final boolean handleEventUrl(CacheStore cacheStore, String topicId) {
		return cacheStore.hasMultimedia(topicId);
	}
	
	@Override
	protected final void onTopicShown() {
		final News indexer = (News)newsList.get(this.currentIndex);
		final CacheStore cacheStore = new CacheStore(getApplicationContext(), 16);
		final DataMap index = cacheStore.getDiseaseFocusList();
		ObjectMapper jsonMapper = new ObjectMapper();
		if(index != null) {
			try {
				HashMap map = jsonMapper.readValue( (String)index.map.get(indexer.title), HashMap.class);
				News news = indexer.getInstance(map);
				showBannerAdWithKey(pager, this.createAdListener(), news.adsKey);
			} catch (Exception e) {
				e.printStackTrace();
				e.getMessage();
			}	 
		}
		
	}
	
	@Override
	protected final void initViews() {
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
	protected final void setActionBarTitle(final String titleKey) {
		ArrayList props = new ArrayList();
		PropEntry property =  new AnalyticsTracker().createEntry();
		channelName = this.getIntent().getStringExtra("channel");
		property.value = channelName;
		property.key = PropKey.PROP_15;
		props.add(property);
		property =  new AnalyticsTracker().createEntry();
		property.value = titleKey;
		property.key = PropKey.PROP_8;
		props.add(property);
		new AnalyticsTracker().trackList(getApplication(), "Multimedia", "Multimedia Detail", props, 2);
	}

	@Override
	protected final TopicDetailPagerAdapter createAdapter(ArrayList newsList) {
		return new MultimediaDetailOfflineAdapter(this, this, newsList);
	}
	
	@Override
	protected final void hideTitle() {
		this.actionBar.setTitle(this.getString(R.string.str_multimedia));
	}

	@Override
	protected final CacheEntry2 getDataCache() {
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 38);
		CacheEntry2 cache = cacheStore.getPubNewsList(ResourceType.MULTIMEDIA);
		return cache;
	}

	@Override
	protected final ApiRequest getDataService() {
		return ApiRequest.GET_DISEASE_FOCUS_DETAIL;
	}
}
