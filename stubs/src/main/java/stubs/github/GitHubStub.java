/*
 * Stand-in for a GitHub Enterprise server, for local runs and tests only; not the real service.
 * It answers the GraphQL API the program's GitHub provider uses (POST <base>/api/graphql) from its
 * own in-memory data: users, repositories with their branches, pull requests, issue comments,
 * reviews and review comments. Mutations change that data (a pull request created through it is
 * stored and listed afterwards); queries select from it with the request's own selection set.
 *
 * The program reaches it through a GitHub Enterprise account whose host URL is this server's base
 * URL (http://127.0.0.1:PORT/), which makes the provider use <base>/api/graphql (the path can be
 * changed with the "github.enterprise.apiUrlGraphQL" system property) and <base>/api/v3 for REST.
 *
 * Run alone: java -cp ... stubs.github.GitHubStub [port [token login owner/repo branch=oid...]]
 */
package stubs.github;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import com.sun.net.httpserver.HttpExchange;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import stubs.StubServer;

public final class GitHubStub implements AutoCloseable {

	// ---- data -------------------------------------------------------------------------------

	public static final class User {
		public final String id;
		public final long databaseId;
		public final String login;
		final boolean organization;

		User(String id, long databaseId, String login, boolean organization) {
			this.id = id;
			this.databaseId = databaseId;
			this.login = login;
			this.organization = organization;
		}
	}

	public static final class Repository {
		public final String id;
		public final User owner;
		public final String name;
		public final Repository parent;
		public final Map<String, String> branches = new LinkedHashMap<>();
		final List<User> collaborators = new ArrayList<>();
		final List<Issue> issues = new ArrayList<>();
		String defaultBranch;

		Repository(String id, User owner, String name, Repository parent, String defaultBranch) {
			this.id = id;
			this.owner = owner;
			this.name = name;
			this.parent = parent;
			this.defaultBranch = defaultBranch;
		}
	}

	public static final class Issue {
		final String id;
		final int number;
		final String title;
		String state = "OPEN";
		Instant updatedAt = Instant.now();

		Issue(String id, int number, String title) {
			this.id = id;
			this.number = number;
			this.title = title;
		}
	}

	public static final class PullRequest {
		public final String id;
		public final int number;
		public final Repository base;
		public final Repository head;
		public final String baseRefName;
		public final String headRefName;
		public final User author;
		public String title;
		public String body;
		public boolean draft;
		public String state = "OPEN";
		public Instant updatedAt = Instant.now();
		public final List<User> assignees = new ArrayList<>();
		public final List<User> reviewRequests = new ArrayList<>();
		public final List<Review> reviews = new ArrayList<>();
		public final List<Comment> comments = new ArrayList<>();

		PullRequest(String id, int number, Repository base, String baseRefName, Repository head, String headRefName, User author) {
			this.id = id;
			this.number = number;
			this.base = base;
			this.baseRefName = baseRefName;
			this.head = head;
			this.headRefName = headRefName;
			this.author = author;
		}
	}

	public static final class Review {
		public final String id;
		public final User author;
		public final PullRequest pullRequest;
		public String state;
		public String body;
		public final List<Comment> comments = new ArrayList<>();

		Review(String id, User author, PullRequest pullRequest, String state, String body) {
			this.id = id;
			this.author = author;
			this.pullRequest = pullRequest;
			this.state = state;
			this.body = body;
		}
	}

	/** An issue comment (review == null) or a review comment on a line of a file. */
	public static final class Comment {
		public final String id;
		public final long databaseId;
		public final User author;
		public final PullRequest pullRequest;
		public final Review review;
		public final String path;
		public final Integer line;
		public String body;
		public Instant updatedAt = Instant.now();

		Comment(String id, long databaseId, User author, PullRequest pullRequest, Review review, String path, Integer line, String body) {
			this.id = id;
			this.databaseId = databaseId;
			this.author = author;
			this.pullRequest = pullRequest;
			this.review = review;
			this.path = path;
			this.line = line;
			this.body = body;
		}
	}

	/** A review thread: the comments of one review on one line. */
	private record ReviewThread(List<Comment> comments) {
	}

	private final StubServer server;
	private final AtomicLong ids = new AtomicLong(1000);
	private final Map<String, User> usersByToken = new HashMap<>();
	private final Map<String, User> usersByLogin = new LinkedHashMap<>();
	private final Map<String, Repository> repositories = new LinkedHashMap<>();
	private final Map<String, Object> nodes = new HashMap<>();
	private final List<PullRequest> pullRequests = new ArrayList<>();
	private final List<String> requests = new ArrayList<>();

	private GitHubStub(int port) throws IOException {
		server = new StubServer(port, this::handle);
	}

	/** Starts the stand-in on the loopback address; port 0 picks a free port. */
	public static GitHubStub start(int port) throws IOException {
		return new GitHubStub(port);
	}

	/** The host URL to enter for the GitHub Enterprise account. */
	public String getBaseUrl() {
		return server.getUrl() + "/";
	}

	@Override
	public void close() {
		server.close();
	}

	/** Adds a user whose requests authenticate with the given token. */
	public synchronized User addUser(String login, String token) {
		User user = new User(nextId("U"), ids.incrementAndGet(), login, false);
		usersByLogin.put(login.toLowerCase(Locale.ROOT), user);
		nodes.put(user.id, user);
		if (token != null) {
			usersByToken.put(token, user);
		}
		return user;
	}

	public synchronized User addOrganization(String login) {
		User organization = new User(nextId("O"), ids.incrementAndGet(), login, true);
		usersByLogin.put(login.toLowerCase(Locale.ROOT), organization);
		nodes.put(organization.id, organization);
		return organization;
	}

	/** Adds a repository of an existing user; parent is the repository it was forked from, or null. */
	public synchronized Repository addRepository(String owner, String name, String defaultBranch, Repository parent) {
		User user = Objects.requireNonNull(usersByLogin.get(owner.toLowerCase(Locale.ROOT)), owner);
		Repository repository = new Repository(nextId("R"), user, name, parent, defaultBranch);
		repositories.put(key(owner, name), repository);
		nodes.put(repository.id, repository);
		return repository;
	}

	/** Sets a branch of a repository to a commit, as a push would. */
	public synchronized void setBranch(Repository repository, String branch, String oid) {
		repository.branches.put(branch, oid);
	}

	public synchronized Issue addIssue(Repository repository, String title) {
		Issue issue = new Issue(nextId("I"), nextNumber(repository), title);
		repository.issues.add(issue);
		nodes.put(issue.id, issue);
		return issue;
	}

	public synchronized List<PullRequest> getPullRequests() {
		return new ArrayList<>(pullRequests);
	}

	/** "METHOD path" of every request received so far. */
	public synchronized List<String> getRequests() {
		return new ArrayList<>(requests);
	}

	private String nextId(String prefix) {
		return prefix + "_kw" + ids.incrementAndGet();
	}

	private int nextNumber(Repository repository) {
		int max = 0;
		for (PullRequest pr : pullRequests) {
			if (pr.base == repository) {
				max = Math.max(max, pr.number);
			}
		}
		for (Issue issue : repository.issues) {
			max = Math.max(max, issue.number);
		}
		return max + 1;
	}

	private static String key(String owner, String name) {
		return (owner + "/" + name).toLowerCase(Locale.ROOT);
	}

	// ---- HTTP -------------------------------------------------------------------------------

	private void handle(HttpExchange exchange, String body) throws IOException {
		String path = exchange.getRequestURI().getPath();
		synchronized (this) {
			requests.add(exchange.getRequestMethod() + " " + path);
		}
		// Only the GraphQL path is answered, so every REST call under /api/v3 gets 404; GitHub
		// Enterprise serves its REST API there.
		if (!path.endsWith("/graphql")) {
			send(exchange, 404, error("Not Found"));
			return;
		}
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, error("Method not allowed"));
			return;
		}
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		User viewer;
		synchronized (this) {
			viewer = authorization != null && authorization.regionMatches(true, 0, "bearer ", 0, 7)
					? usersByToken.get(authorization.substring(7).trim()) : null;
		}
		if (viewer == null) {
			send(exchange, 401, error("Bad credentials"));
			return;
		}
		JSONObject request = StubServer.parseObject(body);
		if (request == null) {
			send(exchange, 400, error("Problems parsing JSON"));
			return;
		}
		Map<String, Object> variables = request.get("variables") instanceof Map<?, ?> m ? castMap(m) : Map.of();
		JSONObject response = new JSONObject();
		List<String> errors = new ArrayList<>();
		try {
			Document document = new Parser((String) request.get("query")).parseDocument();
			synchronized (this) {
				response.put("data", new Execution(document, variables, viewer, errors).run());
			}
		} catch (GraphQlError e) {
			errors.add(e.getMessage());
			response.put("data", null);
		}
		if (!errors.isEmpty()) {
			JSONArray array = new JSONArray();
			for (String message : errors) {
				JSONObject error = new JSONObject();
				error.put("message", message);
				array.add(error);
			}
			response.put("errors", array);
		}
		send(exchange, 200, response);
	}

	private static JSONObject error(String message) {
		JSONObject json = new JSONObject();
		json.put("message", message);
		return json;
	}

	private static void send(HttpExchange exchange, int code, JSONObject json) throws IOException {
		StubServer.send(exchange, code, "application/json; charset=utf-8", json);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> castMap(Map<?, ?> map) {
		return (Map<String, Object>) map;
	}

	// ---- GraphQL documents ------------------------------------------------------------------

	private static final class GraphQlError extends RuntimeException {
		GraphQlError(String message) {
			super(message);
		}
	}

	private record Document(String operation, List<Selection> selections, Map<String, Fragment> fragments) {
	}

	private record Fragment(String typeCondition, List<Selection> selections) {
	}

	private interface Selection {
	}

	private record Field(String alias, String name, Map<String, Object> arguments, List<Directive> directives,
	                     List<Selection> selections) implements Selection {
	}

	private record Spread(String name, List<Directive> directives) implements Selection {
	}

	private record InlineFragment(String typeCondition, List<Directive> directives, List<Selection> selections) implements Selection {
	}

	private record Directive(String name, Map<String, Object> arguments) {
	}

	private record Variable(String name) {
	}

	private record EnumValue(String name) {
	}

	/** Parses the part of the GraphQL language that operations and fragments consist of. */
	private static final class Parser {
		private final String text;
		private int pos;

		Parser(String text) {
			if (text == null) {
				throw new GraphQlError("A query attribute must be specified and must be a string.");
			}
			this.text = text;
		}

		Document parseDocument() {
			String operation = null;
			List<Selection> selections = null;
			Map<String, Fragment> fragments = new HashMap<>();
			while (peek() != 0) {
				if (peek() == '{') {
					operation = "query";
					selections = selectionSet();
					continue;
				}
				String keyword = name();
				if (keyword.equals("fragment")) {
					String fragmentName = name();
					expectName("on");
					String type = name();
					fragments.put(fragmentName, new Fragment(type, selectionSet()));
				} else if (keyword.equals("query") || keyword.equals("mutation")) {
					operation = keyword;
					if (isNameStart(peek())) {
						name();
					}
					if (peek() == '(') {
						// Defaults in variable definitions are skipped, so a variable the request
						// leaves out is null here; GitHub uses the declared default.
						skipVariableDefinitions();
					}
					directives();
					selections = selectionSet();
				} else {
					throw new GraphQlError("Parse error on \"" + keyword + "\"");
				}
			}
			if (selections == null) {
				throw new GraphQlError("No operation given");
			}
			return new Document(operation, selections, fragments);
		}

		private void skipVariableDefinitions() {
			expect('(');
			while (peek() != ')') {
				expect('$');
				name();
				expect(':');
				type();
				if (peek() == '=') {
					expect('=');
					value();
				}
			}
			expect(')');
		}

		private void type() {
			if (peek() == '[') {
				expect('[');
				type();
				expect(']');
			} else {
				name();
			}
			if (peek() == '!') {
				expect('!');
			}
		}

		private List<Selection> selectionSet() {
			expect('{');
			List<Selection> selections = new ArrayList<>();
			while (peek() != '}') {
				if (text.startsWith("...", pos)) {
					pos += 3;
					if (isNameStart(peek()) && !text.startsWith("on", pos) || isNameStart(peek()) && isNamePart(charAt(pos + 2))) {
						String fragmentName = name();
						selections.add(new Spread(fragmentName, directives()));
					} else {
						String type = null;
						if (isNameStart(peek())) {
							expectName("on");
							type = name();
						}
						List<Directive> directives = directives();
						selections.add(new InlineFragment(type, directives, selectionSet()));
					}
					continue;
				}
				String alias = null;
				String fieldName = name();
				if (peek() == ':') {
					expect(':');
					alias = fieldName;
					fieldName = name();
				}
				Map<String, Object> arguments = peek() == '(' ? arguments() : Map.of();
				List<Directive> directives = directives();
				List<Selection> sub = peek() == '{' ? selectionSet() : null;
				selections.add(new Field(alias != null ? alias : fieldName, fieldName, arguments, directives, sub));
			}
			expect('}');
			return selections;
		}

		private Map<String, Object> arguments() {
			expect('(');
			Map<String, Object> arguments = new LinkedHashMap<>();
			while (peek() != ')') {
				String argument = name();
				expect(':');
				arguments.put(argument, value());
			}
			expect(')');
			return arguments;
		}

		private List<Directive> directives() {
			List<Directive> directives = new ArrayList<>();
			while (peek() == '@') {
				expect('@');
				String directive = name();
				directives.add(new Directive(directive, peek() == '(' ? arguments() : Map.of()));
			}
			return directives;
		}

		private Object value() {
			char c = peek();
			if (c == '$') {
				expect('$');
				return new Variable(name());
			}
			if (c == '"') {
				return string();
			}
			if (c == '[') {
				expect('[');
				List<Object> list = new ArrayList<>();
				while (peek() != ']') {
					list.add(value());
				}
				expect(']');
				return list;
			}
			if (c == '{') {
				expect('{');
				Map<String, Object> object = new LinkedHashMap<>();
				while (peek() != '}') {
					String field = name();
					expect(':');
					object.put(field, value());
				}
				expect('}');
				return object;
			}
			if (c == '-' || Character.isDigit(c)) {
				int start = pos;
				pos++;
				while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || ".eE+-".indexOf(text.charAt(pos)) >= 0)) {
					pos++;
				}
				String number = text.substring(start, pos);
				return number.contains(".") || number.contains("e") || number.contains("E")
						? (Object) Double.parseDouble(number) : (Object) Long.parseLong(number);
			}
			String word = name();
			return switch (word) {
				case "true" -> Boolean.TRUE;
				case "false" -> Boolean.FALSE;
				case "null" -> null;
				default -> new EnumValue(word);
			};
		}

		private String string() {
			expect('"');
			StringBuilder builder = new StringBuilder();
			while (pos < text.length() && text.charAt(pos) != '"') {
				char c = text.charAt(pos++);
				if (c == '\\') {
					char e = text.charAt(pos++);
					switch (e) {
						case 'n' -> builder.append('\n');
						case 't' -> builder.append('\t');
						case 'r' -> builder.append('\r');
						case 'u' -> {
							builder.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
							pos += 4;
						}
						default -> builder.append(e);
					}
				} else {
					builder.append(c);
				}
			}
			pos++;
			return builder.toString();
		}

		private String name() {
			peek();
			int start = pos;
			if (!isNameStart(charAt(pos))) {
				throw new GraphQlError("Parse error at position " + pos + ": expected a name");
			}
			while (isNamePart(charAt(pos))) {
				pos++;
			}
			return text.substring(start, pos);
		}

		private void expectName(String expected) {
			String found = name();
			if (!found.equals(expected)) {
				throw new GraphQlError("Parse error: expected \"" + expected + "\" but found \"" + found + "\"");
			}
		}

		private void expect(char c) {
			if (peek() != c) {
				throw new GraphQlError("Parse error at position " + pos + ": expected '" + c + "'");
			}
			pos++;
		}

		/** Skips white space, commas and comments, and returns the next character (0 at the end). */
		private char peek() {
			while (pos < text.length()) {
				char c = text.charAt(pos);
				if (c == '#') {
					while (pos < text.length() && text.charAt(pos) != '\n') {
						pos++;
					}
				} else if (Character.isWhitespace(c) || c == ',') {
					pos++;
				} else {
					return c;
				}
			}
			return 0;
		}

		private char charAt(int index) {
			return index < text.length() ? text.charAt(index) : 0;
		}

		private static boolean isNameStart(char c) {
			return c == '_' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
		}

		private static boolean isNamePart(char c) {
			return isNameStart(c) || c >= '0' && c <= '9';
		}
	}

	// ---- execution --------------------------------------------------------------------------

	/** A page of a list: the objects from the cursor on, at most "first" of them. */
	private record Connection(List<?> all, int start, int end) {
		static Connection of(List<?> all, Map<String, Object> arguments) {
			int start = 0;
			Object after = arguments.get("after");
			if (after instanceof String cursor && cursor.startsWith("cursor:")) {
				start = Math.min(all.size(), Integer.parseInt(cursor.substring(7)));
			}
			// A connection without "first" gets up to 100 records, and "last" and "before" are
			// ignored; GitHub requires "first" or "last" and can page backwards.
			Object first = arguments.get("first");
			int count = first instanceof Number n ? n.intValue() : 100;
			if (count < 0 || count > 100) {
				throw new GraphQlError("Requesting " + count + " records on the connection exceeds the `first` limit of 100 records.");
			}
			return new Connection(all, start, Math.min(all.size(), start + count));
		}
	}

	private record Branch(Repository repository, String name) {
	}

	private record Payload(Map<String, Object> fields) {
	}

	private final class Execution {
		private final Document document;
		private final Map<String, Object> variables;
		private final User viewer;
		private final List<String> errors;

		Execution(Document document, Map<String, Object> variables, User viewer, List<String> errors) {
			this.document = document;
			this.variables = variables;
			this.viewer = viewer;
			this.errors = errors;
		}

		JSONObject run() {
			return select(document.operation().equals("mutation") ? "Mutation" : "Query", document.selections());
		}

		private JSONObject select(Object object, List<Selection> selections) {
			JSONObject result = new JSONObject();
			for (Selection selection : selections) {
				if (selection instanceof Field field) {
					if (!included(field.directives())) {
						continue;
					}
					Object value = field.name().equals("__typename") ? typeName(object)
							: resolve(object, field.name(), arguments(field.arguments()));
					merge(result, field.alias(), complete(value, field));
				} else if (selection instanceof Spread spread) {
					Fragment fragment = document.fragments().get(spread.name());
					if (fragment == null) {
						throw new GraphQlError("Fragment " + spread.name() + " was used, but not defined");
					}
					if (included(spread.directives()) && matches(object, fragment.typeCondition())) {
						mergeAll(result, select(object, fragment.selections()));
					}
				} else if (selection instanceof InlineFragment inline) {
					if (included(inline.directives()) && (inline.typeCondition() == null || matches(object, inline.typeCondition()))) {
						mergeAll(result, select(object, inline.selections()));
					}
				}
			}
			return result;
		}

		private Object complete(Object value, Field field) {
			if (value == null) {
				return null;
			}
			if (value instanceof List<?> list) {
				JSONArray array = new JSONArray();
				for (Object element : list) {
					array.add(complete(element, field));
				}
				return array;
			}
			if (value instanceof Instant instant) {
				return instant.toString();
			}
			if (value instanceof String || value instanceof Number || value instanceof Boolean) {
				return value;
			}
			if (field.selections() == null) {
				throw new GraphQlError("Field '" + field.name() + "' of type '" + typeName(value) + "' must have a selection of subfields.");
			}
			return select(value, field.selections());
		}

		private void merge(JSONObject result, String key, Object value) {
			Object existing = result.get(key);
			if (existing instanceof JSONObject a && value instanceof JSONObject b) {
				mergeAll(a, b);
			} else {
				result.put(key, value);
			}
		}

		private void mergeAll(JSONObject target, JSONObject source) {
			for (Object key : source.keySet()) {
				merge(target, (String) key, source.get(key));
			}
		}

		private boolean included(List<Directive> directives) {
			for (Directive directive : directives) {
				Object condition = arguments(directive.arguments()).get("if");
				if (directive.name().equals("include") && !Boolean.TRUE.equals(condition)
						|| directive.name().equals("skip") && Boolean.TRUE.equals(condition)) {
					return false;
				}
			}
			return true;
		}

		private Map<String, Object> arguments(Map<String, Object> arguments) {
			Map<String, Object> values = new HashMap<>();
			for (Map.Entry<String, Object> entry : arguments.entrySet()) {
				values.put(entry.getKey(), valueOf(entry.getValue()));
			}
			return values;
		}

		private Object valueOf(Object literal) {
			if (literal instanceof Variable variable) {
				return variables.get(variable.name());
			}
			if (literal instanceof EnumValue enumValue) {
				return enumValue.name();
			}
			if (literal instanceof List<?> list) {
				List<Object> values = new ArrayList<>();
				for (Object element : list) {
					values.add(valueOf(element));
				}
				return values;
			}
			if (literal instanceof Map<?, ?> map) {
				return arguments(castMap(map));
			}
			return literal;
		}

		private boolean matches(Object object, String type) {
			String name = typeName(object);
			return type.equals(name)
					|| type.equals("Node") && !(object instanceof Connection) && !(object instanceof Payload)
					|| type.equals("Actor") && object instanceof User
					|| type.equals("RepositoryOwner") && object instanceof User
					|| type.equals("Comment") && object instanceof Comment
					|| type.equals("UniformResourceLocatable") && (object instanceof PullRequest || object instanceof Repository);
		}

		private String typeName(Object object) {
			if (object instanceof User user) {
				return user.organization ? "Organization" : "User";
			}
			if (object instanceof Comment comment) {
				return comment.review != null ? "PullRequestReviewComment" : "IssueComment";
			}
			if (object instanceof String s) {
				return s;
			}
			return object.getClass().getSimpleName();
		}

		// ---- fields ----

		private Object resolve(Object object, String field, Map<String, Object> args) {
			if ("Query".equals(object)) {
				return query(field, args);
			}
			if ("Mutation".equals(object)) {
				return mutation(field, args);
			}
			if (object instanceof Payload payload) {
				return payload.fields().get(field);
			}
			if (object instanceof Connection connection) {
				return switch (field) {
					case "nodes" -> connection.all().subList(connection.start(), connection.end());
					case "totalCount" -> connection.all().size();
					case "pageInfo" -> new Payload(Map.of(
							"endCursor", "cursor:" + connection.end(),
							"hasNextPage", connection.end() < connection.all().size(),
							"hasPreviousPage", connection.start() > 0));
					default -> unknown(object, field);
				};
			}
			if (object instanceof User user) {
				return switch (field) {
					case "id" -> user.id;
					case "databaseId" -> user.databaseId;
					case "login" -> user.login;
					// The login is returned as the name, while GitHub returns the profile name,
					// which may be null.
					case "name" -> user.login;
					case "url" -> getBaseUrl() + user.login;
					case "repositories" -> Connection.of(repositoriesOf(user, args), args);
					// This is always an empty list here; GitHub lists the organizations the user
					// belongs to.
					case "organizations" -> Connection.of(List.of(), args);
					default -> unknown(object, field);
				};
			}
			if (object instanceof Repository repository) {
				return repositoryField(repository, field, args);
			}
			if (object instanceof PullRequest pr) {
				return pullRequestField(pr, field, args);
			}
			if (object instanceof Review review) {
				return switch (field) {
					case "id" -> review.id;
					case "state" -> review.state;
					case "body" -> review.body;
					case "author" -> review.author;
					case "viewerDidAuthor" -> review.author == viewer;
					case "pullRequest" -> review.pullRequest;
					case "comments" -> Connection.of(review.comments, args);
					default -> unknown(object, field);
				};
			}
			if (object instanceof ReviewThread thread) {
				return switch (field) {
					case "comments" -> Connection.of(thread.comments(), args);
					case "path" -> thread.comments().getFirst().path;
					case "line" -> thread.comments().getFirst().line;
					default -> unknown(object, field);
				};
			}
			if (object instanceof Comment comment) {
				return switch (field) {
					case "id" -> comment.id;
					case "databaseId" -> comment.databaseId;
					case "body" -> comment.body;
					// createdAt gives the time of the last edit, while GitHub keeps the creation
					// time.
					case "updatedAt", "createdAt" -> comment.updatedAt;
					case "author" -> comment.author;
					case "viewerDidAuthor" -> comment.author == viewer;
					case "path" -> comment.path;
					// position is the file line here; on GitHub it is the offset of the line
					// within the diff.
					case "position", "line" -> comment.line;
					case "state" -> comment.review == null ? null : comment.review.state.equals("PENDING") ? "PENDING" : "SUBMITTED";
					case "pullRequestReview" -> comment.review;
					case "pullRequest" -> comment.pullRequest;
					default -> unknown(object, field);
				};
			}
			if (object instanceof Issue issue) {
				return switch (field) {
					case "id" -> issue.id;
					case "number" -> issue.number;
					case "title" -> issue.title;
					case "state" -> issue.state;
					case "updatedAt" -> issue.updatedAt;
					default -> unknown(object, field);
				};
			}
			if (object instanceof Branch branch) {
				return switch (field) {
					case "name" -> branch.name();
					case "prefix" -> "refs/heads/";
					case "target" -> new Payload(Map.of("oid", branch.repository().branches.get(branch.name())));
					default -> unknown(object, field);
				};
			}
			return unknown(object, field);
		}

		private Object unknown(Object object, String field) {
			throw new GraphQlError("Field '" + field + "' doesn't exist on type '" + typeName(object) + "'");
		}

		private Object query(String field, Map<String, Object> args) {
			switch (field) {
				case "viewer":
					return viewer;
				case "repository": {
					Repository repository = repositories.get(key((String) args.get("owner"), (String) args.get("name")));
					if (repository == null) {
						errors.add("Could not resolve to a Repository with the name '" + args.get("owner") + "/" + args.get("name") + "'.");
					}
					return repository;
				}
				case "node": {
					Object node = nodes.get((String) args.get("id"));
					if (node == null) {
						errors.add("Could not resolve to a node with the global id of '" + args.get("id") + "'");
					}
					return node;
				}
				case "organization": {
					User owner = usersByLogin.get(String.valueOf(args.get("login")).toLowerCase(Locale.ROOT));
					if (owner == null || !owner.organization) {
						errors.add("Could not resolve to an Organization with the login of '" + args.get("login") + "'.");
						return null;
					}
					return owner;
				}
				case "repositoryOwner":
				case "user":
					return usersByLogin.get(String.valueOf(args.get("login")).toLowerCase(Locale.ROOT));
				case "search":
					return Connection.of(search(String.valueOf(args.get("query"))), args);
				default:
					return unknown("Query", field);
			}
		}

		/** The pull requests that match every qualifier of a search; several repo: qualifiers are alternatives. */
		private List<PullRequest> search(String query) {
			List<String> repos = new ArrayList<>();
			List<String> conditions = new ArrayList<>();
			List<String> words = new ArrayList<>();
			for (String term : query.trim().split("\\s+")) {
				if (term.isEmpty()) {
					continue;
				}
				if (term.toLowerCase(Locale.ROOT).startsWith("repo:")) {
					repos.add(term.substring(5).toLowerCase(Locale.ROOT));
				} else if (term.contains(":")) {
					conditions.add(term.toLowerCase(Locale.ROOT));
				} else {
					words.add(term.toLowerCase(Locale.ROOT));
				}
			}
			List<PullRequest> found = new ArrayList<>();
			for (PullRequest pr : pullRequests) {
				if (!repos.isEmpty() && !repos.contains(key(pr.base.owner.login, pr.base.name))) {
					continue;
				}
				boolean match = true;
				for (String condition : conditions) {
					match &= matchesCondition(pr, condition);
				}
				for (String word : words) {
					match &= (pr.title + " " + pr.body).toLowerCase(Locale.ROOT).contains(word);
				}
				if (match) {
					found.add(pr);
				}
			}
			found.sort(Comparator.comparing((PullRequest pr) -> pr.updatedAt).reversed());
			return found;
		}

		private boolean matchesCondition(PullRequest pr, String condition) {
			int colon = condition.indexOf(':');
			String qualifier = condition.substring(0, colon);
			String given = condition.substring(colon + 1);
			String value = given.equals("@me") ? viewer.login.toLowerCase(Locale.ROOT) : given;
			return switch (qualifier) {
				case "is", "state" -> switch (value) {
					case "pr" -> true;
					case "issue" -> false;
					case "open" -> pr.state.equals("OPEN");
					case "closed" -> !pr.state.equals("OPEN");
					case "merged" -> pr.state.equals("MERGED");
					case "draft" -> pr.draft;
					default -> true;
				};
				case "author" -> pr.author.login.equalsIgnoreCase(value);
				case "assignee" -> logins(pr.assignees).contains(value);
				case "review-requested" -> logins(pr.reviewRequests).contains(value);
				case "involves" -> pr.author.login.equalsIgnoreCase(value) || logins(pr.assignees).contains(value)
						|| logins(pr.reviewRequests).contains(value)
						|| pr.comments.stream().anyMatch(c -> c.author.login.equalsIgnoreCase(value))
						|| pr.reviews.stream().anyMatch(r -> r.author.login.equalsIgnoreCase(value));
				case "base" -> pr.baseRefName.equalsIgnoreCase(value);
				case "head" -> pr.headRefName.equalsIgnoreCase(value);
				case "draft" -> pr.draft == value.equals("true");
				// Qualifiers not handled here, and unknown is: values, match every pull request;
				// GitHub filters by them.
				default -> true;
			};
		}

		private List<String> logins(List<User> users) {
			List<String> logins = new ArrayList<>();
			for (User user : users) {
				logins.add(user.login.toLowerCase(Locale.ROOT));
			}
			return logins;
		}

		private List<Repository> repositoriesOf(User user, Map<String, Object> args) {
			Object affiliations = args.get("ownerAffiliations");
			Object isFork = args.get("isFork");
			List<Repository> list = new ArrayList<>();
			for (Repository repository : repositories.values()) {
				boolean owned = repository.owner == user;
				boolean collaborator = repository.collaborators.contains(user);
				boolean affiliated = affiliations instanceof List<?> kinds
						? kinds.contains("OWNER") && owned || kinds.contains("COLLABORATOR") && collaborator
						: owned || collaborator;
				if (affiliated && (isFork == null || isFork.equals(repository.parent != null))) {
					list.add(repository);
				}
			}
			return list;
		}

		private Object repositoryField(Repository repository, String field, Map<String, Object> args) {
			return switch (field) {
				case "id" -> repository.id;
				case "name" -> repository.name;
				case "nameWithOwner" -> repository.owner.login + "/" + repository.name;
				case "url" -> getBaseUrl() + repository.owner.login + "/" + repository.name;
				case "sshUrl" -> "git@127.0.0.1:" + repository.owner.login + "/" + repository.name + ".git";
				case "hasIssuesEnabled" -> true;
				case "isFork" -> repository.parent != null;
				case "owner" -> repository.owner;
				case "parent" -> repository.parent;
				case "viewerPermission" -> repository.owner == viewer ? "ADMIN" : repository.collaborators.contains(viewer) ? "WRITE" : "READ";
				case "defaultBranchRef" -> repository.defaultBranch != null && repository.branches.containsKey(repository.defaultBranch)
						? new Branch(repository, repository.defaultBranch) : null;
				case "collaborators" -> {
					List<User> users = new ArrayList<>();
					users.add(repository.owner);
					users.addAll(repository.collaborators);
					yield Connection.of(users, args);
				}
				case "refs" -> {
					List<Branch> branches = new ArrayList<>();
					for (String branch : repository.branches.keySet()) {
						branches.add(new Branch(repository, branch));
					}
					yield Connection.of(branches, args);
				}
				case "issues" -> {
					List<Issue> issues = new ArrayList<>();
					for (Issue issue : repository.issues) {
						if (!(args.get("states") instanceof List<?> states) || states.contains(issue.state)) {
							issues.add(issue);
						}
					}
					issues.sort(Comparator.comparing((Issue issue) -> issue.updatedAt).reversed());
					yield Connection.of(issues, args);
				}
				case "pullRequests" -> {
					List<PullRequest> list = new ArrayList<>();
					for (PullRequest pr : pullRequests) {
						if (pr.base == repository && (!(args.get("states") instanceof List<?> states) || states.contains(pr.state))) {
							list.add(pr);
						}
					}
					yield Connection.of(list, args);
				}
				case "pullRequest" -> {
					for (PullRequest pr : pullRequests) {
						if (pr.base == repository && args.get("number") instanceof Number n && pr.number == n.intValue()) {
							yield pr;
						}
					}
					yield null;
				}
				default -> unknown(repository, field);
			};
		}

		private Object pullRequestField(PullRequest pr, String field, Map<String, Object> args) {
			return switch (field) {
				case "id" -> pr.id;
				case "number" -> pr.number;
				case "title" -> pr.title;
				case "body" -> pr.body;
				case "updatedAt" -> pr.updatedAt;
				case "isDraft" -> pr.draft;
				case "url" -> getBaseUrl() + pr.base.owner.login + "/" + pr.base.name + "/pull/" + pr.number;
				case "state" -> pr.state;
				case "merged" -> pr.state.equals("MERGED");
				case "viewerDidAuthor" -> pr.author == viewer;
				case "author" -> pr.author;
				case "baseRefName" -> pr.baseRefName;
				case "baseRefOid" -> pr.base.branches.get(pr.baseRefName);
				case "baseRepository", "repository" -> pr.base;
				case "headRefName" -> pr.headRefName;
				case "headRefOid" -> pr.head.branches.get(pr.headRefName);
				case "headRepository" -> pr.head;
				case "assignees" -> Connection.of(pr.assignees, args);
				case "reviewRequests" -> {
					List<Payload> requests = new ArrayList<>();
					for (User user : pr.reviewRequests) {
						requests.add(new Payload(Map.of("requestedReviewer", user)));
					}
					yield Connection.of(requests, args);
				}
				case "reviews" -> {
					List<Review> visible = new ArrayList<>();
					for (Review review : pr.reviews) {
						if (!review.state.equals("PENDING") || review.author == viewer) {
							visible.add(review);
						}
					}
					yield Connection.of(visible, args);
				}
				case "comments" -> Connection.of(pr.comments, args);
				case "reviewThreads" -> {
					List<ReviewThread> threads = new ArrayList<>();
					for (Review review : pr.reviews) {
						if (review.state.equals("PENDING") && review.author != viewer) {
							continue;
						}
						for (Comment comment : review.comments) {
							// Every review comment becomes its own thread here, while GitHub
							// groups replies with the comment they answer.
							threads.add(new ReviewThread(List.of(comment)));
						}
					}
					yield Connection.of(threads, args);
				}
				default -> unknown(pr, field);
			};
		}

		// ---- mutations ----

		private Object mutation(String field, Map<String, Object> args) {
			Map<String, Object> input = args.get("input") instanceof Map<?, ?> m ? castMap(m) : Map.of();
			switch (field) {
				case "createPullRequest":
					return new Payload(Map.of("pullRequest", createPullRequest(input)));
				case "closePullRequest": {
					PullRequest pr = node(input.get("pullRequestId"), PullRequest.class);
					if (pr.state.equals("OPEN")) {
						pr.state = "CLOSED";
						pr.updatedAt = Instant.now();
					}
					return new Payload(Map.of("pullRequest", pr));
				}
				case "reopenPullRequest": {
					PullRequest pr = node(input.get("pullRequestId"), PullRequest.class);
					if (pr.state.equals("CLOSED")) {
						pr.state = "OPEN";
						pr.updatedAt = Instant.now();
					}
					return new Payload(Map.of("pullRequest", pr));
				}
				case "mergePullRequest": {
					PullRequest pr = node(input.get("pullRequestId"), PullRequest.class);
					if (!pr.state.equals("OPEN")) {
						throw new GraphQlError("Pull request is not mergeable");
					}
					// Merging only changes the state, and the base branch keeps its commit; GitHub
					// adds the head's commits to it.
					pr.state = "MERGED";
					pr.updatedAt = Instant.now();
					return new Payload(Map.of("pullRequest", pr));
				}
				case "addComment": {
					PullRequest pr = node(input.get("subjectId"), PullRequest.class);
					Comment comment = addComment(pr, null, null, null, requireText(input, "body"));
					return new Payload(Map.of("commentEdge", new Payload(Map.of("node", comment)), "subject", pr));
				}
				case "updateIssueComment":
				case "updatePullRequestReviewComment": {
					Comment comment = node(input.get(field.equals("updateIssueComment") ? "id" : "pullRequestReviewCommentId"), Comment.class);
					if (comment.author != viewer) {
						throw new GraphQlError(viewer.login + " does not have the correct permissions to execute `" + field + "`");
					}
					comment.body = requireText(input, "body");
					comment.updatedAt = Instant.now();
					return new Payload(Map.of(field.equals("updateIssueComment") ? "issueComment" : "pullRequestReviewComment", comment));
				}
				case "deleteIssueComment":
				case "deletePullRequestReviewComment": {
					Comment comment = node(input.get("id"), Comment.class);
					if (comment.author != viewer) {
						throw new GraphQlError(viewer.login + " does not have the correct permissions to execute `" + field + "`");
					}
					(comment.review != null ? comment.review.comments : comment.pullRequest.comments).remove(comment);
					nodes.remove(comment.id);
					comment.pullRequest.updatedAt = Instant.now();
					Map<String, Object> payload = new HashMap<>();
					payload.put("clientMutationId", null);
					payload.put("pullRequestReview", comment.review);
					return new Payload(payload);
				}
				case "addPullRequestReview": {
					PullRequest pr = node(input.get("pullRequestId"), PullRequest.class);
					Object event = input.get("event");
					String state = event == null ? "PENDING" : switch (String.valueOf(event)) {
						case "APPROVE" -> "APPROVED";
						case "REQUEST_CHANGES" -> "CHANGES_REQUESTED";
						case "COMMENT" -> "COMMENTED";
						default -> throw new GraphQlError("Unknown event " + event);
					};
					if (pr.author == viewer && !state.equals("COMMENTED") && !state.equals("PENDING")) {
						throw new GraphQlError("Can not approve your own pull request");
					}
					Review review = new Review(nextId("PRR"), viewer, pr, state, (String) input.get("body"));
					pr.reviews.add(review);
					nodes.put(review.id, review);
					pr.reviewRequests.remove(viewer);
					pr.updatedAt = Instant.now();
					return new Payload(Map.of("pullRequestReview", review));
				}
				case "addPullRequestReviewThread": {
					PullRequest pr = node(input.get("pullRequestId"), PullRequest.class);
					Review review = null;
					for (Review candidate : pr.reviews) {
						if (candidate.author == viewer && candidate.state.equals("PENDING")) {
							review = candidate;
						}
					}
					if (review == null) {
						review = new Review(nextId("PRR"), viewer, pr, "PENDING", "");
						pr.reviews.add(review);
						nodes.put(review.id, review);
					}
					Object line = input.get("line");
					Comment comment = addComment(pr, review, requireText(input, "path"),
							line instanceof Number n ? n.intValue() : null, requireText(input, "body"));
					return new Payload(Map.of("thread", new ReviewThread(List.of(comment))));
				}
				case "submitPullRequestReview": {
					Review review = node(input.get("pullRequestReviewId"), Review.class);
					if (!review.state.equals("PENDING")) {
						throw new GraphQlError("Review has already been submitted");
					}
					review.state = switch (String.valueOf(input.get("event"))) {
						case "APPROVE" -> "APPROVED";
						case "REQUEST_CHANGES" -> "CHANGES_REQUESTED";
						default -> "COMMENTED";
					};
					review.pullRequest.updatedAt = Instant.now();
					return new Payload(Map.of("pullRequestReview", review));
				}
				default:
					return unknown("Mutation", field);
			}
		}

		private PullRequest createPullRequest(Map<String, Object> input) {
			Repository base = node(input.get("repositoryId"), Repository.class);
			String baseRefName = requireText(input, "baseRefName");
			String headRefName = requireText(input, "headRefName");
			Repository head = base;
			int colon = headRefName.indexOf(':');
			if (colon >= 0) {
				// The fork is looked up under the base repository's name, so a fork with another
				// name is not found; GitHub finds the owner's fork whatever its name.
				head = repositories.get(key(headRefName.substring(0, colon), base.name));
				headRefName = headRefName.substring(colon + 1);
				if (head == null) {
					throw new GraphQlError("Head repository does not exist");
				}
			}
			List<String> problems = new ArrayList<>();
			if (!base.branches.containsKey(baseRefName)) {
				problems.add("Base ref must be a branch");
			}
			if (!head.branches.containsKey(headRefName)) {
				problems.add("Head sha can't be blank");
			}
			if (problems.isEmpty() && Objects.equals(base.branches.get(baseRefName), head.branches.get(headRefName))) {
				problems.add("No commits between " + baseRefName + " and " + headRefName);
			}
			for (PullRequest pr : pullRequests) {
				if (pr.state.equals("OPEN") && pr.base == base && pr.head == head && pr.baseRefName.equals(baseRefName)
						&& pr.headRefName.equals(headRefName)) {
					problems.add("A pull request already exists for " + head.owner.login + ":" + headRefName + ".");
				}
			}
			if (!problems.isEmpty()) {
				throw new GraphQlError(String.join(", ", problems));
			}
			PullRequest pr = new PullRequest(nextId("PR"), nextNumber(base), base, baseRefName, head, headRefName, viewer);
			pr.title = requireText(input, "title");
			pr.body = input.get("body") != null ? (String) input.get("body") : "";
			pr.draft = Boolean.TRUE.equals(input.get("draft"));
			pullRequests.add(pr);
			nodes.put(pr.id, pr);
			return pr;
		}

		private Comment addComment(PullRequest pr, Review review, String path, Integer line, String body) {
			Comment comment = new Comment(nextId(review != null ? "PRRC" : "IC"), ids.incrementAndGet(), viewer, pr, review, path, line, body);
			(review != null ? review.comments : pr.comments).add(comment);
			nodes.put(comment.id, comment);
			pr.updatedAt = Instant.now();
			return comment;
		}

		private <T> T node(Object id, Class<T> type) {
			Object node = id != null ? nodes.get(String.valueOf(id)) : null;
			if (!type.isInstance(node)) {
				throw new GraphQlError("Could not resolve to a node with the global id of '" + id + "'");
			}
			return type.cast(node);
		}

		private String requireText(Map<String, Object> input, String name) {
			Object value = input.get(name);
			if (!(value instanceof String text) || text.isEmpty()) {
				throw new GraphQlError("Argument '" + name + "' on InputObject must not be empty");
			}
			return text;
		}
	}

	public static void main(String[] args) throws IOException {
		GitHubStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length >= 4) {
			stub.addUser(args[2], args[1]);
			String[] repository = args[3].split("/", 2);
			if (!repository[0].equalsIgnoreCase(args[2])) {
				stub.addUser(repository[0], null);
			}
			Repository repo = stub.addRepository(repository[0], repository[1], "main", null);
			StubServer.branches(args, 4, (name, oid) -> stub.setBranch(repo, name, oid));
		}
		System.out.println("GitHub stand-in on " + stub.getBaseUrl() + " (GraphQL: " + stub.getBaseUrl() + "api/graphql)");
	}
}
