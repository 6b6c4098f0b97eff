/*
 * Shows a pull-to-refresh list of multimedia reports fetched from the API and opens one when
 * tapped. loadPage and the two pull gestures start a MultimediaListRequestTask, and the task
 * answers through onResult. onResult parses the JSON array into SpecialReport items, passes them
 * to displayItems and merges them into the cached MultimediaList. pageMode_ decides the merge: 1
 * replaces, 2 prepends and 3 appends. A broadcast receiver, registered from onResume to onPause,
 * reloads the first page when the refresh-list action arrives.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.OnRefreshListener2;
import com.handmark.pulltorefresh.library.internal.NetworkChecker;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.SpecialReport;
import com.priratec.mimsconsult.domain.pub.SpecialReportChannelMapping;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ApiRequestTask2;
import com.priratec.mimsconsult.services.MultimediaListRequestTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.MultimediaList;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

public class MultimediaListActivity extends AbstractActivity implements OnRefreshListener2, TaskCallback
{
	private PullToRefreshListFragment listFragment_;
	PullToRefreshListView pullToRefreshListView_;
	private static String refreshKey = "KEY_REFRESH";
	int loadMode_;
	private MultimediaListRequestTask multimediaRequestTask;
	ErrorDialogHelper errorDialogHelper_ = new ErrorDialogHelper();
	DiseaseFocusListAdapter mAdapter;
	ProgressDialog progressDialog_;
	String loadingMessage_ = "";
	ApiRequestTask2 diseaseFocusTask;
	private AppPreferences prefs_;
	/**
	 * Merge mode for the next result: 1 replaces both the shown list and the cache, 2 prepends and
	 * keeps the scroll position, 3 appends and scrolls to the end.
	 */
	int pageMode_ = 1;
	/**
	 * Backing list for the adapter, and the list that item clicks index into.
	 */
	ArrayList reports;
	/**
	 * Set by the receiver so displayItems replaces reports with the fresh result even when
	 * pageMode_ would append; cleared once used.
	 */
	boolean refreshPending_ = false;
	private MyListener receiver_ = null;
	private Button loadMoreButton;
	ListView listView;
	NetworkChecker networkChecker;
	private boolean active_ = false;

	/**
	 * Holds a direct reference to the activity and ignores every action except the refresh-list
	 * one; on that action it sets the loading text, marks a pending refresh and reloads page one.
	 */
	public static class MyListener extends BroadcastReceiver {

		private MultimediaListActivity activity_;

		protected MyListener(MultimediaListActivity activity)
		{
			super();
			this.activity_ = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals("com.mimsconsult.specialreport.refresh_list"))
				return;

			this.activity_.loadingMessage_ = this.activity_
					.getString(R.string.str_loading_recent_articles);
			this.activity_.refreshPending_ = true;
			this.activity_.loadPage(1);
		}
	}

	/**
	 * Shows a non-cancelable dialog that onResult dismisses, then resets pageMode_ to 1 so the
	 * result replaces the list. If the cache store holds no supported_version, it dismisses the
	 * dialog and returns without a request. Only load mode 1 starts a request.
	 */
	private void loadPage(int loadMode)
	{

		progressDialog_ = new ProgressDialog(this);
		progressDialog_.setMessage(loadingMessage_);
		progressDialog_.setIndeterminate(false);
		progressDialog_.setCancelable(false);
		progressDialog_.show();
		loadMode_ = loadMode;
		pageMode_ = 1;
		CacheStore cachestore = new CacheStore(getApplicationContext(), 5);
		HashMap version = cachestore.getApiVersion();
		if (version == null || version.get("supported_version") == null) {
			progressDialog_.dismiss();
			return;
		}
		if (version != null) {
			if (((String) version.get("supported_version")) != null) {

				switch (loadMode_) {
				case 1:
					// prefs_ is first assigned here, and both pull handlers read it, so they rely
					// on loadPage(1) having run first, as it does in onCreate.
					prefs_ = new AppPreferences(this.getApplicationContext());
					ArticleInfo userInfo = prefs_.getUserInfo();

					multimediaRequestTask = new MultimediaListRequestTask(
							MultimediaListActivity.this,
							ApiRequest.GET_MULTIMEDIA_LIST);
					// The pull-down request sends the same five arguments; the pull-up request
					// adds the last cached id and "next".
					multimediaRequestTask.execute(userInfo.title,
							userInfo.author, "v1", "MIMS Publication", "20");

				}
			}
		}
	}

	/**
	 * Builds a new adapter on every call and reattaches the click listener, fragment listener and
	 * adapter. For example, with 20 reports shown, pageMode_ 3 and 20 new items, reports grows to
	 * 40 and the list jumps to position 40 after the delay. Any exception is printed and the list
	 * is left as it was.
	 */
	private void displayItems(final ArrayList itemList)
	{
		try {
			if (reports == null || pageMode_ == 1) {
				reports = itemList;
			} else {
				if (itemList.size() > 0) {
					reports.addAll(itemList);
					StringBuilder logMsg = new StringBuilder();
					logMsg.append("added ").append(itemList.size());
				}
			}

			if (refreshPending_) {
				reports = itemList;
				refreshPending_ = false;
			}
			mAdapter = new DiseaseFocusListAdapter(this, reports);

			final ListView view = this.pullToRefreshListView_.getRefreshableView();

			if (pageMode_ == 2) {
				// Mode 2 pins the first visible row to the top so prepended items do not move what
				// the user is reading.
				view.setSelectionFromTop(view.getFirstVisiblePosition(), 0);
			} else if (pageMode_ == 3) {
				// Delayed by 500 ms so the newly set adapter has laid out before the jump to the
				// end.
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setSelection(reports.size());
					}
				}, 500);
			}
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView listView, View view, int pos, long id)
				{
					// Click positions run one ahead of reports, so pos - 1 maps back to the item:
					// the first report arrives as pos 1 and reads index 0.
					SpecialReport report = (SpecialReport) reports.get(pos - 1);
					if (report != null) {
						// no network
						if (!networkChecker.isConnected()) {
							errorDialogHelper_.showAlertDialog(MultimediaListActivity.this,
									getString(R.string.str_network_error),
									getString(R.string.str_network_error_long_desc), false);
							return;
						}
						Intent intent = new Intent(getApplicationContext(),
								MultimediaArticlesActivity.class);
						intent.putExtra("article_id", report.id);
						intent.putExtra("title_display", report.name);

						ArrayList<SpecialReportChannelMapping> maps = report.specialReportChannelMappingItems;

						// Only the first channel mapping's id is passed to the articles screen.
						intent.putExtra("channel_id", maps.get(0).MIMSChannelId);

						startActivity(intent);

					}

				}
			});
			// The fragment is looked up again and this activity is set as its refresh listener
			// before the new adapter is attached.
			listFragment_ = (PullToRefreshListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.frag_ptr_list);
			pullToRefreshListView_ = listFragment_.getPullToRefreshListView();
			pullToRefreshListView_.setOnRefreshListener(this);

			pullToRefreshListView_.getRefreshableView().setAdapter(mAdapter);

			// Switches the list fragment from its progress state to showing the list.
			listFragment_.setListShown(true);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onPullDownToRefresh()
	{
		CacheStore store = new CacheStore(getApplicationContext(), 26);
		MultimediaList value = store.getMultimediaList();
		// No progress dialog here: the pull spinner ends in onResult through onRefreshComplete,
		// and mode 1 makes the result overwrite the shown list and the cache.
		pageMode_ = 1;
		ArticleInfo userInfo = prefs_.getUserInfo();

		multimediaRequestTask = new MultimediaListRequestTask(MultimediaListActivity.this,
				ApiRequest.GET_MULTIMEDIA_LIST);
		multimediaRequestTask.execute(userInfo.title, userInfo.author, "v1", "MIMS Publication",
				"20");
	}

	/**
	 * Requests the next 20 items after the id of the last cached item; with none cached it only
	 * ends the refresh. Mode 3 appends the result to the end.
	 */
	@Override
	public void onPullUpToRefresh()
	{
		MultimediaList list;
		list = (MultimediaList) new CacheStore(getApplicationContext(), 26)
				.getMultimediaList();
		if (list == null || list.items == null || list.items.isEmpty()) {
			pullToRefreshListView_.onRefreshComplete();
			return;
		}
		// The cursor comes from the cache rather than the adapter: with 20 cached items, the id of
		// the item at index 19 is sent.
		pageMode_ = 3;
		ArticleInfo userInfo = prefs_.getUserInfo();
		multimediaRequestTask = new MultimediaListRequestTask(MultimediaListActivity.this,
				ApiRequest.GET_MULTIMEDIA_LIST);
		multimediaRequestTask.execute(userInfo.title, userInfo.author, "v1", "MIMS Publication",
				"20", ((SpecialReport) list.items.get(list.items.size() - 1)).id, "next");
	}

	@Override
	public void onCreate(Bundle instance)
	{
		super.onCreate(instance);

		// The loading text is set before loadPage(1) below, which puts it on the dialog.
		loadingMessage_ = getString(R.string.str_loading_recent_articles);

		// The layout must be set before any findViewById or fragment lookup below.
		setContentView(R.layout.multimedia_list_layout);

		networkChecker = new NetworkChecker(this.getApplicationContext(), this);
		listView = (ListView) findViewById(R.id.listView);
		listFragment_ = (PullToRefreshListFragment) getSupportFragmentManager().findFragmentById(
				R.id.frag_ptr_list);
		pullToRefreshListView_ = listFragment_.getPullToRefreshListView();
		pullToRefreshListView_.setOnRefreshListener(this);
		loadMoreButton = new Button(MultimediaListActivity.this);
		loadMoreButton.setText(R.string.str_load_more);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.str_multimedia);
		actionBar.setHomeAction(new MultimediaListBackAction(this));

		Intent intent = getIntent();
		boolean refresh = intent.getBooleanExtra(refreshKey, false);

		// Starts the first request; its result comes back through onResult.
		loadPage(1);
		// Created here but registered only in onResume, so it receives nothing until the activity
		// is resumed.
		this.receiver_ = new MyListener(this);

		localeHelper.trackProperty(getApplication(), "Multimedia", "Multimedia Category", null, PropKey.NONE,
				2);
		Intent myIntent = new Intent();
		myIntent.setAction("com.mimsconsult.specialreport.refresh_list");
		this.sendBroadcast(myIntent);
		showBannerAd(listView, createAdListener());
		// Attaches an empty adapter and click listener so the list is ready before the first
		// result arrives.
		displayItems(new ArrayList());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume, so the receiver only listens while the activity
		// is in the foreground.
		unregisterReceiver(this.receiver_);
		this.active_ = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Redraws rows in case the adapter's data changed while the activity was paused.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		registerReceiver(this.receiver_, new IntentFilter(
				"com.mimsconsult.specialreport.refresh_list"));
		this.active_ = false;
	}

	/**
	 * A null map means the request failed, so the dialog is dismissed and a request error is
	 * shown. Otherwise status and body are read here, and the branching runs on the UI thread
	 * because it touches views and dialogs.
	 */
	@Override
	public void onResult(final HashMap resultMap, final ApiRequest task)
	{
		if (resultMap == null) {
			if (progressDialog_ != null) {
				progressDialog_.dismiss();
			}

			errorDialogHelper_.showAlertDialog(MultimediaListActivity.this,
					getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc), false);

		} else {
			try {

				final String responseString = (String) resultMap.get("RESPONSE_STRING"),
						responseStatus = (String) resultMap.get("RESPONSE_STATUS");
				this.runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
						switch (task) {
						case LOGIN:
							if (responseStatus.equalsIgnoreCase("200")
									|| responseStatus.equalsIgnoreCase("404")) {
								try {
									// A status of 200 or 404 counts as usable. A profile with a
									// URL in load mode 1 starts a disease-focus request, whose
									// result returns here and is handled like the multimedia list.
									ArticleInfo info = parseAndSaveProfile(responseString);
									if (info.url != null) {

										switch (loadMode_) {
										case 1:

											diseaseFocusTask = new ApiRequestTask2(
													MultimediaListActivity.this,
													ApiRequest.GET_DISEASE_FOCUS_LIST);
											diseaseFocusTask.execute(info.title, info.author,
													"v1", "MIMS Publication", "20");

										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
									ErrorDialogHelper.showErrorDialog(
											MultimediaListActivity.this, responseStatus,
											1);
									progressDialog_.dismiss();
								}

							} else {
								ErrorDialogHelper.showErrorDialog(MultimediaListActivity.this,
										responseStatus, 1);
								progressDialog_.dismiss();

							}
							break;
						case GET_DISEASE_FOCUS_LIST:
						case GET_MULTIMEDIA_LIST:
							// Jackson reads the body as a list of maps, and
							// SpecialReport.getInstance turns each map into one item.
							if (responseStatus.equals("200")) {
								ObjectMapper mapper = new ObjectMapper();
								try {
									SpecialReport report;
									ArrayList arr = mapper.readValue(responseString,
											ArrayList.class);
									ArrayList<SpecialReport> items = new ArrayList<SpecialReport>();
									int size = arr.size();

									for (int i = 0; i < size; i++) {
										report = new SpecialReport().getInstance((HashMap) arr
												.get(i));
										items.add(report);
									}
									// An empty page changes neither the shown list nor the cache,
									// but the spinner below still ends.
									if (items.size() != 0) {
										displayItems(items);
										CacheStore store = new CacheStore(getApplicationContext(),
												42);
										MultimediaList list = new MultimediaList();
										list.items = items;

										// For example, with 20 cached items, pageMode_ 3 and 20
										// new items, the cache is saved with 40; mode 2 puts the
										// new items first instead.
										if (pageMode_ == 1) {
											store.saveMultimediaList(list);
										}
										else if (items.size() != 0) {
											MultimediaList oList = (MultimediaList) store
													.getMultimediaList();
											ArrayList olist = oList.items;
											if (pageMode_ == 3) {
												olist.addAll(items);
											}
											else if (pageMode_ == 2) {
												olist.addAll(0, items);
											}
											list.items = olist;
											store.saveMultimediaList(list);
										}

									}
									mAdapter.notifyDataSetChanged();
									// Ends the pull spinner whether or not items arrived.
									pullToRefreshListView_.onRefreshComplete();
								} catch (Exception e) {
									Log.e("Alex Log", "Could not parse multimedia list", e);
									errorDialogHelper_.showAlertDialog(MultimediaListActivity.this,
											getString(R.string.str_request_error),
											getString(R.string.str_network_error_long_desc), false);
								}
							} else {
								ErrorDialogHelper.showErrorDialog(MultimediaListActivity.this,
										responseStatus, 3);
							}
							// Dismissed after both success and error statuses, so the dialog from
							// loadPage never outlives the response.
							if (progressDialog_ != null) {
								progressDialog_.dismiss();
							}
							break;

						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * On a load, the ad container is made visible; on a failure, the list's margins are cleared to
	 * zero.
	 */
	private AdListener createAdListener()
	{
		return new AdListener() {
			@Override
			public void onAdLoaded()
			{
				RelativeLayout bannerContainer = (RelativeLayout) findViewById(R.id.ads_layout);
				bannerContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (listView
						.getLayoutParams());
				params.setMargins(0, 0, 0, 0);
				listView.setLayoutParams(params);

			}
		};
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Requests the banner again with a fresh listener after the configuration change.
		showBannerAd(listView, createAdListener());
	}
}
