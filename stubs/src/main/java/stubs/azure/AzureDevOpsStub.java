/*
 * Stand-in for an Azure DevOps Server (on-premise) collection, for local runs and tests only; not
 * the real service. It answers the Git REST calls of the program's Azure DevOps provider
 * (<collection>/<project>/_apis/git/repositories/... and <collection>/_apis/git/repositories/...)
 * from its own in-memory data: projects, repositories with their branches, pull requests and their
 * comment threads. Pull requests, threads and comments posted to it are stored and listed
 * afterwards; abandoning or completing a pull request changes its status.
 *
 * The program reaches it through an Azure DevOps on-premise account whose server URL is this
 * collection's URL (http://127.0.0.1:PORT/DefaultCollection) and whose access token is one the
 * stand-in knows (sent as Basic ":token" or Bearer token).
 *
 * Run alone: java -cp ... stubs.azure.AzureDevOpsStub [port [token displayName project/repo branch=sha...]]
 */
package stubs.azure;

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

public final class AzureDevOpsStub implements AutoCloseable {

	private static final String COLLECTION = "/DefaultCollection";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	public static final class User {
		public final String id = UUID.randomUUID().toString();
		public final String displayName;

		User(String displayName) {
			this.displayName = displayName;
		}
	}

	public static final class Repository {
		public final String id = UUID.randomUUID().toString();
		public final String project;
		public final String name;
		public final Repository parent;
		public final Map<String, String> branches = new LinkedHashMap<>();

		Repository(String project, String name, Repository parent) {
			this.project = project;
			this.name = name;
			this.parent = parent;
		}
	}

	public static final class PullRequest {
		public final long id;
		public final Repository repository;
		public final String targetRefName;
		public final Repository source;
		public final String sourceRefName;
		public final User createdBy;
		public final Instant creationDate = Instant.now();
		public String title;
		public String description;
		public String status = "active";
		public final List<CommentThread> threads = new ArrayList<>();

		PullRequest(long id, Repository repository, String targetRefName, Repository source, String sourceRefName, User createdBy) {
			this.id = id;
			this.repository = repository;
			this.targetRefName = targetRefName;
			this.source = source;
			this.sourceRefName = sourceRefName;
			this.createdBy = createdBy;
		}

		String sourceCommit() {
			return source.branches.get(branch(sourceRefName));
		}
	}

	public static final class CommentThread {
		public final long id;
		public final JSONObject threadContext;
		public final List<Comment> comments = new ArrayList<>();
		final Instant publishedDate = Instant.now();

		CommentThread(long id, JSONObject threadContext) {
			this.id = id;
			this.threadContext = threadContext;
		}
	}

	public static final class Comment {
		public final long id;
		public final long parentCommentId;
		public final User author;
		public String content;
		public boolean isDeleted;
		final Instant publishedDate = Instant.now();
		Instant lastUpdatedDate = publishedDate;

		Comment(long id, long parentCommentId, User author, String content) {
			this.id = id;
			this.parentCommentId = parentCommentId;
			this.author = author;
			this.content = content;
		}
	}

	private final StubServer server;
	private long nextPullRequestId = 1;
	private final Map<String, User> usersByToken = new HashMap<>();
	private final Map<String, Repository> repositories = new LinkedHashMap<>();
	private final List<PullRequest> pullRequests = new ArrayList<>();

	private AzureDevOpsStub(int port) throws IOException {
		server = new StubServer(port, this::handle);
	}

	/** Starts the stand-in on the loopback address; port 0 picks a free port. */
	public static AzureDevOpsStub start(int port) throws IOException {
		return new AzureDevOpsStub(port);
	}

	/** The collection URL to enter as the server URL of the on-premise account. */
	public String getBaseUrl() {
		return server.getUrl() + COLLECTION;
	}

	@Override
	public void close() {
		server.close();
	}

	/** Adds a user whose personal access token is the given one. */
	public synchronized User addUser(String displayName, String token) {
		User user = new User(displayName);
		usersByToken.put(token, user);
		return user;
	}

	/** Adds a repository to a project; parent is the repository it was forked from, or null. */
	public synchronized Repository addRepository(String project, String name, Repository parent) {
		Repository repository = new Repository(project, name, parent);
		repositories.put(repository.id, repository);
		return repository;
	}

	/** Sets a branch of a repository to a commit, as a push would. */
	public synchronized void setBranch(Repository repository, String branch, String sha) {
		repository.branches.put(branch, sha);
	}

	public synchronized List<PullRequest> getPullRequests() {
		return new ArrayList<>(pullRequests);
	}

	// ---- HTTP -------------------------------------------------------------------------------

	private void handle(HttpExchange exchange, String body) throws IOException {
		String method = exchange.getRequestMethod();
		String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
		if (method.equals("POST") && override != null) {
			method = override.toUpperCase();
		}
		JSONObject answer;
		int code = 200;
		try {
			String path = exchange.getRequestURI().getRawPath();
			if (!path.startsWith(COLLECTION + "/")) {
				throw new Status(404, "NotFound", "TF400898: The collection was not found.");
			}
			List<String> segments = StubServer.segments(path.substring(COLLECTION.length()));
			segments.removeIf(String::isEmpty);
			Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
			if (!query.containsKey("api-version")) {
				throw new Status(400, "VssVersionNotSpecifiedException", "No api-version was supplied for the \"" + method + "\" request.");
			}
			synchronized (this) {
				User user = authenticate(exchange);
				answer = route(method, segments, query, body.isBlank() ? new JSONObject()
						: StubServer.parse(body, "InvalidArgumentValueException", "The request body is not valid JSON."), user);
			}
			if (answer == null) {
				code = 204;
			} else if (method.equals("POST")) {
				code = 201;
			}
		} catch (Status status) {
			code = status.code;
			answer = new JSONObject();
			answer.put("$id", "1");
			answer.put("innerException", null);
			answer.put("message", status.getMessage());
			answer.put("typeName", "Microsoft.TeamFoundation." + status.detail);
			answer.put("typeKey", status.detail);
			answer.put("errorCode", 0L);
			answer.put("eventId", 3000L);
		}
		StubServer.send(exchange, code, "application/json; charset=utf-8", answer);
	}

	private User authenticate(HttpExchange exchange) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String credentials = StubServer.basic(authorization);
		String token = credentials != null ? credentials.substring(credentials.indexOf(':') + 1) : StubServer.bearer(authorization);
		User user = token != null ? usersByToken.get(token) : null;
		if (user == null) {
			throw new Status(401, "UnauthorizedRequestException", "TF400813: The user is not authorized to access this resource.");
		}
		return user;
	}

	private JSONObject route(String method, List<String> s, Map<String, String> query, JSONObject body, User user) {
		// <project>/_apis/... or _apis/... (the whole collection)
		String project = null;
		if (!s.isEmpty() && !s.getFirst().equals("_apis")) {
			project = s.removeFirst();
			String name = project;
			// A project exists here only while some repository belongs to it, whereas Azure DevOps
			// keeps projects that have no repository.
			if (repositories.values().stream().noneMatch(r -> r.project.equalsIgnoreCase(name))) {
				throw new Status(404, "ProjectDoesNotExistWithNameException", "TF200016: The following project does not exist: " + project + ".");
			}
		}
		if (s.size() < 3 || !s.get(0).equals("_apis") || !s.get(1).equals("git") || !s.get(2).equals("repositories")) {
			throw new Status(404, "NotFound", "The resource cannot be found.");
		}
		if (s.size() == 3 && method.equals("GET")) {
			List<JSONObject> list = new ArrayList<>();
			for (Repository repository : repositories.values()) {
				if (project == null || repository.project.equalsIgnoreCase(project)) {
					list.add(toJson(repository, false));
				}
			}
			return list(list);
		}
		Repository repository = repository(project, s.get(3));
		if (s.size() == 4 && method.equals("GET")) {
			return toJson(repository, "true".equals(query.get("includeParent")));
		}
		if (!s.get(4).equals("pullrequests")) {
			throw new Status(404, "NotFound", "The resource cannot be found.");
		}
		if (s.size() == 5) {
			if (method.equals("POST")) {
				return toJson(createPullRequest(repository, body, user));
			}
			String status = query.getOrDefault("searchCriteria.status", "active");
			List<JSONObject> list = new ArrayList<>();
			for (PullRequest pr : pullRequests.reversed()) {
				if (pr.repository == repository && (status.equals("all") || status.equals(pr.status))) {
					list.add(toJson(pr));
				}
			}
			int skip = Integer.parseInt(query.getOrDefault("$skip", "0"));
			int top = Integer.parseInt(query.getOrDefault("$top", "101"));
			return list(list.subList(Math.min(skip, list.size()), Math.min(list.size(), skip + top)));
		}
		PullRequest pr = pullRequests.stream().filter(p -> p.repository == repository && String.valueOf(p.id).equals(s.get(5))).findFirst()
				.orElseThrow(() -> new Status(404, "GitPullRequestNotFoundException", "TF401180: The requested pull request was not found."));
		if (s.size() == 6) {
			if (method.equals("PATCH")) {
				updatePullRequest(pr, body);
			}
			return toJson(pr);
		}
		if (!s.get(6).equals("threads")) {
			throw new Status(404, "NotFound", "The resource cannot be found.");
		}
		if (s.size() == 7) {
			if (method.equals("POST")) {
				return toJson(createThread(pr, body, user));
			}
			List<JSONObject> list = new ArrayList<>();
			for (CommentThread thread : pr.threads) {
				list.add(toJson(thread));
			}
			return list(list);
		}
		CommentThread thread = pr.threads.stream().filter(t -> String.valueOf(t.id).equals(s.get(7))).findFirst()
				.orElseThrow(() -> new Status(404, "CommentThreadNotFoundException", "TF401181: The pull request thread " + s.get(7) + " was not found."));
		if (s.size() == 8 && method.equals("GET")) {
			return toJson(thread);
		}
		if (s.size() == 9 && s.get(8).equals("comments") && method.equals("POST")) {
			return toJson(addComment(thread, body, user));
		}
		if (s.size() != 10 || !s.get(8).equals("comments")) {
			throw new Status(404, "NotFound", "The resource cannot be found.");
		}
		Comment comment = thread.comments.stream().filter(c -> String.valueOf(c.id).equals(s.get(9)) && !c.isDeleted).findFirst()
				.orElseThrow(() -> new Status(404, "CommentNotFoundException", "TF401182: The comment " + s.get(9) + " was not found."));
		if (method.equals("GET")) {
			return toJson(comment);
		}
		if (comment.author != user) {
			throw new Status(403, "UnauthorizedRequestException", "TF401183: You can only change your own comments.");
		}
		comment.lastUpdatedDate = Instant.now();
		if (method.equals("DELETE")) {
			comment.isDeleted = true;
			return null;
		}
		comment.content = requireText(body, "content");
		return toJson(comment);
	}

	private Repository repository(String project, String nameOrId) {
		for (Repository repository : repositories.values()) {
			if ((project == null || repository.project.equalsIgnoreCase(project))
					&& (repository.id.equalsIgnoreCase(nameOrId) || repository.name.equalsIgnoreCase(nameOrId))) {
				return repository;
			}
		}
		throw new Status(404, "GitRepositoryNotFoundException", "TF401019: The Git repository with name or identifier " + nameOrId
				+ " does not exist or you do not have permissions for the operation you are attempting.");
	}

	private PullRequest createPullRequest(Repository target, JSONObject body, User user) {
		String title = requireText(body, "title");
		String sourceRefName = requireText(body, "sourceRefName");
		String targetRefName = requireText(body, "targetRefName");
		Repository source = target;
		if (body.get("forkSource") instanceof JSONObject fork) {
			Object id = fork.get("repository") instanceof JSONObject r ? r.get("id") : null;
			source = repository(null, String.valueOf(id));
			if (source.parent != target) {
				throw new Status(400, "InvalidArgumentValueException", "The fork source " + source.name + " is not a fork of " + target.name + ".");
			}
		}
		if (!source.branches.containsKey(branch(sourceRefName)) || !target.branches.containsKey(branch(targetRefName))) {
			throw new Status(400, "GitPullRequestCannotBeActivated", "TF401398: The pull request cannot be activated because the source and/or the "
					+ "target branch no longer exists, or the requested refs are not branches");
		}
		for (PullRequest pr : pullRequests) {
			if (pr.status.equals("active") && pr.repository == target && pr.source == source && pr.sourceRefName.equals(sourceRefName)
					&& pr.targetRefName.equals(targetRefName)) {
				throw new Status(409, "GitPullRequestExistsException", "TF401179: An active pull request for the source and target branch already exists.");
			}
		}
		PullRequest pr = new PullRequest(nextPullRequestId++, target, targetRefName, source, sourceRefName, user);
		pr.title = title;
		pr.description = body.get("description") instanceof String text ? text : null;
		pullRequests.add(pr);
		return pr;
	}

	private void updatePullRequest(PullRequest pr, JSONObject body) {
		if (body.get("status") instanceof String status) {
			if (!pr.status.equals("active") && !status.equals("active")) {
				throw new Status(400, "InvalidArgumentValueException", "TF401181: The pull request is not active.");
			}
			if (status.equals("completed")) {
				// Completing moves the target branch straight to the source commit, as a
				// fast-forward, whereas Azure DevOps completes by default with a merge commit.
				pr.repository.branches.put(branch(pr.targetRefName), pr.sourceCommit());
			} else if (!status.equals("abandoned") && !status.equals("active")) {
				throw new Status(400, "InvalidArgumentValueException", "Invalid status " + status + ".");
			}
			pr.status = status;
		}
		if (body.get("title") instanceof String title) {
			pr.title = title;
		}
		if (body.get("description") instanceof String description) {
			pr.description = description;
		}
	}

	private CommentThread createThread(PullRequest pr, JSONObject body, User user) {
		if (!(body.get("comments") instanceof JSONArray comments) || comments.isEmpty()) {
			throw new Status(400, "InvalidArgumentValueException", "A thread must have at least one comment.");
		}
		JSONObject context = body.get("threadContext") instanceof JSONObject c ? c : null;
		if (context != null && !(context.get("filePath") instanceof String)) {
			throw new Status(400, "InvalidArgumentValueException", "The thread context needs a file path.");
		}
		CommentThread thread = new CommentThread(pr.threads.size() + 1, context);
		for (Object comment : comments) {
			addComment(thread, (JSONObject) comment, user);
		}
		pr.threads.add(thread);
		return thread;
	}

	private Comment addComment(CommentThread thread, JSONObject body, User user) {
		long parent = body.get("parentCommentId") instanceof Number n ? n.longValue() : 0;
		if (parent != 0 && thread.comments.stream().noneMatch(c -> c.id == parent)) {
			throw new Status(400, "InvalidArgumentValueException", "The parent comment " + parent + " was not found.");
		}
		Comment comment = new Comment(thread.comments.size() + 1, parent, user, requireText(body, "content"));
		thread.comments.add(comment);
		return comment;
	}

	private static String requireText(JSONObject body, String name) {
		if (!(body.get(name) instanceof String text) || text.isEmpty()) {
			throw new Status(400, "InvalidArgumentValueException", "The value of " + name + " must not be empty.");
		}
		return text;
	}

	private static String branch(String refName) {
		return refName.startsWith("refs/heads/") ? refName.substring("refs/heads/".length()) : refName;
	}

	// ---- JSON -------------------------------------------------------------------------------

	private static JSONObject list(List<JSONObject> values) {
		JSONArray array = new JSONArray();
		array.addAll(values);
		JSONObject json = new JSONObject();
		json.put("value", array);
		json.put("count", (long) values.size());
		return json;
	}

	private static JSONObject toJson(User user) {
		JSONObject json = new JSONObject();
		json.put("id", user.id);
		json.put("displayName", user.displayName);
		json.put("uniqueName", "NORTEREX\\" + user.displayName);
		return json;
	}

	private JSONObject toJson(Repository repository, boolean includeParent) {
		JSONObject project = new JSONObject();
		project.put("id", UUID.nameUUIDFromBytes(repository.project.getBytes(StandardCharsets.UTF_8)).toString());
		project.put("name", repository.project);
		project.put("state", "wellFormed");
		JSONObject json = new JSONObject();
		json.put("id", repository.id);
		json.put("name", repository.name);
		json.put("project", project);
		// Always main, whatever branches the repository has, whereas Azure DevOps reports the
		// repository's own default branch.
		json.put("defaultBranch", "refs/heads/main");
		json.put("remoteUrl", getBaseUrl() + "/" + repository.project + "/_git/" + repository.name);
		json.put("sshUrl", "ssh://127.0.0.1:22" + COLLECTION + "/" + repository.project + "/_git/" + repository.name);
		json.put("webUrl", getBaseUrl() + "/" + repository.project + "/_git/" + repository.name);
		json.put("isFork", repository.parent != null);
		if (includeParent && repository.parent != null) {
			json.put("parentRepository", toJson(repository.parent, false));
		}
		return json;
	}

	private JSONObject toJson(PullRequest pr) {
		JSONObject json = new JSONObject();
		json.put("pullRequestId", pr.id);
		json.put("codeReviewId", pr.id);
		json.put("status", pr.status);
		json.put("createdBy", toJson(pr.createdBy));
		json.put("creationDate", DATE.format(pr.creationDate));
		json.put("title", pr.title);
		if (pr.description != null) {
			json.put("description", pr.description);
		}
		json.put("sourceRefName", pr.sourceRefName);
		json.put("targetRefName", pr.targetRefName);
		// Fixed values: a draft flag, reviewers or merge options in the request body are ignored,
		// and the merge is always reported as succeeded.
		json.put("mergeStatus", "succeeded");
		json.put("isDraft", false);
		json.put("lastMergeSourceCommit", commit(pr.sourceCommit()));
		json.put("lastMergeTargetCommit", commit(pr.repository.branches.get(branch(pr.targetRefName))));
		json.put("repository", toJson(pr.repository, false));
		if (pr.source != pr.repository) {
			JSONObject fork = new JSONObject();
			fork.put("name", pr.sourceRefName);
			fork.put("repository", toJson(pr.source, false));
			json.put("forkSource", fork);
		}
		json.put("url", getBaseUrl() + "/" + pr.repository.project + "/_apis/git/repositories/" + pr.repository.id + "/pullRequests/" + pr.id);
		return json;
	}

	private static JSONObject commit(String sha) {
		JSONObject json = new JSONObject();
		json.put("commitId", sha);
		return json;
	}

	private JSONObject toJson(CommentThread thread) {
		JSONObject json = new JSONObject();
		json.put("id", thread.id);
		json.put("publishedDate", DATE.format(thread.publishedDate));
		json.put("lastUpdatedDate", DATE.format(thread.comments.stream().map(c -> c.lastUpdatedDate).max(Instant::compareTo).orElse(thread.publishedDate)));
		JSONArray comments = new JSONArray();
		for (Comment comment : thread.comments) {
			comments.add(toJson(comment));
		}
		json.put("comments", comments);
		// Every thread is reported active. A status sent with a new thread is not kept, and a
		// PATCH on a thread gets 404, whereas Azure DevOps stores a thread's status and lets it be
		// changed.
		json.put("status", "active");
		if (thread.threadContext != null) {
			json.put("threadContext", thread.threadContext);
		}
		json.put("isDeleted", false);
		return json;
	}

	private static JSONObject toJson(Comment comment) {
		JSONObject json = new JSONObject();
		json.put("id", comment.id);
		json.put("parentCommentId", comment.parentCommentId);
		json.put("author", toJson(comment.author));
		json.put("content", comment.content);
		json.put("publishedDate", DATE.format(comment.publishedDate));
		json.put("lastUpdatedDate", DATE.format(comment.lastUpdatedDate));
		json.put("lastContentUpdatedDate", DATE.format(comment.lastUpdatedDate));
		json.put("commentType", "text");
		if (comment.isDeleted) {
			json.put("isDeleted", true);
		}
		return json;
	}

	public static void main(String[] args) throws IOException {
		AzureDevOpsStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length >= 4) {
			stub.addUser(args[2], args[1]);
			String[] projectAndName = args[3].split("/", 2);
			Repository repository = stub.addRepository(projectAndName[0], projectAndName[1], null);
			StubServer.branches(args, 4, (name, sha) -> stub.setBranch(repository, name, sha));
		}
		System.out.println("Azure DevOps stand-in, collection URL " + stub.getBaseUrl());
	}
}
