/*
 * Performs pull request operations for one repository through the GraphQL client obtained from a
 * GitHubApiClient: reading and creating pull requests, approving, merging, commenting, reviewing
 * and searching open ones. Most single-object calls wrap the API reply in an ObjectHolder and pass
 * it through unwrapResult, which turns a null reply into an IOException. execute hands a
 * QueryBuilder a QueryContextImpl bound to this client, whose fetchPage calls back into
 * fetchOpenPullRequests, so built queries reuse the search logic here. The fields are final;
 * withRepository yields a new client for another repository on the same connection.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.norterex.graphql.github.type.PullRequestMergeMethod;
import com.miratra.norterex.graphql.github.type.PullRequestReviewEvent;
import com.miratra.norterex.graphql.github.type.PullRequestReviewState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestClient {
    /**
     * Read in createPullRequest only when the target repository's display name differs from this
     * repository's.
     */
    private static final BooleanProperty allowDifferentUpstreamNameProp = new CreatePullRequestAllowDifferentUpstreamNameProp();

    /**
     * The configured page size for pull request searches, or null if none is configured (Integer.MAX_VALUE).
     */
    private static final Integer pullRequestPageSize;

    static {
        // Any configured value maps to itself except Integer.MAX_VALUE, which becomes null; for
        // example 50 stays 50. The result is passed as the page size of every open pull request
        // search.
        final int pageSize = SystemProperties.getInt("github.pullRequestPageSize", 1, Integer.MAX_VALUE, Integer.MAX_VALUE);
        pullRequestPageSize = pageSize != Integer.MAX_VALUE ? Integer.valueOf(pageSize) : null;
    }

    private final @NotNull GitHubRepository repository;
    private final @NotNull GitHubApiClient connection;
    /**
     * Taken once from connection.getService() at construction; withRepository builds a new client
     * and so fetches it again.
     */
    private final @NotNull GitHubGraphQLClient gitHubApi;

    public PullRequestClient (final @NotNull GitHubRepository repository, final @NotNull GitHubApiClient connection) {
        this.repository = repository;
        this.connection = connection;
        this.gitHubApi = connection.getService();
    }

    public @NotNull GitHubRepository getRepository () {
        return repository;
    }

    public @NotNull GitHubApiClient getConnection () {
        return connection;
    }

    public PullRequestClient withRepository (final @NotNull GitHubRepository repository) {
        return new PullRequestClient(repository, connection);
    }

    /**
     * Builds the query with a context bound to this client and runs it.
     */
    public Object execute (final @NotNull QueryBuilder builder) throws IOException {
        // A limit of null is passed to RetryCounter.ofLimit, and this one counter is handed to the
        // context and reused by each fetchPage call the built query makes.
        final RetryCounter retryCounter = RetryCounter.ofLimit(null);
        return builder.build(new QueryContextImpl(this, retryCounter)).apply();
    }

    public GitHubRepositoryInfo fetchRepositoryDetails () throws IOException {
        return fetchRepositoryAtRef(connection.getRepository());
    }

    public GitHubRepositoryInfo fetchRepositoryAtRef (final @NotNull UrlScheme scheme) throws IOException {
        return fetchRepositoryOn(repository, scheme);
    }

    /**
     * Asserts that the API returns the given string unchanged.
     */
    public void assertRefMatches (final @NotNull String historyRef) throws IOException {
        Assert.isTrue(gitHubApi.checkNodeType(historyRef).equals(historyRef));
    }

    public GitHubPullRequest fetchPullRequest (final @NotNull String pullRequestId) throws IOException {
        final ObjectHolder<GitHubPullRequest> holder = new ObjectHolder<>();
        // The pull request id goes to getPullRequest with a fixed argument of 100; a null reply
        // ends in an IOException from unwrapResult.
        holder.swapValue(gitHubApi.getPullRequest(pullRequestId, Integer.valueOf(100)));
        return (GitHubPullRequest) unwrapResult(holder);
    }

    public @NotNull GitHubPullRequest createPullRequest (
        final @NotNull GitHubRepository targetRepo,
        final @NotNull String title,
        final @NotNull String srcRefName,
        final @NotNull String dstRefName,
        final @Nullable String body,
        final boolean draft
    ) throws IOException {
        final String head;
        // Three cases decide head. The same repository gives the bare branch, such as "feature". A
        // different repository with the same display name, or with the property set, gives
        // "owner:feature" using the lowercased owner. Anything else throws before any API call.
        // Because of short-circuit evaluation, the property is only read when the names differ.
        if (repository.equals(targetRepo)) {
            head = srcRefName;
        }
        else if (targetRepo.getDisplayName().equals(repository.getDisplayName()) || allowDifferentUpstreamNameProp.getValueSynchronized()) {
            head = repository.getOwnerLower() + ":" + srcRefName;
        }
        else {
            throw new IOException("Can't create pull request to a different fork with a different repository name.");
        }

        // The target repository is fetched over HTTPS, and its getTitle value is used as the base
        // repository id for the create call.
        final String baseRepositoryId = fetchRepositoryOn(targetRepo, UrlScheme.HTTPS).getTitle();

        final ObjectHolder<GitHubPullRequest> objectHolder = new ObjectHolder<>();
        objectHolder.swapValue(gitHubApi.createPullRequest(title, head, dstRefName, baseRepositoryId, body, draft, Integer.valueOf(100)));
        return (GitHubPullRequest) unwrapResult(objectHolder);
    }

    public @NotNull GitHubPullRequest approvePullRequest (final @NotNull GitHubPullRequest pullRequest) throws IOException {
        final String pullRequestId = pullRequest.getTitle();

        final ObjectHolder<GitHubPullRequest> objectHolder = new ObjectHolder<>();
        // Passes the pull request's title as the id and the string form of its repository options
        // value; the cast throws ClassCastException if those options are not a ValueHolder.
        objectHolder.swapValue(gitHubApi.approvePullRequest(
                pullRequestId,
                String.valueOf(((ValueHolder) pullRequest.getRepository().getOptions()).getValueOrThrow()),
                PullRequestReviewEvent.APPROVE,
                Integer.valueOf(100)
        ));

        return (GitHubPullRequest) unwrapResult(objectHolder);
    }

    public @NotNull GitHubPullRequest mergePullRequest (final @NotNull GitHubPullRequest pullRequest, final @Nullable String commitMessage, final @NotNull ReviewStateRef mergeMethod) throws IOException {
        // The pull request's branch ref must point into this client's repository; otherwise the
        // assertion fails before anything is sent.
        Assert.isTrue(pullRequest.getBranchRef().getRepositoryId().equals(repository));
        final Pair<String, String> titleAndBody = splitTitleAndBody(commitMessage);

        final String pullRequestId = pullRequest.getTitle();

        final ObjectHolder<GitHubPullRequest> objectHolder = new ObjectHolder<>();
        final PullRequestMergeMethod mergeMethod2 =
            switch (mergeMethod) { // Important: `switch` must be exhaustive, so that all ReviewStateRef constants are translated to PullRequestMergeMethod.
                case merge -> PullRequestMergeMethod.MERGE;
                case squash -> PullRequestMergeMethod.SQUASH;
                case rebase -> PullRequestMergeMethod.REBASE;
            };
        // The commit message is split into title and body by splitTitleAndBody; both are null when
        // no message is given.
        objectHolder.swapValue(gitHubApi.mergePullRequest(
                pullRequestId,
                mergeMethod2,
                titleAndBody.first,
                titleAndBody.second,
                100));

        final GitHubPullRequest response = (GitHubPullRequest) unwrapResult(objectHolder);

        // A reply that arrives but is not in the merged state still counts as a failure, so
        // callers get either a merged pull request or an IOException.
        if (response.getMergeInfo() != MergeInfo.merged) {
            throw new IOException("Pull request could not be merged");
        }

        return response;
    }

    public @NotNull GitHubPullRequest reloadPullRequest (final @NotNull GitHubPullRequest pullRequest) throws IOException {
        final String pullRequestId = pullRequest.getTitle();
        return (GitHubPullRequest) unwrapResult(new ObjectHolder<>(gitHubApi.closePullRequest(pullRequestId, Integer.valueOf(100))));
    }

    public GitHubCommentItem addComment (final @NotNull String body, final @NotNull GitHubPullRequest pullRequest) throws IOException {
        final ObjectHolder<GitHubCommentItem> objectHolder = new ObjectHolder<>();
        objectHolder.swapValue(gitHubApi.getPullRequestReviewComment(repository, pullRequest, body));
        return (GitHubCommentItem) unwrapResult(objectHolder);
    }

    public @NotNull List<@NotNull ActivityItem> fetchPullRequestsBatch (
        final @NotNull Collection<@NotNull GitHubPullRequest> items,
        final @NotNull Function deps,
        final @Nullable Integer pageSize,
        final @Nullable Integer retryLimit
    ) throws IOException {
        // An empty collection returns an immutable empty list without contacting the API.
        if (items.isEmpty()) {
            return Collections.emptyList();
        }

        final List<String> ids = new ArrayList<>();

        final Map<String, GitHubPullRequest> id2pullrequest = new HashMap<>();
        // ids keeps iteration order and may repeat a title, while id2pullrequest keeps only the
        // last pull request for each title.
        for (final GitHubPullRequest prev : items) {
            final String id = prev.getTitle();
            ids.add(id);
            id2pullrequest.put(id, prev);
        }

        // A null retryLimit is passed through to RetryCounter.ofLimit, and a null pageSize is
        // passed on as is.
        return gitHubApi.searchPullRequests(repository, ids, id2pullrequest, deps, pageSize, RetryCounter.ofLimit(retryLimit));
    }

    public @NotNull SimpleActivityItem addReview (
        final @NotNull GitHubPullRequest pullRequest,
        final @NotNull String text
    ) throws IOException {
        final String pullRequestId = pullRequest.getTitle();
        final ObjectHolder<SimpleActivityItem> objectHolder = new ObjectHolder<>();
        objectHolder.swapValue(gitHubApi.addPullRequestIssueComment(repository, pullRequest, pullRequestId, text));
        // Here getNonNullValue is used instead of unwrapResult, so a null reply is left to
        // ObjectHolder.getNonNullValue rather than turned into this class's "No object received"
        // IOException.
        return objectHolder.getNonNullValue();
    }

    public @NotNull GitHubCommentItem addReviewComment (
        final @NotNull GitHubPullRequest pullRequest,
        final @NotNull FsPath fsPath,
        final @NotNull Integer line,
        final @NotNull String text
    ) throws IOException {
        final String pullRequestId = pullRequest.getTitle();
        final ObjectHolder<GitHubCommentItem> objectHolder = new ObjectHolder<>();
        // The path is sent in relative form through toRelativeString, and the boxed line is
        // unboxed, so a null line throws NullPointerException.
        objectHolder.swapValue(gitHubApi.addPullRequestReviewComment(repository, pullRequest, pullRequestId, fsPath.toRelativeString(), line.intValue(), text));
        return objectHolder.getNonNullValue();
    }

    public @NotNull ActivityItem editComment (
        final @NotNull ActivityItem item,
        final @NotNull String text
    ) throws IOException {
        final String id = item.getTitle();
        if (item instanceof GitHubCommentItem) {
            return gitHubApi.updatePullRequestReviewComment(repository, item, id, text);
        }
        else if (item instanceof SimpleActivityItem) {
            return gitHubApi.updateIssueComment(repository, item, id, text);
        }
        // Only GitHubCommentItem and SimpleActivityItem can be edited; any other ActivityItem type is
        // treated as a programming error.
        throw new BugException();
    }

    public void deleteComment (
        final @NotNull ActivityItem item
    ) throws IOException {
        final String id = item.getTitle();
        // Dispatch mirrors editComment: review comments and issue-style comments use different
        // delete calls, each keyed by the item's title as the id.
        if (item instanceof GitHubCommentItem) {
            gitHubApi.deletePullRequestReviewComment(id);
        }
        else if (item instanceof SimpleActivityItem) {
            gitHubApi.deleteIssueComment(id);
        }
        else {
            throw new BugException();
        }
    }

    public void publishReview (
        final @NotNull String reviewId
    ) throws IOException {
        // Submits a COMMENT event; any returned state other than COMMENTED, including null, raises
        // an IOException naming the review id.
        if (gitHubApi.submitPullRequestReview(PullRequestReviewEvent.COMMENT, reviewId) != PullRequestReviewState.COMMENTED) {
            throw new IOException("Could not publish review '" + reviewId + "'");
        }
    }

    AuthorName getGraphClient () throws IOException {
        return gitHubApi.getViewer();
    }

    /**
     * Searches the open pull requests of the repository and, if requested, of its upstream.
     *
     * @return the search result along with the current repository information
     */
    public Pair<SearchResult, GitHubRepositoryInfo> fetchOpenPullRequests (
        final @Nullable PullRequestQuery builder,
        final @NotNull RetryCounter retryCounter,
        final boolean includeUpstream
    ) throws IOException {
        // Fetched first, so the query uses the repository's current owner and name; the same info
        // is also returned to the caller.
        final GitHubRepositoryInfo repositoryInfo = fetchRepositoryDetails();

        // The upstream is only searched when it is requested and getUpstream is non-null.
        final GitHubRepository upstreamRepo = includeUpstream ? repositoryInfo.getUpstream() : null;

        final GitHubRepository currentRepository3 = repositoryInfo.getGitHubRepository();

        // Compose the query
        final StringBuilder queryBuilder = new StringBuilder();

        // With an upstream and a branch filter, the query reads like "is:pr is:open
        // repo:owner/name repo:upowner/upname base:main head:feature".
        queryBuilder.append("is:pr is:open");

        // ... repo:owner/pr-name (and optionally) ... repo:owner/upstream-name ...
        queryBuilder.append(" repo:" + currentRepository3.getOwnerLower() + "/" + currentRepository3.getDisplayName());
        if (null != upstreamRepo) {
            queryBuilder.append(" repo:" + upstreamRepo.getOwnerLower() + "/" + upstreamRepo.getDisplayName());
        }

        if (builder != null) {
            builder.appendQueryString(queryBuilder);
        }

        final List<GitHubPullRequest> pullRequests = gitHubApi.listPullRequestComments(queryBuilder.toString(), pullRequestPageSize, retryCounter);
        // isExhausted is read after the search, so the SearchResult records whether this search
        // used up the retry counter.
        return new Pair<>(new SearchResult(pullRequests, retryCounter.isExhausted()), repositoryInfo);
    }

    public void forEachPullRequest (
        final @NotNull GitHubRepository repository, final @NotNull Consumer<List<IssueSummary>> chunkConsumer, final @Nullable Flag cancelationFlag
    ) throws IOException {
        // Uses the repository argument, not this client's repository; chunks reach the consumer as
        // the API delivers them, and the cancelation flag is passed on as given, even when null.
        gitHubApi.streamPullRequests(repository.getOwnerLower(), repository.getDisplayName(), null, chunkConsumer, cancelationFlag);
    }

    final List<AuthorName> listOpenPullRequests () throws IOException {
        // A new GitHubRepository is built from the lowercased owner and the display name before
        // the call.
        return gitHubApi.listCollaborators(new GitHubRepository(repository.getOwnerLower(), repository.getDisplayName()));
    }

    final List<CommitRef3> listBranches () throws IOException {
        // Same construction of a new GitHubRepository from the lowercased owner and the display
        // name as in the method above.
        return gitHubApi.listLabels(new GitHubRepository(repository.getOwnerLower(), repository.getDisplayName()));
    }

    private GitHubRepositoryInfo fetchRepositoryOn (final @NotNull GitHubRepository repository3, @NotNull UrlScheme scheme) throws IOException {
        // Looks the repository up by lowercased owner and display name, and forwards the scheme to
        // getRepository.
        return gitHubApi.getRepository(repository3.getOwnerLower(), repository3.getDisplayName(), scheme);
    }

    private static @NotNull Object unwrapResult (final ObjectHolder<?> res) throws IOException {
        final Object value = res.getValue();
        // Turns a missing reply into a checked IOException, so the public methods that use this
        // never return null from these calls.
        if (value == null) {
            throw new IOException("No object received");
        }
        return value;
    }

    private static Pair<String, String> splitTitleAndBody(final @Nullable String fullMessageIncludingTitle) {
        if (null == fullMessageIncludingTitle) {
            return new Pair<>(null, null);
        }

        // Line endings are normalized first, so "Fix\r\n\r\nDetails " becomes title "Fix" and body
        // "Details". The title is not trimmed but the body is, so "Fix\n" gives an empty body
        // rather than null.
        final String commitMessage = fullMessageIncludingTitle.replace("\r\n", "\n").replace("\r", "\n");

        final int indexOfNewLine = commitMessage.indexOf("\n");
        if (indexOfNewLine < 0) {
            // With no newline, the whole message is the title and the body is null.
            return new Pair<String, String>(commitMessage, null);
        }

        final String title = commitMessage.substring(0, indexOfNewLine);
        final String body = commitMessage.substring(indexOfNewLine + 1).trim();
        return new Pair<String, String>(title, body);
    }
}
