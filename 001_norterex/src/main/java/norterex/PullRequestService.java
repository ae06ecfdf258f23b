/*
 * Wraps the Azure DevOps Git REST endpoints for one repository. It parses repository and pull
 * request JSON into the program's models, streams pull request lists and comment threads through
 * paging handlers, and creates, abandons and comments on pull requests. Write calls first derive a
 * service for the pull request's repository through forOrganizationRepository, which refuses other
 * organizations and re-scopes the connection to another project when needed. Derived services
 * share the account and one fork-repository cache, so a fork looked up while parsing one pull
 * request is not fetched again by a sibling service. Paged reads stop early through
 * PageLimitException, which callers turn into a truncated flag.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PullRequestService {

    /**
     * Logs warnings about skipped pull requests and refused cross-organization lookups, and debug
     * traces of parsed pull requests.
     */
    private static final Logger2 log = Log.getLogger("norterex.azure");

    /**
     * Timestamps are parsed with this millisecond pattern first and the second-precision pattern
     * below as a fallback; the X pattern accepts an ISO offset such as Z.
     */
    private static final DateFormat fractionalDateFormat = DateUtils.wrapDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX"));
    private static final DateFormat dateFormat = DateUtils.wrapDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX"));

    /**
     * Supplies the start offset of new line-comment threads. It is read on every createThread
     * call, so a changed value applies without restart.
     */
    private static final IntegerProperty commentLineOffset = new CommentLineOffsetProp();

    private final RepoRef repository;
    private final AzureDevOpsApi connection;
    private final ClientAccount provider;
    /**
     * Maps an Azure repository id to its parsed fork repository. parsePullRequest fills it, and
     * every service derived through withRepository shares it.
     */
    @NotNull
    private final Map forkRepositories;

    @SneakyThrows
    public static RepoBinding parseRepositoryInfo(@NotNull JSONObject o, @NotNull AzureDevOpsApi connection) {
        CaseInsensitiveKey project = connection.getInstance();
        RepoRef info = parseRepository(o, project, null);
        String id = BaseHttpRequest.requireValue(o, "id", String.class);
        String httpUrl = BaseHttpRequest.requireValue(o, "remoteUrl", String.class);
        String sshUrl = BaseHttpRequest.requireValue(o, "sshUrl", String.class);
        CloneUrls cloneUrls = CloneUrls.fromStrings(httpUrl, sshUrl);
        JSONObject parentInfo = BaseHttpRequest.getValueAt(o, "parentRepository", JSONObject.class);
        RepoRef parent = parentInfo == null ? null : parseRepository(parentInfo, project, null);
        return new RepoBinding(info, id, cloneUrls.urlFor(connection.getHostConfig()), parent);
    }

    /**
     * Starts with an empty fork cache; only the private constructor passes an existing one along.
     */
    public PullRequestService(@NotNull RepoRef repository, @NotNull AzureDevOpsApi connection, @NotNull ClientAccount provider) {
        this(repository, connection, provider, new HashMap());
    }

    private PullRequestService(@NotNull RepoRef repository, @NotNull AzureDevOpsApi connection, @NotNull ClientAccount provider, @NotNull Map forkRepositories) {
        this.repository = repository;
        this.connection = connection;
        this.provider = provider;
        this.forkRepositories = forkRepositories;
    }

    @NotNull
    public RepoBinding fetchRepositoryInfo() throws IOException, JsonCancelledException {
        // includeParent asks the service to embed parentRepository, which parseRepositoryInfo
        // turns into the parent reference.
        JSONObject info = (JSONObject) this.getRepoResource("?includeParent=true", JSONObject.class);
        return parseRepositoryInfo(info, this.connection);
    }

    /**
     * Collects pull requests into result through a collector that is given the limit and the
     * optional listener. The second SearchResult argument is true when paging stopped on
     * PageLimitException; pull requests gathered before that point are still returned. The final
     * true asks readAllPages to abort on I/O errors.
     */
    public SearchResult listPullRequests(int limit, @Nullable PullRequestListener listener) throws IOException, JsonCancelledException {
        List result = new ArrayList();

        try {
            this.streamRepoResource("pullrequests", new PullRequestCollector(this, limit, result, listener), true);
            return new SearchResult(result, false);
        } catch (PageLimitException e) {
            return new SearchResult(result, true);
        }
    }

    public RepoRef getRepository() {
        return this.repository;
    }

    public CacheKey fetchThreads(CommitInfo info, Sha1Digest sourceCommit, int limit) throws IOException, JsonCancelledException {
        // Threads are read from this service's repository endpoint, so the pull request must
        // belong to this repository.
        Assertions.assertTrue(this.repository.equals(info.getBranchRef().getRepositoryId()));
        RepoRef source = (RepoRef) info.getBranchRef().getRepositoryId();
        // Both mergers receive this same set as their shownComments argument.
        Set threadIds = new HashSet();
        CommentMerger leftCollector = new LeftCommentMerger(this, source, info, sourceCommit, threadIds);
        CommentMerger rightCollector = new RightCommentMerger(this, source, info, sourceCommit, threadIds);
        boolean tooBig = false;

        try {
            // A separate set that ThreadVisitor uses to assert that each thread id appears only
            // once across all pages.
            Set seenIds = new HashSet();
            JsonHandler threadHandler = new ThreadVisitor(this, seenIds, leftCollector, info, rightCollector, limit);
            // Threads with a file context go to the left merger and the others to the right
            // merger. Unlike listPullRequests, this passes false for abortOnIoError.
            this.streamRepoResource("pullrequests/" + info.getCommitSequenceKey().getSequence() + "/threads", threadHandler, false);
        } catch (PageLimitException e) {
            tooBig = true;
        }

        // CacheKey takes the right merger's comments first, then the left merger's line comments;
        // tooBig marks a thread read cut short by the limit.
        return new CacheKey(rightCollector.getComments(), leftCollector.getComments(), tooBig);
    }

    @SneakyThrows
    public void createPullRequest(@NotNull RepoRef targetRepository, @NotNull CommitRef3 target, @NotNull CommitRef3 source, @NotNull String title, @Nullable String description) throws IOException {
        JSONObject object = new JSONObject();
        object.put("title", title);
        if (description != null) {
            object.put("description", description);
        }

        object.put("targetRefName", target.getFullName());
        object.put("sourceRefName", source.getFullName());
        if (!Objects.equals(this.repository, targetRepository)) {
            // The pull request comes from this repository as a fork of the target repository.
            RepoBinding info = this.fetchRepositoryInfo();
            JSONObject inputRepository = new JSONObject();
            // The fork repository is identified by the name from this repository's binding.
            inputRepository.put("id", info.getName());
            JSONObject fork = new JSONObject();
            fork.put("name", source.getFullName());
            fork.put("repository", inputRepository);
            object.put("forkSource", fork);
        }

        this.forOrganizationRepository(targetRepository).postRepoResource("pullrequests/", JSONObject.class, object);
    }

    @SneakyThrows
    public void abandonPullRequest(@NotNull CommitInfo info, @Nullable String text) {
        long number = info.getCommitSequenceKey().getSequence();
        JSONObject object = new JSONObject();
        object.put("status", "abandoned");
        RepoRef repoRef = (RepoRef) info.getBranchRef().getRepositoryId();
        this.forOrganizationRepository(repoRef).patchRepoResource("pullrequests/" + number, JSONObject.class, object);
        if (text != null) {
            this.createThread(info, text, (CommentAnchor) null, (Integer) null);
        }
    }

    /**
     * The thread is anchored to a file line only when both anchor and endLine are non-null.
     */
    public void addThreadComment(@NotNull String text, @Nullable CommentAnchor anchor, @Nullable Integer endLine, @NotNull CommitInfo info) {
        this.createThread(info, text, anchor, endLine);
    }

    @SneakyThrows
    public void updateComment(@NotNull AbstractRevision revision, String text) {
        CommitInfo info = revision.getInfo();
        JSONObject object = new JSONObject();
        object.put("content", text);
        this.forOrganizationRepository((RepoRef) info.getBranchRef().getRepositoryId()).patchRepoResource("pullrequests/" + info.getCommitSequenceKey().getSequence() + "/threads/" + revision.getNumber() + "/comments/" + revision.getKind(), JSONObject.class, object);
    }

    @SneakyThrows
    public void replyToComment(AbstractRevision revision, String text) {
        CommitInfo info = revision.getInfo();
        JSONObject object = new JSONObject();
        object.put("parentCommentId", revision.getKind());
        object.put("content", text);
        object.put("commentType", 1);
        this.forOrganizationRepository((RepoRef) info.getBranchRef().getRepositoryId()).postRepoResource("pullrequests/" + info.getCommitSequenceKey().getSequence() + "/threads/" + revision.getNumber() + "/comments", JSONObject.class, object);
    }

    @SneakyThrows
    public void deleteComment(AbstractRevision revision) throws IOException {
        CommitInfo info = revision.getInfo();
        this.forOrganizationRepository((RepoRef) info.getBranchRef().getRepositoryId()).deleteRepoResource("pullrequests/" + info.getCommitSequenceKey().getSequence() + "/threads/" + revision.getNumber() + "/comments/" + revision.getKind());
    }

    @Nullable
    public PullRequestService forRepository(@NotNull RepoRef repository) {
        if (!Objects.equals(repository.getOwner2(), this.repository.getOwner2())) {
            log.warn("Can't follow parent repository across organizations: " + this.repository + " -> " + repository);
            return null;
        } else {
            return this.withRepository(repository);
        }
    }

    @NotNull
    @SneakyThrows
    private PullRequestService forOrganizationRepository(@NotNull RepoRef repository) {
        if (!Objects.equals(repository.getOwner2(), this.repository.getOwner2())) {
            throw new IOException("Can't follow parent repository across organizations: " + this.repository + " -> " + repository);
        }

        return this.withRepository(repository);
    }

    @NotNull
    private PullRequestService withRepository(@NotNull RepoRef repository) {
        // getLoginName is the project segment of the repository's URLs, as the web link in
        // parsePullRequest shows. A different project needs a connection re-scoped with
        // forProject; otherwise the current connection is reused.
        return !Objects.equals(repository.getLoginName(), this.repository.getLoginName()) ? new PullRequestService(repository, this.connection.forProject(repository.getLoginName()), this.provider, this.forkRepositories) : new PullRequestService(repository, this.connection, this.provider, this.forkRepositories);
    }

    @Nullable
    @SneakyThrows
    CommitInfo parsePullRequest(JSONObject o) throws IOException {
        long id = BaseHttpRequest.requireValue(o, "pullRequestId", Long.class);
        JSONObject fork = BaseHttpRequest.getValueAt(o, "forkSource", JSONObject.class);
        CommitRef3 source;
        RepoRef sourceRepository;
        if (fork != null) {
            String branchName = BaseHttpRequest.requireValue(fork, "name", String.class);
            source = CommitRef3.fromName(branchName);
            JSONObject repository = BaseHttpRequest.requireValue(fork, "repository", JSONObject.class);
            String repositoryId = BaseHttpRequest.requireValue(repository, "id", String.class);
            // A fork repository is fetched once per id at organization scope and is then served
            // from the shared cache.
            sourceRepository = (RepoRef) this.forkRepositories.get(repositoryId);
            if (sourceRepository == null) {
                JSONObject forkInfo = (JSONObject) this.connection.get(ScopeKind.org, "git/repositories/" + repositoryId, JSONObject.class);
                sourceRepository = parseRepositoryInfo(forkInfo, this.connection).getRepo();
                this.forkRepositories.put(repositoryId, sourceRepository);
            }
        } else {
            sourceRepository = this.repository;
            source = CommitRef3.fromName(BaseHttpRequest.requireValue(o, "sourceRefName", String.class));
        }

        Sha1Digest sourceSha1 = ObjectIds.parseId(BaseHttpRequest.requireValue(o, "lastMergeSourceCommit/commitId", String.class));
        ResourceUri sourceUrl = this.connection.getCredentials().getCacheLocation(sourceRepository);
        CloneUrls sourceUrls = CloneUrls.fromUrls(sourceUrl);
        CommitRef3 target = CommitRef3.fromName(BaseHttpRequest.requireValue(o, "targetRefName", String.class));
        Sha1Digest targetSha1 = ObjectIds.parseId(BaseHttpRequest.requireValue(o, "lastMergeTargetCommit/commitId", String.class));
        ResourceUri targetUrl = this.connection.getCredentials().getCacheLocation(this.repository);
        CloneUrls targetUrls = CloneUrls.fromUrls(targetUrl);
        Date date = parseDate(BaseHttpRequest.requireValue(o, "creationDate", String.class));
        String title = BaseHttpRequest.requireValue(o, "title", String.class);
        String description = BaseHttpRequest.getValueAt(o, "description", String.class);
        AuthorName authorName = parseAuthor(BaseHttpRequest.getValueAt(o, "createdBy", JSONObject.class));
        // parseAuthor returns null only for a missing createdBy object, so only that case skips
        // the pull request.
        if (authorName == null) {
            log.warn("Ignoring pull request #" + id + " due of invalid author.");
            return null;
        } else {
            HostedRepositoryLocation sourceData = new HostedRepositoryLocation(sourceRepository, sourceUrls, source, source, new ValueHolder(sourceSha1));
            TargetRepositoryLocation targetData = new TargetRepositoryLocation(this.repository, targetUrls, target, target, new ValueHolder(targetSha1));
            if (log.isDebugEnabled()) {
                log.debug("Creating pull request #" + id + ": target=" + targetData + ";source=" + sourceData);
            }

            // Builds the browser link as
            // location/organization/project/_git/repository/pullrequest/id, so a pull request with
            // id 42 gets a link ending in /pullrequest/42.
            String commitWebLink = this.connection.getCredentials().getLocation(false) + "/" + this.repository.getOwner2().getValue() + "/" + this.repository.getLoginName() + "/_git/" + this.repository.getDisplayName() + "/pullrequest/" + id;
            return new CommitInfo(new CommitSequenceKey(this.repository, id), targetData, sourceData, date, authorName, title, description, commitWebLink);
        }
    }

    @SneakyThrows
    private void createThread(@NotNull CommitInfo info, @NotNull String text, @Nullable CommentAnchor anchor, @Nullable Integer endLine) {
        JSONObject threadComment = new JSONObject();
        threadComment.put("parentCommentId", 0);
        threadComment.put("content", text);
        threadComment.put("commentType", "text");
        JSONArray comments = new JSONArray();
        comments.add(threadComment);
        JSONObject object = new JSONObject();
        object.put("comments", comments);
        object.put("status", 1);
        if (anchor != null && endLine != null) {
            JSONObject start = new JSONObject();
            // Adds one to the anchor line, so an anchor line of 9 is sent as 10; ThreadVisitor
            // reads server lines back through CommentAnchor.ofPreviousLine.
            int line = anchor.getLine() + 1;
            start.put("line", line);
            // Start and end sit on the same line. The start offset comes from the configurable
            // property and the end offset is endLine.
            start.put("offset", commentLineOffset.getValue());
            JSONObject end = new JSONObject();
            end.put("line", line);
            end.put("offset", endLine);
            JSONObject context = new JSONObject();
            context.put("filePath", anchor.getFile().getPathString());
            // Old-side anchors use the leftFile keys and new-side anchors use the rightFile keys,
            // the same keys ThreadVisitor checks to decide isOld.
            context.put(anchor.isOld() ? "leftFileStart" : "rightFileStart", start);
            context.put(anchor.isOld() ? "leftFileEnd" : "rightFileEnd", end);
            object.put("threadContext", context);
        }

        this.forOrganizationRepository((RepoRef) info.getBranchRef().getRepositoryId()).postRepoResource("pullrequests/" + Long.toString(info.getCommitSequenceKey().getSequence()) + "/threads", JSONObject.class, object);
    }

    /**
     * Streams every page of a repository sub-resource into handler at project scope. Unlike the
     * single-request helpers below, the path is appended without passing through FsPath.
     */
    private void streamRepoResource(@NotNull String path, @NotNull JsonHandler handler, boolean abortOnIoError) throws IOException, JsonCancelledException {
        this.connection.readAllPages(ScopeKind.project, "git/repositories/" + this.repository.getDisplayName() + "/" + path, abortOnIoError, handler);
    }

    private Object getRepoResource(@NotNull String path, @Nullable Class responseType) throws IOException, JsonCancelledException {
        // The repository name and sub-path are joined through FsPath and rendered as a relative
        // string before the git/repositories prefix is added.
        String webPath = FsPath.fromPath(this.repository.getDisplayName() + "/" + path).toRelativeString();
        return this.connection.get(ScopeKind.project, "git/repositories/" + webPath, responseType);
    }

    private Object postRepoResource(@NotNull String path, @NotNull Class responseType, @NotNull JSONObject object) throws IOException, JsonCancelledException {
        String webPath = FsPath.fromPath(this.repository.getDisplayName() + "/" + path).toRelativeString();
        return this.connection.post(ScopeKind.project, "git/repositories/" + webPath, responseType, object);
    }

    private Object patchRepoResource(@NotNull String path, @NotNull Class responseType, @NotNull JSONObject object) throws IOException, JsonCancelledException {
        String webPath = FsPath.fromPath(this.repository.getDisplayName() + "/" + path).toRelativeString();
        return this.connection.put(ScopeKind.project, "git/repositories/" + webPath, responseType, object);
    }

    private void deleteRepoResource(@NotNull String path) throws IOException, JsonCancelledException {
        String webPath = FsPath.fromPath(this.repository.getDisplayName() + "/" + path).toRelativeString();
        this.connection.delete(ScopeKind.project, "git/repositories/" + webPath);
    }

    @Nullable
    @Contract("!null -> !null")
    static AuthorName parseAuthor(@Nullable JSONObject o) {
        if (o == null) {
            return null;
        } else {
            String id = BaseHttpRequest.requireValue(o, "id", String.class);
            String name = BaseHttpRequest.requireValue(o, "displayName", String.class);
            return new AuthorName(id, id, name);
        }
    }

    /**
     * A NumberFormatException also counts as a failed parse. If both patterns fail, the second
     * failure becomes the cause of an IOException that names the text.
     */
    static Date parseDate(String text) throws IOException {
        // Tries the format with milliseconds first, then the one without.
        try {
            return fractionalDateFormat.parse(text);
        } catch (ParseException | NumberFormatException e) {
            try {
                return dateFormat.parse(text);
            } catch (ParseException | NumberFormatException e1) {
                throw new IOException("Could not parse date '" + text + "'.", e1);
            }
        }
    }

    @NotNull
    private static RepoRef parseRepository(@NotNull JSONObject o, @NotNull CaseInsensitiveKey connection, @Nullable String projectOverride) {
        String project = projectOverride != null ? BaseHttpRequest.getValueAt(o, "project/name", String.class) : BaseHttpRequest.requireValue(o, "project/name", String.class);
        String repository = BaseHttpRequest.requireValue(o, "name", String.class);
        return new RepoRef(connection, project != null ? project : projectOverride, repository);
    }

    /**
     * A raw id of 0 stays 0 whatever the parent. Raw ids must stay below 32767, so the raw part
     * fits the low 16 bits without carrying into the parent. For example, parentId 3 and raw 5
     * give 3 × 65536 + 5 = 196613.
     */
    static long parseCommentId(@NotNull JSONObject o, @NotNull String key, long parentId) throws IOException {
        long raw = BaseHttpRequest.requireValue(o, key, Long.class);
        if (raw == 0L) {
            return 0L;
        } else if (raw >= 32767L) {
            throw new IOException("Comment ID too large (" + raw + ")");
        } else {
            // The parent id occupies the bits above the lower 16 bits.
            return (parentId << 16) + raw;
        }
    }
}
