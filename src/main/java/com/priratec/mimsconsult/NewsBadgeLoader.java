package com.priratec.mimsconsult;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.NewsListTask2;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ReportType;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The NEW badge of a main-screen tile: fetches the ids of the topics of the last year
 * (GET_NEWS_CME_BADGE_LIST or GET_INDUSTRY_HIGHLIGHT_BADGE_LIST) and counts those not among the
 * ids seen when the tile was last opened (CacheStore badge table).
 */
final class NewsBadgeLoader implements TaskCallback {

	private MIMSConsultActivity activity;
	private ApiRequest badgeType;
	private ReportType reportType;
	private ArrayList<HashMap<String, String>> latestIds;

	NewsBadgeLoader(MIMSConsultActivity activity, ApiRequest badgeType) {
		this.activity = activity;
		this.badgeType = badgeType;
		this.reportType = (badgeType == ApiRequest.GET_NEWS_CME_BADGE_LIST ? ReportType.NEW_CME : ReportType.SPECIAL_REPORT);
	}

	void start() {
		ArticleInfo userInfo = new AppPreferences(activity.getApplicationContext()).getUserInfo();
		if (userInfo.title == null || userInfo.author == null || userInfo.url == null) {
			return;
		}
		new NewsListTask2(this, badgeType).execute(userInfo.title, userInfo.author, userInfo.url, "1", "100",
				badgeType == ApiRequest.GET_NEWS_CME_BADGE_LIST ? "news-and-cme" : "industry-highlight",
				com.priratec.mimsconsult.utils.ContentUtils.oneYearAgoUtc());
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
		if (result == null || !"200".equals(result.get("RESPONSE_STATUS"))) {
			return;
		}
		try {
			HashMap body = new ObjectMapper().readValue((String) result.get("RESPONSE_STRING"), HashMap.class);
			ArrayList<HashMap<String, String>> ids = new ArrayList<HashMap<String, String>>();
			for (Object item : (ArrayList) body.get("news")) {
				HashMap<String, String> id = new HashMap<String, String>();
				id.put("Id", ((HashMap) item).get("Id").toString());
				ids.add(id);
			}
			latestIds = ids;
			ArrayList<HashMap<String, String>> seen = new CacheStore(activity.getApplicationContext(), 10).getBadge(reportType);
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
		if (reportType == ReportType.NEW_CME) {
			activity.newCmeCount = count;
		} else {
			activity.industryHighlightCount = count;
		}
		activity.gridAdapter.notifyDataSetChanged();
	}
}
