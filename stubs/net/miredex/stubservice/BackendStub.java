/*
 * Stand-in for the grocery chain's backend web service, for tests and local runs. A small HTTP
 * server (the JDK's com.sun.net.httpserver) written from the app's callers: it answers the
 * DataService objects, the profile service, the error log, the ExternalShoppingList.asmx and
 * Alert.asmx web methods, the privacy page and the image URLs, over backend-data.json. Profiles,
 * shopping lists, alert status and error logs are kept in memory while it runs.
 *
 * Start it in a test with BackendStub.start(0) and set Constants.ServiceHost to
 * "http://localhost:" + stub.getPort() + "/", or run main (port argument, default 8765).
 */
package net.miredex.stubservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import net.miredex.utilities.Constants;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class BackendStub {

	static final ObjectMapper M = new ObjectMapper();
	static final String SHOPPING_LIST = "Webservice/external/v1/ExternalShoppingList.asmx/";
	static final String ALERT = "Webservice/Alert.asmx/";

	/** A reply: HTTP status, content type and body. */
	static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(int status, JsonNode node) {
			return text(status, "application/json; charset=utf-8", BackendStub.text(node));
		}

		static Reply text(int status, String type, String text) {
			return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private final HttpServer server;
	private final StubData data;
	private final StubAccounts accounts;

	private BackendStub(int port) throws IOException {
		JsonNode root = M.readTree(openData());
		data = new StubData(root);
		accounts = new StubAccounts(root, data);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stub");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on the port (0 = a free port). */
	public static BackendStub start(int port) throws IOException {
		return new BackendStub(port);
	}

	/** The port the server is bound to. */
	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Backend stand-in at http://localhost:" + stub.getPort() + "/");
		Thread.currentThread().join();
	}

	/** backend-data.json from the classpath, else from the stubs/ source folder. */
	private static InputStream openData() throws IOException {
		InputStream in = BackendStub.class.getResourceAsStream("backend-data.json");
		return in != null ? in : new FileInputStream("stubs/net/miredex/stubservice/backend-data.json");
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (this) {
				reply = dispatch(path, exchange.getRequestURI().getRawQuery(), body);
			}
		} catch (Exception ex) {
			ObjectNode error = M.createObjectNode();
			error.put("Message", String.valueOf(ex.getMessage()));
			error.put("ExceptionType", ex.getClass().getName());
			reply = Reply.json(500, error);
		}
		byte[] body = reply.body;
		if (reply.type.startsWith("application/json")) {
			// image paths in the data are served here, so they are made absolute for this host
			body = new String(body, StandardCharsets.UTF_8).replace("\"images/", "\"" + base + "images/")
					.getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Reply dispatch(String path, String query, String body) throws IOException {
		if (path.equalsIgnoreCase(Constants.DataService)) {
			return data.handle(params(query, body));
		} else if (path.equalsIgnoreCase(Constants.ProfileService)) {
			return accounts.profile(params(query, body));
		} else if (path.equalsIgnoreCase(Constants.ErrorLogService)) {
			return accounts.errorLog(params(query, body));
		} else if (path.regionMatches(true, 0, SHOPPING_LIST, 0, SHOPPING_LIST.length())) {
			return accounts.shoppingList(path.substring(SHOPPING_LIST.length()), jsonBody(body));
		} else if (path.regionMatches(true, 0, ALERT, 0, ALERT.length())) {
			return accounts.alert(path.substring(ALERT.length()), jsonBody(body));
		} else if (path.equalsIgnoreCase("Profile/PrivacyPolicy.aspx")) {
			return Reply.text(200, "text/html; charset=utf-8", data.root.path("PrivacyPolicy").asText());
		} else if (path.startsWith("images/") && path.endsWith(".png")) {
			return new Reply(200, "image/png", image(path));
		}
		return Reply.text(404, "text/plain; charset=utf-8", "Not found: " + path);
	}

	/** Query and form parameters, names matched ignoring case; empty and "null" values are left out. */
	private static Map<String, String> params(String query, String body) throws IOException {
		Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		String form = body.trim().startsWith("{") ? null : body;
		for (String pair : ((query == null ? "" : query) + "&" + (form == null ? "" : form)).split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!name.isEmpty() && !value.isEmpty() && !value.equals("null")) {
				params.put(name, value);
			}
		}
		if (form == null && !body.trim().isEmpty()) {
			for (Iterator<Map.Entry<String, JsonNode>> it = M.readTree(body).getFields(); it.hasNext();) {
				Map.Entry<String, JsonNode> field = it.next();
				if (s(field.getValue()) != null) {
					params.put(field.getKey(), field.getValue().asText());
				}
			}
		}
		return params;
	}

	private static JsonNode jsonBody(String body) throws IOException {
		return body.trim().isEmpty() ? M.createObjectNode() : M.readTree(body);
	}

	/** A solid PNG whose colour comes from the name: pages are tall, "-small" images 60 px. */
	private static byte[] image(String path) throws IOException {
		boolean small = path.contains("-small");
		int width = small ? 60 : path.contains("page-") ? 300 : 160;
		int height = path.contains("page-") ? width * 4 / 3 : width;
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean border = x < 2 || y < 2 || x >= width - 2 || y >= height - 2;
				img.setRGB(x, y, border ? 0x404040 : rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static String text(JsonNode node) {
		try {
			return M.writeValueAsString(node);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	// JSON helpers shared by the handlers: lenient reads of the client's stringly-typed values

	/** The field of o whose name matches ignoring case, or null. */
	static JsonNode ci(JsonNode o, String name) {
		if (o != null && o.isObject()) {
			for (Iterator<String> it = o.getFieldNames(); it.hasNext();) {
				String field = it.next();
				if (field.equalsIgnoreCase(name)) {
					return o.get(field);
				}
			}
		}
		return null;
	}

	/** Text of a value; JSON null, "null" and a missing value give null. */
	static String s(JsonNode n) {
		return n == null || n.isNull() || n.asText().equals("null") ? null : n.asText();
	}

	static double d(JsonNode n) {
		String text = s(n);
		try {
			double value = text == null ? 0 : Double.parseDouble(text);
			return Double.isNaN(value) ? 0 : value;
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	static long l(JsonNode n) {
		return (long) d(n);
	}

	static int i(JsonNode n) {
		return (int) d(n);
	}

	static boolean b(JsonNode n) {
		return n != null && (n.asBoolean() || "true".equalsIgnoreCase(n.asText()));
	}

	static int i(Map<String, String> params, String name, int fallback) {
		String value = params.get(name);
		return value == null ? fallback : (int) Double.parseDouble(value);
	}

	/** {"MobileRequest":{root:payload}}, the DataService envelope. */
	static ObjectNode mobileRequest(String root, JsonNode payload) {
		ObjectNode o = M.createObjectNode();
		o.putObject("MobileRequest").put(root, payload);
		return o;
	}

	static ObjectNode copy(JsonNode n) {
		ObjectNode o = M.createObjectNode();
		o.putAll((ObjectNode) n);
		return o;
	}

	/** Sets the name/value pairs on n (values of any type) and returns n. */
	static ObjectNode with(ObjectNode n, Object... pairs) {
		for (int k = 0; k < pairs.length; k += 2) {
			Object value = pairs[k + 1];
			n.put((String) pairs[k], value instanceof JsonNode ? (JsonNode) value : M.valueToTree(value));
		}
		return n;
	}

	static ObjectNode obj(Object... pairs) {
		return with(M.createObjectNode(), pairs);
	}

	static ArrayNode array(Collection<? extends JsonNode> nodes) {
		ArrayNode a = M.createArrayNode();
		for (JsonNode n : nodes) {
			a.add(n);
		}
		return a;
	}

	static List<JsonNode> list(JsonNode array) {
		List<JsonNode> out = new ArrayList<JsonNode>();
		for (JsonNode n : array) {
			out.add(n);
		}
		return out;
	}
}
