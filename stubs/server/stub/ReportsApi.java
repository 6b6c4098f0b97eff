/*
 * Stand-in for the app's back-end servers (not part of the app): the conference-report calls. On the portal host the
 * conference reports, paged by count + anchorId + direction; one conference of a channel with its topics (articles);
 * and the detail of a conference topic. On the publication host the older conference list (page + recordsPerPage +
 * since date; ids only for the NEW badge). Data: data/reports.json.
 */
package stub;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stub.NewsApi.UTC;
import static stub.NewsApi.published;
import static stub.StubServer.PORTAL;
import static stub.StubServer.PUB;
import static stub.StubServer.find;
import static stub.StubServer.list;
import static stub.StubServer.map;
import static stub.StubServer.page;

public final class ReportsApi {

	private static Map<String, Object> data;

	@SuppressWarnings("unchecked")
	public static void register(final StubServer server) {
		data = StubServer.readJson("reports.json", Map.class);

		server.route(PORTAL, "GET", "/mAPI/[^/]+/PortalType/[^/]+/Country/CHINA/conference", r -> {
			if (!server.tokenOk(r))
				return StubServer.Response.error(401, "invalid user token");
			List<Object> conferences = new ArrayList<Object>();
			for (Map<String, Object> conference : list(data, "conferences"))
				conferences.add(conference(conference, channel(conference), cover(conference)));
			return StubServer.Response.json(page(conferences, r));
		});
		server.route(PORTAL, "GET", "/mAPI/[^/]+/Country/CHINA/Channel/([^/]+)/Conference/([^/]+)", r -> {
			if (!server.tokenOk(r))
				return StubServer.Response.error(401, "invalid user token");
			Map<String, Object> conference = find(list(data, "conferences"), "Id", r.group(2));
			if (conference == null || !conference.get("Channel").equals(r.group(1)))
				return StubServer.Response.error(404, "no such conference in this channel");
			List<Object> topics = new ArrayList<Object>();
			for (Object topic : page(new ArrayList<Object>(list(conference, "Topics")), r))
				topics.add(map("Id", conference.get("Id") + "_" + ((Map<?, ?>) topic).get("Id"), "ConferenceId",
						conference.get("Id"), "TopicId", ((Map<?, ?>) topic).get("Id"), "Topic",
						topic(conference, (Map<String, Object>) topic, false)));
			return StubServer.Response.json(map("Id", conference.get("Id"), "Name", conference.get("Name"),
					"DisplayName", conference.get("DisplayName"), "ConferenceTopics", topics,
					"ConferenceDigitalAssetMappings", Collections.emptyList()));
		});
		server.route(PUB, "GET", "/api/[^/]+/CHINA/conferences", r -> {
			if (!server.tokenOk(r))
				return StubServer.Response.error(401, "invalid user token");
			return StubServer.Response.json(conferencePage(r));
		});
		// The topic-detail route is shared with the news and multimedia topics: this one, on the host, wins for the
		// conference channels only.
		server.route(PORTAL, "GET", "/mapi/[^/]+/Country/CHINA/Channel/(" + StubServer.channelIds(list(data, "channels"))
				+ ")/topic/([^/]+)", r -> {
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

	/** One page of the conferences published since recordsSinceUtc, newest first; idOnly=true leaves only the ids. */
	static Map<String, Object> conferencePage(StubServer.Request r) {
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
		return StubServer.pubPage(issues, r, "conferences");
	}

	/** A Conference as the app reads it, in its channel, with its cover. */
	static Map<String, Object> conference(Map<String, Object> conference, Map<String, Object> channel, String coverUrl) {
		return map("Id", conference.get("Id"), "Name", conference.get("Name"), "DisplayName",
				conference.get("DisplayName"), "IntroHtml", conference.get("IntroHtml"), "CoverImages",
				List.of(NewsApi.cover(conference.get("Id"), coverUrl)), "ConferenceChannels", List.of(channel));
	}

	private static Map<String, Object> channel(Map<String, Object> conference) {
		return find(list(data, "channels"), "Id", conference.get("Channel"));
	}

	private static String cover(Map<String, Object> conference) {
		return MediaApi.FILES + conference.get("Cover");
	}

	/** A conference topic as the app reads it; the detail adds the Body, which a broken record lacks. */
	static Map<String, Object> topic(Map<String, Object> conference, Map<String, Object> topic, boolean detail) {
		return NewsApi.topic(channel(conference), topic, "conference", cover(conference), Collections.emptyList(), detail);
	}
}
