/*
 * Holds the app's fixed server addresses and a host check against them, and sends each tracked
 * screen or action to both Omniture (AppMeasurement) and Google Analytics. trackProperty and
 * trackList turn their input into a PropKey-to-text map and pass it to the static trackPage.
 * trackPage reads the stored user info from AppPreferences, fills fixed and custom Omniture props,
 * and sends an Omniture hit. It then sends a GA event or screen view chosen by type. Locale and
 * month-name helpers sit alongside.
 */
package com.priratec.analytics;

import android.app.Application;
import android.net.Uri;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.omniture.AppMeasurement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/********************************************************
 * Tracks page views and events
 */
public final class AnalyticsTracker {

    /**
     * getChineseMonth indexes this array from 0 to 11, so 0 gives the first month's name.
     */
    public static String[] chineseMonthNames = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
    public static String[] englishMonthNames = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };

	public final static String getWebsiteUrl()
	{
		return "http://www.drugref-cn.example";
	}
	public final static String getSsoUrl()
	{
		return "http://mobile.sso.drugref.example";
	}
    public final static String getBrandName()
    {
        String value = "CN";
        // value is fixed to "CN", so the comparison fails and the method always returns "MEDREF".
        return value.equals("IN") ? "IMEDREF" : "MEDREF";
    }
	public final static String getPubUrl()
	{
			return "http://pub.drugref.example";
	}	

	public final static String getMiddlewareUrl()
	{
		return "http://pubmiddleware.drugref-cn.example";
	}
	
	public final static String getNewsUrl()
	{
		return "http://news.drugref.example";
	}

	public final static String getSignupUrl()
	{
        return "http://sso.drugref.example/Account/signup?";
    }

    public final static String getPrivacyPolicyUrl()
    {
        return "http://policy.drugref.example/Chinese/Privacy";
    }

	/** Whether the link names one of the app's own server hosts above, the only hosts that may get the user's details. */
	public final static boolean isOwnHost(String url)
	{
		// Only the host part is compared, case-insensitively, so scheme, path and query are
		// ignored. A link with no host gives null, which matches no entry and yields false.
		String host = Uri.parse(url).getHost();
		// The signup address ends in "?", but Uri parsing still extracts its host, so it matches
		// like the others.
		for (String own : new String[] { getWebsiteUrl(), getSsoUrl(), getPubUrl(), getMiddlewareUrl(), getNewsUrl(), getSignupUrl(), getPrivacyPolicyUrl() })
			if (Uri.parse(own).getHost().equalsIgnoreCase(host))
				return true;
		return false;
	}


	public AnalyticsTracker() {
		super();
	}

	public final static VideoSource getProvider()
	{
		return VideoSource.AMAZON;
	}
	

	// track by Property
	public void trackProperty(Application app, String category,
			String action, String label, PropKey key, int type) {

		// The map has exactly one entry. trackPage switches on each key, so key must not be null.
		HashMap<PropKey, String> props = new HashMap<PropKey, String>();
		props.put(key, label);

		AnalyticsTracker.trackPage(app, category,
				action, props, type);
	}
	
	// track by List<PropEntry>
	public void trackList(Application app, String category,
			String action, ArrayList<PropEntry> entrys, int type) {

		HashMap<PropKey, String> props = new HashMap<PropKey, String>();
		// Entries are copied in list order. A later entry with the same key replaces an earlier
		// one, so only the last value per key is sent.
		for(int i = 0; i < entrys.size() ; i++){
			PropEntry eEntry = entrys.get(i);
			props.put(eEntry.key, eEntry.value);
		}

		AnalyticsTracker.trackPage(app, category,
				action, props, type);
	}

	public PropEntry createEntry() {
		return new PropEntry(this);
	}

	/**
	 * pageviews and events for OMNITURE + GOOGLE ANALYTICS
	 */

	/**
	 * 
	 * @param app
	 *            application used for the trackers
	 * @param channel
	 *            appSection
	 * @param pageName
	 *            appScreen Flow
	 * @param propsMap
	 *            custom props
	 * @param type
	 *            1 for an event, 2 for a page view
	 */
	public static void trackPage(final Application app, String channel,
			String pageName, HashMap<PropKey, String> propsMap, int type) {

        // userInfo supplies prop6, prop4 and prop5 below, and its date and description are also
        // formatted into the Omniture log text.
        AppPreferences appPref = new AppPreferences(app);
        ArticleInfo userInfo = appPref.getUserInfo();

		// get app version name
		String versionName = "";
		// If the package lookup throws, versionName stays empty and tracking still goes ahead.
		try {
			versionName = app.getPackageManager().getPackageInfo(
					app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		AppMeasurement s = new AppMeasurement(app);
		s.account = "YOUR_OMNITURE_REPORT_SUITE_ID";

		s.pageName = pageName;

		s.channel = channel;
		
		s.pageURL = "";

		// These fixed props are set before the custom ones. PROP_9 has no case in the switch, so
		// the app version in prop9 cannot be overridden.
		s.prop9 = versionName;
		s.prop6 = userInfo.title;
        s.prop4 = userInfo.description;
        s.prop5 = userInfo.date;
		s.prop3 = "Android";
		s.prop2 = "CHINA";

		// Log String
		String strLog = "";

		// Add custom props
		Set<Map.Entry<PropKey, String>> propsSet = propsMap.entrySet();
		// Each entry appends text such as " PROP_1:'x'". HashMap iteration order is unspecified,
		// so the order of parts varies between calls. This text is also the GA event label.
		for (Map.Entry<PropKey, String> propEntry : propsSet) {
			strLog += " " + propEntry.getKey() + ":" + "'"
					+ propEntry.getValue() + "'";

			switch (propEntry.getKey()) {
			case PROP_1:
				s.prop1 = propEntry.getValue();
				break;
			case PROP_7:
				s.prop7 = propEntry.getValue();
				break;
			case PROP_8:
				s.prop8 = propEntry.getValue();
				break;
			case PROP_10:
				s.prop10 = propEntry.getValue();
				break;
			case PROP_12:
				s.prop12 = propEntry.getValue();
				break;
			case PROP_13:
				s.prop13 = propEntry.getValue();
				break;
			case PROP_14:
				s.prop14 = propEntry.getValue();
				break;
			case PROP_15:
				s.prop15 = propEntry.getValue();
				break;
			case PROP_16:
				s.prop16 = propEntry.getValue();
				break;
			case PROP_17:
				s.prop17 = propEntry.getValue();
				break;
			case PROP_18:
				s.prop18 = propEntry.getValue();
				break;
			case PROP_19:
				s.prop19 = propEntry.getValue();
				break;
			case PROP_20:
				s.prop20 = propEntry.getValue();
				break;
			case PROP_21:
				s.prop21 = propEntry.getValue();
				break;
			case PROP_22:
				s.prop22 = propEntry.getValue();
				break;
			case PROP_23:
				s.prop23 = propEntry.getValue();
				break;
			case PROP_24:
				s.prop24 = propEntry.getValue();
				break;
			// NONE and PROP_9 end here. They set no prop but still appear in strLog.
			default:
        	//ignore
				break;
			}
		}

		s.debugTracking = true;

		s.trackingServer = "metrics.example";
		// The Omniture hit is sent before any GA call, so it goes out for every type value,
		// including ones the GA switch ignores.
		s.track();

		// Log for Omniture
		String strOmnitureLog = "pageName:'%s', Channel:'%s', %s "
				+ ",Speciality: '%s' , Profession: '%s'";
		strOmnitureLog = String.format(strOmnitureLog, pageName, channel,
				strLog, userInfo.date, userInfo.description);

		GoogleAnalytics ga = GoogleAnalytics.getInstance(app.getApplicationContext());
		ga.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		// Only 1 and 2 produce a GA hit; any other type sends to Omniture alone.
		switch (type) {
		case 1: // Event
			Tracker event = ga.getTracker("YOUR_GA_TRACKING_ID",
					"YOUR_GA_TRACKING_ID");
			
			// Category is channel, action is pageName, label is the custom-prop text, and the
			// value is always 1.
			event.send(MapBuilder.createEvent(channel, pageName, strLog, 1L).build());

			String strGAEventLog = "Category: '%s' , Action: '%s', label: '%s'";
			strGAEventLog = String.format(strGAEventLog, channel, pageName,
					strLog);
			break;

		case 2: // Page View
			Tracker screen = ga.getTracker("YOUR_GA_TRACKING_ID",
					"YOUR_GA_TRACKING_ID");

		    // set stores the screen name on the tracker, so later hits from the same tracker carry
		    // it until it is set again.
		    screen.set("&cd", pageName);
			screen.send((Map<String, String>) MapBuilder.createAppView().build());
			break;

		default:
			break;
		}

	}

      
    public static Locale applyChineseLocale() {

    	Locale locale = new Locale("zh"); 

	    // This changes the JVM default locale for the whole process, which affects later
	    // default-locale formatting in any code. The locale is also returned to the caller.
	    Locale.setDefault(locale);
	    
        return locale;
    }

	public static String getChineseMonth(int i) {
		// Valid indexes are 0 to 11; 12 or a negative value throws ArrayIndexOutOfBoundsException.
		return chineseMonthNames[i];
	}
    
	public static String getTitle(HashMap<String, String> pageProp) {
		// If the map has no "title" entry, get returns null and toString throws
		// NullPointerException.
		return pageProp.get("title").toString();
	}

}
