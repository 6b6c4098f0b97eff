/*
 * Fills a pager of special-report detail pages, fetching each page's detail with a
 * ConferenceDetailTask and drawing it with renderTopic. The two onResult overloads split the
 * replies. The plain one handles login and list replies, and after an accepted login it re-issues
 * the list request. The variadic one receives the target view and category as args; it renders and
 * caches details, and after a 401 it logs in again and repeats the request. Every cache access
 * goes through CacheStore with the special-report resource type, and showAssetLink and
 * onTopicShown read cached JSON back to draw a page or its banner ad.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.PropEntry;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceDetailTask;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.PubResourceListTask;
import com.priratec.mimsconsult.services.ViewRequestTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.SavedItem;
import com.priratec.mimsconsult.utils.SerializableBase;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

/**
 * Pager of special-report details. Each report's raw detail JSON is cached in entries under its
 * id, so a page can render without the network.
 */
public class PubResourceSpecialReportDetailActivity extends
		PubAbstractResourceTopicDetailActivity {

	@Override
	protected final TopicDetailPagerAdapter createAdapter(ArrayList items) {
		return new SpecialReportDetailBridge(this, this, items);
	}

	@Override
	protected final SerializableBase getSession() {
		CacheStore cacheStore = new CacheStore(getApplicationContext(),
				30);
		// Returns the same cache entry as getDataCache.
		return cacheStore.getPubNewsList(ResourceType.RESOURCE_SPECIAL_REPORT);

	}

	@Override
	protected final void onTopicEvent(CacheStore cacheStore, HashMap data) {
		// onTopicEvent saves the item map, while bindTopic removes it from the same special-report
		// store.
		cacheStore
				.saveNewsItem(data, ResourceType.RESOURCE_SPECIAL_REPORT);
	}

	@Override
	protected final void showAssetLink(String assetType, String category,
			String name, View view) {
		CacheStore cacheStore = new CacheStore(getApplicationContext(),
				30);
		CacheEntry2 entry = cacheStore
				.getPubNewsList(ResourceType.RESOURCE_SPECIAL_REPORT);

		// Renders the cached JSON whose key equals the category. When no key matches, nothing is
		// rendered. The cache entry and its entries must be non-null.
		for (@SuppressWarnings("rawtypes")
		Iterator iterator = entry.entries.entrySet().iterator(); iterator
				.hasNext();) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> data = (Map.Entry<String, String>) iterator
					.next();
			String key = data.getKey();
			String value = data.getValue();
			if (key.equals(category)) {
				new StringBuilder("load from cache: ").append(name);
				// The value is the raw detail JSON stored by the GET_NEWS_DETAILS branch, keyed by
				// report id.
				renderTopic(view, value);
				break;
			}
		}
	}

	@Override
	public final void onResult(HashMap map, ApiRequest request) {
		if (map == null) {
			dialogHelper.showAlertDialog(this,
					getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc), false);
		} else {
			try {

				final String responseStr = (String) map
						.get("RESPONSE_STRING");

				final String responseStatus = (String) map
						.get("RESPONSE_STATUS");
				switch (request) {
				case LOGIN:
					// Both 200 and 404 count as an accepted login.
					if (responseStatus.equalsIgnoreCase("200")
							|| responseStatus.equalsIgnoreCase("404")) {
						try {
							ArticleInfo info = parseAndSaveProfile(responseStr);
							if (info.url != null) {

								this.resourceLoader = new PubResourceListTask(
										this,
										ApiRequest.GET_PUB_RESOURCE_LIST_FOR_SPECIAL_REPORT,
										this.resourceData);
								// Unlike the news list, the entity-id slot is null and no page
								// size is sent.
								this.resourceLoader
										.execute(new String[] { info.title,
												info.author, "v1",
												"MIMS Publication", null });

							}
						} catch (JSONException e) {
							e.printStackTrace();
							ErrorDialogHelper.showErrorDialog(this,
									responseStatus, 1);
						}
					} else {
						ErrorDialogHelper.showErrorDialog(this, responseStatus,
								1);
					}
					break;
				case GET_PUB_RESOURCE_LIST_FOR_SPECIAL_REPORT:
					if (responseStatus.equals("200")) {

						ObjectMapper mapper = new ObjectMapper();
						try {
							HashMap hmData = (HashMap) mapper.readValue(
									responseStr, HashMap.class);
							hmData.get("news");
							hmData.get("load_more");

							// With several reports the title counts pages; for example,
							// currentIndex 0 of 3 reports shows "1 of 3".
							if (this.newsList.size() > 1) {
								this.actionBar.setTitle(String.format("%d of %d",
										currentIndex + 1, this.newsList.size()));
							} else {
								this.actionBar.setTitle(R.string.str_special_reports);
							}

							// Pages are re-inflated around currentIndex, then the pager is told
							// the data changed.
							TopicDetailPagerAdapter adapter = this.getAdapter();
							adapter.inflatePages(currentIndex);
							adapter.notifyDataSetChanged();

							CacheStore cacheStore = new CacheStore(
									getApplicationContext(),
									30);
							// A new SavedItem is stored as the special-report news list;
							// onTopicShown reads the detail cache only when getNewsList returns
							// non-null.
							SavedItem fakeEntry = new SavedItem();
							cacheStore
									.saveNewsList(
											fakeEntry,
											ResourceType.RESOURCE_SPECIAL_REPORT);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else if (responseStatus.equalsIgnoreCase("401")) {
						ArticleInfo info = userPrefs.getUserInfo();
						this.referenceService = new LoginTask(this);
						this.referenceService.execute(new String[] {
								info.title, info.source });
					} else {
						ErrorDialogHelper.showErrorDialog(this, responseStatus,
								3);
					}
					break;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public final void onResult(HashMap map, ApiRequest service, Object... args) {
		if (map == null) {
			dialogHelper.showAlertDialog(this,
					getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc), false);
		} else {
			try {
				final String responseStr = (String) map
						.get("RESPONSE_STRING");

				final String responseStatus = (String) map
						.get("RESPONSE_STATUS");
				// args carry the target view and then the category, and the tasks started below
				// pass both on so that a reply can reach the right page.
				final View view = (View) args[0];
				final String category = (String) args[1];

				final ArticleInfo info = userPrefs.getUserInfo();
				switch (service) {
				case LOGIN:

					try {
						// The login reply is processed before the detail is requested again.
						this.handleLoginResponse(responseStr, responseStatus,
								this);
						// The detail is requested again only after an accepted login.
						if (responseStatus.equalsIgnoreCase("200")
								|| responseStatus.equalsIgnoreCase("404")) {
							this.userService = new ConferenceDetailTask(this, ApiRequest.GET_NEWS_DETAILS);
							this.userService.execute(info.title, responseValue, "v1", channelOf(category), category, view);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case GET_NEWS_DETAILS:
					if (responseStatus.equals("200")) {

						// Rendering is posted to the UI thread while parsing and caching continue
						// on the calling thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								renderTopic(view, responseStr);
							}
						});

						CacheStore cacheStore = new CacheStore(
								getApplicationContext(),
								30);
						CacheEntry2 entry = cacheStore
								.getPubNewsList(ResourceType.RESOURCE_SPECIAL_REPORT);

						ObjectMapper mapper = new ObjectMapper();
						try {
							HashMap data = (HashMap) mapper.readValue(
									responseStr, HashMap.class);
							News item = new News();
							item = item.getInstance(data);

							// entries is created on first use, then the raw response is stored
							// under the parsed item's id.
							if (entry.entries == null) {
								entry.entries = new HashMap<String, String>();

							}

							entry.entries.put(item.id, responseStr);
							cacheStore
									.savePubNewsList(
											entry,
											ResourceType.RESOURCE_SPECIAL_REPORT);

							// The banner is shown only when the reply belongs to the page on
							// screen, found by comparing that report's id with category.
							if (((News) this.newsList.get(currentIndex)).id
									.equals(category)) {

								showBannerAdWithKey(this.pager,
										this.createAdListener(), item.adsKey);
							}

						} catch (Exception ex) {
							ex.getMessage();
						}
					} else if (responseStatus.equalsIgnoreCase("401")) {

						// ViewRequestTask runs as a LOGIN request and carries the view and
						// category, so the LOGIN case of this overload can repeat the detail
						// request.
						final ArticleInfo credentials = userPrefs.getUserInfo();
						this.settingsService = new ViewRequestTask(this,
								ApiRequest.LOGIN);
						this.settingsService.execute(credentials.title,
								credentials.source, view, category);
					} else if (responseStatus.equalsIgnoreCase("500")) {
						Intent ii = new Intent(getApplicationContext(),PubResourceSpecialReportListActivity.class);
						ii.putExtra(PubAbstractResourceTopicDetailActivity.ENTITY_TYPE_KEY,this.resourceData);
						ii.putExtra("KEY_REFRESH", true);
						ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(ii);
						finish();
					} else {
						ErrorDialogHelper.showErrorDialog(this, responseStatus,
								3);
					}
					break;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected final boolean handleEventUrl(CacheStore cacheStore,
			String callback) {
		// An event url counts as handled when the special-report cache holds an item for the
		// callback value.
		return cacheStore.hasNewsItem(callback, ResourceType.RESOURCE_SPECIAL_REPORT);
	}

	@Override
	protected final void initViews() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new CloseTopicDetailAction(this));
		// Registers the font-size toggle and share actions on the action bar.
		helper = new FontSizeToggleAction(this);
		actionBar.addListener(helper);
		menuHandler = new ShareAction2(this);
		actionBar.addListener(menuHandler);
	}

	@Override
	protected final void bindTopic(CacheStore cacheStore, HashMap data) {
		cacheStore.deleteNewsItem(data, ResourceType.RESOURCE_SPECIAL_REPORT);
	}

	@Override
	protected final void setActionBarTitle(String name) {

		// Two analytics properties are sent: the topic name under PROP_23 and the report name
		// under PROP_24.
		ArrayList elements = new ArrayList();
		AnalyticsTracker tracker = new AnalyticsTracker();
		PropEntry entry = tracker.createEntry();
		entry.value = this.topicName;
		entry.key = PropKey.PROP_23;
		elements.add(entry);

		tracker = new AnalyticsTracker();
		entry = tracker.createEntry();
		entry.value = name;
		entry.key = PropKey.PROP_24;
		elements.add(entry);

		// The same caller rule as the list screen picks the disease or brand labels.
		if (caller != null && caller.equals("DiseasePortal")) {
			new AnalyticsTracker()
					.trackList(
							getApplication(),
							"Disease Resource Center",
							"DRC News and CME - Special Report Detail",
							elements, 2);
		} else {
			new AnalyticsTracker()
					.trackList(
							getApplication(),
							"Brand Resource Center",
							"BRC News and CME - Special Report Detail",
							elements, 2);
		}

	}

	@Override
	protected final void onTopicShown() {
		News news = (News) this.newsList.get(currentIndex);

		CacheStore cacheStore = new CacheStore(getApplicationContext(),
				30);
		SavedItem cache = cacheStore
				.getNewsList(ResourceType.RESOURCE_SPECIAL_REPORT);

		ObjectMapper mapper = new ObjectMapper();

		if (cache != null) {
			try {
				// The cached detail is looked up by the current report's id. When it is missing,
				// readValue throws, the exception is caught, and no banner is shown.
				HashMap map = getDataCache().entries;
				News item = news.getInstance((HashMap) mapper.readValue(
						(String) map.get(news.id), HashMap.class));
				showBannerAdWithKey(this.pager, this.createAdListener(),
						item.adsKey);
			} catch (Exception ex) {
				ex.getMessage();
			}
		}
	}

	@Override
	protected final void hideTitle() {
		// Replaces the page counter with the generic special-reports title.
		this.actionBar.setTitle(R.string.str_special_reports);

	}

	@Override
	protected final ApiRequest getDataService() {
		// Page details are loaded through the GET_NEWS_DETAILS request, which the variadic
		// onResult handles.
		return ApiRequest.GET_NEWS_DETAILS;
	}

	@Override
	protected final CacheEntry2 getDataCache() {
		CacheStore cacheStore = new CacheStore(getApplicationContext(),
				30);
		return cacheStore.getPubNewsList(ResourceType.RESOURCE_SPECIAL_REPORT);
	}
	
}
