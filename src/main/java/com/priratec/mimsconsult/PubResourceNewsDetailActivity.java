/*
 * Pages through news resource details and renders each page either from the entries map in cache
 * slot 28 or from a GET_NEWS_DETAILS reply. The three-argument onResult receives the page's
 * container view and asset id as params and passes them on to follow-up requests, so a reply, or a
 * retry after a 401 login, is drawn into the page that asked for it. Each detail reply that parses
 * is stored under its news id; showAssetLink later renders from that store, and onTopicShown reads
 * it to pick the banner ad key. The two-argument onResult handles list reloads and their own login
 * retry. The remaining hooks connect cache slot 28, the action bar and analytics to the base
 * detail screen.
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
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

public class PubResourceNewsDetailActivity extends PubAbstractResourceTopicDetailActivity {
	private String cacheKey;
	private String topicCode;

	@Override
	protected TopicDetailPagerAdapter createAdapter(final ArrayList topicList) {
		 // The activity is passed twice, once as context and once as the callback owner.
		 return new ResourceNewsDetailBridge(this, this, topicList);
	}

	@Override
	protected SerializableBase getSession() {
		// The session is the news list held in cache slot 28, the same slot every other method
		// here uses.
		return new CacheStore(getApplicationContext(), 28).getPubNewsList(ResourceType.RESOURCE_NEWS);
	}

	@Override
	protected void onTopicEvent(final CacheStore cs, final HashMap data) {
		cs.saveNewsItem(data, ResourceType.RESOURCE_NEWS);
	}

	/**
	 * The topic and asset ids are kept as the ones last shown from the cache; a retry after
	 * re-login (LOGIN in onResult) takes its topic from the callback.
	 */
	@Override
	protected void showAssetLink(final String topicId, final String assetId, final String assetUrl, final View container) {
		topicCode = topicId;
		cacheKey = assetId;
		final CacheStore cs = new CacheStore(getApplicationContext(), 28);
		final CacheEntry2 ce = cs.getPubNewsList(ResourceType.RESOURCE_NEWS);
		// Scans the cached detail entries for a key equal to the asset id and renders the first
		// match. If no entry matches, nothing is rendered by this method.
		for (final Map.Entry objectEntry : ce.entries.entrySet()) {
			final String key = (String) objectEntry.getKey();
			final String value = (String) objectEntry.getValue();
			if (key.equals(assetId)) {
				new StringBuilder("load from cache: ").append(assetUrl);
				renderTopic(container, value);
				break;
			}
		}
	}

	@Override
	public void onResult(final HashMap data, final ApiRequest request) {
		if (data == null) {
			dialogHelper.showAlertDialog(PubResourceNewsDetailActivity.this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
		} else {
			try {
				final String result = (String) data.get("RESPONSE_STRING");
				final String status = (String) data.get("RESPONSE_STATUS");

				switch (request) {
				case LOGIN:
					// As in the detail flow, both 200 and 404 count as a usable login reply. The
					// news list is reloaded only when the parsed profile has a url.
					if (status.equalsIgnoreCase("200") || status.equalsIgnoreCase("404")) {
						try {
							final ArticleInfo userInfo = parseAndSaveProfile(result);
							if (userInfo.url != null) {
								resourceLoader = new PubResourceListTask(PubResourceNewsDetailActivity.this, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_NEWS, resourceData);
								resourceLoader.execute(new String[] {userInfo.title, userInfo.author, "v1", "MIMS Publication", null});
							}
						} catch (final JSONException e) {
							e.printStackTrace();
							ErrorDialogHelper.showErrorDialog(PubResourceNewsDetailActivity.this, status, 1);
						}
					} else {
						ErrorDialogHelper.showErrorDialog(PubResourceNewsDetailActivity.this, status, 1);
					}
					break;

				case GET_PUB_RESOURCE_LIST_FOR_NEWS:
					if (status.equals("200")) {
						final ObjectMapper cn = new ObjectMapper();
						try {
							// The "news" and "load_more" values are read but not used. After
							// parsing, the title shows the page position when there is more than
							// one item: for example, currentIndex 2 with 5 items gives "3 of 5".
							final HashMap<String, Object> teaserTemp = cn.readValue(result, HashMap.class);
							teaserTemp.get("news");
							teaserTemp.get("load_more");
							if (newsList.size() > 1) {
								actionBar.setTitle(String.format("%d of %d", currentIndex + 1, newsList.size()));
							} else {
								actionBar.setTitle(R.string.str_resource_news_title);
							}
							final TopicDetailPagerAdapter adapter = getAdapter();
							adapter.inflatePages(currentIndex);

							adapter.notifyDataSetChanged();
							final CacheStore cs = new CacheStore(getApplicationContext(), 28);
							final SavedItem ce = new SavedItem();
							// A new SavedItem is saved as the news list in slot 28.
							cs.saveNewsList(ce, ResourceType.RESOURCE_NEWS);

						} catch (final Exception e) {
							e.printStackTrace();
						}
					} else if (status.equalsIgnoreCase("401")) {
						// A 401 starts a login with the profile title and source; its reply comes
						// back through the LOGIN case above.
						final ArticleInfo userInfo = userPrefs.getUserInfo();
						referenceService = new LoginTask(PubResourceNewsDetailActivity.this);
						referenceService.execute(new String[] {userInfo.title, userInfo.source});
					} else {
						ErrorDialogHelper.showErrorDialog(PubResourceNewsDetailActivity.this, status, 3);
					}
					break;
				default:
					break;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResult(final HashMap data, final ApiRequest request, final Object... params) {
		if (data == null) {
			dialogHelper.showAlertDialog(PubResourceNewsDetailActivity.this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
		} else {
			try {
				final String result = (String) data.get("RESPONSE_STRING");
				final String status = (String) data.get("RESPONSE_STATUS");
				// params[0] is the page's container view and params[1] its asset id; both are
				// passed along so later replies render into the same page.
				final View container = (View) params[0];
				final String assetId = (String) params[1];
				final ArticleInfo userInfo = userPrefs.getUserInfo();

				switch (request) {

				case LOGIN:
					try {
						// The details are requested again only after a login reply that parsed and succeeded.
						handleLoginResponse(result, status, PubResourceNewsDetailActivity.this);
						if (status.equalsIgnoreCase("200") || status.equalsIgnoreCase("404")) {
							userService = new ConferenceDetailTask(PubResourceNewsDetailActivity.this, ApiRequest.GET_NEWS_DETAILS);
							// The details are requested again with the same asset id and
							// container, using responseValue and the channel derived from the
							// asset id.
							userService.execute(userInfo.title, responseValue, "v1", channelOf(assetId), assetId, container);
						}
					} catch (final JSONException e) {
						e.printStackTrace();
					}
					break;

				case GET_NEWS_DETAILS:
					if (status.equals("200")) {
						runOnUiThread(new Runnable() {
							public void run() {
								// Rendering is posted to the UI thread. Caching below runs on the
								// calling thread.
								renderTopic(container, result);
							}
						});
						final CacheStore cs = new CacheStore(getApplicationContext(), 28);
						final CacheEntry2 ce = cs.getPubNewsList(ResourceType.RESOURCE_NEWS);
						final ObjectMapper cn = new ObjectMapper();
						try {
							final HashMap<String, Object> newsDetail = cn.readValue(result, HashMap.class);
							final News news = new News().getInstance(newsDetail);
							// The raw reply is stored under the parsed news id, and the entries
							// map is created first if missing. showAssetLink and onTopicShown read
							// from this store.
							if (ce.entries == null) {
								ce.entries = new HashMap<String, String>();
							}
							ce.entries.put(news.id, result);
							cs.savePubNewsList(ce, ResourceType.RESOURCE_NEWS);
							// The banner ad is shown only if this reply is for the page currently
							// in view, not for a neighbouring page being loaded.
							if (((News) newsList.get(currentIndex)).id.equals(assetId)) {
								showBannerAdWithKey(pager, createAdListener(), news.adsKey);
							}
						} catch (final Exception e) {
							e.getMessage();
						}

					} else if (status.equalsIgnoreCase("401")) {
						final ArticleInfo userInfo2 = userPrefs.getUserInfo();
						// On 401, a login is sent that also carries the container and asset id, so
						// the LOGIN case can retry the same page.
						settingsService = new ViewRequestTask(PubResourceNewsDetailActivity.this, ApiRequest.LOGIN);
						settingsService.execute(userInfo2.title, userInfo2.source, container, assetId);
					} else if (status.equalsIgnoreCase("500")) {
						// On 500, the list screen is opened with a refresh flag and CLEAR_TOP, and
						// this screen finishes.
						final Intent intentNewsList = new Intent(getApplicationContext(), PubResourceNewsListActivity.class);
						intentNewsList.putExtra("KEY_REFRESH", true);
						intentNewsList.putExtra(ENTITY_TYPE_KEY, resourceData);
						intentNewsList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentNewsList);
						finish();
					} else {
						ErrorDialogHelper.showErrorDialog(PubResourceNewsDetailActivity.this, status, 3);
					}
					break;
				default:
					break;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected boolean handleEventUrl(final CacheStore cs, final String topicId) {
		// Reports whether slot 28 already holds an item for this topic id.
		final boolean success = cs.hasNewsItem(topicId, ResourceType.RESOURCE_NEWS);
		return success;
	}

	@Override
	protected void initViews() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		// The home action closes the detail screen; font size and share actions are added as
		// action bar listeners.
		actionBar.setHomeAction(new CloseTopicDetailAction(PubResourceNewsDetailActivity.this));
		helper = new FontSizeToggleAction(this);
		(actionBar).addListener(helper);
		menuHandler = new ShareAction2(PubResourceNewsDetailActivity.this);
		(actionBar).addListener(menuHandler);
	}

	@Override
	protected void bindTopic(final CacheStore cs, final HashMap data) {
		// Removes the topic's item from slot 28.
		cs.deleteNewsItem(data, ResourceType.RESOURCE_NEWS);
	}

	@Override
	protected void setActionBarTitle(final String topicId) {
		// Despite its name, this method only sends analytics: the topic name is sent as PROP_23
		// and the topic id as PROP_24, under disease or brand labels depending on whether caller
		// is "DiseasePortal".
		final ArrayList<PropEntry> extraProperties = new ArrayList<PropEntry>();
		final PropEntry entry = new AnalyticsTracker().createEntry();
		entry.value = topicName;
		entry.key = PropKey.PROP_23;
		extraProperties.add(entry);
		final PropEntry entry2 = new AnalyticsTracker().createEntry();
		entry2.value = topicId;
		entry2.key = PropKey.PROP_24;
		extraProperties.add(entry2);

		if (caller != null && caller.equals("DiseasePortal")) {
			new AnalyticsTracker().trackList(getApplication(), "Disease Resource Center", "DRC News and CME - News Detail", extraProperties, 2);
		} else {
			new AnalyticsTracker().trackList(getApplication(), "Brand Resource Center", "BRC News and CME - News Detail", extraProperties, 2);
		}
	}

	@Override
	protected void onTopicShown() {
		// The ad key comes from the cached detail of the current page's item. Any failure while
		// reading or parsing it is swallowed, so in that case no banner is shown.
		final News pubNews = (News) newsList.get(currentIndex);
		final SavedItem newsList = new CacheStore(getApplicationContext(), 28).getNewsList(ResourceType.RESOURCE_NEWS);

		final ObjectMapper cn = new ObjectMapper();
		if (newsList != null) {
			try {
				final HashMap<String, Object> newsDetail = cn.readValue((String) getDataCache().entries.get(pubNews.id), HashMap.class);
				final News news = pubNews.getInstance(newsDetail);
				showBannerAdWithKey(pager, createAdListener(), news.adsKey);

			} catch (final Exception e) {
				e.getMessage();
			}
		}
	}

	@Override
	protected void hideTitle() {
		// The fixed news title replaces the "n of m" position title.
		actionBar.setTitle(R.string.str_resource_news_title);
	}

	@Override
	protected ApiRequest getDataService() {
		return ApiRequest.GET_NEWS_DETAILS;
	}

	@Override
	protected CacheEntry2 getDataCache() {
		CacheStore cache = new CacheStore(this.getApplicationContext(), 28);
		return cache.getPubNewsList(ResourceType.RESOURCE_NEWS);
	}

}
