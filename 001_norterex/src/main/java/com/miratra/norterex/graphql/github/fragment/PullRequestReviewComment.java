package com.miratra.norterex.graphql.github.fragment;

import com.miratra.norterex.graphql.github.type.PullRequestReviewCommentState;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * The GraphQL fragment "PullRequestReviewComment": a comment on a line of a pull request's diff,
 * with the review it belongs to. The position is missing for outdated comments.
 */
public final class PullRequestReviewComment {
  /**
   * The selection must list every key fromJson reads, and it spreads ...Author, so the Author
   * fragment definition has to be sent with it.
   */
  public static final String FRAGMENT_DEFINITION = "fragment PullRequestReviewComment on PullRequestReviewComment { id databaseId body " +
                                                   "updatedAt path position state pullRequestReview { id } author { ...Author } }";

  private final String id;
  private final Object databaseId;
  private final String body;
  private final Object updatedAt;
  private final String path;
  private final Integer position;
  private final PullRequestReviewCommentState state;
  private final PullRequestReview pullRequestReview;
  private final Author author;

  private PullRequestReviewComment(@NotNull String id, @NotNull Object databaseId, @NotNull String body, @NotNull Object updatedAt,
                                   @NotNull String path, @Nullable Integer position, @NotNull PullRequestReviewCommentState state,
                                   @Nullable PullRequestReview pullRequestReview, @Nullable Author author) {
    this.id = id;
    this.databaseId = databaseId;
    this.body = body;
    this.updatedAt = updatedAt;
    this.path = path;
    this.position = position;
    this.state = state;
    this.pullRequestReview = pullRequestReview;
    this.author = author;
  }

  @Nullable
  @Contract("null -> null")
  public static PullRequestReviewComment fromJson(@Nullable JSONObject json) {
    if (json == null) {
      return null;
    }
    // Any Number is accepted, which covers the Long that json-simple gives for integers. intValue
    // narrows it, so a value beyond the int range would wrap.
    Number position = (Number)json.get("position");
    JSONObject jReview = (JSONObject)json.get("pullRequestReview");
    JSONObject jAuthor = (JSONObject)json.get("author");
    // The required fields are cast without checks. A missing key passes null through, and a value
    // of another type throws ClassCastException.
    return new PullRequestReviewComment((String)json.get("id"), json.get("databaseId"), (String)json.get("body"), json.get("updatedAt"),
                                        (String)json.get("path"), position != null ? position.intValue() : null,
                                        PullRequestReviewCommentState.safeValueOf((String)json.get("state")),
                                        jReview != null ? new PullRequestReview((String)jReview.get("id")) : null,
                                        jAuthor != null ? new Author(com.miratra.norterex.graphql.github.fragment.Author.fromJson(jAuthor)) : null);
  }

  @NotNull
  public String getId() {
    return id;
  }

  /**
   * A Long, or an Integer for small ids.
   */
  @NotNull
  public Object getDatabaseId() {
    return databaseId;
  }

  @NotNull
  public String getBody() {
    return body;
  }

  @NotNull
  public Object getUpdatedAt() {
    return updatedAt;
  }

  @NotNull
  public String getPath() {
    return path;
  }

  @Nullable
  public Integer getPosition() {
    return position;
  }

  @NotNull
  public PullRequestReviewCommentState getState() {
    return state;
  }

  /**
   * Null when the response carries no review object.
   */
  public PullRequestReview getPullRequestReview() {
    return pullRequestReview;
  }

  @Nullable
  public Author getAuthor() {
    return author;
  }

  /**
   * Holds only the review's id, since the fragment selects nothing else of the review.
   */
  public static final class PullRequestReview {
    private final String id;

    PullRequestReview(@NotNull String id) {
      this.id = id;
    }

    @NotNull
    public String getId() {
      return id;
    }
  }

  /**
   * Wraps the shared Author fragment parsed from the nested object. The comment has none when the
   * response sends no author.
   */
  public static final class Author {
    private final com.miratra.norterex.graphql.github.fragment.Author author;

    Author(@NotNull com.miratra.norterex.graphql.github.fragment.Author author) {
      this.author = author;
    }

    @NotNull
    public com.miratra.norterex.graphql.github.fragment.Author getAuthor() {
      return author;
    }
  }
}
