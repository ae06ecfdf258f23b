/*
 * Stand-in for a JIRA server, for local runs and tests only; not the real service.
 * It answers the REST API v2 calls of the program's JIRA integration (<base>/rest/api/2/...) from
 * its own in-memory data: users (Basic authentication), projects with their versions, and issues
 * that move through JIRA's default workflow (Open, In Progress, Reopened, Resolved, Closed).
 * The issue search evaluates a subset of JQL (clauses joined by AND on project, key, assignee,
 * status, resolution and fixVersion, with =, !=, in, not in, is and is not); a transition posted
 * to it changes the issue's status, resolution and fix versions.
 *
 * The program reaches it through the repository's bugtraq URL, e.g.
 * git config bugtraq.url http://127.0.0.1:PORT/browse/DEMO-%BUGID%  (and bugtraq.logIdRegex),
 * which makes the JIRA base URL http://127.0.0.1:PORT/.
 *
 * Run alone: java -cp ... stubs.jira.JiraStub [port [user password PROJECT]]
 */
package stubs.jira;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import stubs.StubServer;
import stubs.StubServer.Status;

public final class JiraStub implements AutoCloseable {

	/** JIRA's default statuses and resolutions (id, name). */
	private static final String[][] STATUSES = {{"1", "Open"}, {"3", "In Progress"}, {"4", "Reopened"}, {"5", "Resolved"}, {"6", "Closed"}};
	private static final String[][] RESOLUTIONS = {{"1", "Fixed"}, {"2", "Won't Fix"}, {"3", "Duplicate"}};

	public static final class Version {
		public final String id;
		public final String name;
		public final boolean released;
		public final boolean archived;

		Version(String id, String name, boolean released, boolean archived) {
			this.id = id;
			this.name = name;
			this.released = released;
			this.archived = archived;
		}
	}

	public static final class Project {
		public final String key;
		public final List<Version> versions = new ArrayList<>();
		int nextIssue = 1;

		Project(String key) {
			this.key = key;
		}
	}

	public static final class Issue {
		public final String key;
		public final Project project;
		public final String summary;
		public final String description;
		public final String typeId;
		public String assignee;
		public String status = "Open";
		public String resolution;
		public final List<Version> fixVersions = new ArrayList<>();

		Issue(String key, Project project, String summary, String description, String typeId) {
			this.key = key;
			this.project = project;
			this.summary = summary;
			this.description = description;
			this.typeId = typeId;
		}
	}

	private final StubServer server;
	private int nextVersion = 10000;
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, Project> projects = new LinkedHashMap<>();
	private final Map<String, Issue> issues = new LinkedHashMap<>();
	private final List<String> requests = new ArrayList<>();

	private JiraStub(int port) throws IOException {
		server = new StubServer(port, this::handle);
	}

	/** Starts the stand-in on the loopback address; port 0 picks a free port. */
	public static JiraStub start(int port) throws IOException {
		return new JiraStub(port);
	}

	/** The JIRA base URL; bugtraq URLs are this plus "browse/KEY-%BUGID%". */
	public String getBaseUrl() {
		return server.getUrl() + "/";
	}

	@Override
	public void close() {
		server.close();
	}

	public synchronized void addUser(String name, String password) {
		passwords.put(name, password);
	}

	public synchronized Project addProject(String key) {
		Project project = new Project(key);
		projects.put(key, project);
		return project;
	}

	public synchronized Version addVersion(Project project, String name, boolean released, boolean archived) {
		Version version = new Version(String.valueOf(nextVersion++), name, released, archived);
		project.versions.add(version);
		return version;
	}

	/** Adds an issue of type typeId ("1" bug, "3" task, ...) with the next key of the project. */
	public synchronized Issue addIssue(Project project, String summary, String description, String typeId, String assignee, String status,
			Version... fixVersions) {
		Issue issue = new Issue(project.key + "-" + project.nextIssue++, project, summary, description, typeId);
		issue.assignee = assignee;
		issue.status = status;
		issue.resolution = status.equals("Resolved") || status.equals("Closed") ? "Fixed" : null;
		issue.fixVersions.addAll(List.of(fixVersions));
		issues.put(issue.key, issue);
		return issue;
	}

	public synchronized Issue getIssue(String key) {
		return issues.get(key);
	}

	/** "METHOD path?query" of every request answered so far. */
	public synchronized List<String> getRequests() {
		return new ArrayList<>(requests);
	}

	// ---- HTTP -------------------------------------------------------------------------------

	private void handle(HttpExchange exchange, String body) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		Object answer;
		int code = 200;
		try {
			synchronized (this) {
				requests.add(exchange.getRequestMethod() + " " + path + (rawQuery != null ? "?" + rawQuery : ""));
				String user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
				// Answers with the user name alone; real JIRA's session resource also gives self
				// and loginInfo.
				if (path.equals("/rest/auth/1/session")) {
					JSONObject session = new JSONObject();
					session.put("name", user);
					answer = session;
				} else if (path.startsWith("/rest/api/2/")) {
					answer = route(exchange.getRequestMethod(), path.substring("/rest/api/2/".length()).split("/"), StubServer.query(rawQuery), body, user);
				} else {
					throw new Status(404, null, "Not found: " + path);
				}
			}
			if (answer == null) {
				code = 204;
			}
		} catch (Status status) {
			code = status.code;
			JSONObject error = new JSONObject();
			JSONArray messages = new JSONArray();
			JSONObject errors = new JSONObject();
			if (status.detail != null) {
				errors.put(status.detail, status.getMessage());
			} else {
				messages.add(status.getMessage());
			}
			error.put("errorMessages", messages);
			error.put("errors", errors);
			answer = error;
		}
		StubServer.send(exchange, code, "application/json;charset=UTF-8", answer);
	}

	private String authenticate(String authorization) {
		String decoded = StubServer.basic(authorization);
		int colon = decoded != null ? decoded.indexOf(':') : -1;
		if (colon > 0 && decoded.substring(colon + 1).equals(passwords.get(decoded.substring(0, colon)))) {
			return decoded.substring(0, colon);
		}
		throw new Status(401, null, "You are not authenticated. Authentication required to perform this operation.");
	}

	private Object route(String method, String[] s, Map<String, String> query, String body, String user) {
		if (method.equals("GET") && s.length == 1 && s[0].equals("resolution")) {
			return idNameList(RESOLUTIONS);
		}
		if (method.equals("GET") && s.length == 1 && s[0].equals("status")) {
			return idNameList(STATUSES);
		}
		if (method.equals("GET") && s.length == 3 && s[0].equals("project") && s[2].equals("versions")) {
			JSONArray versions = new JSONArray();
			for (Version version : requireProject(s[1]).versions) {
				versions.add(toJson(version, true));
			}
			return versions;
		}
		if (method.equals("GET") && s.length == 1 && s[0].equals("search")) {
			return search(query, user);
		}
		if (s.length >= 2 && s[0].equals("issue")) {
			// Looked up by exact key only; real JIRA also accepts the numeric issue id here.
			Issue issue = issues.get(s[1]);
			if (issue == null) {
				throw new Status(404, null, "Issue does not exist or you do not have permission to see it.");
			}
			// Transitions are listed only through expand=transitions; real JIRA also answers GET
			// issue/KEY/transitions, which gets 404 here.
			if (method.equals("GET") && s.length == 2) {
				JSONObject json = toJson(issue);
				if (query.getOrDefault("expand", "").contains("transitions")) {
					JSONArray transitions = new JSONArray();
					for (String[] transition : transitions(issue.status)) {
						JSONObject to = new JSONObject();
						to.put("id", statusId(transition[2]));
						to.put("name", transition[2]);
						JSONObject t = new JSONObject();
						t.put("id", transition[0]);
						t.put("name", transition[1]);
						t.put("to", to);
						transitions.add(t);
					}
					json.put("transitions", transitions);
				}
				return json;
			}
			if (method.equals("POST") && s.length == 3 && s[2].equals("transitions")) {
				transition(issue, StubServer.parse(body, null, "Unexpected request body"));
				return null;
			}
		}
		throw new Status(404, null, "No REST resource " + method + " " + String.join("/", s));
	}

	private Project requireProject(String key) {
		Project project = projects.get(key);
		if (project == null) {
			throw new Status(404, null, "No project could be found with key '" + key + "'.");
		}
		return project;
	}

	// ---- workflow ---------------------------------------------------------------------------

	/** JIRA's default workflow: {transition id, transition name, target status} from a status. */
	private static List<String[]> transitions(String status) {
		return switch (status) {
			case "Open", "Reopened" -> List.of(new String[] {"4", "Start Progress", "In Progress"}, new String[] {"5", "Resolve Issue", "Resolved"},
					new String[] {"2", "Close Issue", "Closed"});
			case "In Progress" -> List.of(new String[] {"301", "Stop Progress", "Open"}, new String[] {"5", "Resolve Issue", "Resolved"},
					new String[] {"2", "Close Issue", "Closed"});
			case "Resolved" -> List.of(new String[] {"701", "Close Issue", "Closed"}, new String[] {"3", "Reopen Issue", "Reopened"});
			default -> List.<String[]>of(new String[] {"3", "Reopen Issue", "Reopened"});
		};
	}

	private void transition(Issue issue, JSONObject request) {
		Object id = request.get("transition") instanceof JSONObject t ? t.get("id") : null;
		String[] chosen = transitions(issue.status).stream().filter(t -> t[0].equals(id)).findFirst()
				.orElseThrow(() -> new Status(400, "transition", "Transition id '" + id + "' is not valid for this issue."));
		JSONObject fields = request.get("fields") instanceof JSONObject f ? f : new JSONObject();
		String resolution = null;
		if (fields.get("resolution") instanceof JSONObject r) {
			resolution = find(RESOLUTIONS, r).orElseThrow(() -> new Status(400, "resolution", "Resolution '" + r + "' does not exist."));
		}
		List<Version> fixVersions = null;
		if (fields.get("fixVersions") instanceof JSONArray requested) {
			fixVersions = new ArrayList<>();
			for (Object v : requested) {
				JSONObject wanted = (JSONObject) v;
				fixVersions.add(issue.project.versions.stream().filter(version -> version.id.equals(wanted.get("id")) || version.name.equals(wanted.get("name")))
						.findFirst().orElseThrow(() -> new Status(400, "fixVersions", "Version '" + wanted.get("id") + "' is not valid.")));
			}
		}
		boolean done = chosen[2].equals("Resolved") || chosen[2].equals("Closed");
		if (chosen[2].equals("Resolved") && resolution == null && issue.resolution == null) {
			throw new Status(400, "resolution", "Resolution is required.");
		}
		issue.status = chosen[2];
		issue.resolution = done ? (resolution != null ? resolution : issue.resolution != null ? issue.resolution : "Fixed") : null;
		if (fixVersions != null) {
			issue.fixVersions.clear();
			issue.fixVersions.addAll(fixVersions);
		}
	}

	private static java.util.Optional<String> find(String[][] idNames, JSONObject wanted) {
		for (String[] idName : idNames) {
			if (idName[0].equals(wanted.get("id")) || idName[1].equals(wanted.get("name"))) {
				return java.util.Optional.of(idName[1]);
			}
		}
		return java.util.Optional.empty();
	}

	private static String statusId(String name) {
		for (String[] status : STATUSES) {
			if (status[1].equals(name)) {
				return status[0];
			}
		}
		throw new IllegalStateException(name);
	}

	// ---- search -----------------------------------------------------------------------------

	private static final Pattern CLAUSE = Pattern.compile("(?i)\\s*(\\w+)\\s*(!=|=|not\\s+in|in|is\\s+not|is)\\s*(.+?)\\s*");

	private JSONObject search(Map<String, String> query, String user) {
		// ORDER BY is dropped, so matches come in the order the issues were added; real JIRA sorts
		// by it.
		String jql = query.getOrDefault("jql", "").replaceAll("(?is)\\s+order\\s+by\\s+.*$", "");
		Predicate<Issue> filter = issue -> true;
		if (!jql.isBlank()) {
			for (String clause : jql.split("(?i)\\s+and\\s+")) {
				filter = filter.and(clause(clause, user));
			}
		}
		List<Issue> found = issues.values().stream().filter(filter).toList();
		int startAt = Integer.parseInt(query.getOrDefault("startAt", "0"));
		int maxResults = Integer.parseInt(query.getOrDefault("maxResults", "50"));
		JSONArray page = new JSONArray();
		for (Issue issue : found.subList(Math.min(startAt, found.size()), Math.min(startAt + maxResults, found.size()))) {
			page.add(toJson(issue));
		}
		JSONObject result = new JSONObject();
		result.put("startAt", (long) startAt);
		result.put("maxResults", (long) maxResults);
		result.put("total", (long) found.size());
		result.put("issues", page);
		return result;
	}

	private Predicate<Issue> clause(String clause, String user) {
		Matcher m = CLAUSE.matcher(clause);
		if (!m.matches()) {
			throw new Status(400, null, "Error in the JQL Query: '" + clause.trim() + "' is not a supported clause.");
		}
		String field = m.group(1).toLowerCase(Locale.ROOT);
		String operator = m.group(2).toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
		String value = m.group(3);
		List<String> values = new ArrayList<>();
		if (value.startsWith("(") && value.endsWith(")") && !value.equalsIgnoreCase("unreleasedVersions()")) {
			for (String v : value.substring(1, value.length() - 1).split(",")) {
				values.add(unquote(v.trim()));
			}
		} else {
			values.add(unquote(value));
		}
		Predicate<Issue> matches = switch (field) {
			case "project" -> issue -> values.stream().anyMatch(v -> v.equalsIgnoreCase(issue.project.key));
			case "key", "issuekey" -> issue -> values.stream().anyMatch(v -> v.equalsIgnoreCase(issue.key));
			case "assignee" -> issue -> values.stream().anyMatch(v -> v.equalsIgnoreCase("currentUser()") ? user.equals(issue.assignee)
					: v.equalsIgnoreCase("empty") || v.equalsIgnoreCase("null") ? issue.assignee == null : v.equals(issue.assignee));
			case "status" -> issue -> values.stream().anyMatch(v -> v.equalsIgnoreCase(issue.status) || v.equals(statusId(issue.status)));
			case "resolution" -> issue -> values.stream().anyMatch(v -> v.equalsIgnoreCase("unresolved") || v.equalsIgnoreCase("empty")
					? issue.resolution == null : v.equalsIgnoreCase(issue.resolution));
			case "fixversion" -> issue -> issue.fixVersions.stream().anyMatch(version -> values.stream().anyMatch(v -> v.equalsIgnoreCase("unreleasedVersions()")
					? !version.released : v.equals(version.name) || v.equals(version.id)));
			default -> throw new Status(400, null, "Field '" + m.group(1) + "' does not exist or you do not have permission to view it.");
		};
		return operator.equals("!=") || operator.equals("not in") || operator.equals("is not") ? matches.negate() : matches;
	}

	private static String unquote(String value) {
		return value.length() >= 2 && (value.startsWith("'") && value.endsWith("'") || value.startsWith("\"") && value.endsWith("\""))
				? value.substring(1, value.length() - 1) : value;
	}

	// ---- JSON -------------------------------------------------------------------------------

	private static JSONArray idNameList(String[][] idNames) {
		JSONArray list = new JSONArray();
		for (String[] idName : idNames) {
			JSONObject json = new JSONObject();
			json.put("id", idName[0]);
			json.put("name", idName[1]);
			list.add(json);
		}
		return list;
	}

	private static JSONObject toJson(Version version, boolean withState) {
		JSONObject json = new JSONObject();
		json.put("id", version.id);
		json.put("name", version.name);
		if (withState) {
			json.put("released", version.released);
			json.put("archived", version.archived);
		}
		return json;
	}

	private static JSONObject toJson(Issue issue) {
		JSONObject fields = new JSONObject();
		JSONObject project = new JSONObject();
		project.put("key", issue.project.key);
		fields.put("project", project);
		fields.put("summary", issue.summary);
		fields.put("description", issue.description);
		JSONObject type = new JSONObject();
		type.put("id", issue.typeId);
		fields.put("issuetype", type);
		JSONObject status = new JSONObject();
		status.put("id", statusId(issue.status));
		status.put("name", issue.status);
		fields.put("status", status);
		if (issue.resolution != null) {
			JSONObject resolution = new JSONObject();
			resolution.put("name", issue.resolution);
			fields.put("resolution", resolution);
		}
		if (issue.assignee != null) {
			JSONObject assignee = new JSONObject();
			assignee.put("name", issue.assignee);
			fields.put("assignee", assignee);
		}
		JSONArray fixVersions = new JSONArray();
		for (Version version : issue.fixVersions) {
			fixVersions.add(toJson(version, false));
		}
		fields.put("fixVersions", fixVersions);
		JSONObject json = new JSONObject();
		json.put("key", issue.key);
		json.put("fields", fields);
		return json;
	}

	public static void main(String[] args) throws IOException {
		JiraStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length >= 4) {
			stub.addUser(args[1], args[2]);
			Project project = stub.addProject(args[3]);
			Version next = stub.addVersion(project, "1.1", false, false);
			stub.addIssue(project, "First issue", null, "1", args[1], "In Progress", next);
			stub.addIssue(project, "Second issue", null, "3", args[1], "Open", next);
		}
		System.out.println("JIRA stand-in on " + stub.getBaseUrl() + " (bugtraq.url " + stub.getBaseUrl() + "browse/"
				+ (args.length >= 4 ? args[3] : "KEY") + "-%BUGID%)");
	}
}
