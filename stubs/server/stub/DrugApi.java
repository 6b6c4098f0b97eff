/*
 * Stand-in for the app's back-end servers (not part of the app): the drug calls on the MAPI host.
 * Auto-suggest, drug search (20 a page, "load more"), drug info (one monograph), company info and
 * poison schedule, all looked up in data/drugs.json, and the pack pictures in data/drug-images.
 * Every call needs a live session token (else 401, so that the app logs in again and repeats it).
 */
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.StubServer.Request;
import stub.StubServer.Response;

import static stub.StubServer.find;
import static stub.StubServer.map;

public final class DrugApi {

	private static List<Map<String, Object>> companies, drugs, monographs, poisonSchedules;

	@SuppressWarnings("unchecked")
	public static void register(final StubServer server) {
		Map<String, Object> data = StubServer.readJson("drugs.json", Map.class);
		companies = (List<Map<String, Object>>) data.get("companies");
		drugs = (List<Map<String, Object>>) data.get("drugs");
		monographs = (List<Map<String, Object>>) data.get("monographs");
		poisonSchedules = (List<Map<String, Object>>) data.get("poison_schedules");

		server.route("POST", "/[^/]+/CHINA/mAutoSuggest/search", r -> server.tokenOk(r) ? suggest(r) : denied());
		server.route("POST", "/[^/]+/CHINA/mdrug/search", r -> server.tokenOk(r) ? search(r) : denied());
		server.route("POST", "/[^/]+/CHINA/mdrug/info", r -> server.tokenOk(r) ? info(r) : denied());
		server.route("POST", "/[^/]+/CHINA/mcompany/info", r -> server.tokenOk(r) ? company(r) : denied());
		server.route("POST", "/[^/]+/CHINA/mDrug/PoisonSchedule", r -> server.tokenOk(r) ? poisonSchedule(r) : denied());
		// the pack pictures that packing_and_price links to
		server.route("GET", "/drug-images/([a-z0-9-]+\\.png)", r -> StubServer.dataFile("drug-images/" + r.group(1)).isFile()
				? new Response(200, "image/png", StubServer.readBytes("drug-images/" + r.group(1))) : Response.error(404, "no such picture"));
	}

	private static Response denied() {
		return Response.error(401, "invalid user token");
	}

	private static String lower(Object value) {
		return value == null ? "" : value.toString().toLowerCase(Locale.ROOT);
	}

	/** Drug names and molecules holding the typed text, those starting with it first; at most 10. */
	private static Response suggest(Request r) {
		String term = lower(r.param("searchString")).trim();
		LinkedHashSet<String> first = new LinkedHashSet<String>(), rest = new LinkedHashSet<String>();
		for (Map<String, Object> drug : drugs)
			for (String name : new String[] { (String) drug.get("molecule"), (String) drug.get("display_name") })
				if (!term.isEmpty() && lower(name).contains(term))
					(lower(name).startsWith(term) ? first : rest).add(name);
		first.addAll(rest);
		List<String> result = new ArrayList<String>(first);
		return Response.json(map("result", result.subList(0, Math.min(10, result.size()))));
	}

	/**
	 * Drugs whose name, molecule or company name holds the keyword, one page of recordPerPage.
	 * A company whose name holds it fills the company block. No match at all is a 404.
	 */
	private static Response search(Request r) {
		String term = lower(r.param("searchString")).trim();
		int page = Math.max(1, r.intParam("page", 1));
		int size = Math.max(1, r.intParam("recordPerPage", 20));
		// a disease portal's drugs (searchBy Disease, no term): those whose "diseaseIds" name the disease
		String disease = "Disease".equals(r.param("searchBy")) ? r.param("diseaseId") : null;
		if (term.isEmpty() && disease == null)
			return Response.error(404, "no drug found");
		Map<String, Object> company = null;
		for (Map<String, Object> c : companies)
			if (company == null && disease == null && (lower(c.get("name")).contains(term) || lower(c.get("display_name")).contains(term)))
				company = c;
		List<Object> found = new ArrayList<Object>();
		for (Map<String, Object> drug : drugs)
			if (disease != null ? drug.get("diseaseIds") != null && ((List<?>) drug.get("diseaseIds")).contains(disease)
					: lower(drug.get("name")).contains(term) || lower(drug.get("molecule")).contains(term) || madeBy(drug, company))
				found.add(row(drug));
		if (found.isEmpty())
			return Response.error(404, "no drug found");
		int from = Math.min(found.size(), (page - 1) * size), to = Math.min(found.size(), from + size);
		Map<String, Object> companyBlock = company == null ? map("p_name", "") : new LinkedHashMap<String, Object>(company);
		if (company != null)
			companyBlock.put("type", "manufacturer");
		return Response.json(map("drugs", found.subList(from, to), "load_more", to < found.size() ? "1" : "0",
				"company", companyBlock, "ads_order_rob", new ArrayList<Object>()));
	}

	@SuppressWarnings("unchecked")
	private static boolean madeBy(Map<String, Object> drug, Map<String, Object> company) {
		if (company != null)
			for (Map<String, Object> ref : (List<Map<String, Object>>) drug.get("companies"))
				if (company.get("p_name").equals(ref.get("p_name")))
					return true;
		return false;
	}

	/** A search row: the drug with its companies spelt out and an empty ad list. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(Map<String, Object> drug) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(drug);
		List<Object> rowCompanies = new ArrayList<Object>();
		for (Map<String, Object> ref : (List<Map<String, Object>>) drug.get("companies")) {
			Map<String, Object> company = new LinkedHashMap<String, Object>(find(companies, "p_name", (String) ref.get("p_name")));
			company.put("type", ref.get("type"));
			company.put("is_clickable", Boolean.TRUE);
			rowCompanies.add(company);
		}
		row.put("companies", rowCompanies);
		row.put("advertisement_orders", new ArrayList<Object>());
		return row;
	}

	/** The monograph p_name of this type (BAHASA comes as type B + lang), with its brand's name and companies, and the ad orders its data gives. */
	@SuppressWarnings("unchecked")
	private static Response info(Request r) {
		String type = r.param("lang") != null ? "BAHASA" : r.param("type");
		Map<String, Object> found = null;
		for (Map<String, Object> m : monographs)
			if (m.get("p_name").equals(r.param("p_name")) && m.get("type").equals(type))
				found = m;
		if (found == null)
			return Response.error(404, "monograph not found");
		Map<String, Object> drug = find(drugs, "p_name", r.param("brand"));
		if (drug == null)
			drug = find(drugs, "p_name", (String) found.get("brand"));
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("name", drug == null ? found.get("p_name") : drug.get("name"));
		result.put("display_name", drug == null ? found.get("p_name") : drug.get("display_name"));
		result.put("brand_package", drug == null ? "Basic" : drug.get("brand_package"));
		result.put("is_brand_portal", drug != null && Boolean.TRUE.equals(drug.get("is_brand_portal")) ? "true" : "false");
		result.put("brand_id", drug == null ? "" : drug.get("brand_id"));
		result.putAll(found);
		result.put("p_name", drug == null ? found.get("p_name") : drug.get("p_name"));
		for (String role : new String[] { "manufacturer", "distributor", "marketer" }) {
			List<Object> list = new ArrayList<Object>();
			if (drug != null)
				for (Map<String, Object> ref : (List<Map<String, Object>>) drug.get("companies"))
					if (role.equals(ref.get("type"))) {
						Map<String, Object> company = new LinkedHashMap<String, Object>(find(companies, "p_name", (String) ref.get("p_name")));
						company.put("type", role);
						company.put("drug_p_name", drug.get("p_name"));
						list.add(company);
					}
			result.put(role + "s", list);
		}
		result.putIfAbsent("advertisement_orders", new ArrayList<Object>());
		return Response.json(result);
	}

	/** The company p_name with the role asked for and the drugs it has a part in (each with its first monograph). */
	@SuppressWarnings("unchecked")
	private static Response company(Request r) {
		Map<String, Object> company = find(companies, "p_name", r.param("p_name"));
		if (company == null)
			return Response.error(404, "company not found");
		Map<String, Object> result = new LinkedHashMap<String, Object>(company);
		result.put("type", r.param("type"));
		List<Object> products = new ArrayList<Object>();
		for (Map<String, Object> drug : drugs)
			if (madeBy(drug, company)) {
				Map<String, Object> first = ((List<Map<String, Object>>) drug.get("monographs")).get(0);
				products.add(map("p_name", drug.get("p_name"), "display_name", drug.get("display_name"),
						"short_text", drug.get("short_text"), "monograph_p_name", first.get("p_name"), "monograph_type", first.get("type")));
			}
		result.put("products", products);
		return Response.json(result);
	}

	/** The schedules with this code; an unknown code is a 404. */
	private static Response poisonSchedule(Request r) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> schedule : poisonSchedules)
			if (schedule.get("code").equals(r.param("poisonCode")))
				list.add(schedule);
		return list.isEmpty() ? Response.error(404, "poison schedule not found") : Response.json(map("poisonSchedule", list));
	}
}
