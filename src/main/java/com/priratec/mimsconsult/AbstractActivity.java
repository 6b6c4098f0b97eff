/*
 * Base activity that the app's screens extend. On creation it applies the Chinese locale and sets
 * an offline flag; it also places a sized publisher banner at the bottom of a screen and stores
 * login or profile responses in preferences. The static refreshPending flag links the lifecycle
 * callbacks: the launcher sets it in onCreate, and onUserLeaveHint sets it when the user leaves
 * any screen except the ads screen. The next onResume clears the flag and calls startDataSync,
 * which starts a version check and fetches the profile again with the saved credentials. The
 * launcher also starts push registration and, once per saved email, shows a license dialog.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractActivity extends MyFragmentActivity {

	/**
	 * Built again on each startDataSync call; nothing else in this class reads it.
	 */
	protected com.handmark.pulltorefresh.library.internal.NetworkChecker connectionDetector;

	/**
	 * Created by PushRegistrationTask on its first registration, then reused by later ones.
	 */
	GoogleCloudMessaging gcmClient;

	String gcmSenderId = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Set only by the launcher's onCreate when an email is saved; the license dialog's agree
	 * button writes to it.
	 */
	CacheStore appDatabase;

	/**
	 * Can stay null until onCreate (launcher only) or parseAndSaveProfile creates it.
	 * handleLoginResponse uses it without a check, so a subclass must set it before calling that
	 * method.
	 */
	protected AppPreferences userPrefs;

	private PublisherAdView adView;
	
	Activity currentActivity = null;

	protected ErrorDialogHelper dialogHelper = new ErrorDialogHelper();

	/**
	 * These are the first two values that handleLoginResponse saves. Nothing in this class assigns
	 * them, so they are null unless a subclass sets them.
	 */
	protected String userEmail;
	protected String loginId;

	/**
	 * Lets startDataSync keep one profile task per activity, cancelling the old task before
	 * starting a new one.
	 */
	private UserProfileTask loginTask;

	/**
	 * Holds MIMSCONSULT_RESPONSE.value from the last login response that had status 200 or 404.
	 */
	protected String responseValue;

	/**
	 * Static, so a value set by one screen is seen by whichever activity resumes next.
	 */
	private static boolean refreshPending = false;

	public boolean active = true;

	public static String ENTITY_TYPE_KEY = "entity_type";
	
	protected AnalyticsTracker localeHelper = new AnalyticsTracker();

	/**
	 * Copies MIMSCONSULT_RESPONSE.value into the author field of the stored user info and returns
	 * that info. It is saved only when an API version map is cached. A body that is not JSON, or
	 * lacks that object or string, throws JSONException before anything is changed.
	 */
	protected final ArticleInfo parseAndSaveProfile(String response)
			throws JSONException {
		JSONObject object = new JSONObject(response);
		if (userPrefs == null) {
			userPrefs = new AppPreferences(getApplicationContext());
		}
		ArticleInfo articleInfo = userPrefs.getUserInfo();
		articleInfo.author = object.getJSONObject("MIMSCONSULT_RESPONSE")
				.getString("value");

		if (articleInfo.description == null) {
			articleInfo.description = "N/A";// any non null string
		}
		if (articleInfo.date == null) {
			articleInfo.date = "N/A";// any non null string
		}
		// When getApiVersion returns null the save is skipped, but the updated info is still
		// returned to the caller.
		CacheStore dataStore = new CacheStore(getApplicationContext(), 5);
		HashMap apiVersionMap = dataStore.getApiVersion();
		if (apiVersionMap != null) {
			// The six arguments are positional: title, source, description, date, author and url
			// here line up with loginId, email, profession, specialty, response value and version
			// in handleLoginResponse.
			userPrefs.saveLoginWithToken(articleInfo.title,
					articleInfo.source, articleInfo.description,
					articleInfo.date, articleInfo.author, articleInfo.url);
		}

		return articleInfo;
	}

	/**
	 * Builds a new banner sized to the screen width and picks its ad unit from the concrete
	 * subclass. It puts the banner into ads_layout, loads the request, then sets a bottom margin
	 * on the given view so the content clears the banner.
	 */
	private void showBannerAdInternal(final View viewToAdjustPadding, AdListener listener,String adsKey, String alert) {

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = getResources().getDisplayMetrics().density;
		int deviceMeasuredHeight = outMetrics.heightPixels;
		// Width in dp is pixels divided by density. For example, 1080 px at density 3.0 gives 360
		// dp, so BANNER; 1536 px at 2.0 gives 768 dp, so LEADERBOARD.
		float dpWidth = outMetrics.widthPixels / density;
		AdSize[] sizes = new AdSize[1];
		float width = dpWidth;
		if (width < 728) {
			sizes[0] = AdSize.BANNER;
		} else {
			sizes[0] = AdSize.LEADERBOARD;
		}
		
		// Each call replaces the previous banner reference with a new view.
		adView = new PublisherAdView(this);
		if (width < 728) {
			adView.setAdSizes(AdSize.BANNER);

		} else {
			adView.setAdSizes(AdSize.LEADERBOARD);
		}
		// Network extras for the request: AdsKey only on some screens, and apps_ctry always.
		Bundle i = new Bundle();
		
		// The nine listed list screens take the outer else branch. Every other screen is a detail
		// screen, a brand screen, or falls to the ad-hoc branch.
		if (!getClass().equals(NewsListActivity.class)
				&& !getClass().equals(PubConferenceListActivity.class)
				&& !getClass().equals(ConferenceArticlesActivity.class)
				&& !getClass().equals(SpecialReportMainLayout.class)
				&& !getClass().equals(MultimediaListActivity.class)
				//For Publication 
				&& !getClass().equals(PubNewsCMEListActivity.class)
				&& !getClass().equals(PubIndustryHighlightListActivity.class)
				&& !getClass().equals(PubConferenceSubListActivity.class)
				&& !getClass().equals(PubDiseaseFocusSubListActivity.class)
				) {

			if (getClass().equals(NewsDetailActivity.class)
					|| getClass().equals(DiseaseFocusDetailActivity.class)
					|| getClass().equals(PubNewsCMEDetailActivity.class)
					|| getClass().equals(PubIndustryHighlightDetailActivity.class)
					|| getClass().equals(PubConferenceDetailActivity.class)
					|| getClass().equals(MultimediaDetailActivity.class)) {

				if ("CN".equals("IN"))
					adView.setAdUnitId("/NETWORK_CODE/ALT_Mobile_Ads_Targeted");
				else
					adView.setAdUnitId("/NETWORK_CODE/Mobile_Ads_Targeted");
				// The key is added only when it is non-null and non-empty; showBannerAd passes
				// null, so its requests carry no key.
				if (adsKey != null && !adsKey.equals("")) {
					i.putString("AdsKey", adsKey);
				}
			} else if (getClass().equals(DiseasePortalActivity.class) 
					|| getClass().equals(PubResourceBrandDetailActivity.class)) {

				adView.setAdUnitId("/NETWORK_CODE/Brand_Mobile");
				if (adsKey != null && !adsKey.equals("")) {
					i.putString("AdsKey", adsKey);
				}
			} else {
				if ("CN".equals("IN"))
					adView.setAdUnitId("/NETWORK_CODE/ALT_Mobile_Ads_Adhoc");
				else
					adView.setAdUnitId("/NETWORK_CODE/Mobile_Ads_Adhoc");
			}
		} else {
			if ("CN".equals("IN"))
				adView.setAdUnitId("/NETWORK_CODE/ALT_Mobile_Ads");
			else
				adView.setAdUnitId("/NETWORK_CODE/Mobile_Ads");
			// Among the list screens, only PubNewsCMEListActivity forwards the key.
			if (getClass().equals(PubNewsCMEListActivity.class)) {
				if (adsKey != null && !adsKey.equals("")) {
					i.putString("AdsKey", adsKey);
				}}
		}

		adView.setAdListener(listener);

		try {
			// The container is emptied before the add, so repeated calls do not stack banners. It
			// is left GONE here. If the layout has no ads_layout, the failure is caught and
			// printed, and the ad still loads but is never attached.
			RelativeLayout ads_layout = (RelativeLayout) findViewById(R.id.ads_layout);
			ads_layout.setVisibility(View.GONE);
			ads_layout.removeAllViews();
			ads_layout.addView(adView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		i.putString("apps_ctry", "CHINA");
		AdMobExtras extras = new AdMobExtras(i);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.addNetworkExtras(extras).build();
		adView.loadAd(adRequest);

		// The bottom margin is 50 dp for BANNER and 90 dp for LEADERBOARD, rounded to pixels. At
		// density 2.0: 50*2+0.5 = 100.5, so 100 px. At density 1.5: 90*1.5+0.5 = 135.5, so 135 px.
		float deviceDensity = getResources().getDisplayMetrics().density;

		// Leave room at the bottom of the view for the banner
		if (viewToAdjustPadding.getLayoutParams() instanceof RelativeLayout.LayoutParams) {

			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) viewToAdjustPadding
					.getLayoutParams();
			p.setMargins(0, 0, 0, width < 728 ? (int) (50 * deviceDensity + 0.5f): (int) (90 * deviceDensity + 0.5f));
			viewToAdjustPadding.setLayoutParams(p);
		} else if (viewToAdjustPadding.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) viewToAdjustPadding
					.getLayoutParams();
			p.setMargins(0, 0, 0, width < 728 ? (int) (50 * deviceDensity + 0.5f): (int) (90 * deviceDensity + 0.5f));
			viewToAdjustPadding.setLayoutParams(p);
		} else {
			// Any params that are neither Relative nor Linear are cast to FrameLayout params, so
			// the view's parent must use one of these three layouts.
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) viewToAdjustPadding
					.getLayoutParams();
			p.setMargins(0, 0, 0, width < 728 ? (int) (50 * deviceDensity + 0.5f): (int) (90 * deviceDensity + 0.5f));
			viewToAdjustPadding.setLayoutParams(p);
		}
	}

	/**
	 * Same as showBannerAdWithKey but with no AdsKey extra.
	 */
	protected final void showBannerAd(View viewToAdjustPadding, AdListener listener) {
		showBannerAdInternal(viewToAdjustPadding, listener, null, null);
	}

	protected final void showBannerAdWithKey(View viewToAdjustPadding, AdListener listener, String adsKey) {
		showBannerAdInternal(viewToAdjustPadding, listener, adsKey, null);
	}

	/**
	 * Bodies with status 200 and 404 are both parsed; any other status only shows the error
	 * dialog. A null statusCode throws before the check.
	 */
	protected final void handleLoginResponse(String response, String statusCode,
			Activity act) throws JSONException {

		if (statusCode.equalsIgnoreCase("200")
				|| statusCode.equalsIgnoreCase("404")) {
			JSONObject jObject = new JSONObject(response);
			responseValue = jObject.getJSONObject("MIMSCONSULT_RESPONSE")
					.getString("value");

			// Profession and specialty come from the saved credentials and become "N/A" when
			// missing.
			HashMap profile = userPrefs.getSavedCredentials();
			String profession = (String) profile.get("profession");
			String specialty = (String) profile.get("specialty");

			String professionValue = profession != null ? profession : "N/A";
			String specialtyValue = specialty != null ? specialty : "N/A";

			HashMap apiVersionMap = new CacheStore(getApplicationContext(),
					5).getApiVersion();
			if (apiVersionMap != null) {
				String version = (String) apiVersionMap
						.get("supported_version");
				
				userPrefs.saveLoginWithToken(loginId, userEmail,
						professionValue, specialtyValue, responseValue, version);
				
				// The save has already happened at this point; the dialog only reports that the
				// cached map lacks supported_version.
				if (version == null) {
					ErrorDialogHelper.showErrorDialog(act, statusCode, 1);
				}
			}
		} else {
			ErrorDialogHelper.showErrorDialog(act, statusCode, 1);
		}
	}

	@Override
	protected void restoreState() {

		super.restoreState();
	}

	@Override
	protected void saveState() {
		super.saveState();
	}

	/**
	 * Does nothing unless connectionDetector.isConnected() returns true. Otherwise it starts the version
	 * check and reruns the profile task with the saved email and password.
	 */
	protected final void startDataSync() {
		connectionDetector = new com.handmark.pulltorefresh.library.internal.NetworkChecker(
				getApplicationContext());
		if (connectionDetector.isConnected()) {

			// Check for application version

			new VersionCheckTask(this).execute("com.priratec.mimsconsult",
					"1.4.0", "Android");
			// Credentials are read through a new AppPreferences rather than userPrefs, so this
			// works while userPrefs is null. A missing email or password is passed on as null.
			HashMap credentials = new AppPreferences(
					getApplicationContext()).getSavedCredentials();
			String usrName = (String) credentials.get("email");
			String password = (String) credentials.get("password");

			try {
				// An AsyncTask can run only once, so a new instance is made each time. If the held
				// task was cancelled elsewhere, nothing new starts. Otherwise the held task,
				// running or finished, is cancelled and replaced.
				if (loginTask == null) {
					loginTask = new UserProfileTask(this, usrName, password);
					loginTask.execute();
				} else if (loginTask.isCancelled()) {
				} else {
					loginTask.cancel(true);
					loginTask = new UserProfileTask(this, usrName, password);
					loginTask.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// The screens read active as "offline": it is set here once, from the app's network check.
		active = !new com.handmark.pulltorefresh.library.internal.NetworkChecker(this).isConnected();
		// Only the locale is set on the new Configuration. It is applied to the base context's
		// resources after super.onCreate, so layouts a subclass inflates later use it.
		Configuration config = new Configuration();
		config.locale = AnalyticsTracker.applyChineseLocale();
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		try {
			currentActivity = this;

			// Only the launcher class registers for push and checks the license. Its flag starts
			// true so its first onResume syncs; every other class clears the flag on creation.
			if (getClass().equals(MIMSConsultActivity.class)) {
				refreshPending = true;
				new PushRegistrationTask(this).execute();
				userPrefs = new AppPreferences(
						getApplicationContext());
				HashMap credentials = userPrefs.getSavedCredentials();
				final String email = (String) credentials.get("email");
				//Show end user license on first login
				if (email != null) {
					appDatabase = new CacheStore(
							getApplicationContext(), 6);

					// The dialog appears once per email. Agree records the email in the cache.
					// Disagree logs out and requires login, so the dialog shows again on the next
					// login. Note that the positive slot carries the disagree label.
					if (!appDatabase.isShownUser(email)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						LayoutInflater factory = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
						final View textEntryView = factory.inflate(
								R.layout.webview, null);
						WebView webView = (WebView) textEntryView
								.findViewById(R.id.webpage);
						webView.setVisibility(View.VISIBLE);

						WebSettings webSettings = webView.getSettings();
						webSettings.setJavaScriptEnabled(true);
						webView.loadUrl("file:///android_asset/End-User-License-zh.html");
						webView.setInitialScale(150);
						builder.setView(textEntryView);
						builder.setTitle(R.string.str_end_user_license);
						builder.setIcon(R.drawable.warn);

						builder.setPositiveButton(getString(R.string.str_disagree),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int whichButton) {
								userPrefs.logout();
								userPrefs.requireLogin();
							}
						});

						builder.setNegativeButton(getString(R.string.str_agree),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								appDatabase.addShownUser(email);
							}
						});
						builder.show();
						// Cleared so the following onResume does not sync while the license answer
						// is pending.
						refreshPending = false;
					}
				}
			} else {
				refreshPending = false;
			}
		} catch (Exception e) {
			StringBuilder sbuilder = new StringBuilder();
			sbuilder.append(e.getClass().getName().toString());
			sbuilder.append("->");
			sbuilder.append(e.getStackTrace()[e.getStackTrace().length - 1]
					.getMethodName());
			e.getMessage();

		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (getClass().equals(MIMSConsultActivity.class) &&
				"CN".equals("TH") ){
		
			userPrefs = new AppPreferences(getApplicationContext());
			HashMap profile = userPrefs.getSavedCredentials();
			if(profile.get("profession")!=null && ((String) profile.get("profession")).toString().toLowerCase().equals(
					"patient/other*")){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				LayoutInflater factory = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
				final View textEntryView = factory.inflate(R.layout.webview,null);
				WebView webView = (WebView) textEntryView.findViewById(R.id.webpage);
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl("file:///android_asset/thai_restriction_page.html");
				builder.setView(textEntryView);
				builder.setTitle("Message");
				builder.setIcon(R.drawable.warn);

				builder.setNegativeButton(getString(R.string.str_ok),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
							new ContentUtils();
							ContentUtils.logoutAndRestart(userPrefs,
									currentActivity);
							}
						});
				builder.show();
				finish();
				startActivity(new Intent(getApplicationContext(), DisplayRestrictionActivity.class));
			}
		}
		
		// Cleared before the call so that one setting of the flag triggers exactly one sync.
		if (refreshPending) {
			refreshPending = false;
			startDataSync();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (refreshPending) {

			HashMap credentials = new AppPreferences(
					getApplicationContext()).getSavedCredentials();
			Calendar savedTime;
			@SuppressWarnings("unused")
			String usrName = (String) credentials.get("email");
			@SuppressWarnings("unused")
			String password = (String) credentials.get("password");
			@SuppressWarnings("unused")
			String profession = (String) credentials.get("profession");
			@SuppressWarnings("unused")
			String specialty = (String) credentials.get("specialty");

			CacheStore dataStore = new CacheStore(
					getApplicationContext(), 1);
			savedTime = dataStore.getAppLaunchTime();
			if (savedTime != null) {
				Calendar currentTime = Calendar.getInstance();
				@SuppressWarnings("unused")
				long currenttimeMillis = currentTime.getTimeInMillis();
				@SuppressWarnings("unused")
				long createtimeMillis = savedTime.getTimeInMillis();
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Leaving the ads screen does not queue a sync; leaving any other screen makes the next
		// onResume sync.
		if (getClass().equals(AdsDisplayActivity.class)) {
			refreshPending = false;
		} else {
			refreshPending = true;
		}

	}

	/**
	 * Runs GCM registration off the UI thread and reports the outcome back to it. It holds a
	 * strong reference to the activity for the task's lifetime.
	 */
	static final class PushRegistrationTask extends AsyncTask
	{

		PushRegistrationTask(AbstractActivity abstractactivity)
		{
			super();
			activity = abstractactivity;
		}

		/**
		 * Returns an empty string on success, or "Error :" followed by the message when register
		 * throws IOException.
		 */
		private String registerForPush()
		{
			String s = "";
			try {
				if (activity.gcmClient == null) {
					activity.gcmClient = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
				}
				activity.gcmClient.register(activity.gcmSenderId);
			} catch (IOException ioexception) {
				s = (new StringBuilder("Error :")).append(ioexception.getMessage()).toString();
			}
			return s;
		}

		protected final Object doInBackground(Object aobj[])
		{
			return registerForPush();
		}

		protected final void onPostExecute(Object obj)
		{
			String s = (String)obj;
			// An empty result means success, so only failures are logged.
			if (s.length() > 0) {
				Log.e("GCM", (new StringBuilder("GCM post msg: ")).append(s).toString());
			}
		}

		private AbstractActivity activity;
	}
}
