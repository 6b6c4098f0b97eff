/*
 * Stand-in for the app's back-end servers (not part of the app): the multimedia and video calls. On the portal host the
 * multimedia categories (special reports) and the articles (topics) of one category, paged by count + anchorId +
 * direction; on the publication host the older disease-focus issues and their parts; on the media bucket the video
 * playlist and the image and video files it names. Data: data/media.json, data/playlist.json, files in data/media.
 */
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stub.StubServer.Request;
import stub.StubServer.Response;

import static stub.StubServer.map;

public final class MediaApi {

	static final String PORTAL = "pubmiddleware.drugref-cn.example";
	static final String PUB = "pub.drugref.example";
	static final String BUCKET = "media-bucket.example";
	static final String FILES = "http://" + BUCKET + "/images/";

	private static Map<String, Object> data;

	@SuppressWarnings("unchecked")
	public static void register(final StubServer server) {
		data = StubServer.readJson("media.json", Map.class);

		server.route(PORTAL, "GET", "/mAPI/[^/]+/PortalType/[^/]+/Country/CHINA/SpecialReport", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			List<Object> reports = new ArrayList<Object>();
			for (Map<String, Object> report : list(data, "specialReports"))
				reports.add(report(report));
			return Response.json(page(reports, r));
		});
		server.route(PORTAL, "GET", "/mAPI/[^/]+/Country/CHINA/Channel/([^/]+)/SpecialReport/([^/]+)", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			Map<String, Object> report = find(list(data, "specialReports"), "Id", r.group(2));
			if (report == null || !report.get("Channel").equals(r.group(1)))
				return Response.error(404, "no such special report in this channel");
			List<Object> mappings = new ArrayList<Object>();
			for (Object topic : page(new ArrayList<Object>(list(report, "Topics")), r))
				mappings.add(map("Id", report.get("Id") + "_" + ((Map<?, ?>) topic).get("Id"), "Topic",
						topic(report, (Map<String, Object>) topic, false)));
			return Response.json(map("Id", report.get("Id"), "SpecialReportId", report.get("Id"), "TopicId", "",
					"SpecialReportTopicMappings", mappings, "SpecialRptDigitalAssetMappings", Collections.emptyList()));
		});

		// The topic route is shared with the news topics: this one, on the host, wins for the multimedia channels only.
		server.route(PORTAL, "GET", "/mapi/[^/]+/Country/CHINA/Channel/(" + channelIds() + ")/topic/([^/]+)", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			Map<String, Object> topic = topic(r.group(1), r.group(2));
			return topic == null ? Response.error(404, "no such topic in this channel") : Response.json(topic);
		});

		server.route(PUB, "GET", "/api/[^/]+/CHINA/disease-focuses", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			return Response.json(diseaseFocusPage(r));
		});
		server.route(PUB, "GET", "/api/[^/]+/CHINA/disease-focuses/([^/]+)/([^/]+)", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			Map<String, Object> issue = find(list(data, "diseaseFocusIssues"), "id", r.group(1));
			Map<String, Object> part = issue == null ? null : find(list(issue, "parts"), "id", r.group(1) + "_" + r.group(2));
			if (part == null)
				return Response.error(404, "no such disease focus part");
			Map<String, Object> article = new java.util.LinkedHashMap<String, Object>(part);
			article.put("logo", "");
			article.put("issue_date", issue.get("publishedUtc"));
			article.put("load_more", "0");
			return Response.json(article);
		});

		server.route(BUCKET, "GET", "/video/china/playlist.json",
				r -> Response.json(StubServer.readJson("playlist.json", List.class)));
		server.route(BUCKET, "GET", "/(?:images|video/china/thumbs|video/china/clips)/([A-Za-z0-9_.-]+)", r -> {
			String name = r.group(1);
			if (!StubServer.dataFile("media/" + name).isFile())
				return Response.error(404, "no such file");
			return new Response(200, name.endsWith(".mp4") ? "video/mp4" : "image/png", StubServer.readBytes("media/" + name));
		});
	}

	/**
	 * The full topic of a multimedia article (with its Body), or null when no multimedia category of this channel holds
	 * it (the topic-detail route /mapi/{ver}/Country/CHINA/Channel/{channel}/topic/{topic}).
	 */
	public static Map<String, Object> topic(String channelId, String topicId) {
		for (Map<String, Object> report : list(data, "specialReports")) {
			Map<String, Object> topic = find(list(report, "Topics"), "Id", topicId);
			if (topic != null && report.get("Channel").equals(channelId))
				return topic(report, topic, true);
		}
		return null;
	}

	/** "51|52": the ids of the multimedia channels, for a route pattern. */
	static String channelIds() {
		StringBuilder ids = new StringBuilder();
		for (Map<String, Object> channel : list(data, "channels"))
			ids.append(ids.length() == 0 ? "" : "|").append(java.util.regex.Pattern.quote((String) channel.get("Id")));
		return ids.toString();
	}

	/** The items after (direction "next") or before ("prev") the item with id anchorId, at most count of them. */
	static List<Object> page(List<Object> items, Request r) {
		int count = Math.max(1, r.intParam("count", 20));
		int from = 0, to = Math.min(items.size(), count);
		String anchor = r.param("anchorId");
		if (anchor != null) {
			int at = -1;
			for (int i = 0; i < items.size(); i++)
				if (anchor.equals(String.valueOf(((Map<?, ?>) items.get(i)).get("Id"))))
					at = i;
			if (at < 0)
				return Collections.emptyList();
			if ("prev".equals(r.param("direction"))) {
				from = Math.max(0, at - count);
				to = at;
			} else {
				from = at + 1;
				to = Math.min(items.size(), from + count);
			}
		}
		return new ArrayList<Object>(items.subList(from, to));
	}

	/** A SpecialReport as the app reads it (section 4.7 of the notes). */
	static Map<String, Object> report(Map<String, Object> report) {
		return map("Id", report.get("Id"), "Name", report.get("Name"), "DisplayName", report.get("DisplayName"),
				"Introduction", report.get("Introduction"),
				"MIMSChannelSpecialReportMappings", List.of(map("Id", report.get("Id") + "_" + report.get("Channel"),
						"MIMSChannelId", report.get("Channel"))),
				"CoverImages", List.of(cover(report.get("Id"), (String) report.get("Cover"))));
	}

	/** A topic as the app reads it (News, section 4.1): the short form in media.json filled out. */
	static Map<String, Object> topic(Map<String, Object> report, Map<String, Object> topic, boolean detail) {
		Map<String, Object> channel = find(list(data, "channels"), "Id", report.get("Channel"));
		String id = (String) topic.get("Id");
		Map<String, Object> result = map("Id", id, "Title", topic.get("Title"), "Intro", topic.get("Intro"),
				"PublishDate", topic.get("PublishDate"), "SafeUrl", "multimedia/" + id, "ExpiryDate", "",
				"AdsKey", channel.get("AdsKey"),
				"TopicAuthorMappings", List.of(map("DisplayOrder", "1", "Author", map("Id", "a" + id,
						"ShortName", topic.get("Author"), "ShortDisplayName", topic.get("Author"),
						"FullName", topic.get("Author"), "FullDisplayName", topic.get("Author"), "AuthorImageId", ""))),
				"PriorityMIMSChannelTopicMapping", map("Id", report.get("Channel") + "_" + id,
						"MIMSChannelId", channel.get("Id"), "MIMSChannel", channel),
				"CoverImages", List.of(cover(id, (String) report.get("Cover"))),
				"TopicDigitalAssetMappings", List.of(map("Id", "v" + id, "DigitalAssetId", "v" + id, "DisplayOrder", "1",
						"AssetType", map("AssetTypeName", "Embedded Video"),
						"DigitalAsset", map("Id", "v" + id, "DisplayName", topic.get("Title"), "Caption", topic.get("Title"),
								"EmbedCode", "<video controls src=\"http://" + BUCKET + "/video/china/clips/sample.mp4\"></video>"))));
		if (detail)
			result.put("Body", topic.get("Body"));
		return result;
	}

	static Map<String, Object> cover(Object id, String file) {
		String url = FILES + file;
		return map("Id", "c" + id, "Caption", "", "OriginalImageUrl", url, "SquareImageUrl", url,
				"OriginalThumbnailImageUrl", url, "SquareThumbnailImageUrl", url);
	}

	/**
	 * One page of disease-focus issues, newest first, with only the parts published since recordsSinceUtc; idOnly=true
	 * leaves only the ids. Counts are strings, as the app parses them.
	 */
	static Map<String, Object> diseaseFocusPage(Request r) {
		int perPage = Math.max(1, r.intParam("recordsPerPage", 20));
		int pageNo = Math.max(1, r.intParam("page", 1));
		String since = r.param("recordsSinceUtc") == null ? "" : r.param("recordsSinceUtc");
		boolean idOnly = "true".equals(r.param("idOnly"));
		List<Object> issues = new ArrayList<Object>();
		for (Map<String, Object> issue : list(data, "diseaseFocusIssues")) {
			if (((String) issue.get("publishedUtc")).compareTo(since) < 0)
				continue;
			List<Object> parts = new ArrayList<Object>();
			for (Map<String, Object> part : list(issue, "parts")) {
				Map<String, Object> item = idOnly ? map("id", part.get("id")) : new java.util.LinkedHashMap<String, Object>(part);
				item.remove("body");
				parts.add(item);
			}
			Map<String, Object> out = idOnly ? map("id", issue.get("id")) : new java.util.LinkedHashMap<String, Object>(issue);
			out.remove("parts");
			out.put("diseaseFocus", parts);
			issues.add(out);
		}
		int total = issues.size(), pages = (total + perPage - 1) / perPage;
		List<Object> shown = issues.subList(Math.min(total, (pageNo - 1) * perPage), Math.min(total, pageNo * perPage));
		return map("totalCount", String.valueOf(total), "recordsPerPage", String.valueOf(perPage), "totalPage",
				String.valueOf(pages), "hasNextPage", String.valueOf(pageNo < pages), "hasPreviousPage",
				String.valueOf(pageNo > 1), "diseaseFocuses", shown);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> map, String key) {
		return (List<Map<String, Object>>) map.get(key);
	}

	static Map<String, Object> find(List<Map<String, Object>> items, String key, Object value) {
		for (Map<String, Object> item : items)
			if (value != null && value.equals(item.get(key)))
				return item;
		return null;
	}
}
