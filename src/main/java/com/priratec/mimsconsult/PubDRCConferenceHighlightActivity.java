/*
 * Shows a pull-to-refresh list of conferences for one disease, identified by the intent's
 * diseaseId. onCreate starts a full load through loadConferences, and server replies arrive in
 * onResult, which parses the JSON with Jackson, passes the list to showConferences and updates a
 * conference list kept in CacheStore. Pulling down or up asks the server for 20 items before the
 * first or after the last cached id, so the cache supplies the paging anchors. The shared pageMode
 * field is set before each request and read in onResult and showConferences to decide whether a
 * page replaces the list, goes on top or goes on the bottom. A broadcast receiver, registered only
 * between onResume and onPause, triggers a full reload.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import cn.mimsconsult.mims.com.R;

import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.OnRefreshListener2;
import com.handmark.pulltorefresh.library.internal.NetworkChecker;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.pub.Conference;
import com.priratec.mimsconsult.domain.pub.ConferenceChannel;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ApiRequestTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

public class PubDRCConferenceHighlightActivity extends AbstractActivity implements OnRefreshListener2, TaskCallback
{    
	PullToRefreshListView listView;
	ConferenceListAdapter adapter;
	ProgressDialog progressDialog;
	
	ErrorDialogHelper alertHelper = new ErrorDialogHelper();
	NetworkChecker connectionChecker;
	
	String diseaseId;
	/**
	 * Remembered so that a LOGIN reply in onResult can repeat the same fetch; only value 1 issues
	 * a request.
	 */
	int fetchMode;
	/**
	 * In-memory list that backs the adapter and is indexed by the item click handler; replaced or
	 * extended by showConferences.
	 */
	ArrayList conferences;
	
	ApiRequestTask apiTask;
	String loadingMessage = "";
	/**
	 * Set by MyListener so that the next showConferences call replaces the list instead of
	 * extending it, then cleared there.
	 */
	boolean reloadPending = false;
	
	private MyListener receiver = null;
	private boolean receiverRegistered = false;
	private AppPreferences sessionManager;

	/**
	 * Filled from saved credentials by loadConferences, which onCreate runs before any pull can
	 * happen; the paging requests send these two values.
	 */
	private String email;
	private String token;
	
	private PullToRefreshListFragment listFragment;
	private Button loadMoreButton;
	private static String REFRESH_KEY = "KEY_REFRESH";
	/**
	 * Also picks how the cache is updated in onResult, and the scroll behavior in
	 * showConferences.
	 */
	int pageMode = 1; // 1 = refresh; 2 = append on top; 3 = append on bottom;
	
	/**
	 * Shows a progress dialog and starts a full fetch; the dialog is dismissed here only when no
	 * supported API version is cached, otherwise onResult dismisses it.
	 */
	private void loadConferences(int fetchMode)
	{
		progressDialog = new ProgressDialog(PubDRCConferenceHighlightActivity.this);
		progressDialog.setMessage(loadingMessage);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
		
		this.fetchMode = fetchMode;
		// A full load always resets paging to replace mode, so the reply overwrites both the list
		// and the cache.
		pageMode = 1;
		
		sessionManager = new AppPreferences(getApplicationContext());
		
		HashMap userDetails = sessionManager.getSavedCredentials();
		email = (String) userDetails.get("email");
		userDetails.get("password");
		token = (String) userDetails.get("token");
		
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 5);
		HashMap cacheAPIVersion = cacheStore.getApiVersion();
		
		// Without a cached supported_version no request is sent and nothing else updates the list.
		if ((cacheAPIVersion == null) || (cacheAPIVersion.get("supported_version") == null))
			progressDialog.dismiss();
		
		if ((cacheAPIVersion != null) && (cacheAPIVersion.get("supported_version") != null)) 
		{
			// Only fetchMode 1 sends a request; any other value leaves the progress dialog
			// showing.
			switch(fetchMode)
			{
			case 1:
				ArticleInfo articleInfo = sessionManager.getUserInfo();
				apiTask = new ApiRequestTask(PubDRCConferenceHighlightActivity.this, ApiRequest.GET_PUB_DRC_CONFERENCE_HIGHLIGHT);
				apiTask.execute(articleInfo.title, articleInfo.author, "v1", "MIMS Publication", diseaseId);
			break; // 'refresh' mode
			} 
		} 
	}
	
	/**
	 * Merges a parsed page into conferences according to pageMode, rebuilds the adapter and
	 * adjusts the scroll; any exception is printed and swallowed.
	 */
	private void showConferences(ArrayList conferenceList)
	{
		try
		{
			// Replace mode, or the first call, takes the new list itself; modes 2 and 3 add a
			// non-empty page to the end of the in-memory list.
			if (conferences == null || pageMode == 1)
				conferences = conferenceList;
			else
			{
				if (conferenceList.size() > 0)
				{
					conferences.addAll(conferenceList);
				}
			}
			
			if (reloadPending)
			{
				conferences = conferenceList;
				reloadPending = false;
			}
			
		    // A new adapter is built on every call, so onResult's notifyDataSetChanged acts on
		    // this instance.
		    adapter= new ConferenceListAdapter(PubDRCConferenceHighlightActivity.this, conferences);

		    final ListView view = listView.getRefreshableView(); 
		    // Mode 2 keeps the first visible row at the top; mode 3 waits 500 ms, then selects
		    // index conferences.size(), one past the last element, which lands on the end of the
		    // list.
		    if (pageMode == 2)
		    	view.setSelectionFromTop(view.getFirstVisiblePosition(), 0);
		    else if (pageMode == 3)
		    	view.postDelayed(new Runnable(){
					public void run() {
						view.setSelection(conferences.size());
					}
				}, 500);
		    
		    view.setOnItemClickListener(new OnItemClickListener() 
		    {
		      public void onItemClick(AdapterView parent, View view, int position, long id) 
		      {
		    	  // The click position is shifted down by one before indexing conferences, so
		    	  // position 1 opens element 0.
		    	  Conference conf = (Conference)(conferences.get(position - 1));
		    	  if (conf != null) 
		    	  {
		    		if (connectionChecker.isConnected())
		    		{
		    			Intent intent = new Intent(getApplicationContext(), PubDRCConferenceSubListActivity.class);
		                intent.putExtra("article_id", conf.id);
		                intent.putExtra("title_display", conf.name);
		                // The sub-list screen gets the id of the conference's first channel item,
		                // so each conference is expected to have at least one.
		                intent.putExtra("channel_id", ((ConferenceChannel)conf.conferenceChannelItems.get(0)).id);
		                intent.putExtra("name", diseaseName);
		                startActivity(intent);
		    		}
		    		else 
		    		{
		    			alertHelper.showAlertDialog(PubDRCConferenceHighlightActivity.this, 
			                      getString(R.string.str_network_error), getString(R.string.str_network_error_long_desc),
			                      false);
		    		}
		    	  }
		      }
		    });
			
		    // The fragment and its list view are looked up again and the refresh listener
		    // re-attached before the adapter is set.
		    listFragment = (PullToRefreshListFragment) getSupportFragmentManager().findFragmentById(R.id.frag_ptr_list);
			listView = listFragment.getPullToRefreshListView();
			listView.setOnRefreshListener(this);
									
		    listView.getRefreshableView().setAdapter(adapter);
			listFragment.setListShown(true);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	    
	}

	/**
	 * Pull-down loads newer items; with an empty cache it ends the refresh animation and falls
	 * back to a full load.
	 */
	@Override
	public void onPullDownToRefresh() {
		CacheStore cacheStore = new CacheStore(getApplicationContext(),
				32);
		CacheEntry cacheEntry = cacheStore
				.getPubConferenceList(PubListType.PUB_DRCCONFERENCE_HIGHLIGHT);
		if (cacheEntry == null || cacheEntry.items == null || cacheEntry.items.isEmpty()) {
			listView.onRefreshComplete();
			loadConferences(1);
			return;
		}
		// Set before the request so onResult prepends this page to the cache.
		pageMode = 2; //top

		apiTask = new ApiRequestTask(this, ApiRequest.GET_PUB_DRC_CONFERENCE_HIGHLIGHT);

		// Fetches 20 items before the first cached conference id; with none cached it reloads.
		apiTask.execute(email, token, "v1", "MIMS Publication", "20",
				((Conference) cacheEntry.items.get(0)).id, "prev");
	}

	@Override
	public void onResult(final HashMap jsonObject, final ApiRequest requestType) 
	{
		// A null result means the request gave nothing back: the dialog is closed and a generic
		// request error is shown.
		if (jsonObject == null) {
			if (progressDialog != null)
				progressDialog.dismiss();
			alertHelper.showAlertDialog(PubDRCConferenceHighlightActivity.this, 
			                      getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc),
			                      false);
		}
		else 
		{
			try
			{
				// The task result map carries the raw body and the HTTP status as strings; all
				// handling below runs on the UI thread.
				final String response = (String) jsonObject.get("RESPONSE_STRING");
				final String responseStatus = (String) jsonObject.get("RESPONSE_STATUS");
				
					runOnUiThread(new Runnable() {
						public void run() {

							switch (requestType) {
							case LOGIN: {
								// A LOGIN reply with 200 or 404 is parsed into a profile; a
								// non-null url repeats the conference fetch with the returned
								// title and author.
								if (responseStatus.equalsIgnoreCase("200") ||
									responseStatus.equalsIgnoreCase("404")) {
									try {
										ArticleInfo articleInfo = parseAndSaveProfile(response);
										
										if (articleInfo.url != null) 
										{
											switch(fetchMode)
											{
											case 1:
												apiTask = new ApiRequestTask(PubDRCConferenceHighlightActivity.this, ApiRequest.GET_PUB_DRC_CONFERENCE_HIGHLIGHT);
												apiTask.execute(articleInfo.title, articleInfo.author, "v1", "MIMS Publication", diseaseId);
											break; // 'refresh' mode
											} 
										}
									} catch (JSONException e) {
										e.printStackTrace();
										ErrorDialogHelper.showErrorDialog(PubDRCConferenceHighlightActivity.this, responseStatus, 1);
										progressDialog.dismiss();
									}									
								}
								else {
									ErrorDialogHelper.showErrorDialog(PubDRCConferenceHighlightActivity.this, responseStatus, 1);
									progressDialog.dismiss();
								}
								break;
							}
							// Only status 200 is parsed; any other status shows error dialog type
							// 3, and in both cases the progress dialog is dismissed afterwards.
							case GET_PUB_DRC_CONFERENCE_HIGHLIGHT:
							{
								if (responseStatus.equals("200"))
								{
									ObjectMapper mapper = new ObjectMapper();
									try
									{
										// Jackson reads the body as a list of maps, each turned
										// into a Conference by getInstance.
										ArrayList list = mapper.readValue(response, ArrayList.class);
										ArrayList trialsList = new ArrayList();
										Conference conf;
										
										for (int i = 0; i < list.size(); i++)
										{
											HashMap jsonData = (HashMap) list.get(i);
											conf = (Conference)(new Conference().getInstance(jsonData));
											trialsList.add(conf);
										}
										
										// The refresh animation is ended after the list is shown,
										// for full loads and pull pages alike.
										showConferences(trialsList);
										adapter.notifyDataSetChanged();
										listView.onRefreshComplete();
										
										CacheStore cacheStore = new CacheStore(getApplicationContext(), 32);
										CacheEntry cacheEntry = new CacheEntry();
										cacheEntry.items = trialsList;
										// Keeps the cache in step with the page: mode 1 overwrites
										// it, mode 3 appends, mode 2 prepends, and an empty page
										// leaves it untouched. onPullDownToRefresh() and
										// onPullUpToRefresh() take their page anchors from this cache.
										if (pageMode == 1)
										{
											cacheStore.savePubConferenceList(cacheEntry, PubListType.PUB_DRCCONFERENCE_HIGHLIGHT);
										}
										else
										{
											if (trialsList.size() != 0)
											{
												// Example: cache [A, B] with page [X, Y] becomes [A,
												// B, X, Y] in mode 3 and [X, Y, A, B] in mode 2.
												CacheEntry entry = cacheStore.getPubConferenceList(PubListType.PUB_DRCCONFERENCE_HIGHLIGHT);
												ArrayList currList = entry.items;
												if (pageMode == 3)
													currList.addAll(trialsList);
												else if (pageMode == 2)
													currList.addAll(0, trialsList);
												cacheEntry.items = currList;
												cacheStore.savePubConferenceList(cacheEntry, PubListType.PUB_DRCCONFERENCE_HIGHLIGHT);
											}
										}
									}
									catch (Exception e)
									{
										// Parse or cache errors are logged and reported; the progress
										// dialog below is still dismissed.
										Log.e("Sam Log", String.valueOf(e.getMessage()));
										listView.onRefreshComplete();
										alertHelper.showAlertDialog(PubDRCConferenceHighlightActivity.this, 
							                      getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc),
							                      false);
									}
									
								}
								else 
								{
									ErrorDialogHelper.showErrorDialog(PubDRCConferenceHighlightActivity.this, responseStatus, 3);
								}
								
								if (progressDialog != null)
									progressDialog.dismiss();
								break;
							}
							}
						}
					});
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the disease id and name from the intent, wires the pull-to-refresh list and action
	 * bar, starts the server load and shows an empty list right away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		diseaseId = getIntent().getStringExtra("diseaseId");
		
		loadingMessage = getString(R.string.str_loading_recent_articles);
		
		setContentView(R.layout.news_layout);
		connectionChecker = new NetworkChecker(getApplicationContext(), this);
		
		View parent = findViewById(R.id.listView);
		
		// The list view must be bound before showConferences runs, because that method reads
		// listView before looking it up again.
		listFragment = (PullToRefreshListFragment) getSupportFragmentManager().findFragmentById(R.id.frag_ptr_list);
		listView = listFragment.getPullToRefreshListView();
		listView.setOnRefreshListener(this);
		
		loadMoreButton = new Button(this);
		loadMoreButton.setText(R.string.str_load_more);
		
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.setTitle(R.string.special_report_conference_report);
		actionBar.setHomeAction(new ConferenceHighlightBackAction(this));
		
		CacheStore cacheStore = new CacheStore(getApplicationContext(),
				32);
		CacheEntry cacheEntry = cacheStore.getPubConferenceList(PubListType.PUB_DRCCONFERENCE_HIGHLIGHT);
		
		boolean reload = getIntent().getBooleanExtra(REFRESH_KEY, false);
		
		ObjectMapper mapper = new ObjectMapper();
		
		// the cached list is not shown; always load from the server
			loadConferences(1);
		
		// add listener
		receiver = new MyListener(PubDRCConferenceHighlightActivity.this);
		
		// diseaseName is passed to the sub-list screen on click and recorded here as a tracking
		// property.
		diseaseName = getIntent().getStringExtra("name");
		localeHelper.trackProperty(this.getApplication(), "Disease Resource Center", "DRC Conference List", diseaseName, PropKey.PROP_23, 2);
		
		ArrayList list =new ArrayList();
		
		// Shows an empty list at once; because loadConferences set pageMode to 1, the later server
		// reply replaces it.
		showConferences(list);
	}
	
	
	
	/**
	 * Handles the refresh_list broadcast by marking a pending reload and starting a full load on
	 * the owning activity.
	 */
	public class MyListener extends BroadcastReceiver
    {
    	private PubDRCConferenceHighlightActivity activity;
    		    	
    	protected MyListener(PubDRCConferenceHighlightActivity activity)
    	{
    		this.activity = activity;
    	}
    	
    	@Override
    	public void onReceive(Context context, Intent intent) 
    	{
    		String action = intent.getAction();
    		// Any other action is ignored.
    		if (action.equals("com.mimsconsult.specialreport.refresh_list"))
    		{
    			activity.loadingMessage = activity.getString(R.string.str_loading_recent_articles);
    			activity.reloadPending = true;
    			activity.loadConferences(1);
    		}
    	}
    }

	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Unregistering on pause means refresh broadcasts are only handled while this screen is in
		// the foreground.
		unregisterReceiver(receiver);
		receiverRegistered = false;
		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		if (adapter != null)
			adapter.notifyDataSetChanged();
		
		// Registered on every resume to pair with the unregister in onPause.
		registerReceiver(receiver, new IntentFilter("com.mimsconsult.specialreport.refresh_list"));
		receiverRegistered = false;
	}
	String diseaseName;
	/**
	 * Pull-up loads older items after the last cached id; with an empty cache it only ends the
	 * refresh animation and makes no request.
	 */
	@Override
	public void onPullUpToRefresh() {
		CacheStore cacheStore = new CacheStore(getApplicationContext(),
				32);
		CacheEntry cacheEntry = cacheStore.getPubConferenceList(PubListType.PUB_DRCCONFERENCE_HIGHLIGHT);
		if (cacheEntry == null || cacheEntry.items == null || cacheEntry.items.isEmpty()) {
			listView.onRefreshComplete();
			return;
		}
		// Set before the request so onResult appends this page to the end of the cache.
		pageMode = 3; // bottom

		apiTask = new ApiRequestTask(this, ApiRequest.GET_PUB_DRC_CONFERENCE_HIGHLIGHT);

		// Fetches 20 items after the last cached conference id.
		apiTask.execute(email, token, "v1", "MIMS Publication", "20",
				((Conference) cacheEntry.items.get(cacheEntry.items.size() - 1)).id, "next");
		
	}
	

}
