package com.miratra.norterex.graphql.github.fragment;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * The GraphQL fragment "User": a GitHub user's node id and login.
 */
public final class User {
  public static final String FRAGMENT_DEFINITION = "fragment User on User { id login }";

  private final String id;
  private final String login;

  private User(@NotNull String id, @NotNull String login) {
    this.id = id;
    this.login = login;
  }

  @Nullable
  @Contract("null -> null")
  public static User fromJson(@Nullable JSONObject json) {
    // A null object gives null. Missing keys pass null into the fields, and a value that is not a
    // String throws ClassCastException.
    return json != null ? new User((String)json.get("id"), (String)json.get("login")) : null;
  }

  @NotNull
  public String getId() {
    return id;
  }

  @NotNull
  public String getLogin() {
    return login;
  }
}
