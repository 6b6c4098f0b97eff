/*
 * Drives a conference-highlights sub-list by filling in the hooks of PubAbstractSubListActivity.
 * initDataSource shows a progress dialog, checks the cached API version and, if a supported
 * version is present, starts a ConferenceArticlesTask. The task's response comes back through
 * onResult, which switches on the request type on the UI thread. A LOGIN response re-parses the
 * profile and requests the articles again. A GET_CONFERENCE_ARTICLES response is parsed with
 * Jackson into topics, which are cached, listed and wired to open PubDRCConferenceDetailActivity
 * with the tapped item's map saved to CacheStore.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.PropEntry;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.ConferenceItem;
import com.priratec.mimsconsult.domain.pub.ConferenceTopic;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceArticlesTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class PubDRCConferenceSubListActivity extends
		PubAbstractSubListActivity {

	/**
	 * Reassigned whenever an article request starts, either from initDataSource or after a LOGIN
	 * response.
	 */
	ConferenceArticlesTask conferenceArticlesTask;

	/**
	 * Each row gets its own listener that captures its position. Items are cast to News, so every
	 * element of items must be a News or the tap throws ClassCastException.
	 */
	@Override
	protected View.OnClickListener createItemClickListener(
			final int position, final ArrayList items, final PubListType listType) {
		return new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						PubDRCConferenceDetailActivity.class);
				// The detail screen receives the index, the whole list and the list type, while
				// the tapped item's map also goes to the cache.
				intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, position);
				intent.putExtra(PubAbstractTopicDetailActivity.DATA_KEY, items);
				intent.putExtra(PubAbstractTopicDetailActivity.REFERENCE_TYPE_KEY, listType);
				intent.putExtra("name", itemName);
				CacheStore cacheStore = new CacheStore(
						getApplicationContext(), 4);
				cacheStore.savePubConferenceItem(((News) items.get(position)).map, listType);
				startActivity(intent);
			}
		};
	}

	@Override
	protected NewsListAdapter3 createAdapter(
			Activity activity, ArrayList items) {
		return new ConferenceReportNewsAdapter(activity,
				items);
	}

	@Override
	protected String getReferenceId(HashMap map) {
		// Throws NullPointerException if the map has no "Id" entry.
		return map.get("Id").toString();
	}

	@Override
	protected void initViews() {
		TextView tvTitleInfo = (TextView) findViewById(R.id.tvTitleInfo);
		// The title info header is shown for this list.
		tvTitleInfo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResult(HashMap map, ApiRequest request) {
		// A null map means no response arrived, so the dialog is dismissed and a generic network
		// error is shown.
		if (map == null) {

			if (progressDialog != null)
				progressDialog.dismiss();
			dialogHelper.showAlertDialog(PubDRCConferenceSubListActivity.this,
					getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc), false);
		} else {
			try {
				// Both values are read before the thread hop and held in finals so the Runnable
				// can capture them.
				final String resp = (String) map.get("RESPONSE_STRING");
				final String respStatus = (String) map.get("RESPONSE_STATUS");
				// The switch and all view updates run on the main thread, whichever thread
				// delivered the result.
				runOnUiThread(new Runnable() {

					public void run() {
						switch (request) {
						case LOGIN:
							// A 404 is accepted like a 200 as a profile response, and any other
							// status shows error dialog variant 1.
							if (respStatus
									.equalsIgnoreCase("200") ||
									respStatus
									.equalsIgnoreCase("404")) {
								try {
									ArticleInfo article = parseAndSaveProfile(resp);
									// The article request is repeated only when the parsed profile
									// has a URL.
									if (article.url != null) {
										conferenceArticlesTask = new ConferenceArticlesTask(
												PubDRCConferenceSubListActivity.this,
												ApiRequest.GET_CONFERENCE_ARTICLES);
										// Same argument order as initDataSource: title, author,
										// API version "v1", channel, article, max results.
										conferenceArticlesTask
												.execute(
														article.title,
														article.author,
														"v1",
														channelId,
														articleId,
														maxResults);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ErrorDialogHelper.showErrorDialog(PubDRCConferenceSubListActivity.this, respStatus, 1);
									progressDialog.dismiss();
								}
							} else {
								ErrorDialogHelper.showErrorDialog(PubDRCConferenceSubListActivity.this, respStatus, 1);
								progressDialog.dismiss();
							}
							break;
						case GET_CONFERENCE_ARTICLES:
							// Only an exact "200" is treated as success here, unlike the LOGIN
							// branch.
							if (respStatus
									.equals("200") ) {

								org.codehaus.jackson.map.ObjectMapper mapper = new org.codehaus.jackson.map.ObjectMapper();
								try {
									// The JSON body is read into an untyped HashMap, which feeds
									// both the topic parse and the digital asset lookup.
									HashMap resultsMap = mapper.readValue(resp,
											HashMap.class);
									
									ConferenceItem conferenceItem = new ConferenceItem()
											.getInstance(resultsMap);

									ArrayList listItems = new ArrayList();

									// Keeps only each ConferenceTopic's topic in order, so three
									// topics give a three-element listItems whose index i matches
									// row i.
									for (int i = 0; i < conferenceItem.conferenceTopicItems
											.size(); i++) {
										
										listItems
												.add(((ConferenceTopic) conferenceItem.conferenceTopicItems
														.get(i)).topic);
									}

									// The list is cached under DRCCONFERENCE_HIGHLIGHT_SUB_LIST
									// before the empty check, so an empty result is cached too.
									CacheStore cs = new CacheStore(
											getApplicationContext(),
											37);
									CacheEntry2 drcCPD = new CacheEntry2();
									drcCPD.items = listItems;
									cs.savePubNewsList(drcCPD,
											ResourceType.DRCCONFERENCE_HIGHLIGHT_SUB_LIST);
																
									
									// With zero topics the listener and showNewsList are skipped,
									// but the adapter refresh and asset display below still run.
									if(conferenceItem.conferenceTopicItems.size() != 0){
										setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View clickedView,
													int position, long id) {
												
												News selected = (News) items
														.get(position);

												// Offline taps show a network error and open
												// nothing.
												if (connectionDetector
														.isConnected()) {

													// Copies every element, index 0 to size-1, into a
													// new list for the intent.
													int end = items.size();
													ArrayList list = new ArrayList();

													for (int index = 0; index < end; index++) {
														list.add(items.get(index));
													}

													Intent intent = new Intent(
															getApplicationContext(),
															PubDRCConferenceDetailActivity.class);
													intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY,
															position);
													intent.putExtra(PubAbstractTopicDetailActivity.DATA_KEY, list);
													// The list type is fixed to
													// PUB_DRCCONFERENCE_HIGHLIGHT here, not taken from a
													// parameter.
													intent.putExtra(
															PubAbstractTopicDetailActivity.REFERENCE_TYPE_KEY,
															PubListType.PUB_DRCCONFERENCE_HIGHLIGHT);
													intent.putExtra("name", itemName);

													CacheStore cacheStore = new CacheStore(
															getApplicationContext(),
															4);
													cacheStore
															.savePubConferenceItem(
																	selected.map,
																	PubListType.PUB_DRCCONFERENCE_HIGHLIGHT);
													startActivity(intent);
												} else {
													dialogHelper
															.showAlertDialog(
																	PubDRCConferenceSubListActivity.this,
																	getString(R.string.str_network_error),
																	getString(R.string.str_network_error_long_desc),
																	false);
												}
											}
										});
										showNewsList(listItems, PubListType.PUB_DRCCONFERENCE_HIGHLIGHT);
									}
								
									adapter.notifyDataSetChanged();
									
									// Digital assets come from the
									// "ConferenceDigitalAssetMappings" entry of the same parsed
									// map.
									HashMap digitalAsset = prepareDigitalAssets(resultsMap, "ConferenceDigitalAssetMappings");
									
									showDigitalAsset(digitalAsset);
										
								} catch (Exception e) {
									
									// Parse failures are logged and reported to the user here. The
									// progress dialog is still dismissed below.
									Log.e("Arlo Log", String.valueOf(e.getMessage()), e);
									// Any exception from parsing through asset display ends here,
									// after the log entry.
									dialogHelper.showAlertDialog(PubDRCConferenceSubListActivity.this,
											getString(R.string.str_request_error),
											getString(R.string.str_network_error_long_desc), false);
								}
							} else {
								// A non-200 status shows error dialog variant 3.
								ErrorDialogHelper.showErrorDialog(PubDRCConferenceSubListActivity.this, respStatus, 3);
							}

							// Runs after both the success and failure paths of this case.
							if (progressDialog != null){
								progressDialog.dismiss();
							}
							break;
						}
					}
				});

			} catch (Exception e) {
				// Failures while reading the map or posting the Runnable are only printed.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void setupListeners() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.special_report_conference_report);
		actionBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void loadContent(String itemId) {
		// Sends two analytics properties, the intent's "name" as PROP_23 and itemId as PROP_24. It
		// also sets itemName, which the click handlers put in their intents, so a tap before this
		// runs sends whatever itemName held before.
		ArrayList propList = new ArrayList();

		PropEntry prop = new AnalyticsTracker().createEntry();
		itemName = getIntent().getStringExtra("name");
		prop.value = itemName ;
		prop.key = PropKey.PROP_23;
		propList.add(prop);

		prop = new AnalyticsTracker().createEntry();
		prop.value = itemId;
		prop.key = PropKey.PROP_24;
		propList.add(prop);
		new AnalyticsTracker().trackList(getApplication(), "Disease Resource Center", "DRC Conference Article List", propList, 2);
	}

	@Override
	protected void initDataSource() {
		// The dialog is shown before the version check and is dismissed on both branches of it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(loadingText);
		progressDialog.setIndeterminate(false);
		progressDialog.show();

		userPrefs = new AppPreferences(getApplicationContext());

		CacheStore cacheStorecount = new CacheStore(getApplicationContext(),
				5);
		HashMap version = cacheStorecount.getApiVersion();

		// A request is made only when the cached API version map has a "supported_version" entry.
		// Otherwise the dialog closes and the list is left as it is.
		if (version != null && version.get("supported_version") != null) {

			// The stored user info supplies title and author as the first two task arguments.
			ArticleInfo article = userPrefs.getUserInfo();

			conferenceArticlesTask = new ConferenceArticlesTask(this,
					ApiRequest.GET_CONFERENCE_ARTICLES);
			conferenceArticlesTask
					.execute(article.title, article.author, "v1",
							channelId, articleId, maxResults);
		} else {
			progressDialog.dismiss();
		}
	}

	@Override
	protected String getClientName() {
		return "MimsMobile-Conference";
	}


}
