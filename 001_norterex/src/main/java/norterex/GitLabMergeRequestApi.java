/*
 * Wraps GitLab REST calls on merge requests and their notes for one project and turns the JSON
 * replies into the program's model types. Every request goes through a private helper that puts
 * projects/ and this project's escaped path in front of a fragment, then hands it to the shared
 * GitLabClient. Listing runs in two passes: a paged stream first collects raw merge request refs,
 * then each project they point at is fetched once, and only then are the refs turned into
 * entities. Instances never change their fields; withRepository and createMergeRequest build new
 * instances to reach another project.
 */
package norterex;

import static norterex.BaseHttpRequest.getValueAt;
import static norterex.BaseHttpRequest.requireValue;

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
import org.json.simple.JSONObject;

/**
 * SiteProject-scoped GitLab merge request calls. Every path is built from the escaped path of the
 * repository this instance was created for.
 */
public class GitLabMergeRequestApi {
  /**
   * Shared by all instances, it parses timestamps that carry milliseconds and a zone designator;
   * the X letter accepts either 'Z' or a numeric offset.
   */
  private static final DateFormat dateFormat = DateUtils.wrapDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX"));
  private static final Logger2 log = Log.getLogger("norterex.gitlab");

  /**
   * Fixes the project for every request, and the mutating methods assert that a merge request
   * belongs to it before they write.
   */
  private final GitLabProjectId repository;
  private final GitLabClient client;
  /**
   * In the shown code this is only handed on to the new instances made by withRepository and
   * createMergeRequest.
   */
  private final GitLabAccount currentUser;
  @NotNull
  private final String baseUrl;
  @NotNull
  private final NoteFactoryProvider userProvider;


  /**
   * Builds a SiteProject from a project JSON body; "id" is required, and a missing
   * forked_from_project or default_branch leaves the original repository or the default branch
   * null. The clone URL is picked from the parsed URLs by projectContext.
   */
  public static SiteProject parseProject(@NotNull JSONObject body, @NotNull UrlScheme projectContext) {
    int projectId = requireValue(body, "id", Long.class).intValue();
    final GitLabProjectId repository = parseRepository(body);
    final CloneUrls repositoryUrl = parseRepositoryUrls(body);
    GitLabProjectId originalRepository = null;
    final JSONObject forkedFrom = getValueAt(body, "forked_from_project", JSONObject.class);
    if (forkedFrom != null) {
      final FsPath forkedFromPath = FsPath.fromPath(requireValue(forkedFrom, "path_with_namespace", String.class));
      originalRepository = new GitLabProjectId(forkedFromPath);
    }
    CommitRef3 defaultBranch = null;
    final String defaultBranchName = getValueAt(body, "default_branch", String.class);
    if (defaultBranchName != null) {
      defaultBranch = CommitRef3.branchRef(defaultBranchName);
    }
    return new SiteProject(repository, projectId, repositoryUrl.urlFor(projectContext), originalRepository, defaultBranch);
  }

  public GitLabMergeRequestApi(@NotNull GitLabProjectId repository, @NotNull GitLabClient client, @NotNull GitLabAccount currentUser, @NotNull String baseUrl, @NotNull NoteFactoryProvider userProvider) {
    this.repository = repository;
    this.client = client;
    this.currentUser = currentUser;
    this.baseUrl = baseUrl;
    this.userProvider = userProvider;
  }

  public GitLabClient getClient() {
    return client;
  }

  @NotNull
  public GitLabProjectId getRepository() {
    return repository;
  }

  @NotNull
  public String getBaseUrl() {
    return baseUrl;
  }

  /**
   * Gives a new instance that shares the client, user, base URL and provider, so the receiver
   * keeps pointing at its own project.
   */
  public GitLabMergeRequestApi withRepository(@NotNull GitLabProjectId repository) {
    return new GitLabMergeRequestApi(repository, client, currentUser, baseUrl, userProvider);
  }

  @NotNull
  public SiteProject fetchProject() {
    // An empty fragment resolves to the project path itself, so this reads the project resource.
    final JSONObject body = (JSONObject) getFromProject("", JSONObject.class);
    return parseProject(body, client.getHttpConfig());
  }

  public SearchResult listOpenMergeRequests(int maxResults, @Nullable MergeRequestCallback listener) throws IOException {
    final List<BitBucketInlineComment> result = new ArrayList<>();
    final List<MergeRequestRef> mergeRequests = new ArrayList<>();
    try {
      // The visitor collects refs first so that each referenced project is fetched only once. When
      // it stops at maxResults by throwing PageLimitException, the page is returned flagged
      // as truncated.
      streamFromProject("merge_requests?state=opened", new MergeRequestVisitor(this, maxResults, mergeRequests, listener, result));
      // All refs are collected before this runs, so a project shared by many merge requests is
      // requested only once.
      final Map<Integer, CacheKey<GitLabProjectId, CloneUrls, String>> repoIdToUrlAndRepository = fetchProjects(mergeRequests);
      for (MergeRequestRef mergeRequest : mergeRequests) {
        final BitBucketInlineComment mergeRequestEntity = parseMergeRequest(mergeRequest, repoIdToUrlAndRepository);
        // Requests that are closed, have no author or sha, or whose projects could not be fetched
        // come back null and are dropped.
        if (mergeRequestEntity != null) {
          result.add(mergeRequestEntity);
        }
      }
      return new SearchResult(result, false);
    } catch (PageLimitException xt) {
      return new SearchResult(result, true);
    }
  }

  /**
   * Streams every page of the discussions of one merge request through DiscussionNoteHandler,
   * which appends the parsed comments to result and gets maxResults to stop on.
   */
  public List<AbstractPositionedComment> listDiscussions(
    @NotNull BitBucketInlineComment mergeRequest,
    @NotNull Sha1Digest baseSha,
    int maxResults) throws IOException {
    final List<AbstractPositionedComment> result = new ArrayList<>();
    final JsonHandler streamHandler = new DiscussionNoteHandler(this, maxResults, mergeRequest, baseSha, result);
    streamFromProject("merge_requests/" + mergeRequest.getIid() + "/discussions", streamHandler);
    return result;
  }

  /**
   * Posts to this instance's project, which acts as the source, so sourceBranchInFork names a
   * branch here.
   */
  public void createMergeRequest(
    @NotNull GitLabProjectId targetRepository,
    @NotNull String targetBranchInTargetRepository,
    @NotNull String sourceBranchInFork,
    @NotNull String mergeRequestName,
    @Nullable String description,
    @Nullable Integer assigneeId) {
    final JSONObject body = new JSONObject();
    // For a different target an extra GET reads the target's numeric id, since target_project_id
    // takes a number and not a path; when the target is this project the field is left out.
    if (!Objects.equals(this.repository, targetRepository)) {
      final GitLabMergeRequestApi api = new GitLabMergeRequestApi(targetRepository, client, currentUser, baseUrl, userProvider);
      final SiteProject project = api.fetchProject();
      body.put("target_project_id", project.getSiteId());
    }
    body.put("source_branch", sourceBranchInFork);
    body.put("target_branch", targetBranchInTargetRepository);
    body.put("title", mergeRequestName);
    if (description != null) {
      body.put("description", description);
    }
    // head joins this project's namespace and the source branch with a colon, for example
    // namespace "team" and branch "fix" give "team:fix".
    body.put("head", this.repository.getNamespace() + ":" + sourceBranchInFork);
    body.put("base", targetBranchInTargetRepository);
    if (assigneeId != null) {
      body.put("assignee_id", assigneeId);
    }
    postToProject("merge_requests", JSONObject.class, body);
  }

  /**
   * Closes a merge request
   *
   * @param mergeRequest merge request data
   */
  public void closeMergeRequest(@NotNull BitBucketInlineComment mergeRequest) {
    // The request path uses this instance's project, so a merge request from another project would
    // be sent to the wrong place.
    Assertions.assertTrue(mergeRequest.getBranchRef().getRepositoryId().equals(repository));
    final JSONObject body = new JSONObject();
    body.put("state_event", "close");
    putToProject("merge_requests/" + mergeRequest.getIid(), JSONObject.class, body);
  }

  @SneakyThrows
  public void acceptMergeRequest(@NotNull BitBucketInlineComment mergeRequest, @NotNull MergeRequestCommits diffRefs, @Nullable String commitMessage) {
    Assertions.assertTrue(mergeRequest.getBranchRef().getRepositoryId().equals(repository));
    final JSONObject body = new JSONObject();
    body.put("sha", diffRefs.getHead().toHexString());
    if (commitMessage != null) {
      body.put("commit_message", commitMessage);
    }
    try {
      // putToProject throws JsonIoException undeclared; this keeps the catch clause valid
      if (false) throw (JsonIoException) null;
      putToProject("merge_requests/" + mergeRequest.getIid() + "/merge", JSONObject.class, body);
    } catch (JsonIoException xr) {
      // Known status codes become MergeRequestException with a title and a hint; any other code
      // rethrows the original JsonIoException.
      switch (xr.getCode()) {
        case 405:
          throw new MergeRequestException("Branch cannot be merged", "There are some conflicts which can't be merged automatically.");
        case 406:
          throw new MergeRequestException("Merge request is already merged or closed", "Refresh local GitLab information.");
        case 409:
          throw new MergeRequestException("Merge request has been changed on the server",
                                          "Get rid of the Merge Request's Local data, refetch the Merge Request and try again.");
        case 401:
          throw new MergeRequestException("No permissions", "You don't have permissions to accept this merge request.");
        default:
          throw xr;
      }
    }
  }

  /**
   * Posting a body with no position to the discussions endpoint starts a new general discussion
   * thread.
   */
  public void addComment(@NotNull BitBucketInlineComment mergeRequest, @NotNull String body) {
    Assertions.assertTrue(mergeRequest.getBranchRef().getRepositoryId().equals(repository));
    final JSONObject bodyObject = new JSONObject();
    bodyObject.put("body", body);
    postToProject("merge_requests/" + mergeRequest.getIid() + "/discussions", JSONObject.class, bodyObject);
  }

  /**
   * Refetches the merge request and checks its diff refs against diffRefs before posting, so a
   * comment is not anchored to stale commits.
   */
  public void addDiffComment(
    @NotNull BitBucketInlineComment mergeRequest,
    @NotNull MergeRequestCommits diffRefs,
    @NotNull FsPath path,
    @Nullable Integer startLine,
    @Nullable Integer endLine,
    @NotNull String body) {
    Assertions.assertTrue(mergeRequest.getBranchRef().getRepositoryId().equals(repository));
    // At least one side is needed; startLine fills old_line and endLine fills new_line. For
    // example, startLine null and endLine 12 put only new_line 12 on the position.
    Assertions.assertTrue(startLine != null || endLine != null);

    // Request the most recent data from the server to detect any unsuspected changes.
    final JSONObject mergedRequestBody = (JSONObject) getFromProject("merge_requests/" + mergeRequest.getCommitSequenceKey().getSequence(), JSONObject.class);
    // Retrieve the position of the review start and end commit in the diff texts.
    JSONObject mergeRequestObject = requireValue(mergedRequestBody, "diff_refs", JSONObject.class);
    final String baseSha = requireValue(mergeRequestObject, "base_sha", String.class);
    final String headSha = requireValue(mergeRequestObject, "head_sha", String.class);
    final String startSha = requireValue(mergeRequestObject, "start_sha", String.class);
    // Runs before anything is posted, so a mismatch between the server's head and base and the
    // local diffRefs stops the call with no write.
    diffRefs.verifyRemoteCommits(headSha, baseSha);

    final JSONObject position = new JSONObject();
    position.put("base_sha", baseSha);
    // start_sha is taken from the server's diff_refs, so the position matches the server's diff start.
    position.put("start_sha", startSha);
    position.put("head_sha", headSha);
    position.put("position_type", "text");
    // Old and new path are the same value, so a position on a renamed file cannot be expressed
    // here.
    position.put("old_path", path.toRelativeString());
    position.put("new_path", path.toRelativeString());
    if (startLine != null) {
      position.put("old_line", startLine);
    }
    if (endLine != null) {
      position.put("new_line", endLine);
    }
    final JSONObject bodyObject = new JSONObject();
    bodyObject.put("body", body);
    bodyObject.put("position", position);
    postToProject("merge_requests/" + mergeRequest.getIid() + "/discussions", JSONObject.class, bodyObject);
  }

  /**
   * Adds a note to an existing discussion, named by discussionId, instead of opening a new thread.
   */
  public void replyToDiscussion(@NotNull BitBucketInlineComment mergeRequest, @NotNull String discussionId, @NotNull String body) {
    Assertions.assertTrue(mergeRequest.getBranchRef().getRepositoryId().equals(repository));
    final JSONObject bodyObject = new JSONObject();
    bodyObject.put("body", body);
    postToProject("merge_requests/" + mergeRequest.getIid() + "/discussions/" + discussionId + "/notes", JSONObject.class, bodyObject);
  }

  public void editComment(@NotNull AbstractPositionedComment comment, @NotNull String body) {
    final JSONObject bodyObject = new JSONObject();
    bodyObject.put("body", body);
    // Only BitBucketAbstractComment can be edited; any other AbstractPositionedComment type throws.
    if (comment instanceof BitBucketAbstractComment) {
      final BitBucketInlineComment mergeRequest = ((BitBucketAbstractComment) comment).getComment();
      Assertions.assertTrue(mergeRequest.getBranchRef().getRepositoryId().equals(repository));
      // The note path uses the sequence of the merge request key, not getIid as the discussion
      // calls do.
      putToProject("merge_requests/" + mergeRequest.getCommitSequenceKey().getSequence() + "/notes/" + comment.getId(), JSONObject.class, bodyObject);
    } else {
      throw new BugException();
    }
  }

  /**
   * Follows the same rule as editComment: only BitBucketAbstractComment is accepted, and anything
   * else throws BugException.
   */
  public void deleteComment(@NotNull AbstractPositionedComment comment) throws IOException {
    if (comment instanceof BitBucketAbstractComment) {
      final BitBucketInlineComment mergeRequest = ((BitBucketAbstractComment) comment).getComment();
      Assertions.assertTrue(mergeRequest.getBranchRef().getRepositoryId().equals(repository));
      deleteFromProject("merge_requests/" + mergeRequest.getCommitSequenceKey().getSequence() + "/notes/" + comment.getId());
    } else {
      throw new BugException();
    }
  }

  /**
   * Reads the note's id, text, update time and author, lets noteProcessor build the comment, then
   * appends it to result and returns it. The note id is passed twice to processComment.
   */
  final AbstractPositionedComment parseComment(
    @NotNull JSONObject body,
    @NotNull BitBucketInlineComment mergeRequest,
    @NotNull GitLabNoteProcessor noteProcessor,
    @NotNull List<AbstractPositionedComment> result) {
    final long id = requireValue(body, "id", Long.class);
    final String text = requireValue(body, "body", String.class);
    final String lastModifiedAt = requireValue(body, "updated_at", String.class);
    // parseDate turns a malformed timestamp into an IOException that escapes undeclared.
    final Date updated = parseDate(lastModifiedAt);
    final JSONObject authorBody = requireValue(body, "author", JSONObject.class);
    final AuthorName author = parseUser(authorBody);
    final AbstractPositionedComment comment = noteProcessor.processComment(repository, id, id, mergeRequest, updated, author, text);
    result.add(comment);
    return comment;
  }

  @NotNull
  private Map<Integer, CacheKey<GitLabProjectId, CloneUrls, String>> fetchProjects(List<MergeRequestRef> mergeRequestsRefs) {
    final Set<Integer> repoIds = new HashSet<>();
    for (MergeRequestRef ref : mergeRequestsRefs) {
      repoIds.add(ref.startLine);
      repoIds.add(ref.endLine);
    }
    final Map<Integer, CacheKey<GitLabProjectId, CloneUrls, String>> repoIdToUrlAndRepository = new HashMap<>();
    for (int repoId : CollectionUtils.sortedNaturalCopy(repoIds)) {
      JSONObject responseObject;
      try {
        // client.get throws JsonIoException undeclared; this keeps the catch clause valid
        if (false) throw (JsonIoException) null;
        responseObject = client.get("projects/" + repoId, JSONObject.class);
      } catch (JsonIoException xr) {
        // A project that fails to load is logged and left out of the map; parseMergeRequest then
        // finds no entry and drops every request that points at it.
        log.warn(xr.getMessage());
        continue;
      }
      // Guards against the server answering with a project other than the one asked for.
      Assertions.assertTrue(repoId == requireValue(responseObject, "id", Long.class).intValue());
      final GitLabProjectId repository = parseRepository(responseObject);
      final CloneUrls repositoryUrl = parseRepositoryUrls(responseObject);
      // The third slot holds path_with_namespace, which may be null, not a URL.
      final String path = getValueAt(responseObject, "path_with_namespace", String.class);
      repoIdToUrlAndRepository.put(repoId, new CacheKey<>(repository, repositoryUrl, path));
    }
    return repoIdToUrlAndRepository;
  }

  @NotNull
  MergeRequestRef parseMergeRequestRef(JSONObject requestObject) {
    final int projectId = requireValue(requestObject, "project_id", Long.class).intValue();
    final int sourceProjectId = requireValue(requestObject, "source_project_id", Long.class).intValue();
    return new MergeRequestRef(projectId, sourceProjectId, requestObject);
  }

  @Nullable
  private BitBucketInlineComment parseMergeRequest(MergeRequestRef ref, Map<Integer, CacheKey<GitLabProjectId, CloneUrls, String>> repoIdToUrlAndRepository) {
    final JSONObject payload = ref.payload;
    final long id = requireValue(payload, "id", Long.class);
    final long iid = requireValue(payload, "iid", Long.class);
    final String title = requireValue(payload, "title", String.class);
    final String description = StringUtils.nullToEmpty(getValueAt(payload, "description", String.class));
    final String lastModifiedAt = requireValue(payload, "updated_at", String.class);
    final Date updated = parseDate(lastModifiedAt);
    final String state = requireValue(payload, "state", String.class);
    // Only "opened" counts as accessible, so any other state returns null right away.
    final boolean accessible = "opened".equals(state);
    if (!accessible) {
      log.warn("Closed merge request #" + id + " encountered.");
      return null;
    }

    final JSONObject authorBody = getValueAt(payload, "author", JSONObject.class);
    final AuthorName author = parseUser(authorBody);
    if (author == null) {
      log.warn("No 'author'-information found for merge request #" + id);
      return null;
    }

    final int startedFromRepoId = requireValue(payload, "project_id", Long.class).intValue();
    final CacheKey<GitLabProjectId, CloneUrls, String> targetUrlAndRepository = repoIdToUrlAndRepository.get(startedFromRepoId);
    if (targetUrlAndRepository == null) {
      log.warn("Merge request #" + id + ": target project #" + startedFromRepoId + " not found (this should not be possible).");
      return null;
    }
    final GitLabProjectId targetRepository = targetUrlAndRepository.first;
    // A target that resolves to a different id than this project is accepted only when its
    // path_with_namespace equals this repository's original path; otherwise DiffException is
    // thrown instead of a null.
    if (!Objects.equals(targetRepository, repository)) {
      // If the repoIdAndUrls is found at a new location.
      final String url = targetUrlAndRepository.third;
      if ((url == null) ||
          (targetRepository == null) ||
          !(FsPath.fromPath(url).copy()).equals(targetRepository.getOriginalPath().copy())) {
        throw new DiffException("repoIdAndUrls.head == repository .2", "repoIdAndUrls=" + targetUrlAndRepository + ';' + "repository=" + repository);
      }
      log.warn("Merge request #" + id + ": target project #" + startedFromRepoId + " returned for new repository location (" + url + ")");
    }
    final CommitRef3 targetBranchRef = CommitRef3.branchRef(requireValue(payload, "target_branch", String.class));
    final CloneUrls targetUrls = targetUrlAndRepository.second;

    final CommitRef3 sourceBranchRef = CommitRef3.branchRef(requireValue(payload, "source_branch", String.class));
    final String sha = getValueAt(payload, "sha", String.class);
    if (sha == null) {
      log.warn("Merge request #" + id + ": 'sha' not present.");
      return null;
    }
    final Sha1Digest headCommitId = ObjectIds.parseId(sha);

    final int startedFromRepoId2 = requireValue(payload, "source_project_id", Long.class).intValue();
    final CacheKey<GitLabProjectId, CloneUrls, String> sourceUrlAndRepository = repoIdToUrlAndRepository.get(startedFromRepoId2);
    if (sourceUrlAndRepository == null) {
      log.warn("Merge request #" + id + ": source project #" + startedFromRepoId2 + " not found.");
      return null;
    }
    GitLabProjectId sourceRepository = sourceUrlAndRepository.first;
    CloneUrls sourceUrls = sourceUrlAndRepository.second;
    // Keyed by this project and the project-scoped iid, not the global id, which matches the iid
    // used in request paths.
    final CommitSequenceKey mergeRequestId = new CommitSequenceKey(repository, iid);
    final HostedRepositoryLocation sourceBranchInfo = new HostedRepositoryLocation(sourceRepository, sourceUrls, sourceBranchRef, sourceBranchRef, new ValueHolder(headCommitId));
    // The target location is built from this instance's repository, not targetRepository, while
    // the clone URLs come from the fetched target project.
    final TargetRepositoryLocation targetBranchInfo = new TargetRepositoryLocation(repository, targetUrls, targetBranchRef, targetBranchRef, new NoteSource(mergeRequestId, userProvider));
    final String resource = getValueAt(payload, "web_url", String.class);
    return new BitBucketInlineComment(mergeRequestId, id, iid, targetBranchInfo, sourceBranchInfo, updated, author, title, description, accessible, resource);
  }

  @SneakyThrows
  private Date parseDate(String lastModifiedAt) {
    try {
      return dateFormat.parse(lastModifiedAt);
    } catch (ParseException | NumberFormatException e) {
      throw new IOException("Could not parse date '" + lastModifiedAt + "'.", e);
    }
  }

  private Object getFromProject(@NotNull String fragment, @Nullable Class<?> valueType) {
    // Resolves the fragment under the escaped project path and puts projects/ in front, so
    // fragment "merge_requests" becomes projects/, then the escaped path, then /merge_requests.
    final String relativeUrl = repository.toEscapedPath().resolveString(fragment).toRelativeString();
    return client.get("projects/" + relativeUrl, valueType);
  }

  private void postToProject(@NotNull String fragment, @NotNull Class<?> valueType, @NotNull JSONObject body) {
    final String relativeUrl = repository.toEscapedPath().resolveString(fragment).toRelativeString();
    client.post("projects/" + relativeUrl, valueType, body);
  }

  private Object putToProject(@NotNull String fragment, @NotNull Class<?> valueType, @NotNull JSONObject body) {
    final String relativeUrl = repository.toEscapedPath().resolveString(fragment).toRelativeString();
    return client.put("projects/" + relativeUrl, valueType, body);
  }

  private void deleteFromProject(@NotNull String fragment) throws IOException {
    final String relativeUrl = repository.toEscapedPath().resolveString(fragment).toRelativeString();
    client.delete("projects/" + relativeUrl);
  }

  /**
   * fetchAllPages feeds each page of the result to streamHandler, so callers collect results
   * inside the handler rather than from a return value.
   */
  private void streamFromProject(@NotNull String fragment, @NotNull JsonHandler streamHandler) throws IOException {
    final String relativeUrl = repository.toEscapedPath().resolveString(fragment).toRelativeString();
    client.fetchAllPages("projects/" + relativeUrl, streamHandler);
  }

  @Nullable
  @Contract("!null -> !null")
  private static AuthorName parseUser(@Nullable JSONObject authorBody) {
    if (authorBody == null) {
      return null;
    }
    final String id = String.valueOf(requireValue(authorBody, "id", Long.class)); // Numeric user ID.
    final String login = requireValue(authorBody, "username", String.class); // The username of the user.
    final String name = requireValue(authorBody, "name", String.class); // User's name.
    return new AuthorName(id, login, name);
  }

  @NotNull
  private static GitLabProjectId parseRepository(JSONObject body) {
    final String name = requireValue(body, "name", String.class);
    Assertions.assertTrue(!name.contains("/"));
    final String pathWithNamespace = requireValue(body, "path_with_namespace", String.class);
    final FsPath repoPath = FsPath.fromPath(pathWithNamespace);
    return new GitLabProjectId(repoPath);
  }

  @NotNull
  @SneakyThrows
  private static CloneUrls parseRepositoryUrls(JSONObject body) {
    final String httpUrl = getValueAt(body, "http_url_to_repo", String.class);
    final String sshUrl = getValueAt(body, "ssh_url_to_repo", String.class);
    CloneUrls repositoryUrl = CloneUrls.fromStrings(httpUrl, sshUrl);
    return repositoryUrl;
  }

}
