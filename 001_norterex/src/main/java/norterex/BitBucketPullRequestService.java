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
public class BitBucketPullRequestService
{
  static final Logger2 log = Log.getLogger("norterex.stash");

  private final BitbucketServerRepositoryId bitBucketRepository;
  private final BitbucketServerClient client;

  public BitBucketPullRequestService(@NotNull BitbucketServerRepositoryId bitBucketRepository,
                  @NotNull BitbucketServerClient client)
  {
    assert bitBucketRepository != null;
    assert client != null;

    this.bitBucketRepository = bitBucketRepository;
    this.client = client;
  }

  @NotNull
  public BitbucketServerRepositoryId getRepository()
  {
    return bitBucketRepository;
  }

  /**
   * Only pull request comments are supported; any other comment type throws BugException. The
   * request is sent to the repository that owns the pull request, not to this instance's
   * repository.
   */
  @SneakyThrows
  public void updateComment(@NotNull BaseComment comment, @NotNull String text)
  {
    assert comment != null;
    assert text != null;

    JSONObject request = new JSONObject();
    // The server expects the comment's current version here; it must be the version last read for
    // the comment, so the comment must be re-read after any other change before it is edited
    // again.
    request.put("version", comment.getCommentId());
    request.put("text", text);

    if (comment instanceof PullRequestHolder prComment) {
      BitbucketServerPullRequest pullRequest = prComment.getPullRequest();
      forRepository((BitbucketServerRepositoryId) pullRequest.getBranchRef().getRepositoryId())
          .put("pull-requests/" + pullRequest.getCommitSequenceKey().getSequence() + "/comments/" + comment.getId(), JSONObject.class, request);
    }
    else {
      throw new BugException();
    }
  }


  /**
   * The version travels as a query parameter because DELETE carries no body; it must match the
   * comment's current version on the server.
   */
  @SneakyThrows
  public void deleteComment(@NotNull BaseComment comment)
  {
    assert comment != null;

    if (comment instanceof PullRequestHolder prComment) {
      BitbucketServerPullRequest pullRequest = prComment.getPullRequest();
      forRepository((BitbucketServerRepositoryId) pullRequest.getBranchRef().getRepositoryId())
          .delete("pull-requests/" + pullRequest.getCommitSequenceKey().getSequence() + "/comments/" + comment.getId() + "?version=" + comment.getCommentId());
    }
    else {
      throw new BugException();
    }
  }

  /**
   * A reply is posted as a new comment whose "parent" object holds only the id of the comment
   * being answered.
   */
  @SneakyThrows
  public void addCommentReply(@NotNull BaseComment comment, @NotNull String text)
  {
    assert comment != null;
    assert text != null;

    JSONObject parent = new JSONObject();
    parent.put("id", comment.getId());

    JSONObject request = new JSONObject();
    request.put("text", text);
    request.put("parent", parent);

    if (comment instanceof PullRequestHolder prComment) {
      BitbucketServerPullRequest pullRequest = prComment.getPullRequest();
      forRepository((BitbucketServerRepositoryId) pullRequest.getBranchRef().getRepositoryId())
          .post("pull-requests/" + pullRequest.getCommitSequenceKey().getSequence() + "/comments", JSONObject.class, request);
    }
    else {
      throw new BugException();
    }
  }


  /**
   * Without an anchor the comment is a general pull request comment; with one it is attached to a
   * line of a file in the diff.
   */
  @SneakyThrows
  public void createComment(@NotNull String text, @Nullable CommentAnchor anchor, @NotNull BitbucketServerPullRequest pullRequest2)
  {
    assert text != null;
    assert pullRequest2 != null;

    BitBucketPullRequestService forRepositoryService = forRepository((BitbucketServerRepositoryId) pullRequest2.getBranchRef().getRepositoryId());

    JSONObject comment = new JSONObject();
    comment.put("text", text);

    if (anchor != null) {
      // The anchor line is 0-based, the server line is 1-based: anchor line 0 is sent as line 1,
      // line 41 as line 42.
      int line1Based = anchor.getLine() + 1;

      JSONObject anchor1 = new JSONObject();
      comment.put("anchor", anchor1);
      anchor1.put("path", anchor.getFile().toRelativeString());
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

    forRepositoryService.post("pull-requests/" + pullRequest2.getCommitSequenceKey().getSequence() + "/comments", JSONObject.class, comment);
  }

  /**
   * Creates a sibling instance that shares the client but targets another repository; this
   * instance is left unchanged.
   */
  public BitBucketPullRequestService forRepository(@NotNull BitbucketServerRepositoryId bitBucketRepository)
  {
    assert bitBucketRepository != null;

    return new BitBucketPullRequestService(bitBucketRepository, client);
  }

  @NotNull
  @SneakyThrows
  public BitbucketServerRepositoryChoice fetchRepository() throws IOException {
    return parseRepository((JSONObject)get("", JSONObject.class), client.getServerSettings());
  }

  public static BitbucketServerRepositoryChoice parseRepository(JSONObject jRepository, @NotNull UrlScheme baseUrl)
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

    BitbucketServerRepositoryId using = parseRepoSlug(jRepository);
    // parseCloneUrls is asked to fail rather than return null here, so a repository without clone
    // links throws instead of producing an entry with no URL.
    CloneUrls cloneUrls = Assertions.requireNotNull(parseCloneUrls(jRepository, baseUrl, "repository " + using.getDisplayName(), true));

    BitbucketServerRepositoryId upstream = null;
    // "origin" is only present for forks; a repository without it gets a null upstream.
    JSONObject parent = JsonHttpClient.getValueAt(jRepository, "origin", JSONObject.class);
    if (parent != null) {
      upstream = parseRepoSlug(parent);
    }

    return new BitbucketServerRepositoryChoice(using, using.getDisplayName(), cloneUrls.urlFor(baseUrl), upstream);
  }

  @NotNull
  private static BitbucketServerRepositoryId parseRepoSlug(JSONObject jRepository)
  {
    String slug = JsonHttpClient.requireValue(jRepository, "slug", String.class);
    JSONObject project = JsonHttpClient.requireValue(jRepository, "project", JSONObject.class);
    String key = JsonHttpClient.requireValue(project, "key", String.class);

    return new BitbucketServerRepositoryId(key, slug);
  }

  /**
   * Collects pull requests page by page until all are read or the pager's limit stops it. A
   * PageLimitException means the limit was hit; the pull requests read so far are returned with
   * the truncated flag set.
   */
  public SearchResult getPullRequests(int limit, @Nullable BitbucketServerPullRequestsListener readListener) throws IOException
  {
    List<BitbucketServerPullRequest> pullRequests = new ArrayList<>();

    try {
      fetchAllPages("pull-requests", new PullRequestsPager(this, limit, pullRequests, readListener));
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
  public void createPullRequest(@NotNull BitbucketServerRepositoryId fromRepository, @NotNull CommitRef3 sourceBranchId, @NotNull CommitRef3 targetBranchId,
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
    fromProjectProject.put("key", bitBucketRepository.getOwnerKey());
    JSONObject fromProjectToRepo = new JSONObject();
    fromProjectToRepo.put("slug", bitBucketRepository.getDisplayName());
    fromProjectToRepo.put("name", null);
    fromProjectToRepo.put("project", fromProjectProject);
    JSONObject fromProjectToRef = new JSONObject();
    fromProjectToRef.put("id", targetBranchId.getName());
    fromProjectToRef.put("repository", fromProjectToRepo);

    JSONObject toProjectProject = new JSONObject();
    toProjectProject.put("key", fromRepository.getOwnerKey());
    JSONObject toProjectToRepo = new JSONObject();
    toProjectToRepo.put("slug", fromRepository.getDisplayName());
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
    catch (Exception x) {
      if (!(x instanceof JsonIoException e)) {
        throw x;
      }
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
  @SneakyThrows
  public void declinePullRequest(BitbucketServerPullRequest pullRequest) {
    BitbucketServerRepositoryId pr_repo = (BitbucketServerRepositoryId) pullRequest.getBranchRef().getRepositoryId();

    JSONObject request = new JSONObject();
    request.put("version", pullRequest.getId());

    BitBucketPullRequestService pr_service = forRepository(pr_repo);
    pr_service.post("pull-requests/" + pullRequest.getCommitSequenceKey().getSequence() + "/decline?version=" + pullRequest.getId(),
      JSONObject.class, request);
  }

  /**
   * Same version rule as declinePullRequest: it is sent in query and body and must match the
   * server's current version.
   */
  @SneakyThrows
  public void mergePullRequest(BitbucketServerPullRequest pullRequest) {
    BitbucketServerRepositoryId pr_repo = (BitbucketServerRepositoryId) pullRequest.getBranchRef().getRepositoryId();

    JSONObject request = new JSONObject();
    request.put("version", pullRequest.getId());

    BitBucketPullRequestService pr_service = forRepository(pr_repo);
    pr_service.post("pull-requests/" + pullRequest.getCommitSequenceKey().getSequence() + "/merge?version=" + pullRequest.getId(),
      JSONObject.class, request);
  }

  /**
   * Reads only comment activities. baseVersionCommit is handed to the pager for the comments it
   * builds. As in getPullRequests, hitting the limit returns the partial list flagged as
   * truncated.
   */
  public SearchResult getActivities(@NotNull BitbucketServerPullRequest pullRequest, @NotNull Sha1Digest baseVersionCommit, int limit)
  {
    assert pullRequest != null;
    assert baseVersionCommit != null;

    List<AbstractPullRequestActivity> elements = new ArrayList<>();

    try {
      fetchAllPages("pull-requests/" + pullRequest.getCommitSequenceKey().getSequence() +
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
  public List getChanges(@NotNull BitbucketServerPullRequest pullRequest, @NotNull Sha1Digest baseVersionCommit) throws PageLimitException
  {
    assert pullRequest != null;
    assert baseVersionCommit != null;

    List<AbstractPullRequestActivity> activities = new ArrayList<>();
    List<String> paths = new ArrayList<>();

    fetchAllPages("pull-requests/" + pullRequest.getCommitSequenceKey().getSequence() + "/changes",
                  new PullRequestChangePathCollector(this, paths));

    for (String path : paths) {
      fetchAllPages("pull-requests/" + pullRequest.getCommitSequenceKey().getSequence() +
                        "/comments?path=" + StringUtils.urlEncode(path),
                    new CommentsPager(this, pullRequest, baseVersionCommit, activities));

    }

    return activities;
  }

  /**
   * Returns null when either side is not a branch ref, so callers must skip such pull requests.
   */
  @Nullable
  BitbucketServerPullRequest parsePullRequest(JSONObject jPullRequest)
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

    long id = (long) JsonHttpClient.requireValue(jPullRequest, "id", Long.class);
    long version = (long) JsonHttpClient.requireValue(jPullRequest, "version", Long.class);
    JSONObject jFrom = JsonHttpClient.requireValue(jPullRequest, "fromRef", JSONObject.class);
    JSONObject jFromRepository = JsonHttpClient.requireValue(jFrom, "repository", JSONObject.class);
    BitbucketServerRepositoryId fromRepositoryId = parseRepoSlug(jFromRepository);
    CommitRef3 fromId = CommitRef3.fromName(JsonHttpClient.requireValue(jFrom, "id", String.class));
    if (!fromId.isBranch()) {
      // not a branch
      return null;
    }
    // Clone URLs of the source repository may be missing, for example when it cannot be read; this
    // yields null instead of failing.
    CloneUrls fromCloneUrls = parseCloneUrls(jFromRepository, client.getServerSettings(),
                                             "pull request " + id, false);
    String fromCommitId = JsonHttpClient.getValueAt(jFrom, "latestChangeset", String.class);
    // Either field may carry the head commit; "latestChangeset" is tried first, and "latestCommit"
    // is then required.
    if (fromCommitId == null) {
      fromCommitId = JsonHttpClient.requireValue(jFrom, "latestCommit", String.class);
    }
    Sha1Digest fromCommit = ObjectIds.parseId(fromCommitId);
    // The creation time in epoch milliseconds is used as the update date.
    Date updatedDate = new Date(JsonHttpClient.requireValue(jPullRequest, "createdDate", Long.class).longValue());

    JSONObject jTo = JsonHttpClient.requireValue(jPullRequest, "toRef", JSONObject.class);
    JSONObject jToRepository = JsonHttpClient.requireValue(jTo, "repository", JSONObject.class);
    BitbucketServerRepositoryId toRepositoryId = parseRepoSlug(jToRepository);
    CommitRef3 toId = CommitRef3.fromName(JsonHttpClient.requireValue(jTo, "id", String.class));
    if (!toId.isBranch()) {
      // not a branch
      return null;
    }
    String toCommitId = JsonHttpClient.getValueAt(jTo, "latestChangeset", String.class);
    if (toCommitId == null) {
      toCommitId = JsonHttpClient.requireValue(jTo, "latestCommit", String.class);
    }
    Sha1Digest toCommit = ObjectIds.parseId(toCommitId);
    CloneUrls toCloneUrls = parseCloneUrls(jToRepository, client.getServerSettings(),
                                           "pull request " + id, false);
    String title = JsonHttpClient.requireValue(jPullRequest, "title", String.class);
    String description = JsonHttpClient.getValueAt(jPullRequest, "description", String.class);

    AuthorName author = parseUser(JsonHttpClient.requireValue(jPullRequest, "author/user", JSONObject.class));

    JSONArray selfLinks = JsonHttpClient.getValueAt(jPullRequest, "links/self", JSONArray.class);
    // A self link is kept only when there is exactly one entry and it is an object; otherwise it
    // stays null.
    String selfLink = selfLinks != null && selfLinks.size() == 1 && selfLinks.get(0) instanceof JSONObject
             ? JsonHttpClient.requireValue((JSONObject) selfLinks.get(0), "href", String.class) : null;

    return new BitbucketServerPullRequest(
        new CommitSequenceKey(toRepositoryId, id),
        version,
        new TargetRepositoryLocation(toRepositoryId, toCloneUrls, toId, toId, new ValueHolder(toCommit)),
        new HostedRepositoryLocation(fromRepositoryId, fromCloneUrls, fromId,
                              fromCloneUrls != null ? fromId : null,
                              new ValueHolder(fromCommit)),
        updatedDate, author, title, description, selfLink);
  }

  /*
   * Helpers
   */

  private Object get(@NotNull String relativePath, @Nullable Class responseElementType) throws IOException, JsonCancelledException {
    assert relativePath != null;
    // Every request is made relative to this instance's repository; relativePath "" addresses the
    // repository itself.
    String projectSlug = bitBucketRepository.getOriginalPath().resolveString(relativePath).toRelativeString();

    return client.get("projects/" + projectSlug, responseElementType);
  }

  private Object post(@NotNull String relativePath,
                      @NotNull Class responseElementType,
                      @NotNull JSONObject request) throws IOException, JsonCancelledException
  {
    assert relativePath != null;
    assert responseElementType != null;
    assert request != null;

    String projectSlug = bitBucketRepository.getOriginalPath().resolveString(relativePath).toRelativeString();
    return client.post("projects/" + projectSlug, responseElementType, request);
  }

  private Object put(
      @NotNull String relativePath, @NotNull Class responseElementType, @NotNull JSONObject request) throws IOException, JsonCancelledException
  {
    assert relativePath != null;
    assert responseElementType != null;
    assert request != null;

    String projectSlug = bitBucketRepository.getOriginalPath().resolveString(relativePath).toRelativeString();
    return client.put("projects/" + projectSlug, responseElementType, request);
  }

  private void delete(@NotNull String relativePath) throws IOException, JsonCancelledException
  {
    assert relativePath != null;

    String projectSlug = bitBucketRepository.getOriginalPath().resolveString(relativePath).toRelativeString();
    client.delete("projects/" + projectSlug);
  }

  private void fetchAllPages(@NotNull String relativePath, @NotNull JsonHandler handler) throws PageLimitException {
    assert relativePath != null;
    assert handler != null;

    String projectSlug = bitBucketRepository.getOriginalPath().resolveString(relativePath).toRelativeString();
    client.fetchAllPages("projects/" + projectSlug, handler);
  }

  /**
   * Creates a comment and then, depending on the reply depth, each reply with the created comment
   * as parent. The comment is handed only to the factory; nothing is returned.
   */
  void parseComments(@NotNull JSONObject jComment, @NotNull BitbucketServerPullRequest parentPR,
                             @NotNull BitBucketCommentFactory commentFactory,
                             @Nullable PullRequestHolder parentComment) {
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

    long id = (long) JsonHttpClient.requireValue(jComment, "id", Long.class);
    long version = (long) JsonHttpClient.requireValue(jComment, "version", Long.class);
    String text = JsonHttpClient.requireValue(jComment, "text", String.class);
    Date updatedDate = new Date(JsonHttpClient.requireValue(jComment, "updatedDate", Long.class).longValue());
    AuthorName author = parseUser(JsonHttpClient.requireValue(jComment, "author", JSONObject.class));
    PullRequestHolder comment =
        commentFactory.createComment(bitBucketRepository, id, version,
                                     ((ValueHolder) parentPR.getRepository().getOptions()).getValueOrThrow(),
                                     updatedDate, author, text,
                                     parentComment);

    JSONArray replies = JsonHttpClient.getValueAt(jComment, "comments", JSONArray.class);
    if (replies != null) {
      for (Iterator iterator1 = replies.iterator(); iterator1.hasNext();) {
        JSONObject jReply = (JSONObject) iterator1.next();
        parseComments(jReply, parentPR, commentFactory, comment);
      }
    }
  }

  @NotNull
  private static AuthorName parseUser(@NotNull JSONObject jUser) {
    assert jUser != null;

    /*
      {
        "id": 80,
        "displayName": "...",
        "slug": "...",
      }
    */
    String id = String.valueOf(JsonHttpClient.requireValue(jUser, "id", Long.class));
    String slug = JsonHttpClient.requireValue(jUser, "slug", String.class);
    String displayName = JsonHttpClient.requireValue(jUser, "displayName", String.class);
    return new AuthorName(id, slug, displayName);
  }

  /**
   * With throwNPEIfMissing set, a missing "links/clone" raises an IOException, thrown unchecked
   * through SneakyThrows. Otherwise null is returned when no URL at all is found.
   */
  @SneakyThrows
  @Nullable
  private static CloneUrls parseCloneUrls(JSONObject jEntity, @NotNull UrlScheme baseUrl,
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
    if (baseUrl == UrlScheme.HTTPS) {
      String cloneUrl = JsonHttpClient.getValueAt(jEntity, "cloneUrl", String.class);
      if (cloneUrl != null) {
        urls.add(cloneUrl);
      }
    }

    JSONArray cloneLinks = JsonHttpClient.getValueAt(jEntity, "links/clone", JSONArray.class);
    if (cloneLinks == null) {
      if (throwNPEIfMissing) {
        throw new IOException("BitBucket metadata does not contain any clone URLs for " + entityName);
      }
      return null;
    }

    for (Iterator i = cloneLinks.iterator(); i.hasNext();) {
      JSONObject cloneLink = (JSONObject)i.next();
      urls.add(JsonHttpClient.requireValue(cloneLink, "href", String.class));
    }

    // When throwNPEIfMissing is set, an empty "links/clone" array still reaches
    // CloneUrls.fromStrings with the URLs found, possibly none.
    if (!throwNPEIfMissing && urls.isEmpty()) {
      return null;
    }

    return CloneUrls.fromStrings(urls.toArray(new String[0]));
  }
}
