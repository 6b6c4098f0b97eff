/*
 * Stand-in for the app's back-end servers (not part of the app): the special-report calls on the portal host. The
 * conference reports, paged by count + anchorId + direction; one conference of a channel with its topics (articles);
 * and the detail of a conference topic. Data: data/reports.json.
 */
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stub.MediaApi.find;
import static stub.MediaApi.list;
import static stub.StubServer.map;

public final class ReportsApi {

	private static Map<String, Object> data;

	@SuppressWarnings("unchecked")
	public static void register(final StubServer server) {
		data = StubServer.readJson("reports.json", Map.class);

		server.route(MediaApi.PORTAL, "GET", "/mAPI/[^/]+/PortalType/[^/]+/Country/CHINA/conference", r -> {
			if (!server.tokenOk(r))
				return StubServer.Response.error(401, "invalid user token");
			List<Object> conferences = new ArrayList<Object>();
			for (Map<String, Object> conference : list(data, "conferences"))
				conferences.add(conference(conference));
			return StubServer.Response.json(MediaApi.page(conferences, r));
		});
		server.route(MediaApi.PORTAL, "GET", "/mAPI/[^/]+/Country/CHINA/Channel/([^/]+)/Conference/([^/]+)", r -> {
			if (!server.tokenOk(r))
				return StubServer.Response.error(401, "invalid user token");
			Map<String, Object> conference = find(list(data, "conferences"), "Id", r.group(2));
			if (conference == null || !conference.get("Channel").equals(r.group(1)))
				return StubServer.Response.error(404, "no such conference in this channel");
			List<Object> topics = new ArrayList<Object>();
			for (Object topic : MediaApi.page(new ArrayList<Object>(list(conference, "Topics")), r))
				topics.add(map("Id", conference.get("Id") + "_" + ((Map<?, ?>) topic).get("Id"), "ConferenceId",
						conference.get("Id"), "TopicId", ((Map<?, ?>) topic).get("Id"), "Topic",
						topic(conference, (Map<String, Object>) topic, false)));
			return StubServer.Response.json(map("Id", conference.get("Id"), "Name", conference.get("Name"),
					"DisplayName", conference.get("DisplayName"), "ConferenceTopics", topics,
					"ConferenceDigitalAssetMappings", Collections.emptyList()));
		});
		// The topic-detail route is shared with the news and multimedia topics: this one, on the host, wins for the
		// conference channels only.
		server.route(MediaApi.PORTAL, "GET", "/mapi/[^/]+/Country/CHINA/Channel/(" + channelIds() + ")/topic/([^/]+)", r -> {
			if (!server.tokenOk(r))
				return StubServer.Response.error(401, "invalid user token");
			for (Map<String, Object> conference : list(data, "conferences")) {
				Map<String, Object> topic = find(list(conference, "Topics"), "Id", r.group(2));
				if (topic != null && conference.get("Channel").equals(r.group(1)))
					return StubServer.Response.json(topic(conference, topic, true));
			}
			return StubServer.Response.error(404, "no such topic in this channel");
		});
	}

	/** A Conference as the app reads it (section 4.5 of the notes). */
	static Map<String, Object> conference(Map<String, Object> conference) {
		return map("Id", conference.get("Id"), "Name", conference.get("Name"), "DisplayName",
				conference.get("DisplayName"), "IntroHtml", conference.get("IntroHtml"), "CoverImages",
				List.of(MediaApi.cover(conference.get("Id"), (String) conference.get("Cover"))), "ConferenceChannels",
				List.of(find(list(data, "channels"), "Id", conference.get("Channel"))));
	}

	/** A topic as the app reads it (News, section 4.1); the detail adds the Body, which a broken record lacks. */
	static Map<String, Object> topic(Map<String, Object> conference, Map<String, Object> topic, boolean detail) {
		Map<String, Object> channel = find(list(data, "channels"), "Id", conference.get("Channel"));
		String id = (String) topic.get("Id");
		Map<String, Object> result = map("Id", id, "Title", topic.get("Title"), "Intro", topic.get("Intro"),
				"PublishDate", topic.get("PublishDate"), "SafeUrl", "conference/" + id, "ExpiryDate", "",
				"AdsKey", channel.get("AdsKey"),
				"TopicAuthorMappings", List.of(map("DisplayOrder", "1", "Author", map("Id", "a" + id,
						"ShortName", topic.get("Author"), "ShortDisplayName", topic.get("Author"),
						"FullName", topic.get("Author"), "FullDisplayName", topic.get("Author"), "AuthorImageId", ""))),
				"PriorityMIMSChannelTopicMapping", map("Id", channel.get("Id") + "_" + id,
						"MIMSChannelId", channel.get("Id"), "MIMSChannel", channel),
				"CoverImages", List.of(MediaApi.cover(id, (String) conference.get("Cover"))),
				"TopicDigitalAssetMappings", Collections.emptyList());
		if (detail) {
			if (topic.get("Body") == null)
				throw new IllegalStateException("topic " + id + " has no body");
			result.put("Body", topic.get("Body"));
		}
		return result;
	}

	/** "61|62": the ids of the conference channels, for a route pattern. */
	static String channelIds() {
		StringBuilder ids = new StringBuilder();
		for (Map<String, Object> channel : list(data, "channels"))
			ids.append(ids.length() == 0 ? "" : "|").append(java.util.regex.Pattern.quote((String) channel.get("Id")));
		return ids.toString();
	}
}
