/*
 * Wraps a generated GraphQL client in blocking methods that read and change pull requests,
 * comments, repositories, labels, users and organizations. The constructor wraps the TlsProvider's
 * trust and key managers in delegating managers tied to this instance. It builds an SSLContext
 * from them and passes it, with the token and proxy settings, to the underlying client.
 * Single-result calls hand the client a FutureContinuation, block on await, and map the returned
 * fragment through static converters such as toPullRequest, toReviewComment and toAuthor.
 * Multi-page reads build a query object and drive it through fetchAllPages. Each
 * ExecutionException first goes through handleError (log, optional callback, possible IOException)
 * and is then rethrown as an IOException wrapping its cause; interruption becomes a
 * RuntimeException.
 */
package norterex;

import com.apollographql.apollo.exception.ApolloNetworkException;
import com.miratra.norterex.graphql.github.SgGitHubClient;
import com.miratra.norterex.graphql.github.fragment.Author;
import com.miratra.norterex.graphql.github.fragment.IssueComment;
import com.miratra.norterex.graphql.github.fragment.IssueNode;
import com.miratra.norterex.graphql.github.fragment.PullRequest;
import com.miratra.norterex.graphql.github.fragment.PullRequestAuthor;
import com.miratra.norterex.graphql.github.fragment.PullRequestRepository;
import com.miratra.norterex.graphql.github.fragment.PullRequestReviewComment;
import com.miratra.norterex.graphql.github.fragment.RepositoryResult;
import com.miratra.norterex.graphql.github.fragment.User;
import com.miratra.norterex.graphql.github.type.PullRequestMergeMethod;
import com.miratra.norterex.graphql.github.type.PullRequestReviewCommentState;
import com.miratra.norterex.graphql.github.type.PullRequestReviewEvent;
import com.miratra.norterex.graphql.github.type.PullRequestReviewState;
import com.miratra.norterex.graphql.github.type.PullRequestState;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance owns one configured client, and its errorCallback and progressListener are shared
 * with every query object it creates, so they fire for all calls made through that instance.
 */
public class GitHubGraphQLClient {
  /**
   * Static, so it is shared by all instances and by the static converters that log skipped pull
   * requests and reviewers.
   */
  private static final Logger2 logger =
      Log.getLogger("com.miratra.norterex.provider.github.api.SgGitHubGraphQLClient");
  /**
   * Built once in the constructor with the TLS, proxy and token settings; every request in this
   * class goes through it.
   */
  private final SgGitHubClient client;
  /**
   * Run by handleError on each failed single-result call and handed to every paging query; when
   * null, failures are only logged and rethrown.
   */
  private final @Nullable Runnable errorCallback;
  /**
   * Passed only to the pull request list and repository list queries; the other queries never
   * receive it.
   */
  private final @Nullable Consumer<Double> progressListener;

  /**
   * The key and trust managers from tlsProvider are used only when they are X509 variants;
   * otherwise empty arrays go into the SSL context instead.
   */
  public GitHubGraphQLClient(
      String targetUrl,
      String token,
      @Nullable String proxyHost,
      int proxyPort,
      @Nullable String proxyUser,
      @Nullable String proxyPassword,
      @NotNull TlsProvider tlsProvider,
      BooleanFlag acceptUnverifiedServer,
      BooleanFlag performClientCert,
      @Nullable Consumer<Double> progressListener,
      @Nullable Runnable errorCallback) {
    this.progressListener = progressListener;
    this.errorCallback = errorCallback;
    // Both lookups are keyed by targetUrl and both receive acceptUnverifiedServer;
    // performClientCert is only passed on to the key manager wrapper.
    KeyManager keyManger = tlsProvider.getKeyManager(targetUrl, acceptUnverifiedServer);
    TrustManager trustManager = tlsProvider.getTrustManager(targetUrl, acceptUnverifiedServer);
    // Stays null when the provider's trust manager is not X509; then the SSL context gets no trust
    // managers and null is also handed to the client.
    GitHubDelegatingTrustManager trustManagerProxy = null;
    if (trustManager instanceof X509TrustManager) {
      trustManagerProxy = new GitHubDelegatingTrustManager(this, (X509TrustManager) trustManager);
    }
    ClientCertKeyManager clientCertKeyManager = null;
    if (keyManger instanceof X509KeyManager) {
      clientCertKeyManager =
          new ClientCertKeyManager(this, (X509KeyManager) keyManger, performClientCert);
    }
    HostnameVerifier hostnameVerifier = tlsProvider.getHostnameVerifier(targetUrl);
    // An empty array rather than null is passed whenever a wrapper could not be built, so
    // createSslContext always receives arrays.
    SSLContext sslContext =
        JsonHttpClient.createSslContext(
            clientCertKeyManager == null ? new KeyManager[0] : new KeyManager[] {clientCertKeyManager},
            trustManagerProxy == null ? new TrustManager[0] : new TrustManager[] {trustManagerProxy});
    this.client =
        new SgGitHubClient(
            targetUrl,
            token,
            s -> {
              logger.info(s);
              return null;
            },
            proxyHost,
            proxyPort,
            proxyUser,
            proxyPassword,
            JsonHttpClient.debugDir,
            sslContext,
            trustManagerProxy,
            hostnameVerifier);
  }

  /**
   * Reads the authenticated user and converts it with toAuthor, which leaves the third AuthorName
   * field null.
   */
  public AuthorName getViewer() throws IOException {
    try {
      FutureContinuation<User> continuation = new FutureContinuation<>();
      client.readViewer(continuation);
      return toAuthor(continuation.await());
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      // handleError may throw its own IOException carrying only the network cause's message; if it
      // returns normally, the next line wraps the original cause instead.
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * Whatever string the client completes the continuation with is returned as is, which may be
   * null.
   */
  public @Nullable String getViewerLogin() throws IOException {
    try {
      FutureContinuation<String> continuation = new FutureContinuation<>();
      client.getUserLogin(continuation);
      return continuation.await();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * The scheme decides whether toRepository parses the SSH URL or the HTTP URL into the result's
   * URI.
   */
  public GitHubRepositoryInfo getRepository(
      @NotNull String owner, @NotNull String name, @NotNull UrlScheme scheme) throws IOException {
    try {
      FutureContinuation<RepositoryResult> continuation = new FutureContinuation<>();
      client.getRepositoryInfo(owner, name, continuation);
      return toRepository(continuation.await(), scheme);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * Each of the four limits falls back to 100 when null, and the three flags go to the query
   * unchanged. The result is read from the query's map after paging ends; Stream.toList makes it
   * unmodifiable.
   */
  public List<GitHubRepositoryInfo> listPullRequests(
      UrlScheme scheme,
      boolean openFlag,
      boolean mergedFlag,
      boolean closedFlag,
      @Nullable Integer prLimit,
      @Nullable Integer commitLimit,
      @Nullable Integer commentsLimit,
      @Nullable Integer reviewLimit)
      throws IOException {
    if (prLimit == null) {
      prLimit = 100;
    }
    if (commitLimit == null) {
      commitLimit = 100;
    }
    if (commentsLimit == null) {
      commentsLimit = 100;
    }
    if (reviewLimit == null) {
      reviewLimit = 100;
    }
    PullRequestListQuery query =
        new PullRequestListQuery(
            client,
            scheme,
            openFlag,
            mergedFlag,
            closedFlag,
            prLimit,
            commitLimit,
            commentsLimit,
            reviewLimit,
            progressListener,
            errorCallback);
    // Paging runs to completion, or until the query signals its page limit, before any result is
    // read.
    fetchAllPages(query);
    return query.pullRequests.values().stream().toList();
  }

  /**
   * Nothing is returned: summaries reach the consumer in lists while paging runs. Unlike the list
   * methods, it declares no IOException. commentLimit falls back to 100 when null.
   */
  public void streamPullRequests(
      @NotNull String repositoryOwner,
      @NotNull String repositoryName,
      @Nullable Integer commentLimit,
      @NotNull Consumer<List<IssueSummary>> consumer,
      @Nullable Flag progressMonitor) {
    if (commentLimit == null) {
      commentLimit = 100;
    }
    fetchAllPages(
        new PullRequestStreamQuery(
            client,
            repositoryOwner,
            repositoryName,
            commentLimit,
            consumer,
            errorCallback,
            progressMonitor));
  }

  /**
   * Returns the list field the query itself filled, not a copy; the limit falls back to 100 when
   * null and the counter is passed through to the query.
   */
  public List<GitHubPullRequest> listPullRequestComments(
      @NotNull String pullRequestId, @Nullable Integer limit, @NotNull RetryCounter counter)
      throws IOException {
    if (limit == null) {
      limit = 100;
    }
    IssueCommentListQuery query =
        new IssueCommentListQuery(client, pullRequestId, limit, counter, errorCallback);
    fetchAllPages(query);
    return query.comments;
  }

  /**
   * The limit falls back to 100 when null even though the parameter is not marked nullable. The
   * result is null whenever toPullRequest cannot build the repository URLs or either anchor.
   */
  public @Nullable GitHubPullRequest closePullRequest(@NotNull String pullRequestId, Integer limit)
      throws IOException {
    if (limit == null) {
      limit = 100;
    }

    try {
      FutureContinuation<PullRequest> continuation = new FutureContinuation<>();
      client.closePullRequest(pullRequestId, limit, continuation);

      return toPullRequest(continuation.await());
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * The raw-typed authors, variables and template are handed to the query unchanged; the limit
   * falls back to 100 when null and the query's own list is returned.
   */
  public List<ActivityItem> searchPullRequests(
      @NotNull GitHubRepository repository,
      @NotNull List filteredAuthors,
      @NotNull Map variables,
      @NotNull Function queryTemplate,
      @Nullable Integer limit,
      RetryCounter counter)
      throws IOException {
    if (limit == null) {
      limit = 100;
    }
    PullRequestSearchQuery query =
        new PullRequestSearchQuery(
            client, repository, filteredAuthors, variables, queryTemplate, limit, counter, errorCallback);
    fetchAllPages(query);
    return query.pullRequests;
  }

  /**
   * The comment's details supply the pull request, and the commit id comes from that pull
   * request's repository options, which the cast requires to be a ValueHolder.
   * Assertions.requireNotNull guards the null that toIssueComment returns for a comment without an
   * author.
   */
  public ActivityItem updateIssueComment(
      @NotNull GitHubRepository repository,
      @NotNull ActivityItem commentItem,
      String body,
      String commentID)
      throws IOException {
    try {
      FutureContinuation<IssueComment> continuation = new FutureContinuation<>();
      client.updateIssueComment(body, commentID, continuation);
      return (ActivityItem)
          Assertions.requireNotNull(
              toIssueComment(
                  continuation.await(),
                  repository,
                  commentItem.getDetails(),
                  item -> ((ValueHolder) item.getRepository().getOptions()).getValueOrThrow()));
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * Mapped like updateIssueComment, except that toReviewComment can also yield null when the
   * comment has no position; that case is guarded by the same requireNotNull call.
   */
  public @NotNull ActivityItem updatePullRequestReviewComment(
      @NotNull GitHubRepository repository,
      @NotNull ActivityItem commentItem,
      String body,
      String commentID)
      throws IOException {
    try {
      FutureContinuation<PullRequestReviewComment> continuation = new FutureContinuation<>();
      client.updatePullRequestReviewComment(body, commentID, continuation);
      PullRequestReviewComment comment = continuation.await();
      ActivityItem ret =
          (ActivityItem)
              Assertions.requireNotNull(
                  toReviewComment(
                      comment,
                      repository,
                      commentItem.getDetails(),
                      item -> ((ValueHolder) item.getRepository().getOptions()).getValueOrThrow()));
      return ret;
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * The raw continuation's value is ignored; await is called only to wait for completion and to
   * surface failures as an ExecutionException.
   */
  public void deleteIssueComment(String commentID) throws IOException {
    try {
      FutureContinuation continuation = new FutureContinuation();
      client.deleteIssueComment(commentID, continuation);
      continuation.await();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * As with issue comments, the result is discarded and only a failure reaches the caller, as an
   * IOException.
   */
  public void deletePullRequestReviewComment(String commentID) throws IOException {
    try {
      FutureContinuation continuation = new FutureContinuation();
      client.deletePullRequestReviewComment(commentID, continuation);
      continuation.await();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * The limit falls back to 100 when null. prText may be null, and the draft flag and both branch
   * ids are passed through as given.
   */
  public @Nullable GitHubPullRequest createPullRequest(
      String authorEmail,
      String authorName,
      String targetBranchID,
      String sourceBranchID,
      @Nullable String prText,
      boolean isDraft,
      @Nullable Integer limit)
      throws IOException {
    if (limit == null) {
      limit = 100;
    }
    try {
      FutureContinuation<PullRequest> continuation = new FutureContinuation<>();

      client.createPullRequest(
          authorEmail,
          authorName,
          targetBranchID,
          sourceBranchID,
          prText,
          isDraft,
          limit,
          continuation);
      return toPullRequest(continuation.await());
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * Returns whatever type string the client reports for the node id, unchanged.
   */
  public String checkNodeType(@NotNull String nodeId) throws IOException {
    try {
      FutureContinuation<String> continuation = new FutureContinuation<>();
      client.checkNode(nodeId, continuation);
      return continuation.await();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * commentLimit falls back to 100 when null before the read; the fragment is converted with
   * toPullRequest, so the result can be null.
   */
  public @Nullable GitHubPullRequest getPullRequest(
      @NotNull String nodeId, @Nullable Integer commentLimit) throws IOException {
    if (commentLimit == null) {
      commentLimit = 100;
    }
    try {
      FutureContinuation<PullRequest> continuation = new FutureContinuation<>();
      client.readPullRequest(nodeId, commentLimit, continuation);
      return toPullRequest(continuation.await());
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * The review event is passed through as given, so this call submits whichever
   * PullRequestReviewEvent the caller supplies; the limit falls back to 100 when null.
   */
  public @Nullable GitHubPullRequest approvePullRequest(
      @NotNull String pullRequestId,
      @NotNull String reviewText,
      @NotNull PullRequestReviewEvent event,
      @Nullable Integer limit)
      throws IOException {
    if (limit == null) {
      limit = 100;
    }
    try {
      FutureContinuation<PullRequest> continuation = new FutureContinuation<>();
      client.approvePullRequest(pullRequestId, reviewText, event, limit, continuation);
      return toPullRequest(continuation.await());
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * headline and commitMessage may be null and go to the client unchanged together with the merge
   * method; the limit falls back to 100 when null.
   */
  public @Nullable GitHubPullRequest mergePullRequest(
      @NotNull String pullRequestId,
      @NotNull PullRequestMergeMethod mergeMethod,
      @Nullable String headline,
      @Nullable String commitMessage,
      @Nullable Integer limit)
      throws IOException {
    if (limit == null) {
      limit = 100;
    }
    try {
      FutureContinuation<PullRequest> continuation = new FutureContinuation<>();
      client.mergePullRequest(
          pullRequestId, mergeMethod, headline, commitMessage, limit, continuation);
      return toPullRequest(continuation.await());
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * Only path, branch name, line and body go to the client; repository and pullRequest are used
   * only to build the returned item and to derive its commit id.
   */
  public @NotNull GitHubCommentItem addPullRequestReviewComment(
      GitHubRepository repository,
      GitHubPullRequest pullRequest,
      @NotNull String relPath,
      @NotNull String remoteBranchName,
      int lineNr,
      @NotNull String body)
      throws IOException {
    try {
      FutureContinuation<PullRequestReviewComment> continuation = new FutureContinuation<>();

      client.addPullRequestReviewComment(relPath, remoteBranchName, lineNr, body, continuation);
      PullRequestReviewComment comment = continuation.await();

      GitHubCommentItem result =
          
              Assertions.requireNotNull(
                  toReviewComment(
                      comment,
                      repository,
                      pullRequest,
                      item -> ((ValueHolder) item.getRepository().getOptions()).getValueOrThrow()));
      return result;
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * pullRequestId is what the client receives; pullRequest only feeds the conversion and supplies
   * the commit id through its repository options.
   */
  public SimpleActivityItem addPullRequestIssueComment(
      GitHubRepository repository,
      GitHubPullRequest pullRequest,
      @NotNull String pullRequestId,
      @NotNull String body)
      throws IOException {
    try {
      FutureContinuation<IssueComment> continuation = new FutureContinuation<>();
      client.addPullRequestIssueComment(pullRequestId, body, continuation);

      return 
          Assertions.requireNotNull(
              toIssueComment(
                  continuation.await(),
                  repository,
                  pullRequest,
                  item -> ((ValueHolder) item.getRepository().getOptions()).getValueOrThrow()));
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * Returns the review state the client reports after submitting the given review id with the
   * event.
   */
  public PullRequestReviewState submitPullRequestReview(
      PullRequestReviewEvent event, String reviewId) throws IOException {
    try {
      FutureContinuation<PullRequestReviewState> continuation = new FutureContinuation<>();
      client.submitPullRequestReview(event, reviewId, continuation);
      return continuation.await();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * The comment is read by id alone; repository and pullRequest only shape the returned item,
   * which requireNotNull guards against a missing author or position.
   */
  public @NotNull GitHubCommentItem getPullRequestReviewComment(
      @NotNull GitHubRepository repository, GitHubPullRequest pullRequest, String commentId)
      throws IOException {
    try {
      FutureContinuation<PullRequestReviewComment> continuation = new FutureContinuation<>();
      client.readPullRequestLineComment(commentId, continuation);

      GitHubCommentItem result =
          
              Assertions.requireNotNull(
                  toReviewComment(
                      continuation.await(),
                      repository,
                      pullRequest,
                      item -> ((ValueHolder) item.getRepository().getOptions()).getValueOrThrow()));
      return result;
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * The owner is passed in lower case; each collaborator becomes an AuthorName through toAuthor,
   * in the order the client returned them.
   */
  public List<AuthorName> listCollaborators(@NotNull GitHubRepository repository)
      throws IOException {
    try {
      FutureContinuation<List<User>> continuation = new FutureContinuation<>();
      client.readRepositoryCollaborators(
          repository.getOwnerLower(), repository.getName(), continuation);
      return continuation.await().stream()
          .map(
              it -> {
                return toAuthor(it);
              })
          .collect(Collectors.toList());
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * Labels come back as CommitRef3 values collected by the query across all pages; its own list is
   * returned.
   */
  public List<CommitRef3> listLabels(@NotNull GitHubRepository repository) throws IOException {
    LabelListQuery query = new LabelListQuery(client, repository, errorCallback);
    fetchAllPages(query);
    return query.labels;
  }

  /**
   * The returned string is discarded: the call only checks whether the login can be accessed, and
   * a failure reaches the caller as an IOException.
   */
  public void checkOrganization(@NotNull String login) throws IOException {
    try {
      FutureContinuation<String> continuation = new FutureContinuation<>();
      client.checkOrganizationAccess(login, continuation);
      continuation.await();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * Returns the string the client completes the organization check with, without interpreting it.
   */
  public String getOrganization(@NotNull String login) throws IOException {
    try {
      FutureContinuation<String> continuation = new FutureContinuation<>();
      client.isOrganization(login, continuation);
      return continuation.await();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      handleExecutionException(e);
      throw new IOException(e.getCause());
    }
  }

  /**
   * start and limit are primitive ints, so there are no defaults here. Results are read from the
   * query's map only after all pages are fetched.
   */
  public List<GitHubRepositoryInfo> listRepositories(int start, int limit, UrlScheme scheme)
      throws IOException {

    RepositoryListQuery query =
        new RepositoryListQuery(client, start, limit, scheme, progressListener, errorCallback);
    fetchAllPages(query);
    return query.repositories.values().stream().toList();
  }

  /**
   * Binds the instance's errorCallback so every public method can use the same error path.
   */
  private void handleExecutionException(ExecutionException e) throws IOException {
    handleError(e, errorCallback);
  }

  /**
   * Drives any ChildTransformer: the previous page (null on the first round) is passed to
   * transform, and another round follows while any ValueFlag in the returned page's items is
   * non-null and enabled. For example, items [disabled, enabled] cause another round, while [null,
   * disabled] or an empty list stop. A PageLimitException ends paging quietly and keeps whatever
   * the query has already collected.
   */
  private void fetchAllPages(@NotNull ChildTransformer query) {
    ItemSource last = null; // start from first
    boolean match;
    do {
      match = false;
      try {
        // Handing back the previous page lets the query take its cursors from it for the next
        // request.
        last = query.transform(last);
        // continue while any page still reports more data
        for (ValueFlag flag : (List<ValueFlag>) last.getItems()) {
          if (flag != null && flag.enabled) {
            match = true;
            break;
          }
        }
      } catch (PageLimitException e) {
        // stop paging
        match = false;
      }
    } while (match);
  }

  /**
   * Logs the full exception and runs the callback before looking at the cause, so the callback
   * fires even when no IOException is thrown here. Only an ApolloNetworkException with a non-null
   * inner cause leads to a throw, and that IOException carries just the inner cause's message. In
   * every other case the method returns and the caller wraps the cause itself.
   */
  private static void handleError(@NotNull ExecutionException e, @Nullable Runnable errorCallback)
      throws IOException {
    logger.error("Execution exception", e);
    if (errorCallback != null) {
      errorCallback.run();
    }
    if (e.getCause() instanceof ApolloNetworkException) {
      ApolloNetworkException ex = (ApolloNetworkException) e.getCause();
      if (ex.getCause() != null) {
        throw new IOException(ex.getCause().getMessage());
      }
    }
  }

  /**
   * Converts a pull request fragment. It returns null when the repository's clone URLs cannot be
   * parsed, when either ref id fails to parse, or when an anchor comes back null. updatedAt must
   * parse as a ZonedDateTime string; otherwise a DateTimeParseException propagates.
   */
  static @Nullable GitHubPullRequest toPullRequest(PullRequest pullRequest) {
    String id = pullRequest.getId();
    // The number is widened to long because it forms part of the CommitSequenceKey.
    long number = (long) pullRequest.getNumber();
    String title = pullRequest.getTitle();
    String body = pullRequest.getBody();
    Date updated_at =
        Date.from(ZonedDateTime.parse((CharSequence) pullRequest.getUpdatedAt()).toInstant());
    boolean isDraft = pullRequest.isDraft();
    String url = (String) pullRequest.getUrl();
    PullRequestState state = pullRequest.getState();
    boolean authorFlag = pullRequest.getViewerDidAuthor();
    PullRequest.Author author1 = pullRequest.getAuthor();
    // The author is optional; when it is absent, name stays null, which affects the fallback in
    // createAnchor.
    PullRequestAuthor author = author1 != null ? author1.getPullRequestAuthor() : null;
    String baseRefName = pullRequest.getBaseRefName();
    String baseRefOid = (String) pullRequest.getBaseRefOid();
    // The base repository is read without a null check, while the head repository below may be
    // null.
    PullRequestRepository baseRepository = pullRequest.getBaseRepository().getPullRequestRepository();
    String headRefName = pullRequest.getHeadRefName();
    String headRefOid = (String) pullRequest.getHeadRefOid();
    PullRequest.HeadRepository headRepository1 = pullRequest.getHeadRepository();
    PullRequestRepository headRepository = headRepository1 != null ? headRepository1.getPullRequestRepository() : null;
    PullRequest.Assignees assignees = pullRequest.getAssignees();
    PullRequest.ReviewRequests reviewRequests = pullRequest.getReviewRequests();
    PullRequest.Reviews reviews = pullRequest.getReviews();
    PullRequestRepository repository = pullRequest.getRepository().getPullRequestRepository();
    GitHubRepositoryCloneUrls ref;
    // Clone URLs are built from the pull request's own repository; a parse failure drops the whole
    // pull request by returning null.
    try {
      ref =
          new GitHubRepositoryCloneUrls(
              new GitHubRepository(repository.getOwner().getLogin(), repository.getName()),
              CloneUrls.fromStrings(
                  (String) repository.getUrl(),
                  (String) repository.getSshUrl()));
    } catch (IOException e) {
      return null;
    }
    // The repository ref and the pull request number together identify the pull request.
    CommitSequenceKey key = new CommitSequenceKey(ref.ref, number);
    // Each review's state is parsed with both viewer-authorship flags. Null review nodes map to
    // null, and the set keeps at most one such null element.
    Set<ReviewState> reviewStates =
        reviews.getNodes().stream()
            .map(
                node -> {
                  if (node == null) {
                    return null;
                  } else {
                    return ReviewState.parse(
                        node.getState().toString(), authorFlag, node.getViewerDidAuthor());
                  }
                })
            .collect(Collectors.toSet());
    CollectionUtils.clear(reviewStates);
    AuthorName name;
    // Built from the author's node id and login; the third field is left null as in toAuthor.
    if (author != null) {
      name = new AuthorName(author.getOnNode().getId(), author.getLogin(), null);
    } else {
      name = null;
    }

    TargetRepositoryLocation target;
    try {
      // The target anchor uses the base branch. Its factory requires a repository and passes the
      // branch ref for both ref arguments, with the parsed id wrapped in a ValueHolder.
      target =
          (TargetRepositoryLocation)
              createAnchor(
                  baseRefName,
                  baseRefOid,
                  baseRepository,
                  name,
                  (repo, cloneUrls, refName, base, sha) ->
                      new TargetRepositoryLocation(
                          Assertions.requireNotNull(repo),
                          cloneUrls,
                          base,
                          base,
                          new ValueHolder(sha)));
    } catch (IOException e) {
      return null;
    }
    // A null target is logged with the pull request number and the pull request is skipped instead
    // of failing the whole list.
    if (target == null) {
      logger.warn("Ignoring pull request #" + number + " because target-anchor is invalid");
      return null;
    }

    HostedRepositoryLocation source;
    try {
      // The source anchor uses the head branch, whose repository may be null. createAnchor then
      // falls back to the author's names, or to no repository at all.
      source =
          (HostedRepositoryLocation)
              createAnchor(
                  headRefName,
                  headRefOid,
                  headRepository,
                  name,
                  (repo, cloneUrls, refName, base, sha) ->
                      new HostedRepositoryLocation(
                          repo, cloneUrls, base, base, new ValueHolder(sha)));
    } catch (IOException e) {
      return null;
    }
    if (source == null) {
      logger.warn("Ignoring pull request #" + number + " because source-anchor is invalid");
      return null;
    }

    MergeInfo mergeInfo;
    // A null state throws a NullPointerException here. OPEN, CLOSED and MERGED map directly,
    // UNKNOWN__ maps to unknown__, and any other constant throws IllegalArgumentException.
    if (Objects.requireNonNull(state) == PullRequestState.OPEN) {
      mergeInfo = MergeInfo.open;
    } else if (state == PullRequestState.CLOSED) {
      mergeInfo = MergeInfo.closed;
    } else if (state == PullRequestState.MERGED) {
      mergeInfo = MergeInfo.merged;
    } else {
      if (state != PullRequestState.UNKNOWN__) {
        throw new IllegalArgumentException();
      }
      mergeInfo = MergeInfo.unknown__;
    }

    // The open flag is derived from the same state. Assignees are mapped without a null filter,
    // while review requests are filtered below.
    return new GitHubPullRequest(
        key,
        id,
        target,
        source,
        updated_at,
        name,
        title,
        body,
        isDraft,
        state == PullRequestState.OPEN,
        url,
        assignees.getNodes().stream()
            .map(node -> toAuthor(node.getUser()))
            .collect(Collectors.toSet()),
        reviewRequests.getNodes().stream()
            .map(
                node -> {
                  // Each missing level (node, requested reviewer, or its user) is logged with the
                  // pull request number and then dropped by the nonNull filter.
                  if (node == null) {
                    logger.warn("Pull request #" + number + " bn is null.");
                    return null;
                  }
                  PullRequest.RequestedReviewer reviewer = node.getRequestedReviewer();
                  if (reviewer == null) {
                    logger.warn("Pull request #" + number + " reviewer is null.");
                    return null;
                  }
                  User user1 = reviewer.getUser();
                  if (user1 == null) {
                    logger.warn("Pull request #" + number + " user is null.");
                    return null;
                  }
                  return toAuthor(user1);
                })
            .filter(Objects::nonNull)
            .collect(Collectors.toSet()),
        reviewStates,
        mergeInfo);
  }

  /**
   * The ref name becomes a branch ref used for both ref arguments. The object id is parsed first,
   * so a bad id throws IOException before the repository is examined. With a repository, its owner
   * login, name and clone URLs are used. Without one, the author's name fields are used with no
   * clone URLs, or a null repository when there is no author either.
   */
  private static AbstractHostedRepositoryLocation createAnchor(
      String refName,
      String refOid,
      @Nullable PullRequestRepository repo,
      @Nullable AuthorName name,
      PullRequestFactory factory)
      throws IOException {
    CommitRef3 ref = CommitRef3.branchRef(refName);
    Sha1Digest objectId = parseObjectId(refOid);
    GitHubRepository repository;
    CloneUrls cloneUrls;
    if (repo != null) {
      GitHubRepositoryCloneUrls parsed =
          new GitHubRepositoryCloneUrls(
              new GitHubRepository(repo.getOwner().getLogin(), repo.getName()),
              CloneUrls.fromStrings((String) repo.getUrl(), (String) repo.getSshUrl()));
      repository = parsed.ref;
      cloneUrls = parsed.target;
    } else if (name != null) {
      repository = new GitHubRepository(name.getName(), name.getDisplayName());
      cloneUrls = null;
    } else {
      repository = null;
      cloneUrls = null;
    }
    return factory.create(repository, cloneUrls, ref, ref, objectId);
  }

  /**
   * GitException is rethrown as IOException so the callers' single IOException handler also covers
   * malformed object ids.
   */
  private static Sha1Digest parseObjectId(String refOid) throws IOException {
    try {
      return ObjectIds.parseIdChecked(refOid);
    } catch (GitException e) {
      throw new IOException(e);
    }
  }

  /**
   * SSH selects the SSH URL and any other scheme selects the HTTP URL. The parent and the default
   * branch are optional and stay null when absent.
   */
  static GitHubRepositoryInfo toRepository(
      @NotNull RepositoryResult repository, @NotNull UrlScheme schemeHint) {
    @Nullable String url = (String) repository.getUrl();
    @Nullable String sshUrl = (String) repository.getSshUrl();
    GitHubRepository parent = null;
    RepositoryResult.Parent parent1 = repository.getParent();
    if (parent1 != null) {
      parent = new GitHubRepository(parent1.getOwner().getLogin(), parent1.getName());
    }
    ResourceUri uri;
    if (schemeHint == UrlScheme.SSH) {
      uri = ResourceUri.parse(sshUrl);
    } else {
      uri = ResourceUri.parse(url);
    }
    RepositoryResult.DefaultBranchRef defaultRef1 = repository.getDefaultBranchRef();
    @Nullable CommitRef3 defaultRef;
    if (defaultRef1 != null) {
      defaultRef = CommitRef3.branchRef(defaultRef1.getName());
    } else {
      defaultRef = null;
    }
    // The canonical owner and name come from the repository itself, not from its parent.
    GitHubRepository canonical =
        new GitHubRepository(
            repository.getOwner().getLogin(),
            repository.getName());
    return new GitHubRepositoryInfo(
        canonical,
        repository.getId(),
        repository.getOwner().getLogin(),
        uri,
        parent,
        defaultRef,
        repository.getHasIssuesEnabled());
  }

  /**
   * The third AuthorName field is always left null for users converted here.
   */
  private static @NotNull AuthorName toAuthor(@NotNull User user) {
    return new AuthorName(user.getId(), user.getLogin(), null);
  }

  /**
   * The database id may arrive as Long or Integer and is widened to long, so Integer 42 becomes
   * 42L; any other type fails the cast. The commit id is computed before the author check, and
   * null is returned for an authorless comment. The creation time is taken from updatedAt.
   */
  static @Nullable SimpleActivityItem toIssueComment(
      IssueComment comment,
      GitHubRepository repository,
      GitHubPullRequest item,
      Function<GitHubPullRequest, Sha1Digest> commitId) {
    Object databaseId = comment.getDatabaseId();
    long commentId = databaseId instanceof Long ? (long) databaseId : (int) databaseId;
    Sha1Digest id = commitId.apply(item);
    Date createdAt =
        Date.from(
            ZonedDateTime.parse(
                    (CharSequence) comment.getUpdatedAt())
                .toInstant());
    IssueComment.Author author1 = comment.getAuthor();
    if (author1 == null) {
      return null;
    }
    Author author2 = author1.getAuthor();
    AuthorName author =
        new AuthorName(
            author2.getOnNode().getId(), author2.getLogin(), null);
    return new SimpleActivityItem(
        repository, comment.getId(), commentId, id, createdAt, author, comment.getBody(), item);
  }

  /**
   * Converted like toIssueComment, and additionally needs a position. A null position returns
   * null, otherwise the position becomes the line number of the anchor. pendingID is set only when
   * the comment's state is PENDING, taken from its review's id.
   */
  static @Nullable GitHubCommentItem toReviewComment(
      PullRequestReviewComment comment,
      GitHubRepository repository,
      GitHubPullRequest pullRequest,
      Function<GitHubPullRequest, Sha1Digest> commitId) {
    Object databaseId = comment.getDatabaseId();
    long commentId = databaseId instanceof Long ? (long) databaseId : (int) databaseId;
    Sha1Digest id = commitId.apply(pullRequest);
    Date createdAt =
        Date.from(
            ZonedDateTime.parse(
                    (CharSequence) comment.getUpdatedAt())
                .toInstant());
    PullRequestReviewComment.Author author1 = comment.getAuthor();
    if (author1 == null) {
      return null;
    }
    Author author2 = author1.getAuthor();
    AuthorName author =
        new AuthorName(
            author2.getOnNode().getId(), author2.getLogin(), null);
    String path = comment.getPath();
    Integer integer = comment.getPosition();
    int lineNr;
    if (integer == null) {
      return null;
    }
    lineNr = (int) integer;
    // The anchor is built from the comment's path and position, with false as its last argument.
    CommentAnchor anchor = CommentAnchor.ofPreviousLine(FsPath.fromPath(path), lineNr, false);
    String pendingID =
        comment.getState().equals(PullRequestReviewCommentState.PENDING)
            ? comment.getPullRequestReview().getId()
            : null;
    return new GitHubCommentItem(
        repository,
        comment.getId(),
        commentId,
        id,
        createdAt,
        author,
        anchor,
        comment.getBody(),
        pendingID,
        pullRequest);
  }

  /**
   * A null node maps to null, so callers can map whole node lists and filter the nulls afterwards.
   */
  static @Nullable IssueSummary toIssue(@Nullable IssueNode node) {
    if (node == null) {
      return null;
    }
    return new IssueSummary(node.getId(), node.getNumber(), node.getTitle(), node.getState());
  }

  /**
   * The selector picks the paging ValueFlag out of the page. Its value is the cursor, and the
   * result is null when the page or the selected flag is null.
   */
  static @Nullable String getEndCursor(@Nullable ItemSource page, Function selector) {
    ValueFlag flag = page != null ? (ValueFlag) selector.apply(page) : null;
    return flag != null ? flag.value : null;
  }

  /**
   * Returns true when there is no page yet or the selector finds no flag, so a first request
   * always proceeds. Otherwise the flag's enabled field decides: a flag with enabled false gives
   * false.
   */
  static boolean hasNextPage(@Nullable ItemSource page, Function selector) {
    ValueFlag flag = page != null ? (ValueFlag) selector.apply(page) : null;
    return flag == null || flag.enabled;
  }
}
