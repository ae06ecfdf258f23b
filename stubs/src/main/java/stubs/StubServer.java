/*
 * The shared part of the stand-in servers under stubs/ (GitHub, GitLab, Bitbucket, Azure DevOps,
 * JIRA, LLM, LFS, licence and update stand-ins), for local runs and tests only: an HTTP server on the loopback
 * address that hands each request with its body to the stand-in (the raw bytes also as the exchange's
 * attribute "bytes"), and the small helpers they answer
 * with (responses, query strings, path segments, JSON bodies, credentials, command-line branches).
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class StubServer implements AutoCloseable {

	/** What a stand-in does with one request; body is the request body as text. */
	public interface Handler {
		void handle(HttpExchange exchange, String body) throws IOException;
	}

	/** An answer other than 2xx: the status code, the message and, where the service sends one, a second value (a type key, a field). */
	public static final class Status extends RuntimeException {
		public final int code;
		public final String detail;

		public Status(int code, String message) {
			this(code, null, message);
		}

		public Status(int code, String detail, String message) {
			super(message);
			this.code = code;
			this.detail = detail;
		}
	}

	private final HttpServer server;

	/** Starts the server on the loopback address; port 0 picks a free port. */
	public StubServer(int port, Handler handler) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try (exchange) {
				byte[] bytes;
				try (InputStream in = exchange.getRequestBody()) {
					bytes = in.readAllBytes();
				}
				exchange.setAttribute("bytes", bytes);
				handler.handle(exchange, new String(bytes, StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT", without a closing slash. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Sends a body (a String or JSON object or array) as contentType; a null body sends only the status code. */
	public static void send(HttpExchange exchange, int code, String contentType, Object body) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		byte[] bytes = (body instanceof JSONAware json ? json.toJSONString() : (String) body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The parameters of a raw query string, decoded; each name with all its values in order. */
	public static Map<String, List<String>> queryAll(String raw) {
		Map<String, List<String>> query = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int equals = pair.indexOf('=');
				query.computeIfAbsent(URLDecoder.decode(equals >= 0 ? pair.substring(0, equals) : pair, StandardCharsets.UTF_8), name -> new ArrayList<>())
						.add(equals >= 0 ? URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	/** The parameters of a raw query string, decoded; a name given twice has its last value. */
	public static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		queryAll(raw).forEach((name, values) -> query.put(name, values.getLast()));
		return query;
	}

	/** The decoded segments of a raw path (as split at "/"), in a list that may be changed. */
	public static List<String> segments(String rawPath) {
		List<String> segments = new ArrayList<>();
		for (String segment : rawPath.split("/")) {
			segments.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
		}
		return segments;
	}

	/** The body as a JSON object, or null if it is none. */
	public static JSONObject parseObject(String body) {
		try {
			return (JSONObject) new JSONParser().parse(body);
		} catch (ParseException | ClassCastException e) {
			return null;
		}
	}

	/** The body as a JSON object; if it is none, a 400 Status with the given detail and message. */
	public static JSONObject parse(String body, String detail, String message) {
		JSONObject json = parseObject(body);
		if (json == null) {
			throw new Status(400, detail, message);
		}
		return json;
	}

	/** The token of a "Bearer TOKEN" Authorization header, or null. */
	public static String bearer(String authorization) {
		return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : null;
	}

	/** The decoded "user:password" of a "Basic ..." Authorization header, or null. */
	public static String basic(String authorization) {
		return authorization != null && authorization.startsWith("Basic ")
				? new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8) : null;
	}

	/** Hands the "name=commit" arguments from index "from" on to setBranch, as the stand-ins' main methods take them. */
	public static void branches(String[] args, int from, BiConsumer<String, String> setBranch) {
		for (int i = from; i < args.length; i++) {
			String[] nameAndCommit = args[i].split("=", 2);
			setBranch.accept(nameAndCommit[0], nameAndCommit[1]);
		}
	}
}
