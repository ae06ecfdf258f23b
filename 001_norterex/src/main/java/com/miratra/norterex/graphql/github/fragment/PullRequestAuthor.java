package com.miratra.norterex.graphql.github.fragment;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * The GraphQL fragment "PullRequestAuthor" on an actor: its login and, as every actor is a node, its node id.
 */
public final class PullRequestAuthor {
  /**
   * This has the same selection as Author but under its own name. PullRequest.FRAGMENT_DEFINITIONS
   * sends it with the pull request fragment.
   */
  public static final String FRAGMENT_DEFINITION = "fragment PullRequestAuthor on Actor { login ... on Node { id } }";

  private final String login;
  private final OnNode onNode;

  private PullRequestAuthor(@NotNull String login, @NotNull OnNode onNode) {
    this.login = login;
    this.onNode = onNode;
  }

  @Nullable
  @Contract("null -> null")
  public static PullRequestAuthor fromJson(@Nullable JSONObject json) {
    // A null object gives null. The login and id are cast without checks, so a value of another
    // JSON type throws ClassCastException.
    return json != null ? new PullRequestAuthor((String)json.get("login"), new OnNode((String)json.get("id"))) : null;
  }

  @NotNull
  public String getLogin() {
    return login;
  }

  @NotNull
  public OnNode getOnNode() {
    return onNode;
  }

  public static final class OnNode {
    private final String id;

    OnNode(@NotNull String id) {
      this.id = id;
    }

    @NotNull
    public String getId() {
      return id;
    }
  }
}
