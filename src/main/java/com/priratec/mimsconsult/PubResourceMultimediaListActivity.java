/*
 * Shows a topic's multimedia resources as a list, keeping only items that carry an "Embedded
 * Video" asset. The load methods start PubResourceListTask requests, and each reply comes back
 * through onResult. onResult filters the reply, refreshes the adapter and writes the result to
 * cache slot 31, which getCachedResults and loadNextPage read back. loadMode, set by loadFirstPage
 * and loadNextPage, decides whether onResult replaces or extends the cached list. fetchMode, set
 * by loadPage, decides whether a successful login sends the list request again. Tapping a row
 * stores that item in cache slot 4 and opens the detail screen, but only while the device is
 * connected.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.domain.pub.TopicDigitalAssetMapping;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.PubResourceListTask;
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

public class PubResourceMultimediaListActivity extends PubAbstractResourceTopicListActivity {
	@Override
	protected BaseListAdapter createAdapter(final Activity activity, final ArrayList topics) {
		 return new ResourceNewsKeyedList(activity, topics);
	}

	@Override
	protected OnItemClickListener createItemClickListener(final ArrayList topics) {
		return new OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1, final int position, final long arg3) {
				// The tapped position is shifted down by one, so position 1 maps to topics index
				// 0; the same shifted index is passed to the detail screen.
				final News data = (News) topics.get(position - 1);
				if (topics != null) {
					if (connectionDetector.isConnected()) {
						// The tapped item's map is written to cache slot 4 before the detail
						// screen starts.
						final CacheStore cache4 = new CacheStore(getApplicationContext(), 4);
						cache4.saveNewsItem(data.map, ResourceType.RESOURCE_MULTIMEDIA);

						final Intent intentDetail = new Intent(getApplicationContext(), PubResourceMultimediaDetailActivity.class);
						intentDetail.putExtra(PubAbstractResourceTopicDetailActivity.INDEX_KEY, position - 1);
						intentDetail.putExtra(PubAbstractResourceTopicDetailActivity.ENTITY_TYPE_KEY, entityType);
						intentDetail.putExtra("caller", caller);
						intentDetail.putExtra("name", PubResourceMultimediaListActivity.this.topicName);
						startActivity(intentDetail);
					} else {
						// When offline, nothing is cached and no screen opens; only the network
						// alert is shown.
						dialogHelper.showAlertDialog(PubResourceMultimediaListActivity.this, getString(R.string.str_network_error), getString(R.string.str_network_error_long_desc), false);
					}
				}
			}

		};
	}


	@Override
	public void loadFirstPage() {
		// Mode 1 tells onResult to replace the cached list instead of merging into it.
		loadMode = 1;
		// The profile's title and author are the first two request arguments; "20" is the same
		// sixth argument that loadNextPage sends.
		final ArticleInfo userInfo = userPrefs.getUserInfo();
		listTask = new PubResourceListTask(this, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_MULTIMEDIA, entityType);
		listTask.execute(new String[] {userInfo.title, userInfo.author, "v1", "MIMS Publication", entityId, "20"});
	}

	@Override
	protected void loadPage(final int mode) {
		// The dialog cannot be cancelled by the user. It stays up until onResult dismisses it, or
		// until it is dismissed here because no API version is cached.
		progressDialog = new ProgressDialog(PubResourceMultimediaListActivity.this);
		progressDialog.setMessage(loadingMessage);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The mode is kept in fetchMode so a later LOGIN reply in onResult knows whether to send
		// the list request again.
		fetchMode = mode;
		userPrefs = new AppPreferences(PubResourceMultimediaListActivity.this.getApplicationContext());

		CacheStore resultStore;
		resultStore = new CacheStore(getApplicationContext(), 5);
		final HashMap<String, Object> data = resultStore.getApiVersion();
		// The API version read from cache slot 5 gates the request: if it or its
		// "supported_version" entry is missing, the dialog is dismissed and no request is sent.
		if (data == null || data.get("supported_version") == null)
			progressDialog.dismiss();
		if (data != null) {
			if (data.get("supported_version") != null) {
				// Only mode 1 sends a request; with any other mode the method does nothing after
				// showing the dialog.
				switch (fetchMode) {
				case 1:
					final ArticleInfo userInfo = userPrefs.getUserInfo();
					listTask = new PubResourceListTask(this, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_MULTIMEDIA, entityType);
					listTask.execute(new String[] {userInfo.title, userInfo.author, "v1", "MIMS Publication", entityId});

					break;
				}
			}
		}
	}

	@Override
	public void onResult(final HashMap data, final ApiRequest request) {
		if (data == null) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			dialogHelper.showAlertDialog(PubResourceMultimediaListActivity.this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
		} else {
			try {
				final String result = (String) data.get("RESPONSE_STRING");
				final String status = (String) data.get("RESPONSE_STATUS");

				runOnUiThread(new Runnable() {
					public void run() {
						switch (request) {
						case LOGIN:
							// Both 200 and 404 are accepted as a usable login reply; the list is
							// requested again only if the parsed profile has a url and fetchMode
							// is 1.
							if (status.equalsIgnoreCase("200") || status.equalsIgnoreCase("404")) {
								try {
									final ArticleInfo userInfo = parseAndSaveProfile(result);
									if (userInfo.url != null) {
										switch (fetchMode) {
										case 1:
											listTask = new PubResourceListTask(PubResourceMultimediaListActivity.this, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_MULTIMEDIA, entityType);
											listTask.execute(new String[] {userInfo.title, userInfo.author, "v1", "MIMS Publication", entityId, "20"});
											break;
										}
									}
								} catch (final JSONException e) {
									e.printStackTrace();
									ErrorDialogHelper.showErrorDialog(PubResourceMultimediaListActivity.this, status, 1);
									progressDialog.dismiss();
								}
							} else {
								ErrorDialogHelper.showErrorDialog(PubResourceMultimediaListActivity.this, status, 1);
								progressDialog.dismiss();
							}
							break;

						case GET_PUB_RESOURCE_LIST_FOR_MULTIMEDIA:
							if (status.equals("200")) {
								final ObjectMapper cn = new ObjectMapper();
								try {
									// The body is parsed as a JSON array of maps, and each map is
									// turned into a News item. Items with no asset mappings are
									// dropped. An item is kept only if at least one mapping's
									// asset type name is "Embedded Video". For example, if three
									// items arrive and only one has such a mapping, filtered holds
									// one item.
									final ArrayList teaserTemp = cn.readValue(result, ArrayList.class);
									final ArrayList<News> filtered = new ArrayList<News>();

									//to filter news with no links
									for (int i = 0; i < teaserTemp.size(); i++) {
										News newsToCheck = new News();
										HashMap topicsMapToCheck = (HashMap) teaserTemp.get(i);
										//create temporary news object to check for links
										newsToCheck = newsToCheck.getInstance(topicsMapToCheck);
										if (newsToCheck.topicDigitalAssetMappingItems.size() != 0) {
											boolean assetAvailable = false;
											for (int t = 0; t < newsToCheck.topicDigitalAssetMappingItems.size(); t++) {
												if (((TopicDigitalAssetMapping) newsToCheck.topicDigitalAssetMappingItems.get(t)).assetType.assetTypeName.equals("Embedded Video")) {
													assetAvailable = true;
												}
											}
											//filter out news with no links
											//add news with links to filtered = topics
											if (assetAvailable) {
												filtered.add(newsToCheck);
											}
										}
									}
									// The screen shows only this reply's filtered items; the cache
									// below may hold more.
									setItems(filtered);
									adapter.notifyDataSetChanged();
									helper.onRefreshComplete();
									final CacheStore cs = new CacheStore(getApplicationContext(), 31);
									final CacheEntry2 ce = new CacheEntry2();
									ce.items = filtered;
									// Mode 1 overwrites slot 31 with this page, even when the page
									// is empty. In other modes a non-empty page is merged into the
									// cached list: mode 3 appends it and mode 2 puts it first. For
									// example, with cached [A, B] and filtered [C], mode 3 stores
									// [A, B, C] and mode 2 stores [C, A, B]. An empty page in mode
									// 2 or 3 leaves the cache unchanged.
									if (loadMode == 1) {
										cs.savePubNewsList(ce, ResourceType.RESOURCE_MULTIMEDIA);
									} else if (filtered.size() != 0) {
										final CacheEntry2 updatedCacheEntry = cs.getPubNewsList(ResourceType.RESOURCE_MULTIMEDIA);
										final ArrayList<News> updatedItems = updatedCacheEntry.items;
										if (loadMode == 3) {
											updatedItems.addAll(filtered);

										} else if (loadMode == 2) {
											updatedItems.addAll(0, filtered);
										}
										ce.items = updatedItems;
										cs.savePubNewsList(ce, ResourceType.RESOURCE_MULTIMEDIA);
									}
								} catch (final Exception e) {

									// Parse failures are reported. The progress dialog is still
									// dismissed below.
									e.printStackTrace();
									dialogHelper.showAlertDialog(PubResourceMultimediaListActivity.this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
								}

							} else {
								// Any status other than 200 shows the error dialog with code 3,
								// and nothing is cached.
								ErrorDialogHelper.showErrorDialog(PubResourceMultimediaListActivity.this, status, 3);
							}
							// This dismissal runs after both success and failure of the list
							// request, so the dialog from loadPage closes.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							break;

						default:
							break;
						}

					}
				});

			} catch (final Exception e) {
				// This catches failures that happen before the runnable is posted, such as a
				// non-String status or body.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadNextPage() {
		// Mode 3 makes onResult append this page to the cached list.
		loadMode = 3;
		// Requires slot 31 to hold at least one item, since the request is anchored on the id of
		// the last cached item together with "next".
		final CacheStore cs = new CacheStore(getApplicationContext(), 31);
		final CacheEntry2 ce = cs.getPubNewsList(ResourceType.RESOURCE_MULTIMEDIA);
		final ArticleInfo userInfo = userPrefs.getUserInfo();
		listTask = new PubResourceListTask(this, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_MULTIMEDIA, entityType);
		listTask.execute(new String[] {userInfo.title, userInfo.author, "v1", "MIMS Publication", entityId, "20", ((News) ce.items.get(ce.items.size() - 1)).id, "next"});

	}

	@Override
	protected void setupActionBar() {
		final ActionBar actionBar2 = (ActionBar) findViewById(R.id.actionbar);
		actionBar2.setVisibility(View.VISIBLE);
		actionBar2.setTitle(R.string.str_multimedia);
	}

	@Override
	protected boolean isLoadMoreEnabled() {
		// Load-more is switched off for this list.
		return false;
	}

	@Override
	protected void trackScreen() {
		// The "DiseasePortal" caller is tracked under the disease resource center labels; any
		// other caller, including null, is tracked under the brand labels.
		if (caller != null && caller.equals("DiseasePortal")) {
			localeHelper.trackProperty(getApplication(), "Disease Resource Center", "DRC Multimedia List", topicName, PropKey.PROP_23, 2);
		} else {
			localeHelper.trackProperty(getApplication(), "Brand Resource Center", "BRC Multimedia List", topicName, PropKey.PROP_23, 2);
		}
	}

	@Override
	protected CacheEntry2 getCachedResults() {
		// This is the same slot 31 that onResult writes the filtered list to.
		CacheStore cache = new CacheStore(this.getApplicationContext(), 31);
		return cache.getPubNewsList(ResourceType.RESOURCE_MULTIMEDIA);
	}

}
