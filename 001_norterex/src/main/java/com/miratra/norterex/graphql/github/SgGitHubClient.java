package com.miratra.norterex.graphql.github;

import com.apollographql.apollo.exception.ApolloNetworkException;
import com.miratra.norterex.graphql.github.fragment.Author;
import com.miratra.norterex.graphql.github.fragment.IssueComment;
import com.miratra.norterex.graphql.github.fragment.PullRequest;
import com.miratra.norterex.graphql.github.fragment.PullRequestReviewComment;
import com.miratra.norterex.graphql.github.fragment.RepositoryResult;
import com.miratra.norterex.graphql.github.fragment.User;
import com.miratra.norterex.graphql.github.type.PullRequestMergeMethod;
import com.miratra.norterex.graphql.github.type.PullRequestReviewEvent;
import com.miratra.norterex.graphql.github.type.PullRequestReviewState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Client for the GitHub GraphQL API. Each operation posts its query to the GraphQL endpoint on the
 * calling thread and then resumes the given continuation with the result, or with the failure:
 * an ApolloNetworkException when the server could not be reached or answered with an HTTP error,
 * an IOException when the answer reports GraphQL errors.
 */
public final class SgGitHubClient {
  /**
   * Static, so request numbers are unique across all clients in the process. Being atomic,
   * concurrent queries never share a number, which keeps log lines and debug file names apart.
   */
  private static final AtomicInteger requestCounter = new AtomicInteger();

  private final String url;
  private final String token;
  private final Function<String, Void> logger;
  @Nullable
  private final Proxy proxy;
  @Nullable
  private final String proxyAuthorization;
  @Nullable
  private final String debugDir;
  private final SSLContext sslContext;
  @Nullable
  private final HostnameVerifier hostnameVerifier;

  /**
   * The trust manager is the one that sslContext was initialized with; the connections use it
   * through the context.
   *
   * @param proxyHost      the HTTP proxy, used together with proxyPort; null for none
   * @param proxyUser      the user for the proxy, if it needs authentication, with proxyPassword
   * @param debugDir       if given, every request and response is written to a file there
   */
  public SgGitHubClient(@NotNull String url, @NotNull String token, @NotNull Function<String, Void> logger, @Nullable String proxyHost,
                        int proxyPort, @Nullable String proxyUser, @Nullable String proxyPassword, @Nullable String debugDir,
                        @NotNull SSLContext sslContext, @Nullable X509TrustManager trustManager, @Nullable HostnameVerifier hostnameVerifier) {
    this.url = url;
    this.token = token;
    this.logger = logger;
    // Left unresolved so the constructor does no name lookup. proxyPort matters only when
    // proxyHost is set.
    this.proxy = proxyHost != null ? new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyHost, proxyPort)) : null;
    // Credentials are sent only when both host and user are given. A null password becomes empty,
    // e.g. user "u" gives "Basic dTo=", the Base64 of "u:".
    this.proxyAuthorization = proxyHost != null && proxyUser != null
                              ? "Basic " + Base64.getEncoder().encodeToString((proxyUser + ":" + (proxyPassword != null ? proxyPassword : ""))
                                                                                  .getBytes(StandardCharsets.UTF_8))
                              : null;
    this.debugDir = debugDir;
    this.sslContext = sslContext;
    this.hostnameVerifier = hostnameVerifier;
  }

  public void readViewer(@NotNull Continuation<? super User> continuation) {
    // Uses object, not requireObject, so a missing viewer reaches User.fromJson as null instead of
    // failing here.
    resume(continuation, () -> User.fromJson(object(query("query { viewer { ...User } } " + User.FRAGMENT_DEFINITION, Map.of()), "viewer")));
  }

  public void getUserLogin(@NotNull Continuation<? super String> continuation) {
    // A missing viewer makes get throw NullPointerException, which resume turns into a failure.
    resume(continuation, () -> (String) object(query("query { viewer { login } }", Map.of()), "viewer").get("login"));
  }

  public void getRepositoryInfo(@NotNull String owner, @NotNull String name, @NotNull Continuation<? super RepositoryResult> continuation) {
    resume(continuation, () -> RepositoryResult.fromJson(requireObject(query(
      "query($owner: String!, $name: String!) { repository(owner: $owner, name: $name) { ...RepositoryResult } } " +
      RepositoryResult.FRAGMENT_DEFINITION, Map.of("owner", owner, "name", name)), "repository")));
  }

  /**
   * GraphQL rejects declared variables that are never used, so $limit must be consumed inside
   * PullRequest.FRAGMENT_DEFINITIONS. The same applies to every query below that declares it.
   */
  public void closePullRequest(@NotNull String pullRequestId, int limit, @NotNull Continuation<? super PullRequest> continuation) {
    resume(continuation, () -> pullRequestOf(query(
      "mutation($id: ID!, $limit: Int!) { closePullRequest(input: {pullRequestId: $id}) { pullRequest { ...PullRequest } } } " +
      PullRequest.FRAGMENT_DEFINITIONS, Map.of("id", pullRequestId, "limit", limit)), "closePullRequest"));
  }

  public void updateIssueComment(@NotNull String body, @NotNull String commentId, @NotNull Continuation<? super IssueComment> continuation) {
    // Author's definition is appended because GraphQL rejects a document with an undefined or
    // unused fragment; the comment fragments spread it.
    resume(continuation, () -> IssueComment.fromJson(requireObject(requireObject(query(
      "mutation($id: ID!, $body: String!) { updateIssueComment(input: {id: $id, body: $body}) { issueComment { ...IssueComment } } } " +
      IssueComment.FRAGMENT_DEFINITION + " " + Author.FRAGMENT_DEFINITION, Map.of("id", commentId, "body", body)),
      "updateIssueComment"), "issueComment")));
  }

  public void updatePullRequestReviewComment(@NotNull String body, @NotNull String commentId,
                                             @NotNull Continuation<? super PullRequestReviewComment> continuation) {
    resume(continuation, () -> PullRequestReviewComment.fromJson(requireObject(requireObject(query(
      "mutation($id: ID!, $body: String!) { updatePullRequestReviewComment(input: {pullRequestReviewCommentId: $id, body: $body}) " +
      "{ pullRequestReviewComment { ...PullRequestReviewComment } } } " +
      PullRequestReviewComment.FRAGMENT_DEFINITION + " " + Author.FRAGMENT_DEFINITION, Map.of("id", commentId, "body", body)),
      "updatePullRequestReviewComment"), "pullRequestReviewComment")));
  }

  public void deleteIssueComment(@NotNull String commentId, @NotNull Continuation<Object> continuation) {
    // Resumes with the whole data object; callers only learn whether the mutation failed.
    resume(continuation, () -> query("mutation($id: ID!) { deleteIssueComment(input: {id: $id}) { clientMutationId } }",
                                     Map.of("id", commentId)));
  }

  public void deletePullRequestReviewComment(@NotNull String commentId, @NotNull Continuation<Object> continuation) {
    resume(continuation, () -> query("mutation($id: ID!) { deletePullRequestReviewComment(input: {id: $id}) { clientMutationId } }",
                                     Map.of("id", commentId)));
  }

  /**
   * The head is given as "branch" for the same repository, or as "owner:branch" for a fork.
   */
  public void createPullRequest(@NotNull String title, @NotNull String headRefName, @NotNull String baseRefName, @NotNull String repositoryId,
                                @Nullable String body, boolean draft, int limit, @NotNull Continuation<? super PullRequest> continuation) {
    // A HashMap, because Map.of throws on null values and body may be null. A null body is sent as
    // JSON null.
    Map<String, Object> variables = new HashMap<>();
    variables.put("repositoryId", repositoryId);
    variables.put("base", baseRefName);
    variables.put("head", headRefName);
    variables.put("title", title);
    variables.put("body", body);
    variables.put("draft", draft);
    variables.put("limit", limit);
    resume(continuation, () -> pullRequestOf(query(
      "mutation($repositoryId: ID!, $base: String!, $head: String!, $title: String!, $body: String, $draft: Boolean, $limit: Int!) " +
      "{ createPullRequest(input: {repositoryId: $repositoryId, baseRefName: $base, headRefName: $head, title: $title, body: $body, " +
      "draft: $draft}) { pullRequest { ...PullRequest } } } " + PullRequest.FRAGMENT_DEFINITIONS, variables), "createPullRequest"));
  }

  /**
   * Resumes with the node's id; fails when no node has the id.
   */
  public void checkNode(@NotNull String nodeId, @NotNull Continuation<? super String> continuation) {
    // requireObject turns an unknown id, answered with a null node, into an IOException.
    resume(continuation, () -> (String) requireObject(query("query($id: ID!) { node(id: $id) { id } }", Map.of("id", nodeId)), "node").get("id"));
  }

  public void readPullRequest(@NotNull String nodeId, int limit, @NotNull Continuation<? super PullRequest> continuation) {
    // Unlike checkNode, an unknown id gives null to PullRequest.fromJson rather than a failure.
    resume(continuation, () -> PullRequest.fromJson(object(query(
      "query($id: ID!, $limit: Int!) { node(id: $id) { ...PullRequest } } " + PullRequest.FRAGMENT_DEFINITIONS,
      Map.of("id", nodeId, "limit", limit)), "node")));
  }

  /**
   * Submits a review with the given text and event, e.g. APPROVE.
   */
  public void approvePullRequest(@NotNull String pullRequestId, @NotNull String body, @NotNull PullRequestReviewEvent event, int limit,
                                 @NotNull Continuation<? super PullRequest> continuation) {
    resume(continuation, () -> PullRequest.fromJson(requireObject(requireObject(requireObject(query(
      "mutation($id: ID!, $body: String!, $event: PullRequestReviewEvent!, $limit: Int!) " +
      "{ addPullRequestReview(input: {pullRequestId: $id, body: $body, event: $event}) { pullRequestReview { pullRequest { ...PullRequest } } } } " +
      PullRequest.FRAGMENT_DEFINITIONS, Map.of("id", pullRequestId, "body", body, "event", event.getRawValue(), "limit", limit)),
      "addPullRequestReview"), "pullRequestReview"), "pullRequest")));
  }

  /**
   * A null headline or message leaves the choice to GitHub.
   */
  public void mergePullRequest(@NotNull String pullRequestId, @NotNull PullRequestMergeMethod mergeMethod, @Nullable String headline,
                               @Nullable String message, int limit, @NotNull Continuation<? super PullRequest> continuation) {
    Map<String, Object> variables = new HashMap<>();
    variables.put("id", pullRequestId);
    variables.put("method", mergeMethod.getRawValue());
    variables.put("headline", headline);
    variables.put("message", message);
    variables.put("limit", limit);
    resume(continuation, () -> pullRequestOf(query(
      "mutation($id: ID!, $method: PullRequestMergeMethod, $headline: String, $message: String, $limit: Int!) " +
      "{ mergePullRequest(input: {pullRequestId: $id, mergeMethod: $method, commitHeadline: $headline, commitBody: $message}) " +
      "{ pullRequest { ...PullRequest } } } " + PullRequest.FRAGMENT_DEFINITIONS, variables), "mergePullRequest"));
  }

  /**
   * Adds a comment on a line of the new side of a file. The comment goes into the viewer's
   * pending review, which is created when there is none; it becomes visible to others once the
   * review is submitted.
   */
  public void addPullRequestReviewComment(@NotNull String pullRequestId, @NotNull String path, int line, @NotNull String body,
                                          @NotNull Continuation<? super PullRequestReviewComment> continuation) {
    resume(continuation, () -> {
      JSONObject thread = requireObject(requireObject(query(
        "mutation($id: ID!, $path: String!, $line: Int!, $body: String!) " +
        "{ addPullRequestReviewThread(input: {pullRequestId: $id, path: $path, line: $line, body: $body}) " +
        "{ thread { comments(first: 1) { nodes { ...PullRequestReviewComment } } } } } " +
        PullRequestReviewComment.FRAGMENT_DEFINITION + " " + Author.FRAGMENT_DEFINITION,
        Map.of("id", pullRequestId, "path", path, "line", line, "body", body)), "addPullRequestReviewThread"), "thread");
      JSONArray nodes = (JSONArray) requireObject(thread, "comments").get("nodes");
      // getFirst throws NoSuchElementException on an empty list. resume reports that as a failure
      // like any other RuntimeException.
      return PullRequestReviewComment.fromJson((JSONObject) nodes.getFirst());
    });
  }

  public void addPullRequestIssueComment(@NotNull String pullRequestId, @NotNull String body, @NotNull Continuation<? super IssueComment> continuation) {
    resume(continuation, () -> IssueComment.fromJson(requireObject(requireObject(requireObject(query(
      "mutation($id: ID!, $body: String!) { addComment(input: {subjectId: $id, body: $body}) { commentEdge { node { ...IssueComment } } } } " +
      IssueComment.FRAGMENT_DEFINITION + " " + Author.FRAGMENT_DEFINITION, Map.of("id", pullRequestId, "body", body)),
      "addComment"), "commentEdge"), "node")));
  }

  /**
   * Submits a pending review and resumes with the state the review has then.
   */
  public void submitPullRequestReview(@NotNull PullRequestReviewEvent event, @NotNull String reviewId,
                                      @NotNull Continuation<? super PullRequestReviewState> continuation) {
    // The state string is passed to safeValueOf as the server returned it, or null when the review
    // has no state.
    resume(continuation, () -> PullRequestReviewState.safeValueOf((String) requireObject(requireObject(query(
      "mutation($id: ID!, $event: PullRequestReviewEvent!) { submitPullRequestReview(input: {pullRequestReviewId: $id, event: $event}) " +
      "{ pullRequestReview { state } } }", Map.of("id", reviewId, "event", event.getRawValue())),
      "submitPullRequestReview"), "pullRequestReview").get("state")));
  }

  public void readPullRequestLineComment(@NotNull String commentId, @NotNull Continuation<? super PullRequestReviewComment> continuation) {
    resume(continuation, () -> PullRequestReviewComment.fromJson(requireObject(query(
      "query($id: ID!) { node(id: $id) { ...PullRequestReviewComment } } " +
      PullRequestReviewComment.FRAGMENT_DEFINITION + " " + Author.FRAGMENT_DEFINITION, Map.of("id", commentId)), "node")));
  }

  /**
   * The first 100 collaborators of the repository.
   */
  public void readRepositoryCollaborators(@NotNull String owner, @NotNull String name, @NotNull Continuation<? super List<User>> continuation) {
    resume(continuation, () -> {
      JSONObject collaborators = requireObject(requireObject(query(
        "query($owner: String!, $name: String!) { repository(owner: $owner, name: $name) { collaborators(first: 100) { nodes { ...User } } } } " +
        User.FRAGMENT_DEFINITION, Map.of("owner", owner, "name", name)), "repository"), "collaborators");
      List<User> users = new ArrayList<>();
      // There is no paging, so collaborators after the first 100 are left out.
      for (Object node : (JSONArray) collaborators.get("nodes")) {
        users.add(User.fromJson((JSONObject) node));
      }
      return users;
    });
  }

  /**
   * Resumes with the organization's login; fails when the viewer cannot see the organization.
   */
  public void checkOrganizationAccess(@NotNull String login, @NotNull Continuation<? super String> continuation) {
    resume(continuation, () -> (String) requireObject(query("query($login: String!) { organization(login: $login) { login } }",
                                                            Map.of("login", login)), "organization").get("login"));
  }

  /**
   * Resumes with the organization's id, or null when there is no organization with the login.
   */
  public void isOrganization(@NotNull String login, @NotNull Continuation<? super String> continuation) {
    resume(continuation, () -> {
      // object, not requireObject: an unknown login gives a null owner. A user owner matches no
      // inline fragment and yields an object without id. Both cases resume with null.
      JSONObject organization = object(query("query($login: String!) { repositoryOwner(login: $login) { ... on Organization { id } } }",
                                             Map.of("login", login)), "repositoryOwner");
      return organization != null ? (String) organization.get("id") : null;
    });
  }

  /**
   * Posts a query with its variables and returns the "data" of the answer. A null variable is
   * sent as null.
   */
  @NotNull
  public JSONObject query(@NotNull String query, @NotNull Map<String, ?> variables) throws IOException {
    // The whole request is serialized once, so the debug file holds exactly the bytes that are
    // sent.
    JSONObject request = new JSONObject();
    request.put("query", query);
    request.put("variables", new JSONObject(variables));
    String requestText = request.toJSONString();

    // Taken before anything is written, so the "out" and "in" debug files and the log lines of one
    // request share a number.
    int id = requestCounter.incrementAndGet();
    writeDebugFile(id, "out", requestText);

    String responseText;
    int code;
    try {
      // URI.create throws IllegalArgumentException on a malformed url. It is not caught below and
      // reaches the caller as a RuntimeException.
      HttpURLConnection connection = (HttpURLConnection) (proxy != null ? URI.create(url).toURL().openConnection(proxy) : URI.create(url).toURL().openConnection());
      if (connection instanceof HttpsURLConnection https) {
        // The socket factory from sslContext is set only for HTTPS connections. Without a
        // verifier, the connection keeps its default hostname check.
        https.setSSLSocketFactory(sslContext.getSocketFactory());
        if (hostnameVerifier != null) {
          https.setHostnameVerifier(hostnameVerifier);
        }
      }
      if (proxyAuthorization != null) {
        connection.setRequestProperty("Proxy-Authorization", proxyAuthorization);
      }
      connection.setRequestMethod("POST");
      // The token goes with every request. It is never written to the debug files, which hold only
      // the bodies.
      connection.setRequestProperty("Authorization", "bearer " + token);
      connection.setRequestProperty("Content-Type", "application/json");
      connection.setRequestProperty("Accept", "application/json");
      connection.setRequestProperty("User-Agent", "NorteRex");
      connection.setDoOutput(true);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(requestText.getBytes(StandardCharsets.UTF_8));
      }

      code = connection.getResponseCode();
      // For codes of 400 and above, the body is read from the error stream. That stream may be
      // null, which gives an empty text.
      try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
        responseText = in != null ? readFully(in) : "";
      }
    }
    catch (IOException e) {
      logger.apply("GraphQL request #" + id + " to " + url + " failed: " + e.getMessage());
      throw new ApolloNetworkException("Failed to execute http call", e);
    }

    writeDebugFile(id, "in", responseText);
    logger.apply("GraphQL request #" + id + " to " + url + ": HTTP " + code);
    // The response body is kept in the cause's message, e.g. "HTTP 401: " followed by the server
    // text.
    if (code >= 400) {
      throw new ApolloNetworkException("HTTP " + code, new IOException("HTTP " + code + ": " + responseText));
    }

    JSONObject response;
    try {
      // A ClassCastException means the top-level JSON was not an object, such as an array.
      response = (JSONObject) new JSONParser().parse(responseText);
    }
    catch (ParseException | ClassCastException e) {
      throw new IOException("Unexpected response from " + url, e);
    }

    // Errors win over data: an answer carrying both partial data and errors still fails. The
    // messages are joined by newlines, e.g. two errors "A" and "B" give "A\nB".
    JSONArray errors = (JSONArray) response.get("errors");
    if (errors != null && !errors.isEmpty()) {
      StringBuilder messages = new StringBuilder();
      for (Object error : errors) {
        if (!messages.isEmpty()) {
          messages.append('\n');
        }
        messages.append(((JSONObject) error).get("message"));
      }
      throw new IOException(messages.toString());
    }

    JSONObject data = (JSONObject) response.get("data");
    // A 2xx answer without errors but also without data is treated as malformed.
    if (data == null) {
      throw new IOException("Response without data from " + url);
    }
    return data;
  }

  @Nullable
  private static PullRequest pullRequestOf(@NotNull JSONObject data, @NotNull String mutation) throws IOException {
    return PullRequest.fromJson(requireObject(requireObject(data, mutation), "pullRequest"));
  }

  @Nullable
  private static JSONObject object(@NotNull JSONObject parent, @NotNull String key) {
    return (JSONObject) parent.get(key);
  }

  @NotNull
  private static JSONObject requireObject(@NotNull JSONObject parent, @NotNull String key) throws IOException {
    JSONObject value = (JSONObject) parent.get(key);
    if (value == null) {
      throw new IOException("Object '" + key + "' not found.");
    }
    return value;
  }

  @NotNull
  private static String readFully(@NotNull InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    // Decodes as UTF-8 whatever charset the response declares.
    return out.toString(StandardCharsets.UTF_8);
  }

  private void writeDebugFile(int id, @NotNull String direction, @NotNull String text) {
    if (debugDir == null) {
      return;
    }
    try {
      // The id plus milliseconds keeps names unique across runs, e.g.
      // "norterex.graphql.7.<millis>.out.json".
      Path file = Paths.get(debugDir, "norterex.graphql." + id + "." + System.currentTimeMillis() + "." + direction + ".json");
      Files.writeString(file, text, StandardCharsets.UTF_8);
    }
    catch (IOException | RuntimeException e) {
      logger.apply("Failed to write GraphQL debug file: " + e.getMessage());
    }
  }

  /**
   * Runs the call synchronously, so the continuation is resumed exactly once before this returns.
   * An Error is not caught; the continuation is then never resumed.
   */
  private static <T> void resume(@NotNull Continuation<? super T> continuation, @NotNull Call<T> call) {
    Object result;
    try {
      result = call.call();
    }
    catch (IOException | RuntimeException e) {
      result = ResultKt.createFailure(e);
    }
    continuation.resumeWith(result);
  }

  /**
   * Exists because Supplier cannot throw the checked IOException that query declares.
   */
  private interface Call<T> {
    T call() throws IOException;
  }
}
