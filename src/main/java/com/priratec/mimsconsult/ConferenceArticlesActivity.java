/*
 * Shows a pull-to-refresh list of conference report topics for the channel and conference ids
 * passed in the intent. loadArticles opens a progress dialog and, when a cached API version is
 * present, starts a ConferenceArticlesTask. The task reports back through onResult, which moves to
 * the UI thread, parses the JSON into a ConferenceItem, rebuilds the adapter and wires item
 * clicks. A click caches the chosen topic in a CacheStore and then opens
 * PubConferenceDetailActivity. The shared fields topics, currentPage, refreshPending and loadMode
 * decide whether a response replaces or extends the list and where the list scrolls. A 500 status
 * returns to SpecialReportMainLayout with a flag asking it to refresh the conference report.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.OnRefreshListener2;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.ConferenceItem;
import com.priratec.mimsconsult.domain.pub.ConferenceTopic;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceArticlesTask;
import com.priratec.mimsconsult.services.ConferenceFetchTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

/**
 * Lists conference report topics for the channel and conference ids passed in the intent. Results
 * arrive in onResult.
 */
public class ConferenceArticlesActivity extends AbstractActivity implements
		OnRefreshListener2, TaskCallback {
	PullToRefreshListFragment pullToRefreshFragment;
	PullToRefreshListView pullToRefreshListView;
	ConferenceReportListAdapter adapter;
	ListView listView;

	/**
	 * Holds ConferenceTopic objects. It is replaced on the first page or a pending refresh and
	 * appended to on later pages.
	 */
	ArrayList topics;
	com.handmark.pulltorefresh.library.internal.NetworkChecker connectionChecker;
	ErrorDialogHelper dialogHelper2 = new ErrorDialogHelper();

	ProgressDialog progressDialog;
	String loadingMessage = "";
	ConferenceFetchTask retryArticleTask;

	private String token;
	private String email;
	private String channelId = "";
	private String conferenceId = "";

	/**
	 * When true, the next successful result replaces topics whatever the page, and the flag is
	 * reset.
	 */
	boolean refreshPending = false;
	/**
	 * 2 keeps the scroll position after a load, 3 scrolls to the end after 500 ms, and any other
	 * value leaves the scroll untouched.
	 */
	int loadMode = 1;

	/**
	 * Static, so its value is shared by every instance and outlives one activity. Any value above
	 * 1 makes results append to existing topics.
	 */
	static int currentPage = 1;
	private AppPreferences sessionHelper;
	private ConferenceArticlesTask articleTask;
	private Button loadMoreButton;

	/**
	 * On failure the list's margins are set to zero so rows are not offset by a banner area. On
	 * success ads_layout is made visible.
	 */
	private AdListener createAdListener() {
		return new AdListener() {
			public void onAdFailedToLoad(int errorCode) {
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) listView
						.getLayoutParams();
				rlp.setMargins(0, 0, 0, 0);
				listView.setLayoutParams(rlp);
			}

			public void onAdLoaded() {
				((RelativeLayout) findViewById(R.id.ads_layout))
						.setVisibility(View.VISIBLE);
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadingMessage = getString(R.string.str_loading_recent_articles);
		setContentView(R.layout.news_layout);

		// Checked on each item click so the detail screen is opened only while connected.
		connectionChecker = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext(), this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitleInfo);
		tvTitle.setVisibility(View.VISIBLE);

		pullToRefreshFragment = (PullToRefreshListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frag_ptr_list);
		pullToRefreshListView = pullToRefreshFragment.getPullToRefreshListView();
		pullToRefreshListView.setOnRefreshListener(this);
		listView = (ListView) findViewById(R.id.listView);

		loadMoreButton = new Button(this);
		loadMoreButton.setText(R.string.str_load_more);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.special_report_conference_report);
		actionBar.setHomeAction(new ConferenceArticlesBackAction(this));
		actionBar.addAction(new ConferenceArticlesRefreshAction(this));
		actionBar.setVisibility(View.VISIBLE);

		channelId = getIntent().getStringExtra("channel_id");
		conferenceId = getIntent().getStringExtra("conference_id");

		// Starts the request before the banner is shown. The result is handled asynchronously in
		// onResult.
		loadArticles();

		showBannerAd(listView, createAdListener());

		String titleLabel = getIntent().getStringExtra("title_display");
		TextView titleTv = ((TextView) findViewById(R.id.tvTitleInfo));
		titleTv.setText(titleLabel);
		localeHelper.trackProperty(getApplication(), "Conference",
				"Conference Report Article List", titleLabel,
				PropKey.PROP_18, 2);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		showBannerAd(listView, createAdListener());
	}

	/**
	 * The dialog is dismissed in onResult, or here when no request is sent. The request is sent only when the cached
	 * API version info holds "supported_version".
	 */
	void loadArticles() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(loadingMessage);
		progressDialog.setIndeterminate(false);
		progressDialog.show();

		// The email and token read here become the task's first two arguments.
		sessionHelper = new AppPreferences(getApplicationContext());
		HashMap session = sessionHelper.getSavedCredentials();
		this.email = (String) session.get("email");
		session.get("password");
		this.token = (String) session.get("token");

		// get the cached API version info
		CacheStore cs = new CacheStore(this.getApplicationContext(),
				5);
		HashMap resultHM = cs.getApiVersion();
		if ((resultHM != null)
				&& (((String) resultHM.get("supported_version")) != null)) {
			// The task receives its arguments in exactly this order: email, token, "v1", channel
			// id, conference id, "20".
			articleTask = new ConferenceArticlesTask(this,
					ApiRequest.GET_CONFERENCE_ARTICLES);
			articleTask.execute(new String[] { email, token,
					"v1", channelId, this.conferenceId, "20" });
		} else {
			progressDialog.dismiss();
			dialogHelper2.showAlertDialog(ConferenceArticlesActivity.this,
					getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc),
					false);
		}
	}


	@Override
	public void onResult(final HashMap map, final ApiRequest request) {
		// A null map means the request failed; the dialog is closed and a network error alert is
		// shown.
		if (map == null) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			dialogHelper2.showAlertDialog(ConferenceArticlesActivity.this,
					getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc),
					false);
		} else {
			try {
				String data = (String) map
						.get("RESPONSE_STRING");
				final String status = (String) map
						.get("RESPONSE_STATUS");
				final String responseStatus = status;
				final String responseStatus1 = data;
				// Dialogs and views are touched only inside this Runnable, so the handling runs on
				// the UI thread whichever thread calls onResult.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						switch (request) {
						case LOGIN:
							// Both 200 and 404 are parsed as profile data. On success the progress
							// dialog stays open; it is dismissed here only on a parse failure or
							// another status.
							if (responseStatus
									.equalsIgnoreCase("200")||responseStatus
									.equalsIgnoreCase("404")) {
								try {
									ArticleInfo articleInfo = parseAndSaveProfile(responseStatus1);

									if (articleInfo.url != null) {

										// invoke the conference articles request
										retryArticleTask = new ConferenceFetchTask(
												ConferenceArticlesActivity.this,
												ApiRequest.GET_CONFERENCE_ARTICLES);
										retryArticleTask
												.execute(new String[] {
														articleInfo.title,
														articleInfo.author,
														articleInfo.url,
														Integer.toString(currentPage),
														"20" });
									}

								} catch (JSONException e) {
									e.printStackTrace();
									ErrorDialogHelper
											.showErrorDialog(
													ConferenceArticlesActivity.this,
													responseStatus,
													1);
									progressDialog.dismiss();
								}
							} else {
								ErrorDialogHelper
										.showErrorDialog(
												ConferenceArticlesActivity.this,
												responseStatus,
												1);
								progressDialog.dismiss();
							}
							break;
						case GET_CONFERENCE_ARTICLES:
							// Parse errors go to the outer catch, which shows an alert. Errors
							// while building the list are only printed.
							if (responseStatus.equals("200")) {
								ObjectMapper mapper = new ObjectMapper();
								try {
									HashMap map = mapper.readValue(
											responseStatus1, HashMap.class);

									ConferenceItem conferenceItem = new ConferenceItem()
											.getInstance(map);

									try {
										// For example, page 1 with 10 topics sets the list to
										// those 10; a later call with currentPage 2 adds 10 more,
										// giving 20.
										if (topics != null
												&& currentPage > 1) {
											topics.addAll(conferenceItem.conferenceTopicItems);
										} else {
											topics = conferenceItem.conferenceTopicItems;
										}

										if (refreshPending) {
											// reload from start
											topics = conferenceItem.conferenceTopicItems;
											refreshPending = false;
										}

										// A new adapter is built for every response and attached
										// to the refreshable view further down.
										adapter = new ConferenceReportListAdapter(
												ConferenceArticlesActivity.this,
												topics);
										final ListView view = (ListView) pullToRefreshListView
												.getRefreshableView();
										if (loadMode == 2) {
											// keep the current scroll position
											view.setSelectionFromTop(
													view
															.getFirstVisiblePosition(),
													0);
										} else if (loadMode == 3) {
											// scroll to the end of the list
											view.postDelayed(
													new Runnable() {
														@Override
														public void run() {
															view.setSelection(topics
																	.size());
														}
													}, 500);
										}

										view.setOnItemClickListener(new OnItemClickListener() {
											public void onItemClick(
													final AdapterView parent,
													final View v,
													final int position,
													long id) {

												// there is only 1 header,
												// so just use position to
												// minus
												final ConferenceTopic topicObj = (ConferenceTopic) topics
														.get(position - 1);

												if (connectionChecker.isConnected()) {
													final ArrayList topicTitleList = new ArrayList();
													for (int i = 0; i < topics
															.size(); i++) {
														topicTitleList
																.add(((ConferenceTopic) topics
																		.get(i)).topic);
													}

													Intent intent = new Intent(
															getApplicationContext(),
															PubConferenceDetailActivity.class);
													// The detail screen gets the index and page through
													// extras. The topic itself is passed through the
													// CacheStore entry saved just below.
													intent.putExtra(
															PubAbstractTopicDetailActivity.INDEX_KEY,
															position - 1);
													intent.putExtra(
															PubAbstractTopicDetailActivity.SEARCH_PAGE_KEY,
															currentPage);

													CacheStore cacheStore = new CacheStore(
															getApplicationContext(),
															4);
													cacheStore
															.savePubConferenceItem(
																	topicObj.map,
																	PubListType.PUB_NEWS_CONFERENCE);

													startActivity(intent);
												} else {
													dialogHelper2
															.showAlertDialog(
																	ConferenceArticlesActivity.this,
																	getString(R.string.str_network_error),
																	getString(R.string.str_network_error_long_desc),
																	false);
												}
											}
										});

										// The fragment and view are looked up again and the
										// refresh listener is re-attached before the adapter is
										// set. setListShown(true) then makes the list visible.
										pullToRefreshFragment = (PullToRefreshListFragment) getSupportFragmentManager()
												.findFragmentById(
														R.id.frag_ptr_list);
										pullToRefreshListView = pullToRefreshFragment
												.getPullToRefreshListView();
										pullToRefreshListView
												.setOnRefreshListener(ConferenceArticlesActivity.this);
										((ListView) pullToRefreshListView
												.getRefreshableView()).setAdapter(adapter);
										pullToRefreshFragment
												.setListShown(true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} catch (Exception e) {
									Log.e("Alex Log", String.valueOf(e.getMessage()), e);
									dialogHelper2.showAlertDialog(ConferenceArticlesActivity.this,
											getString(R.string.str_request_error),
											getString(R.string.str_network_error_long_desc),
											false);
								}
							} else if (responseStatus
									.equalsIgnoreCase("500")) {
								Intent sp = new Intent(
										getApplicationContext(),
										SpecialReportMainLayout.class);
								sp.putExtra(
										"KEY_REFRESH_CONFERENCE_REPORT",
										true);
								sp.putExtra(
										"KEY_REFRESH_INDUSTRY_HIGHLIGHT",
										false);
								
								startActivity(sp);
								finish();
							} else {
								ErrorDialogHelper
										.showErrorDialog(
												ConferenceArticlesActivity.this,
												responseStatus,
												3);
							}

							// Runs after every GET_CONFERENCE_ARTICLES result, including the 500
							// and error branches.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}

							break;
						default:
							break;
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both pull callbacks are empty, so pulling the list does not trigger a reload.
	 */
	@Override
	public void onPullDownToRefresh() {

	}

	@Override
	public void onPullUpToRefresh() {

	}

}
