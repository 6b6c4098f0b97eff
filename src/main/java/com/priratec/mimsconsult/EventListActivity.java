/*
 * Shows the medical events of one month in a list. onCreate reads the month, year and caller tag
 * from the Intent, loads saved credentials and the cached API version, and starts EventListTask
 * behind a progress dialog. Task results come back through onResult, which switches to the UI
 * thread and branches on the ApiRequest. A month response is parsed with Jackson into a list of
 * maps that backs EventListAdapter. Tapping a row that has extra details caches the event and
 * opens EventPageActivity. A parse failure triggers one login, whose LOGIN result requests the
 * month again with the new token.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.MedicalEvent;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.EventListTask;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the events for one month. A response that cannot be parsed leads to one fresh login, and a
 * successful login requests the month again.
 */
public class EventListActivity extends AbstractActivity implements TaskCallback {

	/**
	 * Starts at the current date and is moved one month forward each time an empty month is
	 * skipped.
	 */
	Calendar			calendar = Calendar.getInstance();
	EventListAdapter	adapter;
	ProgressDialog		progressDialog;
	ListView			eventList;
	AppPreferences		sessionManager;
	String  			email;
	String 				password;
	String 				year;
	String 				month;
	private String 		token;
	LoginTask			loginTask4;
	String callerTag;
	/**
	 * Cleared on every successful parse, so each later failure chain again gets one automatic
	 * login.
	 */
	boolean				reloginAttempted = false;
	
	/**
	 * When a banner loads, its container is made visible; when none loads, the list's margins are
	 * set to zero instead.
	 */
	private AdListener createAdListener()
	{
		AdListener listener = new AdListener()
		{
			public void onAdLoaded()
			{
				RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ads_layout);
				adLayout.setVisibility(View.VISIBLE);
			}
			public void onAdFailedToLoad(int errorCode)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) eventList.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				eventList.setLayoutParams(params);
			}
		};
		return listener;
	}

	@Override
	public void onResult(HashMap result,final ApiRequest h1) {
		// A null result means the task got no response, which is shown as a network error after
		// closing the dialog.
		if (result == null)
		{
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			dialogHelper.showAlertDialog(this, getString(R.string.str_request_error),
					getString(R.string.str_network_error_long_desc), false);
		} else
		{

			try
			{
				final String responseString = (String) result.get("RESPONSE_STRING");
				final String responseStatusText = (String) result.get("RESPONSE_STATUS");

				runOnUiThread(new Runnable()
				{
					private String responseBody = responseString;
					private String responseStatus = responseStatusText;
					private ApiRequest requestType = h1;
					
					// Shadows the activity's token field, so the month request sent after a login
					// uses this freshly returned token.
					private String token;
					
					@Override
					public void run() {
						
						switch (requestType)
						{
							case LOGIN:
							{
								// Both 200 and 404 bodies are parsed for
								// MIMSCONSULT_RESPONSE.value; any other status, or a body without
								// that value, shows an error dialog for the status.
								if (responseStatus.equalsIgnoreCase("200") || responseStatus.equalsIgnoreCase("404")) {
									JSONObject response = null;
									String loginResponse = "";
									try
									{
										response = new JSONObject(responseBody).getJSONObject("MIMSCONSULT_RESPONSE");
										loginResponse = response.getString("value");
									} catch (JSONException e) {
										e.printStackTrace();
										ErrorDialogHelper.showErrorDialog(EventListActivity.this,responseStatus, 1);
										progressDialog.dismiss();
										return;
									}

									// Rejected credentials and unknown users only close the
									// dialog, with no message and no further request.
									if (loginResponse.equalsIgnoreCase("INVALID_CREDENTIAL"))
									{
										if (progressDialog != null) 
										{
											progressDialog.dismiss();
										}
										return;
									}
									else if (loginResponse.equalsIgnoreCase("USER_NOT_FOUND"))
									{

										if (progressDialog != null) 
										{
											progressDialog.dismiss();
										}

										return;
									}


									// Any other value is taken as the new session token.
									this.token = loginResponse;

									HashMap<String, String> credentials = sessionManager.getSavedCredentials();
									String profession = (String) credentials.get("profession");
									String specialty = (String) credentials.get("specialty");

									// Missing profession or specialty is saved as "N/A".
									String prof = (profession == null) ? "N/A" : profession;
									String spec = (specialty == null) ? "N/A" : specialty;

									CacheStore cacheStore = new CacheStore(getApplicationContext(), 5);
									HashMap<String, String> apiVersion = (HashMap<String, String>) cacheStore.getApiVersion();

									if (apiVersion != null) 
									{
										String appVersion = (String) apiVersion.get("supported_version");

										sessionManager.saveLoginWithToken(email, password, prof, spec, token, appVersion);

										// The month is requested again only for the two known
										// callers, with the same argument order as onCreate:
										// email, token, version, month, year.
										if (appVersion != null && (callerTag.equals(EventsByMonthActivity.class.getName()) || callerTag.equals(MIMSConsultActivity.class.getName())))
											new EventListTask(EventListActivity.this,ApiRequest.GET_EVENT_LIST_BY_MONTH).execute(new String[] { email, token,appVersion, month, year });

									}
								} else {
									ErrorDialogHelper.showErrorDialog(EventListActivity.this,responseStatus,1);
									progressDialog.dismiss();
								}
							}
								break;

							case GET_EVENT_LIST_BY_MONTH:
							{
								final ArrayList<HashMap<String, Object>> list;
								
								try
								{
									ObjectMapper mapper = new ObjectMapper();
									
									// The body must be a JSON array; any other body, such as an
									// error object, throws and falls into the catch below.
									list = mapper.readValue(responseBody, ArrayList.class);
									reloginAttempted = false;
									
									// For MIMSConsultActivity callers an empty month is skipped:
									// the calendar moves one month on, that month is requested,
									// and the button label follows. loadRetryCount is never reset,
									// so at most 12 months are skipped per activity instance;
									// after that an empty list is shown.
									if (list.size() == 0 && loadRetryCount != 12 && callerTag.equals(MIMSConsultActivity.class.getName())) {
										
										Integer newMonth = Integer.parseInt(month);
										
										calendar.add(Calendar.MONTH, 1);
										
										SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
										SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
								  
										// "MM" gives a two-digit month such as "05";
										// getChineseMonth gets it minus one, here 4.
										String currentDateMonth = sdfMonth.format(calendar.getTime());
										String currentDateYear = sdfYear.format(calendar.getTime());
										
										AppPreferences pref = new AppPreferences(getApplicationContext());
										ArticleInfo info = pref.getUserInfo();
										
										loadRetryCount++;
											
										new EventListTask(EventListActivity.this,ApiRequest.GET_EVENT_LIST_BY_MONTH).execute(new String[] { info.title, info.author, info.url, currentDateMonth, currentDateYear });
										((Button) findViewById(R.id.btn_event_by_month)).setText(AnalyticsTracker.getChineseMonth(Integer.parseInt(currentDateMonth) - 1) + " " + currentDateYear);
										
										// Leaving the switch here skips the dismiss below, so the
										// dialog stays up until the next month's result arrives.
										break;
									}
									
									adapter = new EventListAdapter(EventListActivity.this, list);
									eventList.setAdapter(adapter);
									
									eventList.setOnItemClickListener(new ListView.OnItemClickListener()
									{
										@Override
										public void onItemClick(AdapterView<?> parent, View view,int position, long id)
										{
											final HashMap<String, Object> item = list.get(position);
											int count = 0;
											
											// Counts non-empty fields other than name, dates and
											// organiser; an item holding only event_name and
											// start_date counts 0, and tapping it does nothing.
											for(Map.Entry<String, Object> entry : item.entrySet())
											{
												if(!entry.getKey().equals("event_name") && !entry.getKey().equals("start_date") && !entry.getKey().equals("end_date") &&
														!entry.getKey().equals("organisor") && (entry.getValue() != null && !entry.getValue().toString().equals("")) )
													count++;
											}
											
											if(count == 0) return;
											
											MedicalEvent event = new MedicalEvent().fromMap(item);
											
											Intent eventPage = new Intent(getApplicationContext(), EventPageActivity.class);
												eventPage.putExtra("DATA", event);
												
											// The event is saved in cache store 4 as well as
											// passed as the DATA extra before the page opens.
											new CacheStore(getApplicationContext(), 4).saveMedicalEvent(event);
												
											startActivity(eventPage);
										}
									});
								} 
								catch(Exception e)
								{
									
									// A parse failure, not only an expired token, starts a
									// login. The LOGIN branch then repeats the month request.
									// A failure right after that login shows an error instead.
									if (!reloginAttempted) {
										reloginAttempted = true;
										loginTask4 = new LoginTask(EventListActivity.this);
										loginTask4.execute(new String[]{email, password});
									} else {
										dialogHelper.showAlertDialog(EventListActivity.this, getString(R.string.str_request_error),
												getString(R.string.str_network_error_long_desc), false);
									}

									String error = e.getMessage();
									e.printStackTrace();
								}
							}
								
								// Reached after both a successful parse and the catch, so the
								// dialog closes even while a relogin is pending.
								progressDialog.dismiss();
								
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
	 * Counts skipped empty months for the auto-advance above; see its limit of 12.
	 */
	int loadRetryCount = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		// The banner is requested again with a fresh listener after each configuration change.
		showBannerAd(eventList, createAdListener());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.event_list_layout);

		eventList = (ListView) findViewById(R.id.event_list);
		
		// Customize action bar
		ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
		actionbar.setVisibility(View.VISIBLE);
		actionbar.setHomeAction(new CloseEventListAction(this));
		actionbar.setTitle(getString(R.string.str_events));
		
		Button monthYear = (Button) findViewById(R.id.btn_event_by_month);
		Button specialty = (Button) findViewById(R.id.btn_by_speciality);
		
		specialty.setVisibility(View.GONE);

		Intent parentIntent = getIntent();
		
		// The "tag" extra is required, since it is compared without a null check. Month and year
		// are read only for the two known callers; other tags leave them null in the request.
		callerTag = parentIntent.getStringExtra("tag");
		
		if (callerTag.equals(EventsByMonthActivity.class.getName()) || callerTag.equals(MIMSConsultActivity.class.getName())) {
			
			month = parentIntent.getStringExtra("month");
			year = parentIntent.getStringExtra("year");
			
			Calendar.getInstance().set(Integer.parseInt(year), Integer.parseInt(month) - 1, 1);
			
			monthYear.setText(AnalyticsTracker.getChineseMonth(Integer.parseInt(month) - 1) + " " + year);
			
		}
		connectionDetector = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext());
		
		// Offline, only an alert is shown, no credentials are loaded and no request starts.
		if (connectionDetector.isConnected()) 
		{
			sessionManager = new AppPreferences(getApplicationContext());
			
			HashMap<String, String> credentials = sessionManager.getSavedCredentials();
			
			email = (String) credentials.get("email");
			password = (String) credentials.get("password");
			token = (String) credentials.get("token");

			CacheStore cacheStore = new CacheStore(getApplicationContext(), 5);
			HashMap<String, String> apiVersion = (HashMap<String, String>) cacheStore.getApiVersion();

			// The request needs a cached API version carrying supported_version; without it, no
			// month request is sent.
			if (apiVersion != null) 
			{
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.str_please_wait));
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.show();

				String appVersion = (String) apiVersion.get("supported_version");

				if (appVersion != null) 
				{
				new EventListTask(this,ApiRequest.GET_EVENT_LIST_BY_MONTH).execute(new String[] { email, token, appVersion, month, year });
				}
			}

			new AnalyticsTracker().trackProperty(getApplication(), "Event Calendar" , "Medical Event List", null, PropKey.NONE, 2);

		} else {
			dialogHelper.showAlertDialog(this, getString(R.string.str_network_error),
					getString(R.string.str_network_error_long_desc), false);
		}

		// Opens the month picker seeded with the current month and year, then finishes this
		// screen, so a chosen month arrives in a new instance.
		monthYear.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), EventsByMonthActivity.class);
				intent.putExtra("year", year);
				intent.putExtra("month", month);
				startActivity(intent);
				finish();
			}
		});
		
		showBannerAd(eventList, createAdListener());
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		
		// Redraws the list on return, for example after viewing an event page.
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
}
