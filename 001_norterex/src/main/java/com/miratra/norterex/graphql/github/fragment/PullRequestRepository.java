package com.miratra.norterex.graphql.github.fragment;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * The GraphQL fragment "PullRequestRepository": name, owner and clone URLs of a repository that
 * a pull request refers to.
 */
public final class PullRequestRepository {
  /**
   * Only the owner's login is selected. Owner carries nothing else.
   */
  public static final String FRAGMENT_DEFINITION = "fragment PullRequestRepository on Repository { name url sshUrl owner { login } }";

  private final String name;
  /**
   * The URL fields are kept as the parsed JSON values, with no conversion to URL or URI.
   */
  private final Object url;
  private final Object sshUrl;
  private final Owner owner;

  private PullRequestRepository(@NotNull String name, @NotNull Object url, @NotNull Object sshUrl, @NotNull Owner owner) {
    this.name = name;
    this.url = url;
    this.sshUrl = sshUrl;
    this.owner = owner;
  }

  @Nullable
  @Contract("null -> null")
  public static PullRequestRepository fromJson(@Nullable JSONObject json) {
    if (json == null) {
      return null;
    }
    // The owner object is dereferenced without a check. A response lacking it throws
    // NullPointerException, and one that is not a JSON object throws ClassCastException.
    return new PullRequestRepository((String)json.get("name"), json.get("url"), json.get("sshUrl"),
                                     new Owner((String)((JSONObject)json.get("owner")).get("login")));
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public Object getUrl() {
    return url;
  }

  @NotNull
  public Object getSshUrl() {
    return sshUrl;
  }

  @NotNull
  public Owner getOwner() {
    return owner;
  }

  public static final class Owner {
    private final String login;

    Owner(@NotNull String login) {
      this.login = login;
    }

    @NotNull
    public String getLogin() {
      return login;
    }
  }
}
