/*
 * Stand-in for the app's back-end servers (not part of the app): one small local HTTP server on
 * 127.0.0.1:80. The app keeps its host names; stubs/hosts maps them all to 127.0.0.1 (pass
 * -Djdk.net.hosts.file=stubs/hosts). Each area of the API registers its routes from its own class
 * (AccountApi, ...); its data are JSON files with // comment lines in stubs/server/data (or -Dstub.data=<dir>).
 */
package stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public final class StubServer {

	/** reads the data files, which may hold comments */
	public static final ObjectMapper MAPPER = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true);
	private static StubServer instance;

	// the app's host names that the API classes answer on
	static final String MAPI = "www.drugref-cn.example";
	static final String PORTAL = "pubmiddleware.drugref-cn.example";
	static final String PUB = "pub.drugref.example";
	static final String NEWS = "news.drugref.example";
	static final String BUCKET = "media-bucket.example";

	private final List<Route> routes = new ArrayList<Route>();
	/** session token -> lower-case email, one per login; kept so that parallel re-logins don't undo each other */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	/** Starts the server once; if port 80 is taken, a server is assumed to be there already. */
	public static synchronized void start() {
		if (instance != null)
			return;
		final HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		final StubServer server = new StubServer();
		AccountApi.register(server);
		DrugApi.register(server);
		MediaApi.register(server);
		ResourcesApi.register(server);
		NewsApi.register(server);
		MiscApi.register(server);
		ReportsApi.register(server);

		http.createContext("/", exchange -> server.handle(exchange));
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		// the dispatcher thread takes its daemon flag from the thread that starts the server
		Thread starter = new Thread(() -> http.start());
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		instance = server;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println(instance != null ? "stub server on 127.0.0.1:80" : "port 80 in use: assuming a stub server is there");
		Thread.currentThread().join();
	}

	// ---- routing

	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	private static final class Route {
		final String method, host;
		final Pattern path;
		final Handler handler;

		Route(String method, String host, String pathRegex, Handler handler) {
			this.method = method;
			this.host = host;
			this.path = Pattern.compile(pathRegex);
			this.handler = handler;
		}
	}

	/** method "GET", "POST" or "*" (any); pathRegex must match the whole decoded path; groups go to Request.group(i). */
	public void route(String method, String pathRegex, Handler handler) {
		routes.add(new Route(method, null, pathRegex, handler));
	}

	/** Same, only for requests to this host; such a route wins over a route without host. */
	public void route(String host, String method, String pathRegex, Handler handler) {
		routes.add(new Route(method, host.toLowerCase(), pathRegex, handler));
	}

	private void handle(HttpExchange ex) throws IOException {
		Response response;
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
		try {
			Route found = null;
			Matcher match = null;
			for (Route route : routes) {
				Matcher m = route.path.matcher(path);
				if ((route.method.equals("*") || route.method.equalsIgnoreCase(method))
						&& (route.host == null || route.host.equals(host)) && m.matches()
						&& (found == null || route.host != null)) {
					found = route;
					match = m;
					if (route.host != null)
						break;
				}
			}
			if (found == null) {
				System.err.println("stub: no route for " + method + " " + host + path);
				response = Response.error(404, "no such resource");
			} else {
				Map<String, String> form = new HashMap<String, String>();
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("application/x-www-form-urlencoded"))
					form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				response = found.handler.handle(new Request(method, host, path,
						parse(ex.getRequestURI().getRawQuery()), form, ex.getRequestHeaders(), match));
			}
		} catch (Exception e) {
			e.printStackTrace();
			response = Response.error(500, String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", response.contentType);
		ex.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		if (response.body.length > 0)
			ex.getResponseBody().write(response.body);
		ex.close();
	}

	private static Map<String, String> parse(String encoded) {
		Map<String, String> map = new HashMap<String, String>();
		if (encoded == null)
			return map;
		for (String pair : encoded.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			if (!map.containsKey(name))
				map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	public static final class Request {
		public final String method, host, path;
		/** query-string and form-body params (the app's POSTs send both) */
		public final Map<String, String> query, form;
		public final Headers headers;
		private final Matcher match;

		Request(String method, String host, String path, Map<String, String> query, Map<String, String> form,
				Headers headers, Matcher match) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.form = form;
			this.headers = headers;
			this.match = match;
		}

		/** The param from the query string, else from the form body, else null. */
		public String param(String name) {
			return query.containsKey(name) ? query.get(name) : form.get(name);
		}

		public int intParam(String name, int fallback) {
			try {
				return Integer.parseInt(param(name).trim());
			} catch (RuntimeException e) {
				return fallback;
			}
		}

		public String header(String name) {
			return headers.getFirst(name);
		}

		/** Group i of the route's path regex. */
		public String group(int i) {
			return match.group(i);
		}
	}

	public static final class Response {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Response json(int status, Object value) {
			try {
				return new Response(status, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(value));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		public static Response json(Object value) {
			return json(200, value);
		}

		public static Response error(int status, String message) {
			return json(status, map("message", message));
		}

		public static Response html(int status, String html) {
			return new Response(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A JSON object from name, value, name, value, ... in that order. */
	public static Map<String, Object> map(Object... namesAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2)
			map.put((String) namesAndValues[i], namesAndValues[i + 1]);
		return map;
	}

	// ---- data files

	public static File dataFile(String name) {
		return new File(System.getProperty("stub.data", "stubs/server/data"), name);
	}

	/** e.g. readJson("users.json", List.class) gives a list of maps. */
	public static <T> T readJson(String name, Class<T> type) {
		try {
			return MAPPER.readValue(dataFile(name), type);
		} catch (IOException e) {
			throw new RuntimeException("stub data " + dataFile(name), e);
		}
	}

	public static byte[] readBytes(String name) {
		try {
			return Files.readAllBytes(dataFile(name).toPath());
		} catch (IOException e) {
			throw new RuntimeException("stub data " + dataFile(name), e);
		}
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

	/** "51|52": the ids of these channels, for a route pattern. */
	static String channelIds(List<Map<String, Object>> channels) {
		StringBuilder ids = new StringBuilder();
		for (Map<String, Object> channel : channels)
			ids.append(ids.length() == 0 ? "" : "|").append(Pattern.quote((String) channel.get("Id")));
		return ids.toString();
	}

	/** The portal host's paging: the items after (direction "next") or before ("prev") the item with id anchorId, at most count of them. */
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

	/** The publication host's paging: page number + recordsPerPage, the items under key; counts are strings, as the app parses them. */
	static Map<String, Object> pubPage(List<Object> items, Request r, String key) {
		int perPage = Math.max(1, r.intParam("recordsPerPage", 20));
		int pageNo = Math.max(1, r.intParam("page", 1));
		int total = items.size(), pages = (total + perPage - 1) / perPage;
		List<Object> shown = items.subList(Math.min(total, (pageNo - 1) * perPage), Math.min(total, pageNo * perPage));
		return map("totalCount", String.valueOf(total), "recordsPerPage", String.valueOf(perPage), "totalPage",
				String.valueOf(pages), "hasNextPage", String.valueOf(pageNo < pages), "hasPreviousPage",
				String.valueOf(pageNo > 1), key, shown);
	}

	// ---- session tokens

	/** A new random session token for this user (called by login). */
	public String issueToken(String email) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes)
			token.append(String.format("%02x", b));
		tokens.put(token.toString(), email.toLowerCase());
		return token.toString();
	}

	/** The (lower-case) email of the user whose params email + token form a session, else null. */
	public String tokenUser(Request request) {
		String email = request.param("email");
		String owner = request.param("token") == null ? null : tokens.get(request.param("token").trim());
		return owner != null && email != null && owner.equals(email.trim().toLowerCase()) ? owner : null;
	}

	/** false means: answer 401, so that the app logs in again and repeats the call. */
	public boolean tokenOk(Request request) {
		return tokenUser(request) != null;
	}
}
