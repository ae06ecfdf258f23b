/*
 * Stand-in for a self-managed GitLab server, for local runs and tests only; not the real service.
 * It answers the REST API v4 calls of the program's GitLab provider (<base>/api/v4/...) from its
 * own in-memory data: users, projects with their branches, merge requests and their discussions.
 * Merge requests and notes posted to it are stored and listed afterwards; closing and merging
 * change their state.
 *
 * The program reaches it through a self-managed GitLab account whose URL is this server's base URL
 * (http://127.0.0.1:PORT/); the provider then uses <base>/api/v4.
 *
 * Run alone: java -cp ... stubs.gitlab.GitLabStub [port [token username group/project branch=oid...]]
 */
package stubs.gitlab;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import stubs.StubServer;
import stubs.StubServer.Status;

public final class GitLabStub implements AutoCloseable {

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC);

	public static final class User {
		public final long id;
		public final String username;
		public final String name;

		User(long id, String username, String name) {
			this.id = id;
			this.username = username;
			this.name = name;
		}
	}

	public static final class Project {
		public final long id;
		public final String path;
		public final Project forkedFrom;
		public final Map<String, String> branches = new LinkedHashMap<>();
		final List<User> members = new ArrayList<>();
		String defaultBranch;

		Project(long id, String path, Project forkedFrom, String defaultBranch) {
			this.id = id;
			this.path = path;
			this.forkedFrom = forkedFrom;
			this.defaultBranch = defaultBranch;
		}

		String name() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	public static final class MergeRequest {
		public final long id;
		public final long iid;
		public final Project target;
		public final Project source;
		public final String targetBranch;
		public final String sourceBranch;
		public final User author;
		public final String baseSha;
		public String title;
		public String description;
		public String state = "opened";
		public User assignee;
		public Instant updatedAt = Instant.now();
		public final List<Discussion> discussions = new ArrayList<>();

		MergeRequest(long id, long iid, Project target, String targetBranch, Project source, String sourceBranch, User author) {
			this.id = id;
			this.iid = iid;
			this.target = target;
			this.targetBranch = targetBranch;
			this.source = source;
			this.sourceBranch = sourceBranch;
			this.author = author;
			this.baseSha = target.branches.get(targetBranch);
		}

		String headSha() {
			return source.branches.get(sourceBranch);
		}
	}

	public static final class Discussion {
		public final String id = UUID.randomUUID().toString().replace("-", "");
		public final List<Note> notes = new ArrayList<>();
	}

	public static final class Note {
		public final long id;
		public final User author;
		public final JSONObject position;
		public String body;
		public Instant updatedAt = Instant.now();

		Note(long id, User author, String body, JSONObject position) {
			this.id = id;
			this.author = author;
			this.body = body;
			this.position = position;
		}
	}

	private final StubServer server;
	private long nextId = 100;
	private final Map<String, User> usersByToken = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<Long, Project> projects = new LinkedHashMap<>();
	private final List<MergeRequest> mergeRequests = new ArrayList<>();

	private GitLabStub(int port) throws IOException {
		server = new StubServer(port, this::handle);
	}

	/** Starts the stand-in on the loopback address; port 0 picks a free port. */
	public static GitLabStub start(int port) throws IOException {
		return new GitLabStub(port);
	}

	/** The URL to enter for the self-managed GitLab account. */
	public String getBaseUrl() {
		return server.getUrl() + "/";
	}

	@Override
	public void close() {
		server.close();
	}

	public synchronized User addUser(String username, String token) {
		User user = new User(++nextId, username, username.substring(0, 1).toUpperCase(Locale.ROOT) + username.substring(1));
		users.put(username.toLowerCase(Locale.ROOT), user);
		if (token != null) {
			usersByToken.put(token, user);
		}
		return user;
	}

	/** Adds a project at "namespace/name" whose members include the given user; forkedFrom may be null. */
	public synchronized Project addProject(String path, User member, String defaultBranch, Project forkedFrom) {
		Project project = new Project(++nextId, path, forkedFrom, defaultBranch);
		project.members.add(member);
		projects.put(project.id, project);
		return project;
	}

	/** Sets a branch of a project to a commit, as a push would. */
	public synchronized void setBranch(Project project, String branch, String sha) {
		project.branches.put(branch, sha);
	}

	public synchronized List<MergeRequest> getMergeRequests() {
		return new ArrayList<>(mergeRequests);
	}

	// ---- HTTP -------------------------------------------------------------------------------

	private void handle(HttpExchange exchange, String body) throws IOException {
		Object answer;
		int code = 200;
		try {
			String path = exchange.getRequestURI().getRawPath();
			if (!path.startsWith("/api/v4/")) {
				throw new Status(404, "404 Not Found");
			}
			User user = authenticate(exchange);
			JSONObject json = body.isBlank() ? new JSONObject() : StubServer.parse(body, null, "400 Bad request - body is not a JSON object");
			Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
			List<String> segments = StubServer.segments(path.substring("/api/v4/".length()));
			synchronized (this) {
				answer = route(exchange.getRequestMethod(), segments, query, json, user);
			}
			if (exchange.getRequestMethod().equals("POST")) {
				code = 201;
			} else if (answer == null) {
				code = 204;
			}
		} catch (Status status) {
			code = status.code;
			JSONObject error = new JSONObject();
			error.put("message", status.getMessage());
			answer = error;
		}
		StubServer.send(exchange, code, "application/json", answer);
	}

	private synchronized User authenticate(HttpExchange exchange) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		// Only these headers are read; real GitLab also takes the token from a private_token or
		// access_token query parameter.
		String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7)
				: exchange.getRequestHeaders().getFirst("Private-Token");
		User user = token != null ? usersByToken.get(token.trim()) : null;
		if (user == null) {
			throw new Status(401, "401 Unauthorized");
		}
		return user;
	}

	private Object route(String method, List<String> s, Map<String, String> query, JSONObject body, User user) {
		String first = s.getFirst();
		if (first.equals("user") && s.size() == 1 && method.equals("GET")) {
			return toJson(user);
		}
		if (first.equals("users") && s.size() == 1 && method.equals("GET")) {
			JSONArray array = new JSONArray();
			User found = users.get(String.valueOf(query.get("username")).toLowerCase(Locale.ROOT));
			if (found != null) {
				array.add(toJson(found));
			}
			return array;
		}
		if (!first.equals("projects")) {
			throw new Status(404, "404 Not Found");
		}
		if (s.size() == 1 && method.equals("GET")) {
			List<Object> list = new ArrayList<>();
			for (Project project : projects.values()) {
				// Lists only projects the caller is a member of, as if membership=true were always
				// set; real GitLab also lists every other project visible to the caller unless
				// that parameter is given.
				if (project.members.contains(user)) {
					list.add(toJson(project));
				}
			}
			return page(list, query);
		}
		Project project = project(s.get(1));
		if (s.size() == 2 && method.equals("GET")) {
			return toJson(project);
		}
		if (!s.get(2).equals("merge_requests")) {
			throw new Status(404, "404 Not Found");
		}
		if (s.size() == 3) {
			if (method.equals("POST")) {
				return toJson(createMergeRequest(project, body, user));
			}
			List<Object> list = new ArrayList<>();
			String state = query.getOrDefault("state", "all");
			for (MergeRequest mr : mergeRequests) {
				if (mr.target == project && (state.equals("all") || state.equals(mr.state))) {
					list.add(toJson(mr));
				}
			}
			// Always newest updated_at first, ignoring order_by and sort; real GitLab orders by
			// created_at descending unless told otherwise.
			list.sort((a, b) -> String.valueOf(((JSONObject) b).get("updated_at")).compareTo(String.valueOf(((JSONObject) a).get("updated_at"))));
			return page(list, query);
		}
		MergeRequest mr = mergeRequest(project, s.get(3));
		if (s.size() == 4) {
			if (method.equals("PUT")) {
				updateMergeRequest(mr, body);
			}
			return toJson(mr);
		}
		switch (s.get(4)) {
			// Accepted with any HTTP method here; real GitLab merges only on PUT.
			case "merge" -> {
				if (!mr.state.equals("opened")) {
					throw new Status(406, "406 Method Not Allowed");
				}
				if (body.get("sha") != null && !body.get("sha").equals(mr.headSha())) {
					throw new Status(409, "SHA does not match HEAD of source branch: " + mr.headSha());
				}
				mr.state = "merged";
				mr.target.branches.put(mr.targetBranch, mr.headSha());
				mr.updatedAt = Instant.now();
				return toJson(mr);
			}
			case "discussions" -> {
				if (s.size() == 5) {
					if (method.equals("POST")) {
						Discussion discussion = new Discussion();
						discussion.notes.add(note(mr, body, user));
						mr.discussions.add(discussion);
						return toJson(discussion);
					}
					List<Object> list = new ArrayList<>();
					for (Discussion discussion : mr.discussions) {
						list.add(toJson(discussion));
					}
					return page(list, query);
				}
				Discussion discussion = mr.discussions.stream().filter(d -> d.id.equals(s.get(5))).findFirst()
						.orElseThrow(() -> new Status(404, "404 Discussion Not Found"));
				if (s.size() == 7 && s.get(6).equals("notes") && method.equals("POST")) {
					Note note = note(mr, body, user);
					discussion.notes.add(note);
					return toJson(note);
				}
				throw new Status(404, "404 Not Found");
			}
			case "notes" -> {
				if (s.size() != 6) {
					throw new Status(404, "404 Not Found");
				}
				for (Discussion discussion : mr.discussions) {
					for (Note note : discussion.notes) {
						if (String.valueOf(note.id).equals(s.get(5))) {
							if (note.author != user) {
								throw new Status(403, "403 Forbidden");
							}
							mr.updatedAt = Instant.now();
							// Any method other than DELETE edits the note here; real GitLab edits
							// a note only on PUT.
							if (method.equals("DELETE")) {
								discussion.notes.remove(note);
								if (discussion.notes.isEmpty()) {
									mr.discussions.remove(discussion);
								}
								return null;
							}
							note.body = requireText(body, "body");
							note.updatedAt = Instant.now();
							return toJson(note);
						}
					}
				}
				throw new Status(404, "404 Note Not Found");
			}
			default -> throw new Status(404, "404 Not Found");
		}
	}

	private Project project(String idOrPath) {
		for (Project project : projects.values()) {
			if (String.valueOf(project.id).equals(idOrPath) || project.path.equalsIgnoreCase(idOrPath)) {
				return project;
			}
		}
		throw new Status(404, "404 Project Not Found");
	}

	private MergeRequest mergeRequest(Project project, String iid) {
		for (MergeRequest mr : mergeRequests) {
			if (mr.target == project && String.valueOf(mr.iid).equals(iid)) {
				return mr;
			}
		}
		throw new Status(404, "404 Not found");
	}

	private MergeRequest createMergeRequest(Project source, JSONObject body, User user) {
		Project target = body.get("target_project_id") instanceof Number id ? project(String.valueOf(id)) : source;
		String sourceBranch = requireText(body, "source_branch");
		String targetBranch = requireText(body, "target_branch");
		String title = requireText(body, "title");
		if (!source.branches.containsKey(sourceBranch) || !target.branches.containsKey(targetBranch)) {
			throw new Status(404, "404 Branch Not Found");
		}
		for (MergeRequest mr : mergeRequests) {
			if (mr.state.equals("opened") && mr.source == source && mr.sourceBranch.equals(sourceBranch)
					&& mr.target == target && mr.targetBranch.equals(targetBranch)) {
				throw new Status(409, "Another open merge request already exists for this source branch: !" + mr.iid);
			}
		}
		long iid = 1;
		for (MergeRequest mr : mergeRequests) {
			if (mr.target == target) {
				iid = Math.max(iid, mr.iid + 1);
			}
		}
		MergeRequest mr = new MergeRequest(++nextId, iid, target, targetBranch, source, sourceBranch, user);
		mr.title = title;
		mr.description = (String) body.get("description");
		if (body.get("assignee_id") instanceof Number id) {
			mr.assignee = users.values().stream().filter(u -> u.id == id.longValue()).findFirst().orElse(null);
		}
		mergeRequests.add(mr);
		return mr;
	}

	private void updateMergeRequest(MergeRequest mr, JSONObject body) {
		Object event = body.get("state_event");
		if ("close".equals(event) && mr.state.equals("opened")) {
			mr.state = "closed";
		} else if ("reopen".equals(event) && mr.state.equals("closed")) {
			mr.state = "opened";
		}
		if (body.get("title") instanceof String title) {
			mr.title = title;
		}
		if (body.get("description") instanceof String description) {
			mr.description = description;
		}
		mr.updatedAt = Instant.now();
	}

	private Note note(MergeRequest mr, JSONObject body, User user) {
		JSONObject position = (JSONObject) body.get("position");
		if (position != null && !Objects.equals(position.get("head_sha"), mr.headSha())) {
			throw new Status(400, "400 Bad request - Note {:line_code=>[\"can't be blank\", \"must be a valid line code\"]}");
		}
		mr.updatedAt = Instant.now();
		return new Note(++nextId, user, requireText(body, "body"), position);
	}

	private static String requireText(JSONObject body, String name) {
		if (!(body.get(name) instanceof String text) || text.isEmpty()) {
			throw new Status(400, name + " is missing");
		}
		return text;
	}

	/** The page of a list that the "page" and "per_page" parameters ask for (20 a page unless given). */
	private static JSONArray page(List<Object> list, Map<String, String> query) {
		int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
		int perPage = Math.min(100, Math.max(1, Integer.parseInt(query.getOrDefault("per_page", "20"))));
		JSONArray array = new JSONArray();
		for (int i = (page - 1) * perPage; i < Math.min(list.size(), page * perPage); i++) {
			array.add(list.get(i));
		}
		return array;
	}

	// ---- JSON -------------------------------------------------------------------------------

	private JSONObject toJson(User user) {
		JSONObject json = new JSONObject();
		json.put("id", user.id);
		json.put("username", user.username);
		json.put("name", user.name);
		json.put("state", "active");
		json.put("web_url", getBaseUrl() + user.username);
		return json;
	}

	private JSONObject toJson(Project project) {
		JSONObject json = new JSONObject();
		json.put("id", project.id);
		json.put("name", project.name());
		json.put("path", project.name());
		json.put("path_with_namespace", project.path);
		json.put("default_branch", project.branches.isEmpty() ? null : project.defaultBranch);
		json.put("http_url_to_repo", getBaseUrl() + project.path + ".git");
		json.put("ssh_url_to_repo", "git@127.0.0.1:" + project.path + ".git");
		json.put("web_url", getBaseUrl() + project.path);
		if (project.forkedFrom != null) {
			json.put("forked_from_project", toJson(project.forkedFrom));
		}
		return json;
	}

	private JSONObject toJson(MergeRequest mr) {
		JSONObject json = new JSONObject();
		json.put("id", mr.id);
		json.put("iid", mr.iid);
		json.put("project_id", mr.target.id);
		json.put("source_project_id", mr.source.id);
		json.put("target_project_id", mr.target.id);
		json.put("title", mr.title);
		json.put("description", mr.description);
		json.put("state", mr.state);
		json.put("source_branch", mr.sourceBranch);
		json.put("target_branch", mr.targetBranch);
		json.put("sha", mr.headSha());
		json.put("author", toJson(mr.author));
		json.put("assignee", mr.assignee != null ? toJson(mr.assignee) : null);
		json.put("updated_at", DATE.format(mr.updatedAt));
		json.put("web_url", getBaseUrl() + mr.target.path + "/-/merge_requests/" + mr.iid);
		JSONObject diffRefs = new JSONObject();
		diffRefs.put("base_sha", mr.baseSha);
		diffRefs.put("start_sha", mr.baseSha);
		diffRefs.put("head_sha", mr.headSha());
		json.put("diff_refs", diffRefs);
		return json;
	}

	private JSONObject toJson(Discussion discussion) {
		JSONObject json = new JSONObject();
		json.put("id", discussion.id);
		json.put("individual_note", discussion.notes.size() == 1 && discussion.notes.getFirst().position == null);
		JSONArray notes = new JSONArray();
		for (Note note : discussion.notes) {
			notes.add(toJson(note));
		}
		json.put("notes", notes);
		return json;
	}

	private JSONObject toJson(Note note) {
		JSONObject json = new JSONObject();
		json.put("id", note.id);
		json.put("type", note.position != null ? "DiffNote" : "DiscussionNote");
		json.put("body", note.body);
		json.put("author", toJson(note.author));
		json.put("updated_at", DATE.format(note.updatedAt));
		// created_at repeats updated_at, so it moves when the note is edited; in real GitLab it
		// keeps the creation time.
		json.put("created_at", DATE.format(note.updatedAt));
		json.put("system", false);
		json.put("resolvable", note.position != null);
		// Always false, as no request here resolves a note, unlike real GitLab, where diff notes
		// can be resolved.
		json.put("resolved", false);
		json.put("position", note.position);
		return json;
	}

	public static void main(String[] args) throws IOException {
		GitLabStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length >= 4) {
			User user = stub.addUser(args[2], args[1]);
			Project project = stub.addProject(args[3], user, "main", null);
			StubServer.branches(args, 4, (name, sha) -> stub.setBranch(project, name, sha));
		}
		System.out.println("GitLab stand-in on " + stub.getBaseUrl() + " (REST: " + stub.getBaseUrl() + "api/v4)");
	}
}
