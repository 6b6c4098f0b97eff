package com.priratec.mimsconsult;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ConferenceFetchTask;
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
 * The conference share of the Special reports tile's NEW badge: fetches the ids of the conferences of
 * the last year (GET_CONFERENCE_REPORT_BADGE_LIST) and counts those not among the ids seen when the
 * tile was last opened (CacheStore badge table, CONFERENCE_REPORT).
 */
final class ConferenceBadgeLoader implements TaskCallback {

	private MIMSConsultActivity activity;
	private ArrayList<HashMap<String, String>> latestIds;

	ConferenceBadgeLoader(MIMSConsultActivity activity) {
		this.activity = activity;
	}

	void start() {
		ArticleInfo userInfo = new AppPreferences(activity.getApplicationContext()).getUserInfo();
		if (userInfo.title == null || userInfo.author == null || userInfo.url == null) {
			return;
		}
		new ConferenceFetchTask(this, ApiRequest.GET_CONFERENCE_REPORT_BADGE_LIST).execute(userInfo.title,
				userInfo.author, userInfo.url, "1", "100", ContentUtils.oneYearAgoUtc());
	}

	/** The tile was opened: every id fetched so far counts as seen. */
	void markSeen() {
		if (latestIds != null) {
			new CacheStore(activity.getApplicationContext(), 10).saveBadge(latestIds, ReportType.CONFERENCE_REPORT);
		}
		setCount(0);
	}

	@Override
	public void onResult(HashMap result, ApiRequest type) {
		if (result == null || !"200".equals(result.get("RESPONSE_STATUS"))) {
			return;
		}
		try {
			HashMap body = new ObjectMapper().readValue((String) result.get("RESPONSE_STRING"), HashMap.class);
			ArrayList<HashMap<String, String>> ids = new ArrayList<HashMap<String, String>>();
			for (Object issue : (ArrayList) body.get("conferences")) {
				HashMap<String, String> id = new HashMap<String, String>();
				id.put("id", ((HashMap) issue).get("id").toString());
				ids.add(id);
			}
			latestIds = ids;
			ArrayList<HashMap<String, String>> seen = new CacheStore(activity.getApplicationContext(), 10).getBadge(ReportType.CONFERENCE_REPORT);
			int count = 0;
			for (HashMap<String, String> id : ids) {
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
		activity.conferenceCount = count;
		activity.gridAdapter.notifyDataSetChanged();
	}
}
