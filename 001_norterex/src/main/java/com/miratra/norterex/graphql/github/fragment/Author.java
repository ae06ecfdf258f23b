package com.miratra.norterex.graphql.github.fragment;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * The GraphQL fragment "Author" on an actor: its login and, as every actor is a node, its node id.
 */
public final class Author {
  /**
   * Any query that spreads ...Author must send this definition too. The inline "... on Node"
   * fragment is what the id is read from.
   */
  public static final String FRAGMENT_DEFINITION = "fragment Author on Actor { login ... on Node { id } }";

  private final String login;
  private final OnNode onNode;

  private Author(@NotNull String login, @NotNull OnNode onNode) {
    this.login = login;
    this.onNode = onNode;
  }

  @Nullable
  @Contract("null -> null")
  public static Author fromJson(@Nullable JSONObject json) {
    // A null object gives null. The login and id are cast without checks, so a value of another
    // JSON type throws ClassCastException here.
    return json != null ? new Author((String)json.get("login"), new OnNode((String)json.get("id"))) : null;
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
