package com.miratra.norterex.graphql.github.fragment;

import com.miratra.norterex.graphql.github.type.PullRequestReviewState;
import com.miratra.norterex.graphql.github.type.PullRequestState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The GraphQL fragment "PullRequest": a pull request with its refs, repositories, assignees,
 * requested reviewers and reviews. The nested lists hold at most $limit entries each.
 */
public final class PullRequest {
  /**
   * Any operation using this fragment must declare $limit. All three connections are capped by
   * that same value.
   */
  public static final String FRAGMENT_DEFINITION = "fragment PullRequest on PullRequest { id number title body updatedAt isDraft url state " +
                                                   "viewerDidAuthor author { ...PullRequestAuthor } baseRefName baseRefOid " +
                                                   "baseRepository { ...PullRequestRepository } headRefName headRefOid " +
                                                   "headRepository { ...PullRequestRepository } repository { ...PullRequestRepository } " +
                                                   "assignees(first: $limit) { nodes { ...User } } " +
                                                   "reviewRequests(first: $limit) { nodes { requestedReviewer { ...User } } } " +
                                                   "reviews(first: $limit) { nodes { state viewerDidAuthor } } }";

  /**
   * The definitions of the fragments this one uses, to be sent with it.
   */
  public static final String FRAGMENT_DEFINITIONS = FRAGMENT_DEFINITION + " " + PullRequestAuthor.FRAGMENT_DEFINITION + " " +
                                                    PullRequestRepository.FRAGMENT_DEFINITION + " " + User.FRAGMENT_DEFINITION;

  /**
   * The raw response is kept and decoded on every getter call. Nothing is cached, so repeated
   * calls build new wrapper objects and lists.
   */
  private final JSONObject json;

  private PullRequest(@NotNull JSONObject json) {
    this.json = json;
  }

  @Nullable
  @Contract("null -> null")
  public static PullRequest fromJson(@Nullable JSONObject json) {
    return json != null ? new PullRequest(json) : null;
  }

  @NotNull
  public String getId() {
    return (String)json.get("id");
  }

  public int getNumber() {
    return ((Number)json.get("number")).intValue();
  }

  @NotNull
  public String getTitle() {
    return (String)json.get("title");
  }

  @NotNull
  public String getBody() {
    return (String)json.get("body");
  }

  @NotNull
  public Object getUpdatedAt() {
    return json.get("updatedAt");
  }

  public boolean isDraft() {
    // A missing or null isDraft counts as false.
    return Boolean.TRUE.equals(json.get("isDraft"));
  }

  @NotNull
  public Object getUrl() {
    return json.get("url");
  }

  @NotNull
  public PullRequestState getState() {
    return PullRequestState.safeValueOf((String)json.get("state"));
  }

  public boolean getViewerDidAuthor() {
    // A missing or null viewerDidAuthor counts as false.
    return Boolean.TRUE.equals(json.get("viewerDidAuthor"));
  }

  @Nullable
  public Author getAuthor() {
    JSONObject author = (JSONObject)json.get("author");
    // This is null only when the response has no author object. Each call wraps a new
    // PullRequestAuthor.
    return author != null ? new Author(PullRequestAuthor.fromJson(author)) : null;
  }

  @NotNull
  public String getBaseRefName() {
    return (String)json.get("baseRefName");
  }

  @NotNull
  public Object getBaseRefOid() {
    return json.get("baseRefOid");
  }

  @NotNull
  public Repository getBaseRepository() {
    return new Repository(PullRequestRepository.fromJson((JSONObject)json.get("baseRepository")));
  }

  @NotNull
  public String getHeadRefName() {
    return (String)json.get("headRefName");
  }

  @NotNull
  public Object getHeadRefOid() {
    return json.get("headRefOid");
  }

  /**
   * Missing when the fork that the pull request comes from was deleted.
   */
  @Nullable
  public HeadRepository getHeadRepository() {
    JSONObject repository = (JSONObject)json.get("headRepository");
    // A null head repository gives null here rather than an empty wrapper. The distinct type marks
    // which getter may return null.
    return repository != null ? new HeadRepository(PullRequestRepository.fromJson(repository)) : null;
  }

  @NotNull
  public Repository getRepository() {
    return new Repository(PullRequestRepository.fromJson((JSONObject)json.get("repository")));
  }

  @NotNull
  public Assignees getAssignees() {
    // Null entries in the response stay null in the list, so positions match the response.
    return new Assignees(nodes("assignees", node -> new AssigneeNode(User.fromJson(node))));
  }

  @NotNull
  public ReviewRequests getReviewRequests() {
    return new ReviewRequests(nodes("reviewRequests", node -> {
      // A null requestedReviewer gives a node whose reviewer is null. A reviewer without a login
      // gives a reviewer whose user is null.
      JSONObject reviewer = (JSONObject)node.get("requestedReviewer");
      // A team as reviewer has no login, so it yields no user.
      return new ReviewRequestNode(reviewer != null ? new RequestedReviewer(reviewer.get("login") != null ? User.fromJson(reviewer) : null) : null);
    }));
  }

  @NotNull
  public Reviews getReviews() {
    // A missing or null viewerDidAuthor on a review counts as false.
    return new Reviews(nodes("reviews", node -> new ReviewNode(PullRequestReviewState.safeValueOf((String)node.get("state")),
                                                               Boolean.TRUE.equals(node.get("viewerDidAuthor")))));
  }

  /**
   * A missing connection object or nodes array gives an immutable empty list. Otherwise the result
   * is a new mutable list of the same length, with null entries kept as null. A non-object entry
   * throws ClassCastException.
   */
  @NotNull
  private <T> List<T> nodes(@NotNull String connection, @NotNull Function<JSONObject, T> mapper) {
    JSONObject jConnection = (JSONObject)json.get(connection);
    JSONArray jNodes = jConnection != null ? (JSONArray)jConnection.get("nodes") : null;
    if (jNodes == null) {
      return Collections.emptyList();
    }
    List<T> result = new ArrayList<>();
    for (Object node : jNodes) {
      result.add(node != null ? mapper.apply((JSONObject)node) : null);
    }
    return result;
  }

  /**
   * This mirrors the response shape author { ...PullRequestAuthor }.
   */
  public static final class Author {
    private final PullRequestAuthor pullRequestAuthor;

    Author(@NotNull PullRequestAuthor pullRequestAuthor) {
      this.pullRequestAuthor = pullRequestAuthor;
    }

    @NotNull
    public PullRequestAuthor getPullRequestAuthor() {
      return pullRequestAuthor;
    }
  }

  /**
   * This class is not final because HeadRepository extends it.
   */
  public static class Repository {
    private final PullRequestRepository pullRequestRepository;

    Repository(@NotNull PullRequestRepository pullRequestRepository) {
      this.pullRequestRepository = pullRequestRepository;
    }

    @NotNull
    public PullRequestRepository getPullRequestRepository() {
      return pullRequestRepository;
    }
  }

  /**
   * It adds no members. It exists so the nullable head repository has its own type, apart from the
   * base and owning repositories.
   */
  public static final class HeadRepository extends Repository {
    HeadRepository(@NotNull PullRequestRepository pullRequestRepository) {
      super(pullRequestRepository);
    }
  }

  public static final class Assignees {
    private final List<AssigneeNode> nodes;

    Assignees(@NotNull List<AssigneeNode> nodes) {
      this.nodes = nodes;
    }

    /**
     * Entries may be null, because nodes() keeps null entries from the response.
     */
    @NotNull
    public List<AssigneeNode> getNodes() {
      return nodes;
    }
  }

  public static final class AssigneeNode {
    private final User user;

    AssigneeNode(@NotNull User user) {
      this.user = user;
    }

    @NotNull
    public User getUser() {
      return user;
    }
  }

  public static final class ReviewRequests {
    private final List<ReviewRequestNode> nodes;

    ReviewRequests(@NotNull List<ReviewRequestNode> nodes) {
      this.nodes = nodes;
    }

    /**
     * Entries may be null.
     */
    @NotNull
    public List<ReviewRequestNode> getNodes() {
      return nodes;
    }
  }

  public static final class ReviewRequestNode {
    private final RequestedReviewer requestedReviewer;

    ReviewRequestNode(@Nullable RequestedReviewer requestedReviewer) {
      this.requestedReviewer = requestedReviewer;
    }

    @Nullable
    public RequestedReviewer getRequestedReviewer() {
      return requestedReviewer;
    }
  }

  public static final class RequestedReviewer {
    private final User user;

    RequestedReviewer(@Nullable User user) {
      this.user = user;
    }

    /**
     * Null when the reviewer is a team.
     */
    @Nullable
    public User getUser() {
      return user;
    }
  }

  public static final class Reviews {
    private final List<ReviewNode> nodes;

    Reviews(@NotNull List<ReviewNode> nodes) {
      this.nodes = nodes;
    }

    /**
     * Entries may be null.
     */
    @NotNull
    public List<ReviewNode> getNodes() {
      return nodes;
    }
  }

  public static final class ReviewNode {
    private final PullRequestReviewState state;
    private final boolean viewerDidAuthor;

    /**
     * The state has already been mapped through PullRequestReviewState.safeValueOf in getReviews.
     */
    ReviewNode(@NotNull PullRequestReviewState state, boolean viewerDidAuthor) {
      this.state = state;
      this.viewerDidAuthor = viewerDidAuthor;
    }

    @NotNull
    public PullRequestReviewState getState() {
      return state;
    }

    public boolean getViewerDidAuthor() {
      return viewerDidAuthor;
    }
  }
}
