/*
 * Stand-in for the app's back-end servers (not part of the app): the disease resource centre and the resource lists.
 * On the main host the specialties, the disease resources of a specialty or a brand, the guideline list, a
 * guideline's content (a zip of page images this server packs from files in data/resources, or a web page), the
 * local product information zips packed the same way, the guideline references of a disease, and the images and pages those name. On the portal host the topics of an entity
 * (a disease's treatment guideline or a brand) by resource section, paged by count + anchorId + direction; the
 * placement topics of an entity; the conference highlights of a disease and their articles; and the full topic of
 * the resource channels. Data: data/resources.json.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.StubServer.Request;
import stub.StubServer.Response;

import static stub.StubServer.MAPI;
import static stub.StubServer.PORTAL;
import static stub.StubServer.find;
import static stub.StubServer.list;
import static stub.StubServer.map;
import static stub.StubServer.page;

public final class ResourcesApi {

	static final String FILES = "http://" + MAPI + "/resources/";

	private static Map<String, Object> data;

	public static void register(final StubServer server) {
		data = StubServer.readJson("resources.json", Map.class);

		// ---- main host: disease resource centre and guidelines

		server.route(MAPI, "POST", "/[^/]+/CHINA/mSpecialties", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			List<Object> specialties = new ArrayList<Object>();
			for (Map<String, Object> s : list(data, "specialties"))
				specialties.add(map("id", s.get("id"), "name", s.get("name"), "imageUrl", FILES + "images/" + s.get("image")));
			return Response.json(map("specialties", specialties));
		});
		server.route(MAPI, "POST", "/[^/]+/CHINA/mDiseaseResources", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			String key = r.param("searchString") == null ? "" : r.param("searchString").trim();
			boolean byBrand = "BRAND".equals(r.param("searchType"));
			int count = Math.max(1, r.intParam("recordsCount", 20));
			List<Object> found = new ArrayList<Object>();
			for (Map<String, Object> d : list(data, "diseaseResources")) {
				boolean match = byBrand ? ((List<?>) d.get("brandIds")).contains(key) : key.equals(d.get("specialtyId"));
				if (match && found.size() < count)
					found.add(diseaseResource(d));
			}
			return Response.json(map("diseaseResources", found));
		});
		server.route(MAPI, "POST", "/[^/]+/CHINA/mGuideline/List", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			List<Object> guidelines = new ArrayList<Object>();
			for (Map<String, Object> g : list(data, "guidelines"))
				guidelines.add(map("uuid", g.get("uuid"), "name", g.get("name"), "speciality", g.get("speciality"),
						"specialties", g.get("specialties")));
			return Response.json(guidelines);
		});
		server.route(MAPI, "POST", "/[^/]+/CHINA/mGuideline/Content", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			Map<String, Object> g = find(list(data, "guidelines"), "uuid", r.param("uuid"));
			if (g == null)
				return Response.error(404, "no such guideline");
			boolean page = g.get("page") != null;
			return Response.json(map("name", g.get("name"), "link_boxview", page ? FILES + "guidelines/" + g.get("uuid") + ".html" : "",
					"link_zip", page ? "" : zipUrl(g), "advertisement_orders", Collections.emptyList()));
		});
		server.route(MAPI, "POST", "/[^/]+/CHINA/mGuidelineReferences", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			List<Object> references = new ArrayList<Object>();
			for (Map<String, Object> ref : list(data, "guidelineReferences"))
				if (ref.get("diseaseId").equals(r.param("diseaseId")))
					references.add(map("title", ref.get("title"), "source", ref.get("source")));
			return Response.json(map("guidelineReferences", references));
		});
		// a guideline's pages as a zip: "<name>_page<n>.<ext>", the names the app checks its unpacked copy against
		server.route(MAPI, "GET", "/resources/guidelines/([^/]+)\\.zip", r -> {
			Map<String, Object> g = find(list(data, "guidelines"), "name", r.group(1));
			if (g == null)
				g = find(list(data, "localPis"), "name", r.group(1));
			if (g == null || g.get("pages") == null)
				return Response.error(404, "no such guideline zip");
			return new Response(200, "application/zip", zip(g));
		});
		server.route(MAPI, "GET", "/resources/guidelines/([^/]+)\\.html", r -> {
			Map<String, Object> g = find(list(data, "guidelines"), "uuid", r.group(1));
			if (g == null || g.get("page") == null)
				return Response.error(404, "no such guideline page");
			return Response.html(200, "<html><head><base href=\"" + FILES + "images/\"></head><body>" + g.get("page") + "</body></html>");
		});
		server.route(MAPI, "GET", "/resources/images/([A-Za-z0-9_.-]+)", r -> {
			if (!StubServer.dataFile("resources/" + r.group(1)).isFile())
				return Response.error(404, "no such file");
			return new Response(200, "image/png", StubServer.readBytes("resources/" + r.group(1)));
		});

		// ---- portal host: resource topics and conference highlights

		// the topics of one section of an entity, e.g. the news of the asthma treatment guideline
		server.route(PORTAL, "GET", "/mAPI/[^/]+/PortalType/[^/]+/Country/CHINA/MIMSEntity/([^/]*)/Topic", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			String section = r.param("resourceType");
			if ("Brand Resource".equals(section))
				return Response.json(placementTopics(r.group(1), section, r));
			List<Object> topics = new ArrayList<Object>();
			for (Map<String, Object> t : list(data, "topics"))
				if (t.get("Entity").equals(r.group(1)) && (section == null || section.equals(t.get("Section")))
						&& (r.param("entityType") == null || r.param("entityType").equals(t.get("EntityType"))))
					topics.add(topic(t, false));
			return Response.json(page(topics, r));
		});
		// the topics an entity shows in a placement ("Brand Resource", "Mobile RHS"), whatever its entity type
		server.route(PORTAL, "POST", "/api/[^/]+/PortalType/[^/]+/Country/CHINA/[^/]+/MIMSEntity/[^/]+/Placement/([^/]+)/Topic", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			return Response.json(placementTopics(r.param("mimsEntityId"), r.group(1), r));
		});
		server.route(PORTAL, "GET", "/api/[^/]+/PortalType/[^/]+/Country/CHINA/MIMSEntity/Disease/([^/]+)/Conference", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			List<Object> conferences = new ArrayList<Object>();
			for (Map<String, Object> c : list(data, "conferences"))
				if (c.get("Entity").equals(r.group(1)))
					conferences.add(ReportsApi.conference(c, find(list(data, "channels"), "Id", c.get("Channel")), FILES + "images/picture.png"));
			return Response.json(page(conferences, r));
		});
		server.route(PORTAL, "GET", "/mAPI/[^/]+/Country/CHINA/Channel/(" + StubServer.channelIds(list(data, "channels")) + ")/Conference/([^/]+)", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			Map<String, Object> c = find(list(data, "conferences"), "Id", r.group(2));
			if (c == null || !c.get("Channel").equals(r.group(1)))
				return Response.error(404, "no such conference in this channel");
			List<Object> mappings = new ArrayList<Object>();
			for (Object id : (List<?>) c.get("Topics")) {
				Map<String, Object> t = find(list(data, "conferenceTopics"), "Id", id);
				mappings.add(map("Id", c.get("Id") + "_" + id, "ConferenceId", c.get("Id"), "TopicId", id, "Topic", topic(t, false)));
			}
			Map<String, Object> item = map("Id", c.get("Id"), "Name", c.get("Name"), "DisplayName", c.get("DisplayName"),
					"ConferenceTopics", page(mappings, r), "ConferenceDigitalAssetMappings", Collections.emptyList());
			return Response.json(item);
		});
		server.route(PORTAL, "GET", "/mapi/[^/]+/Country/CHINA/Channel/(" + StubServer.channelIds(list(data, "channels")) + ")/topic/([^/]+)", r -> {
			if (!server.tokenOk(r))
				return Response.error(401, "invalid user token");
			Map<String, Object> t = find(list(data, "topics"), "Id", r.group(2));
			if (t == null)
				t = find(list(data, "conferenceTopics"), "Id", r.group(2));
			if (t == null || !t.get("Channel").equals(r.group(1)))
				return Response.error(404, "no such topic in this channel");
			return Response.json(topic(t, true));
		});
	}

	static List<Object> placementTopics(String entityId, String placement, Request r) {
		List<Object> topics = new ArrayList<Object>();
		for (Map<String, Object> t : list(data, "topics"))
			if (t.get("Entity").equals(entityId) && placement.equals(t.get("Placement")))
				topics.add(topic(t, false));
		return page(topics, r);
	}

	/** A disease resource as the app reads it (DiseaseResource.fromMap); its guideline's zip or page as the links. */
	static Map<String, Object> diseaseResource(Map<String, Object> d) {
		Map<String, Object> out = map("id", d.get("id"), "name", d.get("diseaseName"), "diseaseId", d.get("diseaseId"),
				"diseaseName", d.get("diseaseName"), "title", d.get("title"), "portalTitle", d.get("portalTitle"),
				"specialtyId", d.get("specialtyId"));
		if (d.get("summary") != null) {
			Map<String, Object> g = find(list(data, "guidelines"), "uuid", d.get("guideline"));
			boolean page = g.get("page") != null;
			out.put("summary", d.get("summary"));
			out.put("imageUrl", FILES + "images/" + d.get("image"));
			out.put("linkUrl", page ? FILES + "guidelines/" + g.get("uuid") + ".html" : "");
			out.put("linkZip", page ? "" : zipUrl(g));
		}
		return out;
	}

	static String zipUrl(Map<String, Object> g) {
		return FILES + "guidelines/" + ((String) g.get("name")).replace(" ", "%20") + ".zip";
	}

	static byte[] zip(Map<String, Object> g) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			List<?> pages = (List<?>) g.get("pages");
			for (int i = 0; i < pages.size(); i++) {
				String file = (String) pages.get(i);
				zip.putNextEntry(new ZipEntry(((String) g.get("name")).toLowerCase(Locale.ROOT) + "_page" + (i + 1)
						+ file.substring(file.lastIndexOf('.'))));
				zip.write(StubServer.readBytes("resources/" + file));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** A resource topic as the app reads it, with its video or file; the detail adds the Body. */
	static Map<String, Object> topic(Map<String, Object> t, boolean detail) {
		Map<String, Object> channel = find(list(data, "channels"), "Id", t.get("Channel"));
		String id = (String) t.get("Id");
		List<Object> assets = new ArrayList<Object>();
		if (t.get("Video") != null)
			assets.add(map("Id", "v" + id, "DigitalAssetId", "v" + id, "DisplayOrder", "1",
					"AssetType", map("AssetTypeName", "Embedded Video"),
					"DigitalAsset", map("Id", "v" + id, "DisplayName", t.get("Title"), "Caption", t.get("Title"),
							"VideoUrl", "http://" + StubServer.BUCKET + "/video/china/clips/" + t.get("Video"))));
		if (t.get("File") != null)
			assets.add(map("Id", "f" + id, "DigitalAssetId", "f" + id, "DisplayOrder", "1",
					"AssetType", map("AssetTypeName", "Binary"),
					"DigitalAsset", map("Id", "f" + id, "DisplayName", t.get("File"), "Caption", t.get("File"),
							"Filename", t.get("File"), "PDFUrl", "", "PDFExternalUrl", "",
							"SourceUrl", FILES + "guidelines/" + t.get("File").toString().replace(" ", "%20"))));
		return NewsApi.topic(channel, t, "resources", FILES + "images/picture.png", assets, detail);
	}
}
