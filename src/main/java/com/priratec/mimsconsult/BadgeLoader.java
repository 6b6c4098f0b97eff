/*
 * Works out the NEW badge count for one report tile. start() sends the conference or news request,
 * and onResult compares the returned item ids with the ids the badge table saved when the tile was
 * last opened. setCount writes the count into the matching field of the main activity and redraws
 * the grid. markSeen saves the last fetched ids as seen and sets the count to zero, so it only
 * records ids after onResult has parsed a reply.
 */
package com.priratec.mimsconsult;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceFetchTask;
import com.priratec.mimsconsult.services.NewsListTask2;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.ReportType;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The NEW badge count of one kind of report on the main screen (NEW_CME, SPECIAL_REPORT for the
 * industry highlights, CONFERENCE_REPORT): fetches the ids of the last year's items and counts those
 * not among the ids seen when the tile was last opened (CacheStore badge table).
 */
final class BadgeLoader implements TaskCallback {

	private MIMSConsultActivity activity;
	private ReportType reportType;
	/**
	 * The ids of the last successfully parsed reply, each a one-entry map keyed "id" or "Id"; null
	 * until onResult has parsed one.
	 */
	private ArrayList<HashMap<String, String>> latestIds;

	BadgeLoader(MIMSConsultActivity activity, ReportType reportType) {
		this.activity = activity;
		this.reportType = reportType;
	}

	void start() {
		ArticleInfo userInfo = new AppPreferences(activity.getApplicationContext()).getUserInfo();
		// Returns without fetching if the saved user info lacks any of the three values sent as
		// the first task arguments, so the badge keeps its current value.
		if (userInfo.title == null || userInfo.author == null || userInfo.url == null) {
			return;
		}
		String since = ContentUtils.oneYearAgoUtc();
		if (reportType == ReportType.CONFERENCE_REPORT) {
			// The fixed "1" and "100" arguments and the one-year-ago start date follow the user
			// info; the news tasks also add their category word before the date.
			new ConferenceFetchTask(this, ApiRequest.GET_CONFERENCE_REPORT_BADGE_LIST).execute(userInfo.title,
					userInfo.author, userInfo.url, "1", "100", since);
		} else if (reportType == ReportType.NEW_CME) {
			new NewsListTask2(this, ApiRequest.GET_NEWS_CME_BADGE_LIST).execute(userInfo.title, userInfo.author,
					userInfo.url, "1", "100", "news-and-cme", since);
		} else {
			new NewsListTask2(this, ApiRequest.GET_INDUSTRY_HIGHLIGHT_BADGE_LIST).execute(userInfo.title,
					userInfo.author, userInfo.url, "1", "100", "industry-highlight", since);
		}
	}

	/** The tile was opened: every id fetched so far counts as seen. */
	void markSeen() {
		if (latestIds != null) {
			new CacheStore(activity.getApplicationContext(), 10).saveBadge(latestIds, reportType);
		}
		setCount(0);
	}

	@Override
	public void onResult(HashMap result, ApiRequest type) {
		// A missing reply or any status other than "200" leaves both the count and latestIds
		// unchanged.
		if (result == null || !"200".equals(result.get("RESPONSE_STATUS"))) {
			return;
		}
		boolean conferences = reportType == ReportType.CONFERENCE_REPORT;
		// Conference items carry their id under "id" and news items under "Id"; the stored maps
		// use the same key, so the contains() test below compares like with like.
		String idKey = conferences ? "id" : "Id";
		try {
			HashMap body = new ObjectMapper().readValue((String) result.get("RESPONSE_STRING"), HashMap.class);
			ArrayList<HashMap<String, String>> ids = new ArrayList<HashMap<String, String>>();
			for (Object item : (ArrayList) body.get(conferences ? "conferences" : "news")) {
				HashMap<String, String> id = new HashMap<String, String>();
				// Each id is stored as a string in a one-entry map, so HashMap equality in
				// contains() matches by key and text.
				id.put(idKey, ((HashMap) item).get(idKey).toString());
				ids.add(id);
			}
			latestIds = ids;
			ArrayList<HashMap<String, String>> seen = new CacheStore(activity.getApplicationContext(), 10).getBadge(reportType);
			int count = 0;
			for (HashMap<String, String> id : ids) {
				// If nothing has been saved yet (seen is null), every fetched id counts as new.
				// For example, 5 fetched ids of which 3 are among the seen ones give a count of 2.
				if (seen == null || !seen.contains(id)) {
					count++;
				}
			}
			setCount(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setCount(int count) {
		if (reportType == ReportType.NEW_CME) {
			activity.newCmeCount = count;
		} else if (reportType == ReportType.CONFERENCE_REPORT) {
			activity.conferenceCount = count;
		} else {
			activity.industryHighlightCount = count;
		}
		activity.gridAdapter.notifyDataSetChanged();
	}
}
