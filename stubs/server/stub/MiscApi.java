/*
 * Stand-in for the app's back-end servers (not part of the app): the events, ads and ad-tracking calls on the MAPI host.
 * Events of one month and year (mEvents/List); ad packages filtered by package type and paged (mAdPackages/List), with
 * their images; the view/click tracking of ads (mWebAnalytics/Track), kept in memory. Data: data/misc.json, data/ads.
 */
package stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.StubServer.Request;
import stub.StubServer.Response;

import static stub.StubServer.MAPI;
import static stub.StubServer.map;

public final class MiscApi {

	static final String IMAGES = "http://" + MAPI + "/ads/";

	private static final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> adPackages;
	private static final List<Map<String, String>> tracked = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	@SuppressWarnings("unchecked")
	public static void register(final StubServer server) {
		Map<String, Object> data = StubServer.readJson("misc.json", Map.class);
		Calendar now = Calendar.getInstance();
		for (Map<String, Object> event : (List<Map<String, Object>>) data.get("events"))
			events.add(datedEvent(event, now));
		adPackages = (List<Map<String, Object>>) data.get("adPackages");

		server.route("POST", "/[^/]+/CHINA/mEvents/List", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			int month = r.intParam("month", -1), year = r.intParam("year", -1);
			List<Object> result = new ArrayList<Object>();
			for (Map<String, Object> event : events) {
				String start = (String) event.get("start_date");
				if (Integer.parseInt(start.substring(0, 4)) == year && Integer.parseInt(start.substring(5, 7)) == month)
					result.add(event);
			}
			return Response.json(result);
		});
		server.route("POST", "/[^/]+/CHINA/mAdPackages/List", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			List<String> types = r.param("packageTypes") == null ? null : Arrays.asList(r.param("packageTypes").split(","));
			List<Object> matching = new ArrayList<Object>();
			for (Map<String, Object> order : adPackages)
				if (types == null || types.contains(order.get("package_type")))
					matching.add(withImageUrls(order));
			int page = Math.max(1, r.intParam("page", 1)), perPage = Math.max(1, r.intParam("recordPerPage", 5));
			int from = Math.min(matching.size(), (page - 1) * perPage), to = Math.min(matching.size(), from + perPage);
			return Response.json(map("adPackages", matching.subList(from, to), "page_no", page, "load_more", to < matching.size() ? "1" : "0"));
		});
		server.route("POST", "/[^/]+/CHINA/mWebAnalytics/Track", r -> {
			Map<String, String> entry = new LinkedHashMap<String, String>();
			for (int i = 1; i <= 9; i++)
				if (r.param("customKey" + i) != null)
					entry.put(r.param("customKey" + i), r.param("customValue" + i));
			entry.put("emailAddress", r.param("emailAddress"));
			if (entry.get("AdsId") == null || entry.get("Action Type") == null)
				return Response.error(400, "AdsId and Action Type are needed");
			tracked.add(entry);
			return Response.json(map("status", "tracked"));
		});
		// the calls tracked so far for one ad (AdsId), oldest first: lets a test see what the app reported
		server.route("GET", "/[^/]+/CHINA/mWebAnalytics/Track", r -> {
			List<Object> calls = new ArrayList<Object>();
			for (Map<String, String> entry : tracked())
				if (entry.get("AdsId").equals(r.param("AdsId")))
					calls.add(entry);
			return Response.json(calls);
		});
		server.route("GET", "/ads/([\\w.-]+\\.png)", r -> new Response(200, "image/png", StubServer.readBytes("ads/" + r.group(1))));
	}

	/** The tracking calls received so far (AdsId, AdsOrderId, Action Type, ... per call), oldest first. */
	static List<Map<String, String>> tracked() {
		synchronized (tracked) {
			return new ArrayList<Map<String, String>>(tracked);
		}
	}

	/** The event with start_date/end_date (yyyy-MM-dd) in the month month_offset months after now. */
	private static Map<String, Object> datedEvent(Map<String, Object> event, Calendar now) {
		Calendar month = (Calendar) now.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, ((Number) event.get("month_offset")).intValue());
		String prefix = String.format("%04d-%02d-", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
		Map<String, Object> dated = new LinkedHashMap<String, Object>(event);
		dated.remove("month_offset");
		dated.remove("start_day");
		dated.remove("end_day");
		dated.put("start_date", prefix + String.format("%02d", ((Number) event.get("start_day")).intValue()));
		dated.put("end_date", prefix + String.format("%02d", ((Number) event.get("end_day")).intValue()));
		return dated;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> withImageUrls(Map<String, Object> order) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(order);
		List<Object> ads = new ArrayList<Object>();
		for (Map<String, Object> ad : (List<Map<String, Object>>) order.get("advertisements")) {
			Map<String, Object> adCopy = new LinkedHashMap<String, Object>(ad);
			adCopy.put("resource_path", IMAGES + ad.get("resource_path"));
			ads.add(adCopy);
		}
		copy.put("advertisements", ads);
		return copy;
	}
}
