/*
 * Stand-in for the app's back-end servers (not part of the app): the News & CME calls. On the portal host the channel
 * listing, the topic list (News & CME or industry highlights, one channel or all, paged by count + anchorId + direction)
 * and a topic by channel and id; on the publication host the older news list (page + recordsPerPage + since date, ids
 * only for the NEW badges); on the news host the shared link for a topic; and the files (PDF, images) the topics name.
 * Data: data/news.json (a topic's "DaysAgo" gives its PublishDate; a topic without "Body" fails with 500), files in
 * data/files. The full topic that every topic list and detail answers with is built here, by topic().
 */
package stub;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stub.StubServer.Request;
import stub.StubServer.Response;

import static stub.StubServer.NEWS;
import static stub.StubServer.PORTAL;
import static stub.StubServer.PUB;
import static stub.StubServer.find;
import static stub.StubServer.map;

public final class NewsApi {

	static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	static final String FILES = "http://" + PORTAL + "/files/";

	private static List<Map<String, Object>> channels;
	private static List<Map<String, Object>> topics;

	@SuppressWarnings("unchecked")
	public static void register(final StubServer server) {
		Map<String, Object> data = StubServer.readJson("news.json", Map.class);
		channels = (List<Map<String, Object>>) data.get("channels");
		topics = (List<Map<String, Object>>) data.get("topics");

		server.route(PORTAL, "GET", "/mAPI/[^/]+/PortalType/[^/]+/Country/CHINA/Channel", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			return Response.json(channels);
		});
		server.route(PORTAL, "GET", "/mapi/[^/]+/PortalType/[^/]+/Country/CHINA/Topic", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			String type = r.param("articleType") == null ? "news-and-cme" : r.param("articleType");
			String channel = r.param("channelId");
			List<Object> found = new ArrayList<Object>();
			for (Map<String, Object> topic : topics)
				if (type.equals(topic.get("ArticleType"))
						&& (channel == null || channel.equals("0") || channel.equals(topic.get("Channel"))))
					found.add(newsTopic(topic, false));
			return Response.json(StubServer.page(found, r));
		});
		// Without a host: a host route for some channels (multimedia, conferences, ...) wins over this one.
		server.route("GET", "/mapi/[^/]+/Country/CHINA/Channel/([^/]+)/topic/([^/]+)", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			Map<String, Object> topic = find(topics, "Id", r.group(2));
			if (topic == null || !r.group(1).equals(topic.get("Channel")))
				return Response.error(404, "no such topic in this channel");
			Map<String, Object> full = newsTopic(topic, true);
			full.put("TopicMIMSEntityMappings", new ArrayList<Object>());
			return Response.json(full);
		});
		server.route(PUB, "GET", "/api/[^/]+/CHINA/news", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			return Response.json(newsPage(r));
		});
		server.route(NEWS, "POST", "/api/mAPI/AppendTokenForNClickFree", r -> sharedLink(r));
		server.route("GET", "/files/([A-Za-z0-9_.-]+)", r -> {
			String name = r.group(1);
			if (!StubServer.dataFile("files/" + name).isFile())
				return Response.error(404, "no such file");
			return new Response(200, name.endsWith(".pdf") ? "application/pdf" : "image/png",
					StubServer.readBytes("files/" + name));
		});
	}

	/** The publication host's older news list: a page of the topics of one type published since recordsSinceUtc; idOnly gives the ids alone. */
	private static Map<String, Object> newsPage(Request r) {
		String type = r.param("newsType") == null ? "news-and-cme" : r.param("newsType");
		int page = Math.max(1, r.intParam("page", 1)), perPage = Math.max(1, r.intParam("recordsPerPage", 20));
		LocalDateTime since = null;
		try {
			since = LocalDateTime.parse(r.param("recordsSinceUtc").trim(), UTC);
		} catch (RuntimeException e) {
			// no or bad date: no limit
		}
		boolean idOnly = "true".equals(r.param("idOnly"));
		List<Object> found = new ArrayList<Object>();
		for (Map<String, Object> topic : topics) {
			if (!type.equals(topic.get("ArticleType")) || (since != null && published(topic).isBefore(since)))
				continue;
			found.add(idOnly ? map("Id", topic.get("Id")) : newsTopic(topic, false));
		}
		int from = Math.min(found.size(), (page - 1) * perPage), to = Math.min(found.size(), from + perPage);
		return map("news", found.subList(from, to), "load_more", to < found.size() ? "1" : "0");
	}

	/** The link to share, with a token that lets a reader open it until the expiry date. */
	private static Response sharedLink(Request r) {
		String url = r.param("sharedUrl");
		if (url == null || url.trim().isEmpty())
			return Response.error(400, "sharedUrl is required");
		String expiry = r.param("expiryDate") == null ? "" : r.param("expiryDate").trim();
		String token = Integer.toHexString((url.trim() + "|" + expiry).hashCode());
		return Response.json(map("URL", url.trim() + (url.contains("?") ? "&" : "?") + "nclick=" + token));
	}

	static LocalDateTime published(Map<String, Object> topic) {
		return LocalDateTime.now(ZoneOffset.UTC).withNano(0).minusDays(((Number) topic.get("DaysAgo")).longValue());
	}

	/** A news topic in its channel, with its cover and its PDF ("Pdf", a file in data/files) if it has one. */
	private static Map<String, Object> newsTopic(Map<String, Object> t, boolean detail) {
		List<Object> assets = t.get("Pdf") == null ? Collections.emptyList()
				: List.of(map("Id", "a" + t.get("Id"), "DigitalAssetId", "d" + t.get("Id"), "DisplayOrder", "1",
						"AssetType", map("AssetTypeName", "Binary"), "DigitalAsset", map("Id", "d" + t.get("Id"),
								"DisplayName", t.get("PdfName"), "Caption", t.get("PdfName") + " (PDF)",
								"PDFUrl", FILES + t.get("Pdf"), "PDFExternalUrl", "")));
		return topic(find(channels, "Id", t.get("Channel")), t, "news", FILES + "cover.png", assets, detail);
	}

	/**
	 * A topic as the app reads it, from the short form in the data (Id, Title, Intro, Author, Body, and DaysAgo or
	 * PublishDate) in its channel: its SafeUrl is kind-id, and url (the shared page) and title_display are what the Weibo
	 * share reads. The detail adds the Body; a topic without one is a broken record, which fails with 500.
	 */
	static Map<String, Object> topic(Map<String, Object> channel, Map<String, Object> t, String kind, String coverUrl,
			List<Object> assets, boolean detail) {
		String id = (String) t.get("Id"), safeUrl = kind + "-" + id;
		Map<String, Object> result = map("Id", id, "Title", t.get("Title"), "Intro", t.get("Intro"),
				"PublishDate", t.get("DaysAgo") != null ? published(t).format(UTC) : t.get("PublishDate"),
				"SafeUrl", safeUrl, "ExpiryDate", "", "AdsKey", channel.get("AdsKey"),
				"url", "http://" + NEWS + "/CHINA/topic/" + safeUrl, "title_display", t.get("Title"),
				"TopicAuthorMappings", List.of(map("DisplayOrder", "1", "Author", map("Id", "a" + id,
						"ShortName", t.get("Author"), "ShortDisplayName", t.get("Author"),
						"FullName", t.get("Author"), "FullDisplayName", t.get("Author"), "AuthorImageId", ""))),
				"PriorityMIMSChannelTopicMapping", map("Id", channel.get("Id") + "_" + id,
						"MIMSChannelId", channel.get("Id"), "MIMSChannel", channel),
				"CoverImages", List.of(cover(id, coverUrl)), "TopicDigitalAssetMappings", assets);
		if (detail) {
			if (t.get("Body") == null)
				throw new IllegalStateException("topic " + id + " has no body");
			result.put("Body", t.get("Body"));
		}
		return result;
	}

	static Map<String, Object> cover(Object id, String url) {
		return map("Id", "c" + id, "Caption", "", "OriginalImageUrl", url, "SquareImageUrl", url,
				"OriginalThumbnailImageUrl", url, "SquareThumbnailImageUrl", url);
	}
}
