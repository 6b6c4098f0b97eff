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

import static stub.StubServer.BUCKET;
import static stub.StubServer.PORTAL;
import static stub.StubServer.PUB;
import static stub.StubServer.find;
import static stub.StubServer.list;
import static stub.StubServer.map;
import static stub.StubServer.page;

public final class MediaApi {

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
		server.route(PORTAL, "GET", "/mapi/[^/]+/Country/CHINA/Channel/(" + StubServer.channelIds(list(data, "channels"))
				+ ")/topic/([^/]+)", r -> {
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

	/** A SpecialReport as the app reads it. */
	static Map<String, Object> report(Map<String, Object> report) {
		return map("Id", report.get("Id"), "Name", report.get("Name"), "DisplayName", report.get("DisplayName"),
				"Introduction", report.get("Introduction"),
				"MIMSChannelSpecialReportMappings", List.of(map("Id", report.get("Id") + "_" + report.get("Channel"),
						"MIMSChannelId", report.get("Channel"))),
				"CoverImages", List.of(NewsApi.cover(report.get("Id"), FILES + report.get("Cover"))));
	}

	/** A multimedia topic as the app reads it, with its video. */
	static Map<String, Object> topic(Map<String, Object> report, Map<String, Object> topic, boolean detail) {
		String id = (String) topic.get("Id");
		return NewsApi.topic(find(list(data, "channels"), "Id", report.get("Channel")), topic, "multimedia",
				FILES + report.get("Cover"), List.of(map("Id", "v" + id, "DigitalAssetId", "v" + id, "DisplayOrder", "1",
						"AssetType", map("AssetTypeName", "Embedded Video"),
						"DigitalAsset", map("Id", "v" + id, "DisplayName", topic.get("Title"), "Caption", topic.get("Title"),
								"EmbedCode", "<video controls src=\"http://" + BUCKET + "/video/china/clips/sample.mp4\"></video>"))),
				detail);
	}

	/**
	 * One page of disease-focus issues, newest first, with only the parts published since recordsSinceUtc; idOnly=true
	 * leaves only the ids.
	 */
	static Map<String, Object> diseaseFocusPage(Request r) {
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
		return StubServer.pubPage(issues, r, "diseaseFocuses");
	}
}
