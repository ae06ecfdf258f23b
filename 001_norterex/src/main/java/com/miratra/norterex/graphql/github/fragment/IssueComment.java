package com.miratra.norterex.graphql.github.fragment;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * The GraphQL fragment "IssueComment": a comment on a pull request's conversation. The author is
 * missing when the account was deleted.
 */
public final class IssueComment {
  /**
   * This uses ...Author, so Author.FRAGMENT_DEFINITION must be sent along with this definition.
   */
  public static final String FRAGMENT_DEFINITION = "fragment IssueComment on IssueComment { id databaseId body updatedAt author { ...Author } }";

  private final String id;
  private final Object databaseId;
  private final String body;
  private final Object updatedAt;
  private final Author author;

  private IssueComment(@NotNull String id, @NotNull Object databaseId, @NotNull String body, @NotNull Object updatedAt, @Nullable Author author) {
    this.id = id;
    this.databaseId = databaseId;
    this.body = body;
    this.updatedAt = updatedAt;
    this.author = author;
  }

  @Nullable
  @Contract("null -> null")
  public static IssueComment fromJson(@Nullable JSONObject json) {
    if (json == null) {
      return null;
    }
    // A missing or null author gives a comment with a null author, not an exception.
    JSONObject jAuthor = (JSONObject)json.get("author");
    // The unchecked casts throw ClassCastException here if id or body are not strings. databaseId
    // and updatedAt are stored as parsed.
    return new IssueComment((String)json.get("id"), json.get("databaseId"), (String)json.get("body"), json.get("updatedAt"),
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

  /**
   * The ISO-8601 time of the last change, e.g. "2024-01-02T03:04:05Z".
   */
  @NotNull
  public Object getUpdatedAt() {
    return updatedAt;
  }

  @Nullable
  public Author getAuthor() {
    return author;
  }

  public static final class Author {
    /**
     * This is written fully qualified because the nested class Author shadows the fragment class
     * of the same name in this file.
     */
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
