/*
 * Lists conference reports in a pull-to-refresh list, loading them through background tasks whose
 * replies arrive in onResult. onCreate starts a first-page load and shows an empty list. Each
 * GET_CONFERENCE_LIST reply with status 200 is parsed into Conference objects, merged into the
 * shown list by displayConferences according to pageDirection, and merged the same way into the
 * cache. Tapping a row opens PubConferenceSubListActivity for that conference and its first
 * channel when the network is connected. A refresh_list broadcast received while the activity is
 * resumed reloads the first page and replaces the list.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.mimsconsult.mims.com.R;

import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.Conference;
import com.priratec.mimsconsult.domain.pub.ConferenceChannel;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceArticlesTask;
import com.priratec.mimsconsult.services.ConferenceFetchTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

/**
 * Paged conference list. onPullDownToRefresh() loads the page before the first cached conference
 * and onPullUpToRefresh() the page after the last one. Results are cached under PUB_NEWS_CONFERENCE,
 * and that cached order is what onPullDownToRefresh() and onPullUpToRefresh() page from.
 */
public class PubConferenceListActivity extends AbstractActivity implements com.handmark.pulltorefresh.library.OnRefreshListener2, TaskCallback
{
	ErrorDialogHelper dialogs;
	com.handmark.pulltorefresh.library.internal.NetworkChecker connectionChecker;
	PullToRefreshListView listView;
	String loadingMessage;   // this message is displayed when data is loading
	ProgressDialog progressDialog;
	/**
	 * Set by RefreshListReceiver; displayConferences acts on it and clears it.
	 */
	boolean refreshRequested;
	public static String refreshKey = "KEY_REFRESH";
	/**
	 * The list as shown; displayConferences replaces or extends it, and the row click handler
	 * indexes into it.
	 */
	ArrayList conferences;
	/**
	 * Static, so every instance shares it; the login retry sends it as the page, and the receiver
	 * resets it to 1.
	 */
	static int page=1;
	private PullToRefreshListFragment listFragment;

	private Button loadMoreButton;
	/**
	 * email and token are filled by loadConferences from the saved credentials and reused by both
	 * pull handlers.
	 */
	private String email;
	private String token;
	// 1 = first page, 2 = previous page, 3 = next page
	int pageDirection = 1;

	private ConferenceArticlesTask conferenceListTask;

	private AppPreferences sessionStore;

	/**
	 * Direction 1 replaces the shown list, direction 2 puts the batch in front of it and direction
	 * 3 appends it, as the cache does. An empty batch for 2 or 3 leaves it unchanged. A pending refresh always replaces the list with the new batch
	 * and clears the flag. The adapter is rebuilt on every call.
	 */
	private void displayConferences(ArrayList conferences2)
	{
		try {
			if(this.conferences == null || pageDirection == 1){
				this.conferences = conferences2;
			} else {
				if(conferences2.size() > 0){
					// For example, with 20 shown and a batch of 20, direction 2 inserts at index 0
					// so the new items take positions 0 to 19, while direction 3 inserts at index
					// 20.
					this.conferences.addAll(pageDirection == 2 ? 0 : this.conferences.size(), conferences2);
					StringBuilder sb = new StringBuilder();
					sb.append("added ").append(conferences2.size());
				}
			}

			if(this.refreshRequested){
				this.conferences = conferences2;
				this.refreshRequested = false;
			}

			// A new adapter is built for the current list on each call.
			this.adapter = new ConferenceListAdapter(this, this.conferences);
			final ListView view = this.listView.getRefreshableView();

			// Direction 2 keeps the current first visible position at the top. Direction 3 scrolls
			// to position conferences.size() after 500 ms, reading the field at that time, so the
			// view lands on the newly appended rows.
			if(this.pageDirection == 2){
				view.setSelectionFromTop(view.getFirstVisiblePosition(), 0);
			}else if(this.pageDirection == 3){
				view.postDelayed(new Runnable(){
					@Override
					public void run() {
						view.setSelection(conferences.size());
					}
				}, 500L);
			}

			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, int position, long rowId) {
					// position - 1 skips the pull-to-refresh header row, so the first conference
					// sits at list position 1.
					Conference item = (Conference)conferences.get(position-1);
					if(item != null){
						if(connectionChecker.isConnected()){
							Intent i = new Intent(getApplicationContext(), PubConferenceSubListActivity.class);
							i.putExtra("article_id", item.id);
							i.putExtra("title_display", item.name);

							// Only the first channel's id is passed to the sub list as channel_id.
							ConferenceChannel channel = (ConferenceChannel)item.conferenceChannelItems.get(0);
							i.putExtra("channel_id", channel.id);
							startActivity(i);
						}else{
							dialogs.showAlertDialog(PubConferenceListActivity.this
									, getString(R.string.str_network_error)
									, getString(R.string.str_network_error_long_desc)
									, false);
						}
					}
				}
			});

			// The fragment and list view are looked up again, this activity is set as refresh
			// listener, and the adapter goes on the refreshable view before the list is marked
			// shown.
			listFragment = (PullToRefreshListFragment)getSupportFragmentManager().findFragmentById(R.id.frag_ptr_list);
			listView = listFragment.getPullToRefreshListView();
			listView.setOnRefreshListener(this);
			this.listView.getRefreshableView().setAdapter(this.adapter);
			listFragment.setListShown(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// only load type 1 (the conference list) is handled
	int loadType;

	ConferenceFetchTask tokenListTask;

	ConferenceListAdapter adapter;
	@Override
	public final void onResult(final HashMap responseMap, final ApiRequest type)
	{
		if(responseMap == null){
			if (this.progressDialog != null)
				this.progressDialog.dismiss();


			dialogs.showAlertDialog(PubConferenceListActivity.this
					, getString(R.string.str_request_error)
					, getString(R.string.str_network_error_long_desc)
					, false);
		}else{
			try
			{
				// Status and response are read before posting; the switch itself runs through
				// runOnUiThread.
				final String response = (String)responseMap.get("RESPONSE_STRING");
				final String status = (String)responseMap.get("RESPONSE_STATUS");
				runOnUiThread(new Runnable(){
					public void run(){
						switch(type){
						case LOGIN:
							// Login status 200 or 404 parses and saves the profile. Then, for load
							// type 1, the list is fetched again with the static page number.
							if(status.equalsIgnoreCase("200")
									|| status.equalsIgnoreCase("404"))	{
								try {
									ArticleInfo info = parseAndSaveProfile(response);
									if(info.url != null) {
										switch(loadType) {
										case 1:
											tokenListTask = new ConferenceFetchTask(PubConferenceListActivity.this, ApiRequest.GET_CONFERENCE_LIST);
											tokenListTask.execute(new String[] {
													info.title, info.author, info.url, Integer.toString(PubConferenceListActivity.page), "20"
											});
											break;
										}
									}
								}catch(JSONException e) {
									e.printStackTrace();
									ErrorDialogHelper.showErrorDialog(PubConferenceListActivity.this, status, 1);
									PubConferenceListActivity.this.progressDialog.dismiss();
								}
							} else {
								ErrorDialogHelper.showErrorDialog(PubConferenceListActivity.this, status, 1);
								PubConferenceListActivity.this.progressDialog.dismiss();
							}
							break;
						case GET_CONFERENCE_LIST:
							if(status.equals("200")) {
								ObjectMapper mapper = new ObjectMapper();
								try {
									// Each map in the JSON array becomes a Conference. The batch
									// is shown before it is cached, so a cache failure leaves it
									// on screen but still shows the error dialog.
									ArrayList results = (ArrayList)mapper.readValue(response, ArrayList.class);
									ArrayList conferences = new ArrayList();
									for (int i = 0; i < results.size(); i++) {
										HashMap aMap = (HashMap)results.get(i);
										Conference conf = (new Conference()).getInstance(aMap);
										conferences.add(conf);
									}
									displayConferences(conferences);
									adapter.notifyDataSetChanged();
									listView.onRefreshComplete();

									CacheStore cache = new CacheStore(getApplicationContext(), 25);
									CacheEntry entry = new CacheEntry();
									entry.items = conferences;
									// Direction 1 overwrites the cache with the batch. Directions
									// 2 and 3 read the cached list and insert the batch at its
									// front or end, matching displayConferences, and an empty
									// batch leaves the cache unchanged. The pull handlers page
									// from the first and last cached ids, so this keeps those
									// cursors at the edges of what is shown.
									if(pageDirection == 1) {
										cache.savePubConferenceList(entry, PubListType.PUB_NEWS_CONFERENCE);
									} else {
										if(conferences.size() != 0) {
											CacheEntry localConferences = cache.getPubConferenceList(PubListType.PUB_NEWS_CONFERENCE);
											ArrayList localConferences1 = localConferences.items;
											if(pageDirection == 3) {
												localConferences1.addAll(conferences);
											} else if(pageDirection == 2) {
												localConferences1.addAll(0, conferences);
											}

											entry.items = localConferences1;
											cache.savePubConferenceList(entry, PubListType.PUB_NEWS_CONFERENCE);
										}
									}
								}catch(Exception e) {
									Log.e("Debug Log", String.valueOf(e.getMessage()), e);
									listView.onRefreshComplete();
									dialogs.showAlertDialog(PubConferenceListActivity.this
											, getString(R.string.str_request_error)
											, getString(R.string.str_network_error_long_desc)
											, false);
								}
							}else {
								ErrorDialogHelper.showErrorDialog(PubConferenceListActivity.this, status, 3);
							}
							// The dialog is dismissed for both success and error statuses once the
							// list reply is handled.
							if(PubConferenceListActivity.this.progressDialog!=null)
								PubConferenceListActivity.this.progressDialog.dismiss();
							break;
						}
					}
				});
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}


	private boolean isPaused;
	private RefreshListReceiver refreshReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.refreshReceiver = null;
		this.isPaused = false;
		this.dialogs = new ErrorDialogHelper();
		this.loadingMessage = "";
		this.refreshRequested = false;
		this.loadingMessage = getString(R.string.str_loading_recent_articles);

		setContentView(R.layout.news_layout);

		this.connectionChecker = new com.handmark.pulltorefresh.library.internal.NetworkChecker(this.getApplicationContext(), this);
		this.findViewById(R.id.listView);
		// The list fragment is taken from the layout, and this activity becomes its refresh
		// listener, so pulls reach onPullUpToRefresh and onPullDownToRefresh.
		listFragment = (PullToRefreshListFragment)getSupportFragmentManager().findFragmentById(R.id.frag_ptr_list);
		listView = listFragment.getPullToRefreshListView();
		listView.setOnRefreshListener(this);

		this.loadMoreButton = new Button(this);
		this.loadMoreButton.setText(R.string.str_load_more);

		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
		// This screen hides its own action bar.
		actionBar.setVisibility(View.GONE);

		CacheStore cacheStore = new CacheStore(getApplicationContext(), 15);
		CacheEntry entry = cacheStore.getPubConferenceList(PubListType.PUB_NEWS_CONFERENCE);
		boolean refresh = getIntent().getBooleanExtra(refreshKey, false);

		ObjectMapper mapper = new ObjectMapper();

		// Starts a first-page load of type 1, which also resets pageDirection to 1.
		loadConferences(1);

		// The receiver is created here and registered only in onResume.
		this.refreshReceiver = new RefreshListReceiver(this);
		localeHelper.trackProperty(this.getApplication(), "Conference", "Conference Report List", null, PropKey.NONE, 2);
		// Shows an empty list and wires up the adapter, the click handler and the refresh
		// listener.
		this.displayConferences(new ArrayList());
	}

	/**
	 * Shows the progress dialog, then sends a request only when the cached API version has a
	 * supported_version and type is 1. Without a supported_version the dialog is dismissed again.
	 */
	final void loadConferences(int type) {
		// Any earlier dialog is dismissed before a new one replaces it, so a repeated load does
		// not leave the old dialog open.
		if(this.progressDialog != null)
			this.progressDialog.dismiss();
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage(loadingMessage);
		this.progressDialog.setIndeterminate(false);
		this.progressDialog.show();
		this.loadType = type;
		// A direction of 1 makes the reply replace both the shown list and the cache.
		this.pageDirection = 1;

		this.sessionStore = new AppPreferences(this.getApplicationContext());
		HashMap httpRequestParams = this.sessionStore.getSavedCredentials();

		this.email = (String)httpRequestParams.get("email");
		String password = (String)httpRequestParams.get("password");
		this.token = (String)httpRequestParams.get("token");

		CacheStore cacheStore = new CacheStore(getApplicationContext(), 5);
		HashMap apiVersion = cacheStore.getApiVersion();
		if(apiVersion == null || apiVersion.get("supported_version") == null)
			this.progressDialog.dismiss();

		if(apiVersion != null) {
			String version = (String)apiVersion.get("supported_version");
			if(version != null) {
				switch(type) {
				case 1:
					this.conferenceListTask = new ConferenceArticlesTask(this, ApiRequest.GET_CONFERENCE_LIST);
					// The first-page request sends no cursor id; the pull handlers add a
					// conference id plus "next" or "prev" to the same arguments.
					this.conferenceListTask.execute(new String[] {email, token, "v1", "MIMS Publication", "20"});
				default:
					break;
				}
			}
		}

	}

	@Override
	public final void onPullUpToRefresh(){
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 25);
		CacheEntry sp = cacheStore.getPubConferenceList(PubListType.PUB_NEWS_CONFERENCE);
		if(sp == null || sp.items == null || sp.items.isEmpty()) {
			listView.onRefreshComplete();
			return;
		}
		pageDirection = 3;
		this.conferenceListTask = new ConferenceArticlesTask(this, ApiRequest.GET_CONFERENCE_LIST);
		this.conferenceListTask.execute(new String[] {email,
				token, "v1", "MIMS Publication", "20",
				((Conference)sp.items.get(sp.items.size() -1)).id, "next"});
	}

	@Override
	public final void onPullDownToRefresh(){
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 25);
		CacheEntry sp = cacheStore.getPubConferenceList(PubListType.PUB_NEWS_CONFERENCE);
		if(sp == null || sp.items == null || sp.items.isEmpty()) {
			listView.onRefreshComplete();
			return;
		}
		pageDirection = 2;

		this.conferenceListTask = new ConferenceArticlesTask(this, ApiRequest.GET_CONFERENCE_LIST);
		this.conferenceListTask.execute(new String[] {email,
				token, "v1", "MIMS Publication", "20",
				((Conference)sp.items.get(0)).id, "prev"});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so broadcasts reach the receiver only while the
		// activity is resumed.
		unregisterReceiver(this.refreshReceiver);
		isPaused = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(adapter != null)
			adapter.notifyDataSetChanged();
		// Listens only for the refresh_list action.
		registerReceiver(this.refreshReceiver, new IntentFilter("com.mimsconsult.specialreport.refresh_list"));
		isPaused = false;
	}

	/**
	 * Holds the activity directly and triggers a full first-page reload when the refresh broadcast
	 * arrives.
	 */
	public static class RefreshListReceiver extends BroadcastReceiver
	{
		private PubConferenceListActivity activity;
		protected RefreshListReceiver(
				PubConferenceListActivity paramMainActivity)
		{
			this.activity = paramMainActivity;
		}

		@Override
		public void onReceive(Context paramContext, Intent paramIntent)
		{
			if (paramIntent.getAction().equals("com.mimsconsult.specialreport.refresh_list")){
				// Marks a refresh as pending so displayConferences replaces the list, resets the
				// static page to 1, then loads type 1.
				this.activity.loadingMessage = this.activity.getString(R.string.str_loading_recent_articles);
				this.activity.refreshRequested = true;
				PubConferenceListActivity.page = 1;
				this.activity.loadConferences(1);
			}
		}
	}
}
