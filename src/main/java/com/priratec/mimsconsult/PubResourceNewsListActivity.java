/*
 * Shows the news list for one publication topic, fetched from the server and mirrored into a local
 * cache. loadFirstPage and loadNextPage each start a PubResourceListTask with the user's info, a
 * fixed version and source string, the entity id and a page size of 20. loadNextPage also passes
 * the last cached item's id with "next". onResult handles two kinds of reply: a login reply
 * re-requests the list, and a list reply rebuilds News items, refreshes the adapter and writes the
 * cache according to loadMode. Tapping an item caches it and opens the detail screen at the same
 * index, or shows an alert when offline.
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

public class PubResourceNewsListActivity extends PubAbstractResourceTopicListActivity {

	@Override
	protected final AdapterView.OnItemClickListener createItemClickListener(
			final ArrayList items) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> adapterView,
					View view, int position, long id) {
				
				// Adapter positions are one ahead of the items list, so position 1 maps to
				// items[0]; the same shifted index is passed to the detail screen as INDEX_KEY.
				final News item = (News) items.get(position - 1);
				
				if (items != null) {
					if (connectionDetector.isConnected()) {
						// The tapped item's map is written to the news cache before the detail
						// activity starts.
						new CacheStore(getApplicationContext(), 4).saveNewsItem(item.map, ResourceType.RESOURCE_NEWS);
						Intent ii = new Intent(getApplicationContext(),PubResourceNewsDetailActivity.class);
						ii.putExtra(PubAbstractResourceTopicDetailActivity.INDEX_KEY, position - 1);
						ii.putExtra(PubAbstractResourceTopicDetailActivity.ENTITY_TYPE_KEY, entityType);
						// The caller and topic name are forwarded so the detail screen gets the
						// same context this list was opened with.
						ii.putExtra("caller", caller);
						ii.putExtra("name", topicName);
						startActivity(ii);
					} else {
						dialogHelper.showAlertDialog(PubResourceNewsListActivity.this,getString(R.string.str_network_error),getString(R.string.str_network_error_long_desc),false);
					}
				}
			}
		};
	}

	@Override
	protected final BaseListAdapter createAdapter(Activity activity,
			ArrayList items) {
		return new ResourceNewsKeyedList(activity, items);
	}

	@Override
	protected final boolean isLoadMoreEnabled() {
		return false;
	}

	@Override
	public final void loadFirstPage() {
		// loadMode 1 makes the list reply replace the cached list instead of merging into it.
		this.loadMode = 1;
		ArticleInfo info = userPrefs.getUserInfo();
		listTask = new PubResourceListTask(this,
				ApiRequest.GET_PUB_RESOURCE_LIST_FOR_NEWS, entityType);
		listTask.execute(new String[] { info.title, info.author, "v1",
				"MIMS Publication", this.entityId, "20" });
	}

	@Override
	protected final void loadPage(int fetchMode) {
				
		// The dialog cannot be cancelled by the user. It is dismissed in onResult.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(loadingMessage);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	
		this.fetchMode = fetchMode;
		// userPrefs is rebuilt here, before any getUserInfo call below.
		this.userPrefs = new AppPreferences(getApplicationContext());

		CacheStore cacheStore = new CacheStore(
				getApplicationContext(), 5);
		// Without a cached API version map, or without its supported_version value, the dialog is
		// closed and no request is sent.
		HashMap map = cacheStore.getApiVersion();
		if (map == null) {
			progressDialog.dismiss();
			return;
		}

		String version = (String) map.get("supported_version");
		if (version == null) {
			progressDialog.dismiss();
			return;
		}

		ArticleInfo info;
		// Only fetchMode 1 sends a request, and it omits the page-size argument that loadFirstPage
		// sends.
		switch (this.fetchMode) {
		case 1:

			info = userPrefs.getUserInfo();
			listTask = new PubResourceListTask(this,
					ApiRequest.GET_PUB_RESOURCE_LIST_FOR_NEWS,
					entityType);
			listTask.execute(new String[] { info.title, info.author,
					"v1", "MIMS Publication", this.entityId });
			break;
		}
	}

	@Override
	public final void onResult(final HashMap map,
			final ApiRequest request) {
		if (map == null) {
			if (progressDialog != null)
				progressDialog.dismiss();
			dialogHelper.showAlertDialog(this,
					getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc), false);
		} else {
			try {
				final String responseStr = (String) map
						.get("RESPONSE_STRING");
				final String responseStatus = (String) map
						.get("RESPONSE_STATUS");
				// The reply is handled on the UI thread because it touches the adapter, the
				// pull-to-refresh helper and the dialogs.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						switch (request) {
						case LOGIN:

							// Both 200 and 404 count as an accepted login. The list is
							// re-requested only when the parsed profile has a url and fetchMode is
							// 1.
							if (responseStatus.equalsIgnoreCase("200")
									|| responseStatus.equalsIgnoreCase("404")) {
								try {
									ArticleInfo info = parseAndSaveProfile(responseStr);
									if (info.url != null) {
										switch (fetchMode) {
										case 1:

											listTask = new PubResourceListTask(
													PubResourceNewsListActivity.this,
													ApiRequest.GET_PUB_RESOURCE_LIST_FOR_NEWS,
													entityType);
											listTask.execute(new String[] {
													info.title, info.author,
													"v1",
													"MIMS Publication", entityId, "20" });

											break;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ErrorDialogHelper.showErrorDialog(
											PubResourceNewsListActivity.this,
											responseStatus, 1);
									progressDialog.dismiss();
								}
							} else {
								ErrorDialogHelper.showErrorDialog(
										PubResourceNewsListActivity.this,
										responseStatus, 1);
								progressDialog.dismiss();
							}
							break;
						case GET_PUB_RESOURCE_LIST_FOR_NEWS:
							if (responseStatus.equals("200")) {

								ObjectMapper mapper = new ObjectMapper();
								try {
									// The body is a JSON array; each element map becomes a News
									// through getInstance, keeping server order.
									ArrayList lstData = mapper.readValue(
											responseStr, ArrayList.class);

									ArrayList items = new ArrayList();
									for (int i = 0; i < lstData.size(); i++) {
										News mData = new News();
										mData = mData
												.getInstance((HashMap) lstData
														.get(i));
										items.add(mData);
									}
									
									setItems(items);
									adapter.notifyDataSetChanged();
									helper.onRefreshComplete();
									CacheStore cacheStore = new CacheStore(
											getApplicationContext(), 28);
									CacheEntry2 entry = new CacheEntry2();
									entry.items = items;
									// 1: replace the cached list, 3: append older items, 2: prepend newer items
									if (loadMode == 1) {
										cacheStore.savePubNewsList(entry,
												ResourceType.RESOURCE_NEWS);
									} else if (items.size() != 0) {
										ArrayList data = cacheStore
												.getPubNewsList(ResourceType.RESOURCE_NEWS).items;
										if (loadMode == 3) {
											data.addAll(items);
										} else if (loadMode == 2) {
											data.addAll(0, items);
										}
										entry.items = data;
										cacheStore.savePubNewsList(entry,
												ResourceType.RESOURCE_NEWS);
									}

								} catch (Exception ex) {
									ex.printStackTrace();
									ErrorDialogHelper.showErrorDialog(
											PubResourceNewsListActivity.this,
											responseStatus, 3);
								}
							} else {
								ErrorDialogHelper.showErrorDialog(
										PubResourceNewsListActivity.this,
										responseStatus, 3);
							}
							
							// The dialog is closed after every list reply, including status and
							// parse errors.
							if (progressDialog != null)
								progressDialog.dismiss();
							break;
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public final void loadNextPage() {
		this.loadMode = 3;
		CacheStore cacheStore = new CacheStore(
				getApplicationContext(), 28);
		CacheEntry2 entry = cacheStore.getPubNewsList(ResourceType.RESOURCE_NEWS);

		ArticleInfo info = userPrefs.getUserInfo();
		listTask = new PubResourceListTask(this,
				ApiRequest.GET_PUB_RESOURCE_LIST_FOR_NEWS,
				entityType);
		// The id of the last cached item acts as the cursor for "next", so the cached list must
		// hold at least one item.
		listTask.execute(new String[] { info.title, info.author, "v1",
				"MIMS Publication", this.entityId, "20",
				((News) entry.items.get(entry.items.size() - 1)).id, "next" });
	}

	@Override
	protected final void setupActionBar() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setVisibility(View.GONE);
	}

	@Override
	protected final void trackScreen() {

		// Only the caller "DiseasePortal" selects the disease-center labels; any other value, or
		// null, selects the brand-center labels.
		if (caller != null && caller.equals("DiseasePortal")) {
			localeHelper.trackProperty(getApplication(),
					"Disease Resource Center",
					"DRC News and CME - News List", topicName, PropKey.PROP_23,
					2);
		} else {
			localeHelper.trackProperty(getApplication(),
					"Brand Resource Center",
					"BRC News and CME - News List", topicName, PropKey.PROP_23,
					2);
		}
	}

	@Override
	protected final CacheEntry2 getCachedResults() {
		CacheStore cacheStore = new CacheStore(
				getApplicationContext(), 10);
		// Reads the same RESOURCE_NEWS cache list that onResult writes.
		return (CacheEntry2) cacheStore
				.getPubNewsList(ResourceType.RESOURCE_NEWS);
	}
}
