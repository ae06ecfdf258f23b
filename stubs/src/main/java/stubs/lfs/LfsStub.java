/*
 * Stand-in for a Git LFS server, for local runs and tests only; not a real service.
 * It answers what git-lfs calls, after git-lfs's public API description, from memory:
 *  - the batch API (POST <base>/objects/batch) with the basic transfer: uploads are PUT to and
 *    downloads are GET from <base>/objects/OID, and the objects are kept in memory;
 *  - the locks API: create (POST <base>/locks), list (GET <base>/locks, by path or id), verify
 *    (POST <base>/locks/verify) and unlock (POST <base>/locks/ID/unlock, force to unlock another's).
 * It asks for no login: a lock's owner is the Basic user name if one is sent, otherwise "stub".
 * Refs are not told apart.
 *
 * A repository reaches it through its LFS URL: git config lfs.url http://127.0.0.1:PORT/
 * (or the same in .lfsconfig).
 *
 * Run alone: java -cp ... stubs.lfs.LfsStub [port]
 */
package stubs.lfs;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import stubs.StubServer;

public final class LfsStub implements AutoCloseable {

	private static final String JSON = "application/vnd.git-lfs+json";

	private final StubServer server;
	private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
	private final Map<String, JSONObject> locks = new LinkedHashMap<>();
	private int nextLock = 1;

	private LfsStub(int port) throws IOException {
		server = new StubServer(port, this::handle);
	}

	/** Starts the stand-in on the loopback address; port 0 picks a free port. */
	public static LfsStub start(int port) throws IOException {
		return new LfsStub(port);
	}

	/** The LFS URL for lfs.url, with a closing slash. */
	public String getUrl() {
		return server.getUrl() + "/";
	}

	@Override
	public void close() {
		server.close();
	}

	private void handle(HttpExchange exchange, String body) throws IOException {
		List<String> path = StubServer.segments(exchange.getRequestURI().getRawPath());
		path.removeIf(String::isEmpty);
		String method = exchange.getRequestMethod();
		String user = StubServer.basic(exchange.getRequestHeaders().getFirst("Authorization"));
		String owner = user != null ? user.split(":", 2)[0] : "stub";
		int size = path.size();
		if (size == 2 && path.get(0).equals("objects") && path.get(1).equals("batch") && method.equals("POST")) {
			batch(exchange, StubServer.parseObject(body));
		} else if (size == 2 && path.get(0).equals("objects") && method.equals("PUT")) {
			objects.put(path.get(1), (byte[]) exchange.getAttribute("bytes"));
			exchange.sendResponseHeaders(200, -1);
		} else if (size == 2 && path.get(0).equals("objects") && method.equals("GET") && objects.containsKey(path.get(1))) {
			byte[] bytes = objects.get(path.get(1));
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} else if (size >= 1 && path.get(0).equals("locks")) {
			synchronized (this) {
				locks(exchange, method, path, StubServer.parseObject(body), owner);
			}
		} else {
			error(exchange, 404, "Not found: " + method + " " + exchange.getRequestURI());
		}
	}

	private void batch(HttpExchange exchange, JSONObject request) throws IOException {
		if (request == null || !(request.get("objects") instanceof JSONArray requested)) {
			error(exchange, 422, "The batch request holds no objects.");
			return;
		}
		boolean upload = "upload".equals(request.get("operation"));
		JSONArray answered = new JSONArray();
		for (Object o : requested) {
			JSONObject object = (JSONObject) o;
			String oid = (String) object.get("oid");
			JSONObject answer = new JSONObject();
			answer.put("oid", oid);
			answer.put("size", object.get("size"));
			answer.put("authenticated", true);
			if (upload ? !objects.containsKey(oid) : objects.containsKey(oid)) {
				JSONObject action = new JSONObject();
				action.put("href", getUrl() + "objects/" + oid);
				answer.put("actions", new JSONObject(Map.of(upload ? "upload" : "download", action)));
			} else if (!upload) {
				answer.put("error", new JSONObject(Map.of("code", 404, "message", "Object does not exist")));
			}
			answered.add(answer);
		}
		JSONObject response = new JSONObject();
		response.put("transfer", "basic");
		response.put("objects", answered);
		response.put("hash_algo", "sha256");
		StubServer.send(exchange, 200, JSON, response);
	}

	private void locks(HttpExchange exchange, String method, List<String> path, JSONObject request, String owner) throws IOException {
		int size = path.size();
		// Every matching lock comes back in one reply. Cursor and limit are not read and no
		// next_cursor is sent, whereas the Git LFS locks API pages this list.
		if (size == 1 && method.equals("GET")) {
			Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
			JSONArray list = new JSONArray();
			for (JSONObject lock : locks.values()) {
				if ((!query.containsKey("path") || query.get("path").equals(lock.get("path")))
						&& (!query.containsKey("id") || query.get("id").equals(lock.get("id")))) {
					list.add(lock);
				}
			}
			StubServer.send(exchange, 200, JSON, new JSONObject(Map.of("locks", list)));
		} else if (size == 1 && method.equals("POST") && request != null && request.get("path") instanceof String file) {
			for (JSONObject lock : locks.values()) {
				if (lock.get("path").equals(file)) {
					StubServer.send(exchange, 409, JSON, new JSONObject(Map.of("lock", lock, "message", "already created lock")));
					return;
				}
			}
			JSONObject lock = new JSONObject();
			lock.put("id", String.valueOf(nextLock++));
			lock.put("path", file);
			lock.put("locked_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
			lock.put("owner", new JSONObject(Map.of("name", owner)));
			locks.put((String) lock.get("id"), lock);
			StubServer.send(exchange, 201, JSON, new JSONObject(Map.of("lock", lock)));
		} else if (size == 2 && path.get(1).equals("verify") && method.equals("POST")) {
			// Verify likewise answers with all locks at once and no next_cursor, though the API
			// pages ours and theirs by cursor and limit.
			JSONArray ours = new JSONArray();
			JSONArray theirs = new JSONArray();
			for (JSONObject lock : locks.values()) {
				(owner.equals(((JSONObject) lock.get("owner")).get("name")) ? ours : theirs).add(lock);
			}
			StubServer.send(exchange, 200, JSON, new JSONObject(Map.of("ours", ours, "theirs", theirs)));
		} else if (size == 3 && path.get(2).equals("unlock") && method.equals("POST")) {
			JSONObject lock = locks.get(path.get(1));
			if (lock == null) {
				error(exchange, 404, "No lock " + path.get(1));
			} else if (!owner.equals(((JSONObject) lock.get("owner")).get("name")) && (request == null || !Boolean.TRUE.equals(request.get("force")))) {
				error(exchange, 403, "The lock belongs to another user; unlock with force.");
			} else {
				locks.remove(path.get(1));
				StubServer.send(exchange, 200, JSON, new JSONObject(Map.of("lock", lock)));
			}
		} else {
			error(exchange, 404, "Not found: " + method + " " + exchange.getRequestURI());
		}
	}

	private static void error(HttpExchange exchange, int code, String message) throws IOException {
		StubServer.send(exchange, code, JSON, new JSONObject(Map.of("message", message)));
	}

	public static void main(String[] args) throws IOException {
		LfsStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("LFS stand-in on " + stub.getUrl() + " (git config lfs.url " + stub.getUrl() + ")");
	}
}
