/*
 * Drives a disease-focus sub-list that opens multimedia items, using the same hooks of
 * PubAbstractSubListActivity. initDataSource shows a non-cancelable progress dialog and, when the
 * cached API version has a supported version, starts an ApiRequestTask2 for
 * GET_DISEASE_FOCUS_ARTICLES. onResult handles the response on the UI thread. A LOGIN response
 * parses the profile and requests the articles again. A successful article response is parsed with
 * Jackson into a SpecialReportTopic, whose topic items are listed directly. Tapping a row caches
 * its map and opens MultimediaDetailActivity with only the row index.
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

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.domain.pub.SpecialReportTopic;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ApiRequestTask2;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class PubDiseaseFocusSubListActivity extends
		PubAbstractSubListActivity {

	/**
	 * Reassigned whenever an article request starts, either from initDataSource or after a LOGIN
	 * response.
	 */
	ApiRequestTask2 diseaseFocusArticlesTask;

	/**
	 * Only the index and the list type go into the intent. The item itself reaches the cache
	 * through savePubConferenceItem.
	 */
	@Override
	protected View.OnClickListener createItemClickListener(
			final int position, final ArrayList items, final PubListType listType) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps from this listener open the multimedia detail screen, not a conference
				// detail screen.
				Intent intent = new Intent(getApplicationContext(),
						MultimediaDetailActivity.class);
				intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, position);
				intent.putExtra(PubAbstractTopicDetailActivity.REFERENCE_TYPE_KEY, listType);
				CacheStore cacheStore = new CacheStore(
						getApplicationContext(), 4);
				cacheStore.savePubConferenceItem(
						((News) items.get(position)).map, listType);
				startActivity(intent);
			}
		};
	}

	@Override
	protected NewsListAdapter3 createAdapter(
			Activity activity, ArrayList items) {
		return new DiseaseFocusNewsAdapter(
				activity, items);
	}

	@Override
	protected String getReferenceId(HashMap map) {
		// Throws NullPointerException if the map has no "Id" entry.
		return map.get("Id").toString();
	}

	@Override
	protected void initViews() {
		TextView tvTitleInfo = (TextView) findViewById(R.id.tvTitleInfo);
		// The title info header is hidden for this list.
		tvTitleInfo.setVisibility(View.GONE);
	}

	@Override
	public void onResult(HashMap map, ApiRequest request) {
		// A null map means no response arrived, so the dialog is closed and a generic network
		// error is shown.
		if (map == null) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			dialogHelper.showAlertDialog(PubDiseaseFocusSubListActivity.this,
					getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc), false);
		} else {
			try {
				// Both values are read before the thread hop and held in finals so the Runnable
				// can capture them.
				final String resp = (String) map.get("RESPONSE_STRING");
				final String respStatus = (String) map.get("RESPONSE_STATUS");
				runOnUiThread(new Runnable() {

					public void run() {
						switch (request) {
						case LOGIN:
							// A 404 counts as a usable profile response alongside 200, and other
							// statuses show error dialog variant 1.
							if (respStatus
									.equalsIgnoreCase("200") ||
									respStatus
									.equalsIgnoreCase("404")) {
								try {
									ArticleInfo article = parseAndSaveProfile(resp);
									// The article request is repeated only when the parsed profile
									// has a URL.
									if (article.url != null) {
										diseaseFocusArticlesTask = new ApiRequestTask2(
												PubDiseaseFocusSubListActivity.this,
												ApiRequest.GET_DISEASE_FOCUS_ARTICLES);
										// Same argument order as initDataSource: title, author,
										// API version "v1", channel, article, max results.
										diseaseFocusArticlesTask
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
									ErrorDialogHelper.showErrorDialog(PubDiseaseFocusSubListActivity.this, respStatus, 1);
									progressDialog.dismiss();
								}
							} else {
								ErrorDialogHelper.showErrorDialog(PubDiseaseFocusSubListActivity.this, respStatus, 1);
								progressDialog.dismiss();
							}
							break;
						case GET_DISEASE_FOCUS_ARTICLES:
							if (respStatus
									.equals("200") ) {

								org.codehaus.jackson.map.ObjectMapper mapper = new org.codehaus.jackson.map.ObjectMapper();
								try {
									// The JSON body is read into an untyped HashMap, which feeds
									// both the topic parse and the digital asset lookup.
									HashMap resultsMap = mapper.readValue(resp,
											HashMap.class);
									
									SpecialReportTopic drcResults = new SpecialReportTopic()
											.getInstance(resultsMap);
									
									// With no topic items the listener and list update are
									// skipped, but the adapter refresh and asset display still
									// run.
									if(drcResults.topicItems.size() != 0){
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

													int end = items.size();
													ArrayList list = new ArrayList();

													for (int index = 0; index < end; index++) {
														list.add(items.get(index));
													}

													Intent intent = new Intent(
															getApplicationContext(),
															MultimediaDetailActivity.class);
													// Only the index is sent. The detail screen gets the
													// item from the cache written by saveMultimedia just
													// below.
													intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY,
															position);

													CacheStore cacheStore = new CacheStore(
															getApplicationContext(),
															4);
													cacheStore.saveMultimedia(selected.map);
													startActivity(intent);
												} else {
													dialogHelper
															.showAlertDialog(
																	PubDiseaseFocusSubListActivity.this,
																	getString(R.string.str_network_error),
																	getString(R.string.str_network_error_long_desc),
																	false);
												}
											}
										});
										// The parsed topic items are shown directly, with no
										// cached copy of the list as a whole.
										showNewsList(drcResults.topicItems, PubListType.DISEASE_FOCUS);
									}
									adapter.notifyDataSetChanged();
									
									// Digital assets come from the
									// "SpecialRptDigitalAssetMappings" entry of the parsed map.
									HashMap digitalAsset = prepareDigitalAssets(resultsMap, "SpecialRptDigitalAssetMappings");
									
									showDigitalAsset(digitalAsset);
										
								} catch (Exception e) {
									// Parse failures are logged and reported to the user here. The
									// dialog is still dismissed below.
									Log.e("Arlo Log", String.valueOf(e.getMessage()), e);
									// Any exception from parsing through asset display ends here,
									// after the log entry.
									dialogHelper.showAlertDialog(PubDiseaseFocusSubListActivity.this,
											getString(R.string.str_request_error),
											getString(R.string.str_network_error_long_desc), false);
								}
							} else {
								// A non-200 status shows error dialog variant 3.
								ErrorDialogHelper.showErrorDialog(PubDiseaseFocusSubListActivity.this, respStatus, 3);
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
		actionBar.setTitle(R.string.str_multimedia);
		actionBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void loadContent(String itemId) {}

	@Override
	protected void initDataSource() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(loadingText);
		progressDialog.setIndeterminate(false);
		// The user cannot dismiss the dialog, so it stays until a result or the version check
		// closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		userPrefs = new AppPreferences(
				getApplicationContext());
		
		CacheStore cacheStorecount = new CacheStore(getApplicationContext(),
				5);
		HashMap version = cacheStorecount.getApiVersion();

		// A request is made only when the cached API version map has a "supported_version" entry.
		// Otherwise the dialog closes and nothing is fetched.
		if (version != null && version.get("supported_version") != null) {

			ArticleInfo article = userPrefs.getUserInfo();

			diseaseFocusArticlesTask = new ApiRequestTask2(this,
					ApiRequest.GET_DISEASE_FOCUS_ARTICLES);
			diseaseFocusArticlesTask
					.execute(article.title, article.author, "v1",
							channelId, articleId, maxResults);
		} else {
			progressDialog.dismiss();
		}
	}

	@Override
	protected String getClientName() {
		// Client name reported for this list type.
		return "MimsMobile-DiseaseFocus";
	}

}
