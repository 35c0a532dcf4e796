package net.miredex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: a local HTTP server that answers each path with a set status and body (404 when
 * none is set) and records every request it gets, for what the backend stand-in cannot show (the
 * error reports a failure sends). Point Constants.ServiceHost at it only after Backend.start(),
 * and reach no ShoppingListAPI method through it.
 */
public final class FakeService {

	public static final class Request {
		public String method, path, body;
	}

	private final HttpServer server;
	private final Map<String, String[]> replies = new HashMap<String, String[]>();
	private final List<Request> requests = new ArrayList<Request>();

	public FakeService() throws Exception {
		// Port 0 picks a free port. A backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// One context for "/" receives every path. Replies match the exact path, without the
		// query.
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base address, ending with "/". */
	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public synchronized void reply(String path, int status, String body) {
		replies.put(path, new String[] { Integer.toString(status), body });
	}

	/** The requests made to the path, oldest first. */
	public synchronized List<Request> requests(String path) {
		// A copy, so the caller can read it outside the lock while requests keep arriving.
		List<Request> output = new ArrayList<Request>();
		for (Request r : requests) {
			if (r.path.equals(path)) output.add(r);
		}
		return output;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		Request r = new Request();
		r.method = exchange.getRequestMethod();
		r.path = exchange.getRequestURI().getPath();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		// The whole body is read before any reply is sent.
		for (int n; (n = in.read(buffer)) != -1;) body.write(buffer, 0, n);
		r.body = body.toString("UTF-8");

		String[] reply;
		// Handler threads and the test thread share these collections, so both go under this lock.
		synchronized (this) {
			requests.add(r);
			reply = replies.get(r.path);
		}
		byte[] out = (reply == null ? "" : reply[1]).getBytes("UTF-8");
		// A length of -1 means no body, while 0 would mean a chunked body of any length.
		exchange.sendResponseHeaders(reply == null ? 404 : Integer.parseInt(reply[0]), out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		// Closing the body ends the exchange.
		os.close();
	}
}
