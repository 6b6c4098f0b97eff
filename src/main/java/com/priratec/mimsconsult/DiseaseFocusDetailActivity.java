/*
 * Shows disease focus items as swipeable pages in a ViewPager, with a custom action bar whose
 * title follows the position and whose bookmark and share actions are rebuilt for each page.
 * onCreate takes the item list from the launching intent, sets up the pager and actions, and on
 * each page change stores the current item's standardized map in the intent extra "news".
 * loadDetail reads the current item's cached JSON by title and uses its targeting to request a
 * banner ad. The two onResult callbacks handle task results on the UI thread: the first handles
 * list-level login and detail fetches, the second renders one page view, caches its JSON, retries
 * after a 401 by logging in again, and returns to the guidelines screen on a 500.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.handmark.pulltorefresh.library.internal.NetworkChecker;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.DiseaseFocus;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.DiseaseFocusFetchTask;
import com.priratec.mimsconsult.services.DiseaseResourceFetchTask;
import com.priratec.mimsconsult.services.ExtendedTaskCallback;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.services.ViewRequestTask;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.DataMap;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

public class DiseaseFocusDetailActivity extends AbstractActivity implements TaskCallback,ExtendedTaskCallback {

	ProgressDialog progressDialog;
	AppPreferences prefs;
	private ErrorDialogHelper errorDialog = new ErrorDialogHelper();
	/**
	 * Raw list whose elements are cast to DiseaseFocus wherever read; it stays null when the
	 * activity starts offline or without a "DATA" extra.
	 */
	ArrayList items;
	ViewPager pager;
	ActionBar actionBar;
	private NetworkChecker networkChecker;
	DiseaseFocusPagerAdapter adapter;
	/**
	 * Position of the item shown by this instance of the activity.
	 */
	int currentPosition = 0;
	LoginTask loginRequest;
	DiseaseFocusFetchTask fetchTask;
	
	DiseaseFocusShareAction shareAction;
	DiseaseFocusBookmarkAction bookmarkAction;
	
	/**
	 * Page number taken from the "KEY_SEARCH_PAGE" extra (default 1) and sent as a string when the
	 * list detail is fetched again after login.
	 */
	int searchPage = 1;
	
	/**
	 * Index from the "KEY_INDEX" extra (default 0); it selects the first page shown and the first
	 * "n of total" title.
	 */
	private int initialIndex;
	
	ViewRequestTask viewRequest;
	DiseaseResourceFetchTask resourceTask;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// loadDetail indexes items, so it runs only when a list was received in onCreate.
		if (items != null) loadDetail();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_layout);

		networkChecker = new NetworkChecker(getApplicationContext(), this);
		Intent intent = getIntent();
		
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 16);
		DataMap dataMap = cacheStore.getDiseaseFocusList();
		initialIndex = intent.getIntExtra("KEY_INDEX", 0);
		
		// When offline the "DATA" extra is never read, so items stays null; with a cached list
		// onCreate continues but returns at the null check below before building the pager, and
		// with no cache it shows the network alert and returns at once.
		if(!networkChecker.isConnected()){
		
			if(dataMap==null){
				
				errorDialog.showAlertDialog(this, getString(R.string.str_network_error), getString(R.string.str_network_error_long_desc),
						false);
				return;
			}
			
		}else{
		
			items = (ArrayList) intent.getSerializableExtra("DATA");
		
			intent.getSerializableExtra("KEY_BOOKMARK_DATA");
		}
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.str_loading_more_news));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		
		
		// The same preferences object is also stored in the inherited userPrefs field.
		prefs = userPrefs = new AppPreferences(getApplicationContext());

		if (items == null)
			return;
		
		pager = (ViewPager) findViewById(R.id.pager);
		
		adapter = new DiseaseFocusPagerAdapter(this, this, items);

		new ArrayList<View>(items.size());
		
		int searchPage = intent.getIntExtra("KEY_SEARCH_PAGE", 1);
		
		intent.getBooleanExtra("KEY_LOAD_MORE", false);
		
		this.searchPage = searchPage;

		adapter.loadPages(initialIndex);
		// Kept equal to the pager's starting item so that loadDetail and the title below refer to
		// the same entry.
		currentPosition = initialIndex;
		
		pager.setAdapter(adapter);

		pager.setCurrentItem(initialIndex);
		
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new DiseaseFocusBackAction(this));

		bookmarkAction = new DiseaseFocusBookmarkAction(this);
		actionBar.addAction(bookmarkAction);
		
		shareAction = new DiseaseFocusShareAction(this);
		actionBar.addAction(shareAction);
		
		
		// An index from "KEY_INDEX" outside the list makes this get throw, since nothing bounds it
		// first.
		DiseaseFocus df = (DiseaseFocus) items.get(currentPosition);
		getIntent().putExtra("news", df.standardizedMap);
		
		this.loadDetail();
		
		if (df.standardizedMap != null) {
			
			// Tracking happens only while the inherited active flag is false, and only for items
			// that have a standardized map.
			if(!this.active){
				
				new AppPreferences(getApplicationContext()).getSavedCredentials();
			
				this.localeHelper.trackProperty(this.getApplication(), "Custom Supplement", "Disease Focus Detail",
					df.title, PropKey.PROP_21, 2);
			}
			
		}
		
		// With initialIndex 2 and five items the title reads "3 of 5"; a single item gets the
		// report string instead, though page changes always switch to the counted form.
		if (items.size() > 1) {
			
			actionBar.setTitle(String.format("%d of %d", (initialIndex + 1), items.size()));
		} else {
			
			actionBar.setTitle(getString(R.string.disease_focus_report));
		}
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every later lookup, including loadDetail and the reply handlers, reads the item
				// at this index.
				currentPosition = position;
				
				actionBar.setTitle(String.format("%d of %d", (position + 1), items.size()));

				DiseaseFocus df = (DiseaseFocus) items.get(currentPosition);
				getIntent().putExtra("news", df.standardizedMap);

				// Both actions are removed and created again after the "news" extra changes, so
				// the new instances are built while that extra holds the newly selected item.
				actionBar.removeAction(bookmarkAction);
				actionBar.removeAction(shareAction);
				
				bookmarkAction = new DiseaseFocusBookmarkAction(DiseaseFocusDetailActivity.this);
				actionBar.addAction(bookmarkAction);
				
				shareAction = new DiseaseFocusShareAction(DiseaseFocusDetailActivity.this);
				actionBar.addAction(shareAction);
		
				View v = pager.findViewById(R.id.webpage);
				
				// re-apply the font size to every page web view
				for (int i=0; i < pager.getChildCount(); i++) {
					// getChildCount covers only the page views the pager currently has attached,
					// not every item in the list.
					View pageView = pager.getChildAt(i);
					v = pageView.findViewById(R.id.webpage);
					((WebView)v).loadUrl("javascript:setSize(" + new AppPreferences(getApplicationContext()).getFontSize() + ");init();");
				}
				
				// The selected item's raw map is saved through a second cache store, opened with a
				// different argument from the list cache.
				new CacheStore(getApplicationContext(), 4).saveMultimedia(df.rawMap);
				
				loadDetail();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
		});

	}
	
	/**
	 * Looks up the current item's JSON in the cached disease focus list by its title, parses it
	 * with Jackson into a map, builds a DiseaseFocus from it, and passes its doubleClickTargeting
	 * to the banner ad request; with no cached list nothing happens, and any failure in the lookup
	 * or parse is swallowed, so no ad is requested.
	 */
	final void loadDetail() {		
		DiseaseFocus obj = (DiseaseFocus) items.get(currentPosition);
		
		CacheStore cacheStore = new CacheStore(getApplicationContext(), 16);
		DataMap dataMap = cacheStore.getDiseaseFocusList();
		
		ObjectMapper obMapper = new ObjectMapper();
		
		if(dataMap!=null){
			
			try {
				
				String data = (String) dataMap.map.get(obj.title);
				DiseaseFocus nw = obj.fromMap((HashMap) obMapper.readValue(data, HashMap.class));
				showBannerAdWithKey(pager, new AdListener() {
				  
				  @Override
				  public final void onAdFailedToLoad(int errorCode) {
					  // When the ad fails, all pager margins are set to zero.
					  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams();
					  params.setMargins(0, 0, 0, 0);
					  pager.setLayoutParams(params);
				  }
				  
				  @Override
				  public final void onAdLoaded() {
					  // The ad container becomes visible only after an ad has actually loaded.
					  RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ads_layout);
					  adLayout.setVisibility(View.VISIBLE);
				  }
				  
			  }, nw.doubleClickTargeting);
			}catch(Exception e){
				//ignore dapat na ang error. cache ang data. dili maka parse
			}
			
		}
		
	}

	@Override
	public void onResult(HashMap result, final ApiRequest request) {

		// A null result means the task returned nothing, so the dialog is dismissed and a generic
		// request alert is shown.
		if (result == null) {
			if (progressDialog != null) progressDialog.dismiss();
			
			errorDialog.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc),
					false);
		} else {
			
			try {
				final String responseStatus = (String) result.get("RESPONSE_STATUS");
				final String responseString = (String) result.get("RESPONSE_STRING");		

				(DiseaseFocusDetailActivity.this).runOnUiThread(new Runnable() {

					@Override
					public void run() {

						switch (request) {
						case LOGIN:
							// Both 200 and 404 from login are treated as success and go on to the
							// profile parse.
							if (responseStatus.equalsIgnoreCase("200") || responseStatus.equalsIgnoreCase("404")) {
								try {
									ArticleInfo info = parseAndSaveProfile(responseString);
									
									if (info.url!=null) {
										fetchTask = new DiseaseFocusFetchTask(DiseaseFocusDetailActivity.this, ApiRequest.GET_DISEASE_FOCUS_DETAIL);
										// The fetch sends the parsed title, author and url, the
										// saved search page and a fixed "20".
										fetchTask.execute(info.title, info.author, info.url, Integer.toString(searchPage), "20");
									}
								} catch (JSONException e) {
									e.printStackTrace();

									ErrorDialogHelper.showErrorDialog(DiseaseFocusDetailActivity.this,
											responseStatus, 1);

									progressDialog.dismiss();
								}

							} else {
								ErrorDialogHelper.showErrorDialog(DiseaseFocusDetailActivity.this, responseStatus,
										1);

								progressDialog.dismiss();
							}
							break;
						case GET_DISEASE_FOCUS_DETAIL:																										
							if (responseStatus.equals("200")) {	
								ObjectMapper obMapper = new ObjectMapper();
								try {
					
									HashMap data = obMapper.readValue(responseString, HashMap.class);
									String loadMore = (String) data.get("load_more");
									
									// the load-more flag is read but not acted on
									loadMore.equals("1");
									
									// The title is reset using the same rule as in onCreate for
									// the current position.
									if(items.size() > 1){
										
										actionBar.setTitle(String.format("%d of %d", (currentPosition + 1), items.size()));
									}
									else{
										actionBar.setTitle(R.string.disease_focus_report);
									}
									
									// Pages are reloaded around the current position, and the
									// adapter is told its data changed so the pager redraws.
									adapter.loadPages(currentPosition);
									adapter.notifyDataSetChanged();
									
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							} else if (responseStatus.equalsIgnoreCase("401")) {
								
								// On 401 the stored credentials are used to log in again; that
								// reply comes back to the LOGIN case above, which fetches the
								// detail once more.
								ArticleInfo info = prefs.getUserInfo();
								loginRequest = new LoginTask(DiseaseFocusDetailActivity.this);
								loginRequest.execute(info.title, info.source);
							} else {
								ErrorDialogHelper.showErrorDialog(DiseaseFocusDetailActivity.this, responseStatus,
										3);
							}
							
							// The progress dialog is dismissed for every detail status, including
							// the 401 retry path.
							if (progressDialog != null) progressDialog.dismiss();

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
	 * Handles requests tied to a single page: params[0] is the page's view and params[1] its
	 * detail id, and both are carried through a login retry so the refetch fills the same page.
	 */
	@Override
	public void onResult(HashMap result, final ApiRequest request,
			Object... params) {
		
		if (result == null) {
			if (progressDialog != null) progressDialog.dismiss();
			
			errorDialog.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc),
					false);
		} else {
			
			try {
				
				final String responseString = (String) result.get("RESPONSE_STRING");		
				final String responseStatus = (String) result.get("RESPONSE_STATUS");		
				final View view = (View) params[0];
				final String detailId = (String) params[1];

				(DiseaseFocusDetailActivity.this).runOnUiThread(new Runnable() {

					@SuppressWarnings("unchecked")
					@Override
					public void run() {

						ArticleInfo info = prefs.getUserInfo();

						switch (request) {
						case LOGIN:						
							try {
								
								// The resource is fetched again only when the login response succeeds
								// and parses.
								handleLoginResponse(responseString, responseStatus, DiseaseFocusDetailActivity.this);
								
								// Only a 200 or 404 login reply starts the resource fetch, which
								// passes the same view and detail id on.
								if (responseStatus.equalsIgnoreCase("200") || responseStatus.equalsIgnoreCase("404")) {
									resourceTask = new DiseaseResourceFetchTask(DiseaseFocusDetailActivity.this, ApiRequest.GET_DISEASE_FOCUS_DETAIL);
									resourceTask.execute(info.title, responseValue, info.url, detailId, view);
								}
								
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
							
							if (progressDialog != null) progressDialog.dismiss();
							
							break;
						case GET_DISEASE_FOCUS_DETAIL:																										
							if (responseStatus.equals("200")) {	
								// The page view is filled first, so the page shows even if the
								// cache update below fails.
								new ContentUtils().loadNewsPage(DiseaseFocusDetailActivity.this, view, responseString);

								// The fresh JSON is stored in the cached list under the item's
								// title, which is the key loadDetail looks up; if no cached list
								// exists, the exception is caught below and only logged.
								CacheStore cacheStore = new CacheStore(getApplicationContext(), 16);
								DataMap dataMap = cacheStore.getDiseaseFocusList();
								
								ObjectMapper obMapper = new ObjectMapper();
								try {
									String json = responseString;
									
									HashMap hash = (HashMap) obMapper.readValue(json, HashMap.class);
									
									hash.get("title");
									
									DiseaseFocus nw = new DiseaseFocus();
									nw = nw.fromMap(hash);
									
									// An empty map is created here so the first cached entry can
									// be stored.
									if(dataMap.map==null){
										dataMap.map = new HashMap<String, String>();
									}
									
									dataMap.map.put(nw.title, json);
									
									cacheStore.saveDiseaseFocusList(dataMap);
									
								} catch (Exception e) {
									Log.e("App Log", e.getMessage());
								}
								
							} else if (responseStatus.equalsIgnoreCase("401")) {
								
								ArticleInfo loginInfo = prefs.getUserInfo();
								// A login request is sent that carries the view and detail id, and
								// its reply arrives in this method's LOGIN case.
								viewRequest = new ViewRequestTask(DiseaseFocusDetailActivity.this, ApiRequest.LOGIN);
								viewRequest.execute(loginInfo.title, loginInfo.source, view, detailId);
								
							} else if (responseStatus.equalsIgnoreCase("500")) {
						        
								// On 500 the guidelines main screen is started with a refresh flag
								// for disease focus, CLEAR_TOP drops the activities above it, and
								// this one finishes.
								Intent refresh = new Intent(getApplicationContext(), GuidelinesMainLayout.class);
								refresh.putExtra("KEY_REFRESH_DISEASE_FOCUS", true);
								refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(refresh);
								finish();
								
							} else {
								ErrorDialogHelper.showErrorDialog(DiseaseFocusDetailActivity.this, responseStatus,
										3);
							}

							break;

						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	
}
