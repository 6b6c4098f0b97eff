/*
 * Stand-in for the app's back-end servers (not part of the app): the News & CME calls. On the portal host the channel
 * listing, the topic list (News & CME or industry highlights, one channel or all, paged by count + anchorId + direction)
 * and a topic by channel and id; on the publication host the older news list (page + recordsPerPage + since date, ids
 * only for the NEW badges); on the news host the shared link for a topic; and the files (PDF, images) the topics name.
 * Data: data/news.json (a topic's "DaysAgo" gives its PublishDate; a topic with "BodyMissing" fails with 500), files in
 * data/files.
 */
package stub;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.StubServer.Request;
import stub.StubServer.Response;

import static stub.StubServer.map;

public final class NewsApi {

	static final String PORTAL = "pubmiddleware.drugref-cn.example";
	static final String PUB = "pub.drugref.example";
	static final String NEWS = "news.drugref.example";
	private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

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
						&& (channel == null || channel.equals("0") || channel.equals(channelOf(topic))))
					found.add(listItem(topic));
			return Response.json(MediaApi.page(found, r));
		});
		// Without a host: a host route for some channels (multimedia, conferences, ...) wins over this one.
		server.route("GET", "/mapi/[^/]+/Country/CHINA/Channel/([^/]+)/topic/([^/]+)", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			Map<String, Object> topic = find(r.group(2));
			if (topic == null || !r.group(1).equals(channelOf(topic)))
				return Response.error(404, "no such topic in this channel");
			if (Boolean.TRUE.equals(topic.get("BodyMissing")))
				return Response.error(500, "the topic body cannot be read");
			Map<String, Object> full = dated(topic);
			full.remove("BodyMissing");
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

	/** C.1: a page of the topics of one type published since recordsSinceUtc; idOnly gives the ids alone. */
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
			found.add(idOnly ? map("Id", topic.get("Id")) : listItem(topic));
		}
		int from = Math.min(found.size(), (page - 1) * perPage), to = Math.min(found.size(), from + perPage);
		return map("news", found.subList(from, to), "load_more", to < found.size() ? "1" : "0");
	}

	/** E.1: the link to share, with a token that lets a reader open it until the expiry date. */
	private static Response sharedLink(Request r) {
		String url = r.param("sharedUrl");
		if (url == null || url.trim().isEmpty())
			return Response.error(400, "sharedUrl is required");
		String expiry = r.param("expiryDate") == null ? "" : r.param("expiryDate").trim();
		String token = Integer.toHexString((url.trim() + "|" + expiry).hashCode());
		return Response.json(map("URL", url.trim() + (url.contains("?") ? "&" : "?") + "nclick=" + token));
	}

	private static Map<String, Object> find(String id) {
		for (Map<String, Object> topic : topics)
			if (id.equals(topic.get("Id")))
				return topic;
		return null;
	}

	@SuppressWarnings("unchecked")
	private static String channelOf(Map<String, Object> topic) {
		return (String) ((Map<String, Object>) topic.get("PriorityMIMSChannelTopicMapping")).get("MIMSChannelId");
	}

	private static LocalDateTime published(Map<String, Object> topic) {
		return LocalDateTime.now(ZoneOffset.UTC).withNano(0).minusDays(((Number) topic.get("DaysAgo")).longValue());
	}

	/** A copy of the topic with its PublishDate and without the server's own keys. */
	private static Map<String, Object> dated(Map<String, Object> topic) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(topic);
		copy.remove("DaysAgo");
		copy.put("PublishDate", published(topic).format(UTC));
		return copy;
	}

	/** A topic as lists show it: no body. */
	private static Map<String, Object> listItem(Map<String, Object> topic) {
		Map<String, Object> item = dated(topic);
		item.remove("Body");
		item.remove("BodyMissing");
		return item;
	}
}
