/*
 * Hosts the disease-resource screen: an action bar above a TabHost whose tabs run as embedded
 * activities through a LocalActivityManager. onCreate shows a progress dialog and, when a
 * connection is detected, starts the guideline list download. onResult then chains the requests on
 * the UI thread: the guideline list is cached and counted, which triggers the disease focus
 * request, and that reply adds the tabs and closes the dialog. A 401 on the guideline list starts
 * a login, and a login reply whose profile has a url restarts the download. A broadcast receiver,
 * registered only while the screen is resumed, hides or shows the action bar when child screens
 * ask.
 */
package com.priratec.mimsconsult;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ApiRequestTask2;
import com.priratec.mimsconsult.services.GuidelineTask;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

public class GuidelinesMainLayout extends AbstractActivity implements TaskCallback {


	/**
	 * Set up in onCreate; tabs are added only once the disease focus reply arrives.
	 */
	TabHost tabHost = null;
	ArticleInfo userInfo = new ArticleInfo();
	LoginTask loginTask;
	ProgressDialog progressDialog;
	/**
	 * Per-specialty counts built from the last downloaded guideline list.
	 */
	ArrayList categories = null;
	/**
	 * Drives the lifecycles of the tab activities; each lifecycle method below forwards to it.
	 */
	private LocalActivityManager localActivityManager;
	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause.
	 */
	private ActionBarVisibilityReceiver listener;
	private boolean registered = false;
	ArrayList guidelines = null;
	ActionBar actionBar;

	public GuidelinesMainLayout() {
	}

	/**
	 * Plays the slide-in-from-right transition.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void restoreState() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Plays the reverse slide: in from the left and out to the right.
	 */
	@Override
	protected void saveState() {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onResult(final HashMap recId, final ApiRequest request) {
		// With no response, the dialog is closed before the error alert so the screen is not left
		// blocked.
		if (recId == null) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			dialogHelper.showAlertDialog(
					this,
					getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc),
					Boolean.valueOf(false));
		} else {

			try {
				String content = (String) recId.get("RESPONSE_STRING");
				String status = (String) recId.get("RESPONSE_STATUS");
				final String newContent = content;
				final String newStatus = status;

				runOnUiThread(new Runnable() {
					@SuppressWarnings("unused")
					public void run() {
						ObjectMapper mapper;

						switch (request) {
						case LOGIN: {
							// A 404 on login is handled like a 200, so the profile is parsed and
							// saved either way; the guideline download is retried only when the
							// saved profile has a url.
							if (newStatus.equalsIgnoreCase("200") || newStatus.equalsIgnoreCase("404")) {
								try {
									ArticleInfo userInfo = parseAndSaveProfile(newContent);

									if (userInfo.url != null) {
										GuidelineTask guidelineTask = new GuidelineTask(
												GuidelinesMainLayout.this,
												ApiRequest.GET_GUIDELINE_LIST);
										// Uses the same arguments as onCreate: title, author and
										// url from the profile.
										guidelineTask.execute(userInfo.title, userInfo.author,
												userInfo.url);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// If the profile fails to parse, an error dialog shows the
									// status code and the progress dialog is closed.
									ErrorDialogHelper.showErrorDialog(GuidelinesMainLayout.this,
											newStatus,
											1);
									progressDialog.dismiss();
								}
							}
							break;
						}
						case GET_GUIDELINE_LIST: {
							if (newStatus.equalsIgnoreCase("200")) {

								try {
									mapper = new ObjectMapper();
									// The reply is a JSON array. It is cached so
									// GuidelinesCategoryActivity can build its list without
									// another request.
									guidelines = mapper.readValue(newContent,
											ArrayList.class);
									CacheStore mCacheStore = new CacheStore(
											getApplicationContext(), 12);
									mCacheStore.saveGuidelineList(guidelines);
									categories = ContentUtils
											.countSpecialties(guidelines);
									StringBuilder category = new StringBuilder();
									category.append("Category List:");
									category.append(Integer.toString(categories
											.size()));
									// The disease focus request is what eventually adds the tabs,
									// so the dialog stays open until its reply arrives.
									ArticleInfo userInfo = userPrefs
											.getUserInfo();
									ApiRequestTask2 classificationTask = new ApiRequestTask2(
											GuidelinesMainLayout.this,
											ApiRequest.GET_DISEASE_FOCUS_LIST);
									// Passes the user's title and author followed by fixed literal
									// values.
									classificationTask.execute(userInfo.title,
											userInfo.author, "v1",
											"MIMS Publication", "20");
								} catch (Exception e) {
									// Any failure while parsing or caching closes the dialog and
									// shows the request error alert, and the tabs are never added.
									e.printStackTrace();
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									dialogHelper.showAlertDialog(
											GuidelinesMainLayout.this,
											getString(R.string.str_request_error),
											getString(R.string.str_network_error_long_desc),
											Boolean.valueOf(false));
								}
							}
							else if(newStatus.equalsIgnoreCase("401")) {
								// A 401 (unauthorized) reply reloads user info and runs a login
								// with its title and source. The login reply lands in the LOGIN
								// case, which can restart this download.
								userPrefs = new AppPreferences(
										getApplicationContext());
								userInfo = userPrefs.getUserInfo();
								loginTask = new LoginTask(
										GuidelinesMainLayout.this);
								loginTask.execute(userInfo.title,
										userInfo.source);
							}
							break;
						}
						case GET_DISEASE_FOCUS_LIST: {
							// The content of this reply is not read; its arrival only triggers
							// building the tabs.
							mapper = new ObjectMapper();
							try {
								// The specialties tab is added first, so it is the tab shown when
								// the TabHost opens.
								Intent specialtyIntent = new Intent()
										.setClass(GuidelinesMainLayout.this, SpecialtyActivity.class);
								// build country ("CN") compared with India: India has no specialties tab
								if (!"CN".equals("IN")) {
									String text = getString(R.string.specialties);
									LayoutInflater inflater = LayoutInflater
											.from(tabHost.getContext());
									View viewtr = inflater.inflate(
											R.layout.tab_item_underline, null);
									TextView tv = (TextView) viewtr
											.findViewById(R.id.tabsText);
									tv.setText(text);
									RelativeLayout tabsLayout = (RelativeLayout) viewtr
											.findViewById(R.id.tabsLayout);
									tabsLayout.setVisibility(View.VISIBLE);

									// An empty title hides the text and divider panels and gives
									// the tab a plain white background.
									if (text.equals("")) {
										LinearLayout textPanel = (LinearLayout) viewtr
												.findViewById(R.id.textPanel);
										textPanel.setVisibility(View.GONE);
										RelativeLayout dividerPanel = (RelativeLayout) viewtr
												.findViewById(R.id.dividerPanel);
										dividerPanel.setVisibility(View.GONE);
										tabsLayout
												.setBackgroundColor(Color.WHITE);
									}

									View leftDivider = viewtr
											.findViewById(R.id.leftDivider);
									// The first tab in the widget has no tab to its left, so its
									// left divider is hidden. The guidelines tab below keeps its
									// divider when the specialties tab was added before it.
									if (tabHost.getTabWidget().getChildCount() == 0) {
										leftDivider.setVisibility(View.INVISIBLE);
									}
									// The tab title also serves as the tab's tag.
									TabSpec mySpec2 = tabHost
											.newTabSpec(text)
											.setIndicator(viewtr)
											.setContent(specialtyIntent);
									tabHost.addTab(mySpec2);
								}
								Intent guidelineintent = new Intent()
										.setClass(GuidelinesMainLayout.this,
												GuidelinesBrowseActivity.class);
								String text = getString(R.string.guidelines_report);
								LayoutInflater inflater = LayoutInflater
										.from(tabHost.getContext());
								View viewtr = inflater.inflate(
										R.layout.tab_item_underline, null);
								TextView tv = (TextView) viewtr
										.findViewById(R.id.tabsText);
								tv.setText(text);
								RelativeLayout tabsLayout = (RelativeLayout) viewtr
										.findViewById(R.id.tabsLayout);
								tabsLayout.setVisibility(View.VISIBLE);

								if (text.equals("")) {
									LinearLayout textPanel = (LinearLayout) viewtr
											.findViewById(R.id.textPanel);
									textPanel.setVisibility(View.GONE);
									RelativeLayout dividerPanel = (RelativeLayout) viewtr
											.findViewById(R.id.dividerPanel);
									dividerPanel.setVisibility(View.GONE);
									tabsLayout.setBackgroundColor(Color.WHITE);
								}
								View leftDivider = viewtr
										.findViewById(R.id.leftDivider);
								if (tabHost.getTabWidget().getChildCount() == 0) {
									leftDivider.setVisibility(View.INVISIBLE);
								}
								TabSpec mySpec2 = tabHost.newTabSpec(text)
										.setIndicator(viewtr)
										.setContent(guidelineintent);
								tabHost.addTab(mySpec2);
								// The dialog closes only after both tabs are in place.
								if (progressDialog != null) {
									progressDialog.dismiss();
								}

							} catch (Exception e) {
								// On failure the dialog is still closed, leaving any tabs that
								// were already added.
								Log.e("App Log", String.valueOf(e.getMessage()), e);
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
							break;
						}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidelines_main_layout);
		// Needed because the tabs show Intents; false means the manager is not limited to one
		// activity at a time.
		localActivityManager = new LocalActivityManager(this, false);
		localActivityManager.dispatchCreate(savedInstanceState);
		actionBar = (ActionBar) this.findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.str_disease_resources);
		actionBar.setHomeAction(new GuidelinesMainBackAction(this));
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup with the manager must come before any tab whose content is an Intent is added.
		tabHost.setup(localActivityManager);
		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		boolean refresh = getIntent().getBooleanExtra(
				"KEY_REFRESH_DISEASE_FOCUS", false);

		// Stays visible until the tabs are built or a request fails, and the user can cancel it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.str_please_wait));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();

		userPrefs = new AppPreferences(getApplicationContext());
		userInfo = userPrefs.getUserInfo();
		GuidelineTask guidelineTask;
		connectionDetector = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext());
		// Offline, the alert replaces the download and the dialog closes at once, so no tabs are
		// created.
		if (connectionDetector.isConnected()) {
			guidelineTask = new GuidelineTask(this, ApiRequest.GET_GUIDELINE_LIST);
			guidelineTask.execute(
					userInfo.title, userInfo.author, userInfo.url);
		} else {
			dialogHelper.showAlertDialog(this,
					getString(R.string.str_network_error),
					getString(R.string.str_network_error_long_desc),
					Boolean.valueOf(false));
			progressDialog.dismiss();
		}

		// Created here but registered only in onResume.
		listener = new ActionBarVisibilityReceiver(this);

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the pause to the tab activities, telling them whether this screen is finishing.
		localActivityManager.dispatchPause(this.isFinishing());

		// One unregister call removes the receiver for both filters registered in onResume.
		unregisterReceiver(this.listener);
		registered = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();

		// The same receiver is registered once per action, so it gets both the hide and show
		// broadcasts.
		registerReceiver(this.listener, new IntentFilter("com.priratec.mimsconsult.actionbar.hide"));
		registerReceiver(this.listener, new IntentFilter("com.priratec.mimsconsult.actionbar.show"));
		registered = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Tab activities are destroyed before this activity's own teardown.
		localActivityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
	

	/**
	 * Handles the hide and show broadcasts, such as the hide sent when a banner in
	 * GuidelinesCategoryActivity is tapped, by toggling the owning screen's action bar.
	 */
	public static class ActionBarVisibilityReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals(
					"com.priratec.mimsconsult.actionbar.hide")) {
				layout.actionBar.setVisibility(View.GONE);
			}
			else if (intent.getAction().equals(
					"com.priratec.mimsconsult.actionbar.show")) {
				layout.actionBar.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * The owning screen whose action bar is toggled; set once in the constructor.
		 */
		private GuidelinesMainLayout layout;

		protected ActionBarVisibilityReceiver(GuidelinesMainLayout guidelinesmainlayout){
			super();
			layout = guidelinesmainlayout;
		}
	}
}
