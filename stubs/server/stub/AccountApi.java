/*
 * Stand-in for the app's back-end servers (not part of the app): the account calls. Login, user
 * info and version on the MAPI host, reset password, register and reference data on the SSO host,
 * and the sign-up and privacy pages the app opens in a WebView. Users come from data/users.json;
 * registered users are kept in memory.
 */
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stub.StubServer.Request;
import stub.StubServer.Response;

import static stub.StubServer.map;

public final class AccountApi {

	/** lower-case email -> user (email, password, activated, profession, specialty, ...) */
	private static final Map<String, Map<String, Object>> users = new ConcurrentHashMap<String, Map<String, Object>>();
	/** register params (RegisterUserTask) -> user keys */
	private static final String[][] REGISTER_FIELDS = { { "t", "title" }, { "fn", "first_name" }, { "sn", "surname" },
			{ "j", "profession" }, { "s", "specialty" }, { "ss", "sub_specialty" }, { "p", "practicing" },
			{ "m", "mobile" }, { "country", "country" }, { "address", "address" } };

	@SuppressWarnings("unchecked")
	public static void register(final StubServer server) {
		for (Object user : StubServer.readJson("users.json", List.class))
			users.put(((String) ((Map<String, Object>) user).get("email")).toLowerCase(), (Map<String, Object>) user);
		final Map<String, Object> versions = StubServer.readJson("versions.json", Map.class);
		final Map<String, Object> reference = StubServer.readJson("reference.json", Map.class);

		server.route("POST", "/mAPI/login", r -> login(server, r));
		server.route("POST", "/accountapi/getuserinfo", r -> userInfo(server, r));
		server.route("POST", "/mAPI/version", r -> version(versions, r));
		server.route("GET", "/accountapi/resetpassword", r -> resetPassword(r));
		server.route("POST", "/accountapi/register", r -> {
			String error = addUser(r);
			return error == null ? Response.json(map("UWS_Success", map("email", r.param("e").trim())))
					: Response.json(error.startsWith("already") ? 409 : 400, map("UWS_Error", error));
		});
		server.route("GET", "/dataapi/(professions|specialties|countries)", r -> referenceData(reference, r));
		server.route("GET", "/Account/signup", r -> Response.html(200, new String(StubServer.readBytes("signup.html"), "UTF-8")));
		server.route("POST", "/Account/signup", r -> {
			String error = addUser(r);
			return Response.html(error == null ? 200 : 400, "<html><body><p>"
					+ (error == null ? "Account created: you can now log in to the app." : "Sign-up failed: " + error)
					+ "</p></body></html>");
		});
		server.route("GET", "/Chinese/Privacy", r -> Response.html(200, new String(StubServer.readBytes("privacy.html"), "UTF-8")));
	}

	/** LoginActivity and the re-login paths read MIMSCONSULT_RESPONSE.value as the token for 200 and 404. */
	private static Response login(StubServer server, Request r) {
		String email = r.param("email") == null ? "" : r.param("email").trim().toLowerCase();
		Map<String, Object> user = users.get(email);
		if (user == null) // never a 404: the app reads a 404's value as a token
			return Response.json(401, map("MIMSCONSULT_RESPONSE", map("value", "USER_NOT_FOUND")));
		if (!user.get("password").equals(r.param("token")))
			return Response.json(401, map("MIMSCONSULT_RESPONSE", map("value", "INVALID_CREDENTIAL")));
		if (!Boolean.TRUE.equals(user.get("activated")))
			return Response.json(409, map("MIMSCONSULT_RESPONSE", map("value", "USER_NOT_ACTIVATED")));
		return Response.json(map("MIMSCONSULT_RESPONSE", map("value", server.issueToken(email))));
	}

	/** The attributes asked for in attr ("profession,specialty") that the user has. */
	private static Response userInfo(StubServer server, Request r) {
		String email = server.tokenUser(r);
		if (email == null)
			return Response.error(401, "invalid user token");
		Map<String, Object> user = users.get(email);
		List<Object> items = new ArrayList<Object>();
		for (String name : (r.param("attr") == null ? "" : r.param("attr")).split(",")) {
			Object value = user.get(name.trim());
			if (value != null && !name.trim().equals("password"))
				items.add(map("item", map("name", name.trim(), "value", value.toString())));
		}
		return Response.json(map("UWS_Success", map("user_info", items)));
	}

	/** data/versions.json: per app id the oldest bundle version served and the answer (all strings); else 505. */
	@SuppressWarnings("unchecked")
	private static Response version(Map<String, Object> versions, Request r) {
		Map<String, Object> app = (Map<String, Object>) versions.get(r.param("appid"));
		if (app == null || r.param("bundleVersion") == null
				|| compareVersions(r.param("bundleVersion"), (String) app.get("oldest_bundle")) < 0)
			return Response.error(505, "API version not supported");
		return Response.json(app.get("answer"));
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	/** LoginActivity: 200 mail sent, 404 user can't be found, 409 not activated. */
	private static Response resetPassword(Request r) {
		String email = r.param("email") == null ? "" : r.param("email").trim().toLowerCase();
		Map<String, Object> user = users.get(email);
		if (user == null)
			return Response.error(404, "user not found");
		if (!Boolean.TRUE.equals(user.get("activated")))
			return Response.error(409, "user not activated");
		System.out.println("stub: password reset mail for " + email);
		return Response.json(map("UWS_Success", map("email", email)));
	}

	/** Adds the user from RegisterUserTask's params (e, pw, t, fn, ...); null when done, else why not. */
	private static String addUser(Request r) {
		String email = r.param("e") == null ? "" : r.param("e").trim().toLowerCase();
		if (!email.matches("[^@\\s]+@[^@\\s]+") || r.param("pw") == null || r.param("pw").isEmpty())
			return "an email address and a password are needed";
		Map<String, Object> user = map("email", email, "password", r.param("pw"), "activated", Boolean.TRUE);
		for (String[] field : REGISTER_FIELDS)
			if (r.param(field[0]) != null)
				user.put(field[1], r.param(field[0]));
		return users.putIfAbsent(email, user) == null ? null : "already registered: " + email;
	}

	/** data/reference.json: professions by country, specialties by country and profession, countries. */
	@SuppressWarnings("unchecked")
	private static Response referenceData(Map<String, Object> reference, Request r) {
		String kind = r.group(1);
		Object list;
		if (kind.equals("countries"))
			list = reference.get("countries");
		else {
			Map<String, Object> byCountry = (Map<String, Object>) reference.get(kind);
			list = byCountry.get(String.valueOf(r.param("country")).toUpperCase());
			if (list != null && kind.equals("specialties"))
				list = ((Map<String, Object>) list).get(String.valueOf(r.param("profession")).toUpperCase());
		}
		String key = kind.equals("professions") ? "job_titles" : kind.equals("specialties") ? "specialities" : "countries";
		return Response.json(map("UWS_Success", map(key, list == null ? Collections.emptyList() : list)));
	}
}
