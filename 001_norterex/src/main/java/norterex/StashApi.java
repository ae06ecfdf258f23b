package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Client for one Bitbucket Server repository; every request path is built under "projects/" plus
 * this repository's API path, so each instance only reaches its own repository. Use forRepository
 * to talk to another one with the same client.
 */
public class StashApi
{
  static final Logger2 log = Log.getLogger("norterex.stash");

  private final StashRepositoryId bitBucketRepository;
  private final StashClient client;

  public StashApi(@NotNull StashRepositoryId bitBucketRepository,
                  @NotNull StashClient client)
  {
    assert bitBucketRepository != null;
    assert client != null;

    this.bitBucketRepository = bitBucketRepository;
    this.client = client;
  }

  @NotNull
  public StashRepositoryId getRepository()
  {
    return bitBucketRepository;
  }

  /**
   * Only pull request comments are supported; any other comment type throws BugException. The
   * request is sent to the repository that owns the pull request, not to this instance's
   * repository.
   */
  public void updateComment(@NotNull StashComment comment, @NotNull String text)
  {
    assert comment != null;
    assert text != null;

    JSONObject request = new JSONObject();
    // The server expects the comment's current version here; it must be the version last read for
    // the comment, so the comment must be re-read after any other change before it is edited
    // again.
    request.put("version", comment.getVersion());
    request.put("text", text);

    if (comment instanceof StashPullRequestComment prComment) {
      StashPullRequest pullRequest = prComment.getPullRequest();
      forRepository((StashRepositoryId) pullRequest.getBranchRef().getProvider())
          .put("pull-requests/" + pullRequest.getPullRequestId() + "/comments/" + comment.getId(), JSONObject.class, request);
    }
    else {
      throw new BugException();
    }
  }


  /**
   * The version travels as a query parameter because DELETE carries no body; it must match the
   * comment's current version on the server.
   */
  public void deleteComment(@NotNull StashComment comment)
  {
    assert comment != null;

    if (comment instanceof StashPullRequestComment prComment) {
      StashPullRequest pullRequest = prComment.getPullRequest();
      forRepository((StashRepositoryId) pullRequest.getBranchRef().getProvider())
          .delete("pull-requests/" + pullRequest.getPullRequestId() + "/comments/" + comment.getId() + "?version=" + comment.getVersion());
    }
    else {
      throw new BugException();
    }
  }

  /**
   * A reply is posted as a new comment whose "parent" object holds only the id of the comment
   * being answered.
   */
  public void addCommentReply(@NotNull StashComment comment, @NotNull String text)
  {
    assert comment != null;
    assert text != null;

    JSONObject parent = new JSONObject();
    parent.put("id", comment.getId());

    JSONObject request = new JSONObject();
    request.put("text", text);
    request.put("parent", parent);

    if (comment instanceof StashPullRequestComment prComment) {
      StashPullRequest pullRequest = prComment.getPullRequest();
      forRepository((StashRepositoryId) pullRequest.getBranchRef().getProvider())
          .post("pull-requests/" + pullRequest.getPullRequestId() + "/comments", JSONObject.class, request);
    }
    else {
      throw new BugException();
    }
  }


  /**
   * Without an anchor the comment is a general pull request comment; with one it is attached to a
   * line of a file in the diff.
   */
  public void createComment(@NotNull String text, @Nullable CommentAnchor anchor, @NotNull StashPullRequest pullRequest2)
  {
    assert text != null;
    assert pullRequest2 != null;

    StashApi forRepositoryService = forRepository((StashRepositoryId) pullRequest2.getBranchRef().getProvider());

    JSONObject comment = new JSONObject();
    comment.put("text", text);

    if (anchor != null) {
      // The anchor line is 0-based, the server line is 1-based: anchor line 0 is sent as line 1,
      // line 41 as line 42.
      int line1Based = anchor.getLine() + 1;

      JSONObject anchor1 = new JSONObject();
      comment.put("anchor", anchor1);
      anchor1.put("path", anchor.getFile().getPath());
      anchor1.put("line", line1Based);
      // Old-side anchors point at a removed line in the source version ("FROM"); new-side anchors
      // point at an added line in the target version ("TO").
      if (anchor.isOld()) {
        anchor1.put("lineType", "REMOVED");
        anchor1.put("fileType", "FROM");
      }
      else {
        anchor1.put("lineType", "ADDED");
        anchor1.put("fileType", "TO");
      }
    }

    forRepositoryService.post("pull-requests/" + pullRequest2.getPullRequestId() + "/comments", JSONObject.class, comment);
  }

  /**
   * Creates a sibling instance that shares the client but targets another repository; this
   * instance is left unchanged.
   */
  public StashApi forRepository(@NotNull StashRepositoryId bitBucketRepository)
  {
    assert bitBucketRepository != null;

    return new StashApi(bitBucketRepository, client);
  }

  @NotNull
  public StashRepositoryInfo fetchRepository() {
    return parseRepository((JSONObject)get("", JSONObject.class), client.getProtocol());
  }

  public static StashRepositoryInfo parseRepository(JSONObject jRepository, @NotNull CloneProtocol baseUrl)
  {
    assert baseUrl != null;

    // @formatter:off
    // {
    //   "slug": "bbb",
    //   "project": {
    //     "key": "AAAA",
    //   },
    //   "origin": {
    //     "slug": "aaa",
    //     "project": {
    //       "key": "AAAA",
    //     }
    //   }
    //   "links": {
    //     "clone": [
    //       { "href": "...", "name": "https" },
    //       { "href": "...", "name": "ssh" }
    //     ]
    //   }
    // }
    // @formatter:on

    StashRepositoryId using = parseRepoSlug(jRepository);
    // parseCloneUrls is asked to fail rather than return null here, so a repository without clone
    // links throws instead of producing an entry with no URL.
    CloneUrls cloneUrls = (CloneUrls)Assertions.requireNotNull(parseCloneUrls(jRepository, baseUrl, "repository " + using.getSlug(), true));

    StashRepositoryId upstream = null;
    // "origin" is only present for forks; a repository without it gets a null upstream.
    JSONObject parent = (JSONObject)JsonPaths.getOptional(jRepository, "origin", JSONObject.class);
    if (parent != null) {
      upstream = parseRepoSlug(parent);
    }

    return new StashRepositoryInfo(using, using.getSlug(), cloneUrls.urlFor(baseUrl), upstream);
  }

  @NotNull
  private static StashRepositoryId parseRepoSlug(JSONObject jRepository)
  {
    String slug = (String)JsonPaths.getRequired(jRepository, "slug", String.class);
    JSONObject project = (JSONObject)JsonPaths.getRequired(jRepository, "project", JSONObject.class);
    String key = (String)JsonPaths.getRequired(project, "key", String.class);

    return new StashRepositoryId(key, slug);
  }

  /**
   * Collects pull requests page by page until all are read or the pager's limit stops it. A
   * PageLimitException means the limit was hit; the pull requests read so far are returned with
   * the truncated flag set.
   */
  public SearchResult getPullRequests(int limit, @Nullable PullRequestsReadListener2 readListener)
  {
    List<StashPullRequest> pullRequests = new ArrayList<>();

    try {
      // Despite its name, deleteWithCallback only issues paged GET requests through fetchAllPages.
      deleteWithCallback("pull-requests", new PullRequestsPager(this, limit, pullRequests, readListener));
    }
    catch (PageLimitException e) {
      return new SearchResult(pullRequests, true);
    }

    return new SearchResult(pullRequests, false);
  }

  /**
   * Builds the create request by hand; the method is called on the target repository's instance
   * and posts to the source repository given as fromRepository.
   */
  @SneakyThrows
  public void createPullRequest(@NotNull StashRepositoryId fromRepository, @NotNull CommitRef3 sourceBranchId, @NotNull CommitRef3 targetBranchId,
                                @NotNull String title, @Nullable String description, List reviewerSlugsList)
  {
    assert fromRepository != null;
    assert sourceBranchId != null;
    assert targetBranchId != null;
    assert title != null;

    // This instance's repository and targetBranchId form "fromRef", and fromRepository with
    // sourceBranchId form "toRef", the reverse of what the variable names suggest. Check both
    // blocks together before changing either.
    JSONObject fromProjectProject = new JSONObject();
    fromProjectProject.put("key", bitBucketRepository.getProjectKey());
    JSONObject fromProjectToRepo = new JSONObject();
    fromProjectToRepo.put("slug", bitBucketRepository.getSlug());
    fromProjectToRepo.put("name", null);
    fromProjectToRepo.put("project", fromProjectProject);
    JSONObject fromProjectToRef = new JSONObject();
    fromProjectToRef.put("id", targetBranchId.getName());
    fromProjectToRef.put("repository", fromProjectToRepo);

    JSONObject toProjectProject = new JSONObject();
    toProjectProject.put("key", fromRepository.getProjectKey());
    JSONObject toProjectToRepo = new JSONObject();
    toProjectToRepo.put("slug", fromRepository.getSlug());
    toProjectToRepo.put("name", null);
    toProjectToRepo.put("project", toProjectProject);
    JSONObject toProjectFromRef = new JSONObject();
    toProjectFromRef.put("id", sourceBranchId.getName());
    toProjectFromRef.put("repository", toProjectToRepo);

    JSONObject request = new JSONObject();
    request.put("title", title);
    if (description != null) {
      request.put("description", description);
    }
    request.put("state", "OPEN");
    request.put("open", true);
    request.put("closed", false);
    request.put("fromRef", fromProjectToRef);
    request.put("toRef", toProjectFromRef);
    // Reviewers are given by user name; the list is left out entirely when empty.
    // reviewerSlugsList must not be null.
    if (reviewerSlugsList.size() > 0) {
      JSONArray reviewers = new JSONArray();
      for (Iterator i = reviewerSlugsList.iterator(); i.hasNext(); ) {
        String reviewerSlug1 = (String)i.next();

        JSONObject jReviewerUser = new JSONObject();
        jReviewerUser.put("name", reviewerSlug1);

        JSONObject jReviewer = new JSONObject();
        jReviewer.put("user", jReviewerUser);
        reviewers.add(jReviewer);
      }
      request.put("reviewers", reviewers);
    }

    try {
      forRepository(fromRepository).post("pull-requests/", JSONObject.class, request);
    }
    catch (JsonIoException e) {
      // A server error (500) while reviewers are given is reported as a MergeRequestException
      // hinting at invalid reviewers; other failures are rethrown unchanged.
      if (e.getCode() == 500 && reviewerSlugsList.size() > 0) {
        throw new MergeRequestException(e.getMessage(), "This may have been caused by trying to assign to invalid reviewers.");
      }
      else {
        throw e;
      }
    }
  }

  /**
   * The version is sent both in the query and in the body; it must equal the pull request's
   * current version on the server.
   */
  public void declinePullRequest(StashPullRequest pullRequest) {
    StashRepositoryId pr_repo = (StashRepositoryId) pullRequest.getBranchRef().getProvider();

    JSONObject request = new JSONObject();
    request.put("version", pullRequest.getPullRequestVersion());

    StashApi pr_service = forRepository(pr_repo);
    pr_service.post("pull-requests/" + pullRequest.getPullRequestId() + "/decline?version=" + pullRequest.getPullRequestVersion(),
      JSONObject.class, request);
  }

  /**
   * Same version rule as declinePullRequest: it is sent in query and body and must match the
   * server's current version.
   */
  public void mergePullRequest(StashPullRequest pullRequest) {
    StashRepositoryId pr_repo = (StashRepositoryId) pullRequest.getBranchRef().getProvider();

    JSONObject request = new JSONObject();
    request.put("version", pullRequest.getPullRequestVersion());

    StashApi pr_service = forRepository(pr_repo);
    pr_service.post("pull-requests/" + pullRequest.getPullRequestId() + "/merge?version=" + pullRequest.getPullRequestVersion(),
      JSONObject.class, request);
  }

  /**
   * Reads only comment activities. baseVersionCommit is handed to the pager for the comments it
   * builds. As in getPullRequests, hitting the limit returns the partial list flagged as
   * truncated.
   */
  public SearchResult getActivities(@NotNull StashPullRequest pullRequest, @NotNull CommitId baseVersionCommit, int limit)
  {
    assert pullRequest != null;
    assert baseVersionCommit != null;

    List<ReviewElement> elements = new ArrayList<>();

    try {
      deleteWithCallback("pull-requests/" + pullRequest.getPullRequestId() +
                             "/activities?fromType=COMMENTS",
                         new ActivitiesPager(this, limit, pullRequest, baseVersionCommit, elements));
    }
    catch (PageLimitException e) {
      return new SearchResult(elements, true);
    }

    return new SearchResult(elements, false);
  }

  /**
   * First collects every changed path of the pull request, then reads that path's comments with
   * one paged request per path, so the request count grows with the number of changed files.
   */
  public List getChanges(@NotNull StashPullRequest pullRequest, @NotNull CommitId baseVersionCommit)
  {
    assert pullRequest != null;
    assert baseVersionCommit != null;

    List<ReviewElement> activities = new ArrayList<>();
    List<String> paths = new ArrayList<>();

    deleteWithCallback("pull-requests/" + pullRequest.getPullRequestId() + "/changes",
                       new PathCollector2(this, paths));

    for (String path : paths) {
      deleteWithCallback("pull-requests/" + pullRequest.getPullRequestId() +
                             "/comments?path=" + UrlStrings.urlEncode(path),
                         new CommentsPager(this, pullRequest, baseVersionCommit, activities));

    }

    return activities;
  }

  /**
   * Returns null when either side is not a branch ref, so callers must skip such pull requests.
   */
  @Nullable
  private StashPullRequest parsePullRequest(JSONObject jPullRequest)
  {
    // @formatter:off
    // {
    //   "id": 2,
    //   "version": 6, --> used to decline and merge the pull request: ?version=6
    //   "createdDate": ...,
    //   "fromRef": {
    //     "id": "refs/heads/tp",
    //     "repository": {
    //       "slug": "scf",
    //       "project": {
    //         "key": "aaaa",
    //       }
    //     },
    //     "latestChangeset": "..." --> or "latestCommit"
    //   },
    //   "toRef": {
    //     "id": "refs/heads/master",
    //     "repository": {
    //       "slug": "scf",
    //       "project": {
    //         "key": "aaaa",
    //       }
    //     },
    //     "latestChangeset": "..." --> or "latestCommit"
    //   },
    //   "title": "tp: PR2",
    //   "description": "This is PR2",  --> optional
    //   "author": {
    //     "user": { ... }
    //   },
    //   "links": {
    //     "self": [ --> only used if there is exactly one element
    //       {
    //         "href": "..."
    //       }
    //     ]
    //   }
    // }
    // @formatter:on

    long id = (long) JsonPaths.getRequired(jPullRequest, "id", Long.class);
    long version = (long) JsonPaths.getRequired(jPullRequest, "version", Long.class);
    JSONObject jFrom = (JSONObject) JsonPaths.getRequired(jPullRequest, "fromRef", JSONObject.class);
    JSONObject jFromRepository = (JSONObject) JsonPaths.getRequired(jFrom, "repository", JSONObject.class);
    StashRepositoryId fromRepositoryId = parseRepoSlug(jFromRepository);
    CommitRef3 fromId = CommitRef3.fromName((String) JsonPaths.getRequired(jFrom, "id", String.class));
    if (!fromId.isBranch()) {
      // not a branch
      return null;
    }
    // Clone URLs of the source repository may be missing, for example when it cannot be read; this
    // yields null instead of failing.
    CloneUrls fromCloneUrls = parseCloneUrls(jFromRepository, client.getProtocol(),
                                             "pull request " + id, false);
    String fromCommitId = (String) JsonPaths.getOptional(jFrom, "latestChangeset", String.class);
    // Either field may carry the head commit; "latestChangeset" is tried first, and "latestCommit"
    // is then required.
    if (fromCommitId == null) {
      fromCommitId = (String) JsonPaths.getRequired(jFrom, "latestCommit", String.class);
    }
    CommitId fromCommit = ObjectIds.fromString(fromCommitId);
    // The creation time in epoch milliseconds is used as the update date.
    Date updatedDate = new Date(((Long) JsonPaths.getRequired(jPullRequest, "createdDate", Long.class)).longValue());

    JSONObject jTo = (JSONObject) JsonPaths.getRequired(jPullRequest, "toRef", JSONObject.class);
    JSONObject jToRepository = (JSONObject) JsonPaths.getRequired(jTo, "repository", JSONObject.class);
    StashRepositoryId toRepositoryId = parseRepoSlug(jToRepository);
    CommitRef3 toId = CommitRef3.fromName((String) JsonPaths.getRequired(jTo, "id", String.class));
    if (!toId.isBranch()) {
      // not a branch
      return null;
    }
    String toCommitId = (String) JsonPaths.getOptional(jTo, "latestChangeset", String.class);
    if (toCommitId == null) {
      toCommitId = (String) JsonPaths.getRequired(jTo, "latestCommit", String.class);
    }
    CommitId toCommit = ObjectIds.fromString(toCommitId);
    CloneUrls toCloneUrls = parseCloneUrls(jToRepository, client.getProtocol(),
                                           "pull request " + id, false);
    String title = (String) JsonPaths.getRequired(jPullRequest, "title", String.class);
    String description = (String) JsonPaths.getOptional(jPullRequest, "description", String.class);

    HostingUser author = parseUser((JSONObject) JsonPaths.getRequired(jPullRequest, "author/user", JSONObject.class));

    JSONArray selfLinks = (JSONArray)JsonPaths.getOptional(jPullRequest, "links/self", JSONArray.class);
    // A self link is kept only when there is exactly one entry and it is an object; otherwise it
    // stays null.
    String selfLink = selfLinks != null && selfLinks.size() == 1 && selfLinks.get(0) instanceof JSONObject
             ? (String) JsonPaths.getRequired((JSONObject) selfLinks.get(0), "href", String.class) : null;

    return new StashPullRequest(
        new PullRequestKey(toRepositoryId, id),
        version,
        new PullRequestTarget(toRepositoryId, toCloneUrls, toId, toId, new CommitState(toCommit)),
        new PullRequestSource(fromRepositoryId, fromCloneUrls, fromId,
                              fromCloneUrls != null ? fromId : null,
                              new CommitState(fromCommit)),
        updatedDate, author, title, description, selfLink);
  }

  /*
   * Helpers
   */

  private Object get(@NotNull String relativePath, @Nullable Class responseElementType) {
    assert relativePath != null;
    // Every request is made relative to this instance's repository; relativePath "" addresses the
    // repository itself.
    String projectSlug = bitBucketRepository.getApiPath().append(relativePath).toUrlPath();

    return client.get("projects/" + projectSlug, responseElementType);
  }

  private Object post(@NotNull String relativePath,
                      @NotNull Class responseElementType,
                      @NotNull JSONObject request)
  {
    assert relativePath != null;
    assert responseElementType != null;
    assert request != null;

    String projectSlug = bitBucketRepository.getApiPath().append(relativePath).toUrlPath();
    return client.post("projects/" + projectSlug, responseElementType, request);
  }

  private Object put(
      @NotNull String relativePath, @NotNull Class responseElementType, @NotNull JSONObject request)
  {
    assert relativePath != null;
    assert responseElementType != null;
    assert request != null;

    String projectSlug = bitBucketRepository.getApiPath().append(relativePath).toUrlPath();
    return client.put("projects/" + projectSlug, responseElementType, request);
  }

  private void delete(@NotNull String relativePath)
  {
    assert relativePath != null;

    String projectSlug = bitBucketRepository.getApiPath().append(relativePath).toUrlPath();
    client.delete("projects/" + projectSlug);
  }

  private void deleteWithCallback(@NotNull String relativePath, @NotNull JsonHandler handler) {
    assert relativePath != null;
    assert handler != null;

    String projectSlug = bitBucketRepository.getApiPath().append(relativePath).toUrlPath();
    client.fetchAllPages("projects/" + projectSlug, handler);
  }

  /**
   * Creates a comment and then, depending on the reply depth, each reply with the created comment
   * as parent. The comment is handed only to the factory; nothing is returned.
   */
  private void parseComments(@NotNull JSONObject jComment, @NotNull StashPullRequest parentPR,
                             @NotNull StashCommentFactory commentFactory,
                             @Nullable StashPullRequestComment parentComment) {
    assert jComment != null;
    assert parentPR != null;
    assert commentFactory != null;

    // {
    //   "id": 17,
    //   "version": 2,
    //   "text": "Second line",
    //   "author": { ... },
    //   "updatedDate": 1464163135564,
    //   "comments": [ // optional
    //   {
    //     "id": 18,
    //     "version": 0,
    //     "text": "Thank you very much.",
    //     "author": { ... },
    //     "updatedDate": 1464163095438,
    //   }]
    // },

    long id = (long) JsonPaths.getRequired(jComment, "id", Long.class);
    long version = (long) JsonPaths.getRequired(jComment, "version", Long.class);
    String text = (String) JsonPaths.getRequired(jComment, "text", String.class);
    Date updatedDate = new Date(((Long)JsonPaths.getRequired(jComment, "updatedDate", Long.class)).longValue());
    HostingUser author = parseUser((JSONObject) JsonPaths.getRequired(jComment, "author", JSONObject.class));
    StashPullRequestComment comment =
        commentFactory.createComment(bitBucketRepository, id, version,
                                     ((CommitState) parentPR.getRepository().getCommitState()).getCommit(),
                                     updatedDate, author, text,
                                     parentComment);

    JSONArray replies = (JSONArray) JsonPaths.getOptional(jComment, "comments", JSONArray.class);
    if (replies != null) {
      for (Iterator iterator1 = replies.iterator(); iterator1.hasNext();) {
        JSONObject jReply = (JSONObject) iterator1.next();
        parseComments(jReply, parentPR, commentFactory, comment);
      }
    }
  }

  @NotNull
  private static HostingUser parseUser(@NotNull JSONObject jUser) {
    assert jUser != null;

    /*
      {
        "id": 80,
        "displayName": "...",
        "slug": "...",
      }
    */
    String id = String.valueOf(JsonPaths.getRequired(jUser, "id", Long.class));
    String slug = (String)JsonPaths.getRequired(jUser, "slug", String.class);
    String displayName = (String)JsonPaths.getRequired(jUser, "displayName", String.class);
    return new HostingUser(id, slug, displayName);
  }

  /**
   * With throwNPEIfMissing set, a missing "links/clone" raises an IOException, thrown unchecked
   * through SneakyThrows. Otherwise null is returned when no URL at all is found.
   */
  @SneakyThrows
  @Nullable
  private static CloneUrls parseCloneUrls(JSONObject jEntity, @NotNull CloneProtocol baseUrl,
                                          @NotNull String entityName, boolean throwNPEIfMissing)
  {
    assert baseUrl != null;
    assert entityName != null;

    // @formatter:off
    // {
    //   "cloneUrl": "...",  --> only read for HTTPS
    //   "links": {
    //     "clone": [
    //       { "href": "...", "name": "https" },
    //       { "href": "...", "name": "ssh" }
    //     ]
    //   }
    // }
    // @formatter:on

    List<String> urls = new ArrayList<>();
    // The "cloneUrl" field is only used for HTTPS and is placed first, ahead of all "links/clone"
    // entries.
    if (baseUrl == CloneProtocol.HTTPS) {
      String cloneUrl = (String)JsonPaths.getOptional(jEntity, "cloneUrl", String.class);
      if (cloneUrl != null) {
        urls.add(cloneUrl);
      }
    }

    JSONArray cloneLinks = (JSONArray)JsonPaths.getOptional(jEntity, "links/clone", JSONArray.class);
    if (cloneLinks == null) {
      if (throwNPEIfMissing) {
        throw new IOException("BitBucket metadata does not contain any clone URLs for " + entityName);
      }
      return null;
    }

    for (Iterator i = cloneLinks.iterator(); i.hasNext();) {
      JSONObject cloneLink = (JSONObject)i.next();
      urls.add((String)JsonPaths.getRequired(cloneLink, "href", String.class));
    }

    // When throwNPEIfMissing is set, an empty "links/clone" array still reaches
    // CloneUrls.fromStrings with the URLs found, possibly none.
    if (!throwNPEIfMissing && urls.isEmpty()) {
      return null;
    }

    return CloneUrls.fromStrings(urls.toArray(new String[0]));
  }
}
