/*
 * Stand-in for the app's back-end servers (not part of the app): the conference-report calls. On the portal host the
 * conference reports, paged by count + anchorId + direction; one conference of a channel with its topics (articles);
 * and the detail of a conference topic. On the publication host the older conference list (page + recordsPerPage +
 * since date; ids only for the NEW badge). Data: data/reports.json.
 */
package stub;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stub.MediaApi.find;
import static stub.MediaApi.list;
import static stub.StubServer.map;

public final class ReportsApi {

	private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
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
		server.route(MediaApi.PUB, "GET", "/api/[^/]+/CHINA/conferences", r -> {
			if (!server.tokenOk(r))
				return StubServer.Response.error(401, "invalid user token");
			return StubServer.Response.json(conferencePage(r));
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

	/**
	 * One page of the conferences published since recordsSinceUtc, newest first; idOnly=true leaves only the ids.
	 * Counts are strings, as the app parses them.
	 */
	static Map<String, Object> conferencePage(StubServer.Request r) {
		int perPage = Math.max(1, r.intParam("recordsPerPage", 20));
		int pageNo = Math.max(1, r.intParam("page", 1));
		LocalDateTime since = LocalDateTime.MIN;
		try {
			since = LocalDateTime.parse(r.param("recordsSinceUtc").trim(), UTC);
		} catch (RuntimeException e) {
			// no or bad date: no limit
		}
		boolean idOnly = "true".equals(r.param("idOnly"));
		List<Object> issues = new ArrayList<Object>();
		for (Map<String, Object> conference : list(data, "conferences")) {
			LocalDateTime published = published(list(conference, "Topics").get(0));
			if (published.isBefore(since))
				continue;
			Map<String, Object> issue = map("id", conference.get("Id"));
			if (!idOnly) {
				List<Object> items = new ArrayList<Object>();
				for (Map<String, Object> topic : list(conference, "Topics"))
					items.add(map("id", topic.get("Id"), "title", topic.get("Title"), "introHtml", topic.get("Intro"),
							"publishedUtc", published(topic).format(UTC)));
				issue.put("title", conference.get("Name"));
				issue.put("homePageHtml", conference.get("IntroHtml"));
				issue.put("publishedUtc", published.format(UTC));
				issue.put("conference", items);
			}
			issues.add(issue);
		}
		int total = issues.size(), pages = (total + perPage - 1) / perPage;
		List<Object> shown = issues.subList(Math.min(total, (pageNo - 1) * perPage), Math.min(total, pageNo * perPage));
		return map("totalCount", String.valueOf(total), "recordsPerPage", String.valueOf(perPage), "totalPage",
				String.valueOf(pages), "hasNextPage", String.valueOf(pageNo < pages), "hasPreviousPage",
				String.valueOf(pageNo > 1), "conferences", shown);
	}

	static LocalDateTime published(Map<String, Object> topic) {
		return LocalDateTime.now(ZoneOffset.UTC).withNano(0).minusDays(((Number) topic.get("DaysAgo")).longValue());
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
				"PublishDate", published(topic).format(UTC), "SafeUrl", "conference/" + id, "ExpiryDate", "",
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
