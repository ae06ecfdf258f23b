/*
 * Stand-in for Bitbucket Cloud (bitbucket.org), for local runs and tests only; not the real service.
 * It answers the calls of the program's Bitbucket provider from its own in-memory data: the OAuth
 * token endpoint (<base>/site/oauth2/authorize and access_token) and REST API 2.0 (<base>/api/2.0/...):
 * the user, repositories with their branches, pull requests and their comments. Pull requests and
 * comments posted to it are stored and listed afterwards; declining and merging change their state.
 *
 * The program reaches it when the system property "norterex.bitbucket.url" (in tests: the current
 * SystemProperties prefix + ".bitbucket.url") is this server's base URL (http://127.0.0.1:PORT); the
 * account's refresh token is then traded here for an access token.
 *
 * Run alone: java -cp ... stubs.bitbucket.BitbucketStub [port [refreshToken username owner/repo branch=hash...]]
 */
package stubs.bitbucket;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import stubs.StubServer;
import stubs.StubServer.Status;

public final class BitbucketStub implements AutoCloseable {

	/** Bitbucket's time stamps: microseconds and a "+00:00" offset. */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSxxx").withZone(ZoneOffset.UTC);

	public static final class User {
		public final String username;
		public final String accountId;
		final String displayName;

		User(String username, String accountId) {
			this.username = username;
			this.accountId = accountId;
			this.displayName = Character.toUpperCase(username.charAt(0)) + username.substring(1);
		}
	}

	public static final class Repository {
		public final String fullName;
		public final User owner;
		public final Repository parent;
		public final Map<String, String> branches = new LinkedHashMap<>();
		final String mainBranch;

		Repository(String fullName, User owner, Repository parent, String mainBranch) {
			this.fullName = fullName;
			this.owner = owner;
			this.parent = parent;
			this.mainBranch = mainBranch;
		}
	}

	public static final class PullRequest {
		public final long id;
		public final Repository destination;
		public final String destinationBranch;
		public final Repository source;
		public final String sourceBranch;
		public final User author;
		public final String title;
		public final String description;
		public final Instant createdOn = Instant.now();
		public String state = "OPEN";
		public Instant updatedOn = createdOn;
		public final List<Comment> comments = new ArrayList<>();

		PullRequest(long id, Repository destination, String destinationBranch, Repository source, String sourceBranch, User author,
		            String title, String description) {
			this.id = id;
			this.destination = destination;
			this.destinationBranch = destinationBranch;
			this.source = source;
			this.sourceBranch = sourceBranch;
			this.author = author;
			this.title = title;
			this.description = description;
		}
	}

	public static final class Comment {
		public final long id;
		public final User user;
		public final Long parentId;
		public final JSONObject inline;
		public String raw;
		public boolean deleted;
		public Instant updatedOn = Instant.now();

		Comment(long id, User user, Long parentId, JSONObject inline, String raw) {
			this.id = id;
			this.user = user;
			this.parentId = parentId;
			this.inline = inline;
			this.raw = raw;
		}
	}

	private final StubServer server;
	private long nextId = 100;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> refreshTokens = new HashMap<>();
	private final Map<String, User> accessTokens = new HashMap<>();
	private final Map<String, User> codes = new HashMap<>();
	private final Map<String, Repository> repositories = new LinkedHashMap<>();
	private final List<PullRequest> pullRequests = new ArrayList<>();

	private BitbucketStub(int port) throws IOException {
		server = new StubServer(port, this::handle);
	}

	/** Starts the stand-in on the loopback address; port 0 picks a free port. */
	public static BitbucketStub start(int port) throws IOException {
		return new BitbucketStub(port);
	}

	/** The value of the "bitbucket.url" system property. */
	public String getBaseUrl() {
		return server.getUrl();
	}

	@Override
	public void close() {
		server.close();
	}

	/** Adds a user whose OAuth refresh token is the given one; the first user is the one who authorizes in the browser step. */
	public synchronized User addUser(String username, String refreshToken) {
		User user = new User(username, "557058:" + UUID.nameUUIDFromBytes(username.getBytes(StandardCharsets.UTF_8)));
		users.put(username, user);
		if (refreshToken != null) {
			refreshTokens.put(refreshToken, user);
		}
		return user;
	}

	/** Adds the repository "owner/slug" of an existing user; parent is the repository it was forked from, or null. */
	public synchronized Repository addRepository(String fullName, Repository parent, String mainBranch) {
		Repository repository = new Repository(fullName, users.get(fullName.substring(0, fullName.indexOf('/'))), parent, mainBranch);
		repositories.put(fullName, repository);
		return repository;
	}

	/** Sets a branch of a repository to a commit, as a push would. */
	public synchronized void setBranch(Repository repository, String branch, String hash) {
		repository.branches.put(branch, hash);
	}

	public synchronized List<PullRequest> getPullRequests() {
		return new ArrayList<>(pullRequests);
	}

	// ---- HTTP -------------------------------------------------------------------------------

	private void handle(HttpExchange exchange, String body) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, List<String>> query = StubServer.queryAll(exchange.getRequestURI().getRawQuery());
		JSONObject answer;
		int code = 200;
		try {
			synchronized (this) {
				// The first user added is let through at once and sent back with a code, while
				// Bitbucket first shows its own login and consent page.
				if (path.equals("/site/oauth2/authorize")) {
					authorize(exchange, query);
					return;
				}
				if (path.equals("/site/oauth2/access_token") && exchange.getRequestMethod().equals("POST")) {
					answer = token(exchange, StubServer.queryAll(body));
				} else if (path.startsWith("/api/2.0/")) {
					User user = authenticate(exchange);
					List<String> segments = StubServer.segments(path.substring("/api/2.0/".length()));
					answer = route(exchange.getRequestMethod(), segments, query, body.isBlank() ? new JSONObject() : StubServer.parse(body, null, "Invalid JSON body"), user);
					if (answer == null) {
						code = 204;
					} else if (exchange.getRequestMethod().equals("POST") && List.of("pullrequests", "comments").contains(segments.getLast())) {
						code = 201;
					}
				} else {
					throw new Status(404, "Resource not found");
				}
			}
		} catch (Status status) {
			code = status.code;
			answer = new JSONObject();
			answer.put("type", "error");
			JSONObject error = new JSONObject();
			error.put("message", status.getMessage());
			answer.put("error", error);
		}
		StubServer.send(exchange, code, "application/json", answer);
	}

	/** The browser step: the first user authorizes at once and is sent back to redirect_uri with a code. */
	private void authorize(HttpExchange exchange, Map<String, List<String>> query) throws IOException {
		String redirect = first(query, "redirect_uri");
		if (redirect == null || !"code".equals(first(query, "response_type")) || users.isEmpty()) {
			throw new Status(400, "Invalid authorization request");
		}
		String code = UUID.randomUUID().toString();
		codes.put(code, users.values().iterator().next());
		exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
		exchange.sendResponseHeaders(302, -1);
	}

	private JSONObject token(HttpExchange exchange, Map<String, List<String>> form) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		// Only the "Basic " prefix is checked here, so any client id and secret pass; Bitbucket
		// rejects unknown client credentials.
		if (authorization == null || !authorization.startsWith("Basic ")) {
			throw new Status(401, "Client credentials missing");
		}
		String grant = first(form, "grant_type");
		User user;
		String refreshToken;
		if ("refresh_token".equals(grant)) {
			refreshToken = first(form, "refresh_token");
			user = refreshTokens.get(refreshToken);
		} else if ("authorization_code".equals(grant)) {
			user = codes.remove(first(form, "code"));
			refreshToken = UUID.randomUUID().toString();
			if (user != null) {
				refreshTokens.put(refreshToken, user);
			}
		} else {
			throw new Status(400, "Unsupported grant type: " + grant);
		}
		if (user == null) {
			throw new Status(400, "invalid_grant");
		}
		// Access tokens stay valid for as long as the stub runs, whatever expires_in says;
		// Bitbucket's expire after that many seconds.
		String accessToken = UUID.randomUUID().toString();
		accessTokens.put(accessToken, user);
		JSONObject json = new JSONObject();
		json.put("access_token", accessToken);
		json.put("refresh_token", refreshToken);
		json.put("token_type", "bearer");
		json.put("expires_in", 7200L);
		json.put("scopes", "account repository pullrequest:write");
		return json;
	}

	private User authenticate(HttpExchange exchange) {
		User user = accessTokens.get(StubServer.bearer(exchange.getRequestHeaders().getFirst("Authorization")));
		if (user == null) {
			throw new Status(401, "Access token expired.");
		}
		return user;
	}

	private static String first(Map<String, List<String>> query, String name) {
		List<String> values = query.get(name);
		return values != null ? values.getFirst() : null;
	}

	private JSONObject route(String method, List<String> s, Map<String, List<String>> query, JSONObject body, User user) {
		if (s.equals(List.of("user")) && method.equals("GET")) {
			return toJson(user);
		}
		if (!s.getFirst().equals("repositories")) {
			throw new Status(404, "Resource not found");
		}
		// Only the caller's own repositories are listed here, while on Bitbucket this path lists
		// all public repositories.
		if (s.size() == 1 && method.equals("GET")) {
			List<JSONObject> list = new ArrayList<>();
			for (Repository repository : repositories.values()) {
				if (repository.owner == user) {
					list.add(toJson(repository, user));
				}
			}
			return page(list, query, "repositories");
		}
		if (s.size() < 3) {
			throw new Status(404, "Resource not found");
		}
		Repository repository = repositories.get(s.get(1) + "/" + s.get(2));
		if (repository == null) {
			throw new Status(404, "Repository " + s.get(1) + "/" + s.get(2) + " not found");
		}
		if (s.size() == 3 && method.equals("GET")) {
			return toJson(repository, user);
		}
		// Only commits at a branch head are found, and only by a prefix of at least 7 characters;
		// Bitbucket finds any commit of the repository.
		if (s.get(3).equals("commit") && s.size() == 5 && method.equals("GET")) {
			for (String hash : repository.branches.values()) {
				if (s.get(4).length() >= 7 && hash.startsWith(s.get(4))) {
					JSONObject json = new JSONObject();
					json.put("type", "commit");
					json.put("hash", hash);
					return json;
				}
			}
			throw new Status(404, "Commit not found");
		}
		if (!s.get(3).equals("pullrequests")) {
			throw new Status(404, "Resource not found");
		}
		String base = "repositories/" + repository.fullName + "/pullrequests";
		if (s.size() == 4) {
			if (method.equals("POST")) {
				return toJson(createPullRequest(repository, body, user));
			}
			List<String> states = query.getOrDefault("state", List.of("OPEN"));
			List<JSONObject> list = new ArrayList<>();
			for (PullRequest pr : pullRequests) {
				if (pr.destination == repository && states.contains(pr.state)) {
					list.add(toJson(pr));
				}
			}
			return page(list, query, base);
		}
		PullRequest pr = pullRequests.stream().filter(p -> p.destination == repository && String.valueOf(p.id).equals(s.get(4)))
				.findFirst().orElseThrow(() -> new Status(404, "Pull request " + s.get(4) + " not found"));
		if (s.size() == 5 && method.equals("GET")) {
			return toJson(pr);
		}
		switch (s.get(5)) {
			case "decline", "merge" -> {
				if (!method.equals("POST")) {
					throw new Status(405, "Method not allowed");
				}
				if (!pr.state.equals("OPEN")) {
					throw new Status(400, "The pull request is not open");
				}
				if (s.get(5).equals("merge")) {
					// The destination branch is simply set to the source commit. Bitbucket's
					// default strategy creates a merge commit instead.
					pr.destination.branches.put(pr.destinationBranch, pr.source.branches.get(pr.sourceBranch));
					pr.state = "MERGED";
				} else {
					pr.state = "DECLINED";
				}
				pr.updatedOn = Instant.now();
				return toJson(pr);
			}
			case "comments" -> {
				if (s.size() == 6) {
					if (method.equals("POST")) {
						return toJson(pr, addComment(pr, body, user));
					}
					List<JSONObject> list = new ArrayList<>();
					for (Comment comment : pr.comments) {
						list.add(toJson(pr, comment));
					}
					return page(list, query, base + "/" + pr.id + "/comments");
				}
				Comment comment = pr.comments.stream().filter(c -> String.valueOf(c.id).equals(s.get(6)) && !c.deleted)
						.findFirst().orElseThrow(() -> new Status(404, "Comment " + s.get(6) + " not found"));
				if (method.equals("GET")) {
					return toJson(pr, comment);
				}
				if (comment.user != user) {
					throw new Status(403, "You may only change your own comments");
				}
				comment.updatedOn = Instant.now();
				pr.updatedOn = comment.updatedOn;
				if (method.equals("DELETE")) {
					comment.deleted = true;
					return null;
				}
				comment.raw = requireText(body, "content/raw");
				return toJson(pr, comment);
			}
			default -> throw new Status(404, "Resource not found");
		}
	}

	private PullRequest createPullRequest(Repository destination, JSONObject body, User user) {
		String title = requireText(body, "title");
		String sourceBranch = requireText(body, "source/branch/name");
		String sourceName = text(body, "source/repository/full_name");
		Repository source = sourceName != null ? repositories.get(sourceName) : destination;
		if (source == null) {
			throw new Status(400, "source: repository " + sourceName + " not found");
		}
		if (source != destination && source.parent != destination) {
			throw new Status(400, "source: " + source.fullName + " is not a fork of " + destination.fullName);
		}
		String destinationName = text(body, "destination/repository/full_name");
		if (destinationName != null && !destinationName.equals(destination.fullName)) {
			throw new Status(400, "destination: repository must be " + destination.fullName);
		}
		String destinationBranch = text(body, "destination/branch/name");
		if (destinationBranch == null) {
			destinationBranch = destination.mainBranch;
		}
		if (!source.branches.containsKey(sourceBranch)) {
			throw new Status(400, "source: branch '" + sourceBranch + "' not found");
		}
		if (!destination.branches.containsKey(destinationBranch)) {
			throw new Status(400, "destination: branch '" + destinationBranch + "' not found");
		}
		if (source.branches.get(sourceBranch).equals(destination.branches.get(destinationBranch))) {
			throw new Status(400, "There are no changes to be pulled");
		}
		if (body.get("reviewers") instanceof JSONArray reviewers) {
			for (Object reviewer : reviewers) {
				String name = text((JSONObject) reviewer, "username");
				if (!users.containsKey(name)) {
					throw new Status(400, "reviewers: " + name + " is not a valid user");
				}
			}
		}
		long id = 1;
		for (PullRequest pr : pullRequests) {
			if (pr.destination == destination) {
				id = Math.max(id, pr.id + 1);
			}
		}
		PullRequest pr = new PullRequest(id, destination, destinationBranch, source, sourceBranch, user, title, text(body, "description"));
		pullRequests.add(pr);
		return pr;
	}

	private Comment addComment(PullRequest pr, JSONObject body, User user) {
		String raw = requireText(body, "content/raw");
		Long parentId = null;
		if (body.get("parent") instanceof JSONObject parent) {
			Object id = parent.get("id");
			if (pr.comments.stream().noneMatch(c -> String.valueOf(c.id).equals(String.valueOf(id)) && !c.deleted)) {
				throw new Status(400, "parent: comment " + id + " not found");
			}
			parentId = ((Number) id).longValue();
		}
		JSONObject inline = body.get("inline") instanceof JSONObject i ? i : null;
		if (inline != null && !(inline.get("path") instanceof String)) {
			throw new Status(400, "inline: path is required");
		}
		Comment comment = new Comment(++nextId, user, parentId, inline, raw);
		pr.comments.add(comment);
		pr.updatedOn = comment.updatedOn;
		return comment;
	}

	private static String text(JSONObject json, String path) {
		Object value = json;
		for (String key : path.split("/")) {
			value = value instanceof JSONObject object ? object.get(key) : null;
		}
		return value instanceof String text ? text : null;
	}

	private static String requireText(JSONObject json, String path) {
		String text = text(json, path);
		if (text == null || text.isEmpty()) {
			throw new Status(400, path.replace('/', '.') + ": This field is required.");
		}
		return text;
	}

	/** One page of a list as the "page" and "pagelen" parameters ask for (10 a page unless given), linking to the next. */
	private JSONObject page(List<JSONObject> list, Map<String, List<String>> query, String path) {
		int page = Math.max(1, Integer.parseInt(query.containsKey("page") ? first(query, "page") : "1"));
		int pageLength = Math.min(100, Math.max(1, Integer.parseInt(query.containsKey("pagelen") ? first(query, "pagelen") : "10")));
		JSONArray values = new JSONArray();
		values.addAll(list.subList(Math.min(list.size(), (page - 1) * pageLength), Math.min(list.size(), page * pageLength)));
		JSONObject json = new JSONObject();
		json.put("pagelen", (long) pageLength);
		json.put("size", (long) list.size());
		json.put("page", (long) page);
		json.put("values", values);
		if (page * pageLength < list.size()) {
			StringBuilder next = new StringBuilder(getBaseUrl() + "/api/2.0/" + path + "?page=" + (page + 1) + "&pagelen=" + pageLength);
			for (String state : query.getOrDefault("state", List.of())) {
				next.append("&state=").append(state);
			}
			json.put("next", next.toString());
		}
		return json;
	}

	// ---- JSON -------------------------------------------------------------------------------

	private static JSONObject toJson(User user) {
		JSONObject json = new JSONObject();
		json.put("type", "user");
		json.put("username", user.username);
		json.put("account_id", user.accountId);
		json.put("display_name", user.displayName);
		return json;
	}

	private JSONObject toJson(Repository repository, User viewer) {
		JSONObject json = new JSONObject();
		json.put("type", "repository");
		json.put("full_name", repository.fullName);
		json.put("name", repository.fullName.substring(repository.fullName.indexOf('/') + 1));
		JSONObject mainBranch = new JSONObject();
		mainBranch.put("name", repository.mainBranch);
		json.put("mainbranch", mainBranch);
		JSONArray clone = new JSONArray();
		clone.add(link("https", "http://" + viewer.username + "@127.0.0.1:" + server.getPort() + "/" + repository.fullName + ".git"));
		clone.add(link("ssh", "git@127.0.0.1:" + repository.fullName + ".git"));
		JSONObject links = new JSONObject();
		links.put("clone", clone);
		links.put("html", link(null, getBaseUrl() + "/" + repository.fullName));
		json.put("links", links);
		if (repository.parent != null) {
			json.put("parent", toJson(repository.parent, viewer));
		}
		return json;
	}

	private static JSONObject link(String name, String href) {
		JSONObject json = new JSONObject();
		if (name != null) {
			json.put("name", name);
		}
		json.put("href", href);
		return json;
	}

	private JSONObject toJson(PullRequest pr) {
		JSONObject json = new JSONObject();
		json.put("type", "pullrequest");
		json.put("id", pr.id);
		json.put("title", pr.title);
		json.put("description", pr.description != null ? pr.description : "");
		json.put("state", pr.state);
		json.put("author", toJson(pr.author));
		json.put("source", endpoint(pr.source, pr.sourceBranch));
		json.put("destination", endpoint(pr.destination, pr.destinationBranch));
		json.put("created_on", DATE.format(pr.createdOn));
		json.put("updated_on", DATE.format(pr.updatedOn));
		json.put("comment_count", pr.comments.stream().filter(c -> !c.deleted).count());
		JSONObject links = new JSONObject();
		links.put("html", link(null, getBaseUrl() + "/" + pr.destination.fullName + "/pull-requests/" + pr.id));
		json.put("links", links);
		return json;
	}

	/** A side of a pull request; commits are named by their first 12 hex digits, as Bitbucket does. */
	private static JSONObject endpoint(Repository repository, String branchName) {
		JSONObject branch = new JSONObject();
		branch.put("name", branchName);
		JSONObject repositoryJson = new JSONObject();
		repositoryJson.put("type", "repository");
		repositoryJson.put("full_name", repository.fullName);
		JSONObject json = new JSONObject();
		json.put("branch", branch);
		json.put("repository", repositoryJson);
		String hash = repository.branches.get(branchName);
		if (hash != null) {
			JSONObject commit = new JSONObject();
			commit.put("hash", hash.substring(0, 12));
			json.put("commit", commit);
		}
		return json;
	}

	private JSONObject toJson(PullRequest pr, Comment comment) {
		JSONObject json = new JSONObject();
		json.put("type", "pullrequest_comment");
		json.put("id", comment.id);
		JSONObject content = new JSONObject();
		content.put("raw", comment.raw);
		content.put("markup", "markdown");
		json.put("content", content);
		json.put("user", toJson(comment.user));
		json.put("deleted", comment.deleted);
		// created_on moves with every edit here, while Bitbucket keeps the time the comment was
		// made.
		json.put("created_on", DATE.format(comment.updatedOn));
		json.put("updated_on", DATE.format(comment.updatedOn));
		if (comment.parentId != null) {
			JSONObject parent = new JSONObject();
			parent.put("id", comment.parentId);
			json.put("parent", parent);
		}
		if (comment.inline != null) {
			json.put("inline", comment.inline);
		}
		JSONObject pullRequest = new JSONObject();
		pullRequest.put("id", pr.id);
		json.put("pullrequest", pullRequest);
		return json;
	}

	public static void main(String[] args) throws IOException {
		BitbucketStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length >= 4) {
			stub.addUser(args[2], args[1]);
			Repository repository = stub.addRepository(args[3], null, "main");
			StubServer.branches(args, 4, (name, hash) -> stub.setBranch(repository, name, hash));
		}
		System.out.println("Bitbucket stand-in on " + stub.getBaseUrl() + " (REST: " + stub.getBaseUrl() + "/api/2.0; run the program with -Dnorterex.bitbucket.url="
				+ stub.getBaseUrl() + ")");
	}
}
