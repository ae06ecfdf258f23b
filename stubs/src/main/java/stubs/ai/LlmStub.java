/*
 * Stand-in for an LLM server, for local runs and tests only; not a real model.
 * It answers the two chat APIs the program's AI commit message clients stream from:
 *  - OpenAI style (types openai, github, mistral): POST <base>chat/completions with a Bearer API
 *    key, answered as server-sent events ("data: {choices:[{delta:{content}}]}" ... "data: [DONE]");
 *  - Ollama (type ollama): POST <base>api/chat without a key, answered as one JSON object a line.
 * The reply is worked out from the request itself: it reads the Git diff at the end of the user's
 * message and writes a commit message naming the changed files (added, removed or updated) with a
 * body line per file counting its added and removed lines, streamed in small pieces.
 * Requests for a model it does not serve, or with an unknown API key, get the API's error body.
 *
 * The program reaches it through its git config, e.g.
 *   ai-llm.stub.type openai, ai-llm.stub.url http://127.0.0.1:PORT/v1/, ai-llm.stub.model stub-model,
 *   ai-llm.stub.apiKey KEY
 *
 * Run alone: java -cp ... stubs.ai.LlmStub [port [model apiKey]]
 */
package stubs.ai;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import stubs.StubServer;

public final class LlmStub implements AutoCloseable {

	private static final String DIFF_MARKER = "The changes as Git diff:\n\n";

	private final StubServer server;
	private final Set<String> models = new HashSet<>();
	private final Set<String> apiKeys = new HashSet<>();
	private final List<String> prompts = new ArrayList<>();

	private LlmStub(int port) throws IOException {
		server = new StubServer(port, this::handle);
	}

	/** Starts the stand-in on the loopback address; port 0 picks a free port. */
	public static LlmStub start(int port) throws IOException {
		return new LlmStub(port);
	}

	/** The base URL; the program's ai-llm url may add a path below it (e.g. "v1/"). */
	public String getBaseUrl() {
		return server.getUrl() + "/";
	}

	@Override
	public void close() {
		server.close();
	}

	public synchronized void addModel(String model) {
		models.add(model);
	}

	public synchronized void addApiKey(String key) {
		apiKeys.add(key);
	}

	/** The user messages received so far. */
	public synchronized List<String> getPrompts() {
		return new ArrayList<>(prompts);
	}

	private void handle(HttpExchange exchange, String body) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean ollama = path.endsWith("/api/chat");
		if (!exchange.getRequestMethod().equals("POST") || !ollama && !path.endsWith("/chat/completions")) {
			error(exchange, 404, false, "not_found", "No route " + exchange.getRequestMethod() + " " + path);
			return;
		}
		if (!ollama) {
			String key = StubServer.bearer(exchange.getRequestHeaders().getFirst("Authorization"));
			boolean known;
			synchronized (this) {
				known = key != null && apiKeys.contains(key);
			}
			if (!known) {
				error(exchange, 401, false, "invalid_api_key", "Incorrect API key provided.");
				return;
			}
		}
		JSONObject request = StubServer.parseObject(body);
		if (request == null) {
			error(exchange, 400, ollama, "invalid_request_error", "The request body is not a JSON object.");
			return;
		}
		String model = String.valueOf(request.get("model"));
		String prompt = lastUserMessage(request);
		synchronized (this) {
			if (!models.contains(model)) {
				error(exchange, 404, ollama, "model_not_found", "The model '" + model + "' does not exist.");
				return;
			}
			if (prompt == null) {
				error(exchange, 400, ollama, "invalid_request_error", "'messages' holds no user message.");
				return;
			}
			prompts.add(prompt);
		}
		// A request without "stream" is streamed here, whereas the OpenAI chat API answers it as
		// one JSON object, since there stream defaults to false.
		stream(exchange, ollama, !Boolean.FALSE.equals(request.get("stream")), commitMessage(prompt));
	}

	private static String lastUserMessage(JSONObject request) {
		String prompt = null;
		if (request.get("messages") instanceof JSONArray messages) {
			for (Object m : messages) {
				if (m instanceof JSONObject message && "user".equals(message.get("role")) && message.get("content") instanceof String content) {
					prompt = content;
				}
			}
		}
		return prompt;
	}

	/** The reply: a subject naming the changed files and a line per file with its line counts. */
	static String commitMessage(String prompt) {
		int start = prompt.indexOf(DIFF_MARKER);
		String diff = start >= 0 ? prompt.substring(start + DIFF_MARKER.length()) : "";
		Map<String, int[]> files = new LinkedHashMap<>(); // name -> {added lines, removed lines, kind: 0 changed, 1 new, 2 deleted}
		int[] current = null;
		for (String line : diff.split("\n")) {
			if (line.startsWith("diff --git ")) {
				String name = line.substring(line.lastIndexOf(" b/") + 3);
				current = files.computeIfAbsent(name, n -> new int[3]);
			} else if (current != null && line.startsWith("new file mode")) {
				current[2] = 1;
			} else if (current != null && line.startsWith("deleted file mode")) {
				current[2] = 2;
			} else if (current != null && line.startsWith("+") && !line.startsWith("+++")) {
				current[0]++;
			} else if (current != null && line.startsWith("-") && !line.startsWith("---")) {
				current[1]++;
			}
		}
		if (files.isEmpty()) {
			return "Describe the change\n\nThe request held no Git diff to summarise.";
		}
		boolean allNew = files.values().stream().allMatch(f -> f[2] == 1);
		boolean allDeleted = files.values().stream().allMatch(f -> f[2] == 2);
		String verb = allNew ? "Add" : allDeleted ? "Remove" : "Update";
		StringBuilder message = new StringBuilder(verb).append(' ')
				.append(files.size() <= 3 ? String.join(", ", files.keySet()) : files.size() + " files").append("\n\n");
		for (Map.Entry<String, int[]> file : files.entrySet()) {
			int[] f = file.getValue();
			message.append("- ").append(file.getKey()).append(f[2] == 1 ? " (new)" : f[2] == 2 ? " (deleted)" : "")
					.append(": ").append(f[0]).append(" line(s) added, ").append(f[1]).append(" removed\n");
		}
		return message.toString().stripTrailing();
	}

	private static void stream(HttpExchange exchange, boolean ollama, boolean streaming, String answer) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", ollama ? "application/x-ndjson" : streaming ? "text/event-stream" : "application/json");
		exchange.sendResponseHeaders(200, 0);
		try (OutputStream out = exchange.getResponseBody()) {
			if (!streaming) {
				JSONObject message = new JSONObject();
				message.put("role", "assistant");
				message.put("content", answer);
				JSONObject reply = new JSONObject();
				if (ollama) {
					reply.put("message", message);
					reply.put("done", true);
				} else {
					JSONObject choice = new JSONObject();
					choice.put("message", message);
					choice.put("finish_reason", "stop");
					JSONArray choices = new JSONArray();
					choices.add(choice);
					reply.put("choices", choices);
				}
				out.write(reply.toJSONString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			// pieces of a few words, as a model streams tokens
			List<String> pieces = new ArrayList<>();
			for (int i = 0; i < answer.length(); ) {
				int end = Math.min(answer.length(), i + 12);
				pieces.add(answer.substring(i, end));
				i = end;
			}
			for (String piece : pieces) {
				out.write(chunk(ollama, piece, false));
				out.flush();
			}
			out.write(chunk(ollama, "", true));
			if (!ollama) {
				out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] chunk(boolean ollama, String text, boolean last) {
		JSONObject json = new JSONObject();
		if (ollama) {
			JSONObject message = new JSONObject();
			message.put("role", "assistant");
			message.put("content", text);
			json.put("message", message);
			json.put("done", last);
			// The closing Ollama line holds only an empty message and done true, without the
			// model, timestamp and timing and token counts Ollama adds.
			return (json.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8);
		}
		JSONObject delta = new JSONObject();
		if (!last) {
			delta.put("content", text);
		}
		JSONObject choice = new JSONObject();
		choice.put("index", 0L);
		choice.put("delta", delta);
		choice.put("finish_reason", last ? "stop" : null);
		JSONArray choices = new JSONArray();
		choices.add(choice);
		// These chunks carry no id, model or created field, unlike those of the OpenAI API.
		json.put("object", "chat.completion.chunk");
		json.put("choices", choices);
		return ("data: " + json.toJSONString() + "\n\n").getBytes(StandardCharsets.UTF_8);
	}

	private static void error(HttpExchange exchange, int code, boolean ollama, String type, String message) throws IOException {
		JSONObject json = new JSONObject();
		if (ollama) {
			json.put("error", message);
		} else {
			JSONObject error = new JSONObject();
			error.put("message", message);
			error.put("type", type);
			json.put("error", error);
		}
		StubServer.send(exchange, code, "application/json", json);
	}

	public static void main(String[] args) throws IOException {
		LlmStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		stub.addModel(args.length > 1 ? args[1] : "stub-model");
		stub.addApiKey(args.length > 2 ? args[2] : "stub-key");
		System.out.println("LLM stand-in on " + stub.getBaseUrl() + " (OpenAI: " + stub.getBaseUrl() + "v1/chat/completions, Ollama: "
				+ stub.getBaseUrl() + "api/chat)");
	}
}
