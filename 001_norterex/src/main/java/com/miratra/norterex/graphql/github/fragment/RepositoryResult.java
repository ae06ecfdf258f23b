package com.miratra.norterex.graphql.github.fragment;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * The GraphQL fragment "RepositoryResult": the details of a repository, with its parent when it
 * is a fork.
 */
public final class RepositoryResult {
  /**
   * The selection must match the keys fromJson reads, including the owner login inside parent.
   */
  public static final String FRAGMENT_DEFINITION = "fragment RepositoryResult on Repository { id name url sshUrl hasIssuesEnabled " +
                                                   "owner { login } parent { name owner { login } } defaultBranchRef { name } }";

  private final String id;
  private final String name;
  /**
   * Kept as the raw JSON values without casting, so callers must check their type.
   */
  private final Object url;
  private final Object sshUrl;
  private final boolean hasIssuesEnabled;
  private final Owner owner;
  private final Parent parent;
  private final DefaultBranchRef defaultBranchRef;

  private RepositoryResult(@NotNull String id, @NotNull String name, @NotNull Object url, @NotNull Object sshUrl, boolean hasIssuesEnabled,
                           @NotNull Owner owner, @Nullable Parent parent, @Nullable DefaultBranchRef defaultBranchRef) {
    this.id = id;
    this.name = name;
    this.url = url;
    this.sshUrl = sshUrl;
    this.hasIssuesEnabled = hasIssuesEnabled;
    this.owner = owner;
    this.parent = parent;
    this.defaultBranchRef = defaultBranchRef;
  }

  @Nullable
  @Contract("null -> null")
  public static RepositoryResult fromJson(@Nullable JSONObject json) {
    if (json == null) {
      return null;
    }
    JSONObject jParent = (JSONObject)json.get("parent");
    JSONObject jDefaultBranchRef = (JSONObject)json.get("defaultBranchRef");
    // Only a JSON true enables issues; a missing key or null gives false. The owner object is
    // required, and without it Owner.fromJson fails.
    return new RepositoryResult((String)json.get("id"), (String)json.get("name"), json.get("url"), json.get("sshUrl"),
                                Boolean.TRUE.equals(json.get("hasIssuesEnabled")), Owner.fromJson((JSONObject)json.get("owner")),
                                jParent != null ? new Parent((String)jParent.get("name"), Owner.fromJson((JSONObject)jParent.get("owner"))) : null,
                                jDefaultBranchRef != null ? new DefaultBranchRef((String)jDefaultBranchRef.get("name")) : null);
  }

  @NotNull
  public String getId() {
    return id;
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

  public boolean getHasIssuesEnabled() {
    return hasIssuesEnabled;
  }

  @NotNull
  public Owner getOwner() {
    return owner;
  }

  @Nullable
  public Parent getParent() {
    return parent;
  }

  @Nullable
  public DefaultBranchRef getDefaultBranchRef() {
    return defaultBranchRef;
  }

  /**
   * Only the login is selected for owners.
   */
  public static final class Owner {
    private final String login;

    private Owner(@NotNull String login) {
      this.login = login;
    }

    /**
     * The json must not be null; callers pass the nested object without checking.
     */
    @NotNull
    static Owner fromJson(@NotNull JSONObject json) {
      return new Owner((String)json.get("login"));
    }

    @NotNull
    public String getLogin() {
      return login;
    }
  }

  public static final class Parent {
    private final String name;
    private final Owner owner;

    private Parent(@NotNull String name, @NotNull Owner owner) {
      this.name = name;
      this.owner = owner;
    }

    @NotNull
    public String getName() {
      return name;
    }

    @NotNull
    public Owner getOwner() {
      return owner;
    }
  }

  public static final class DefaultBranchRef {
    private final String name;

    private DefaultBranchRef(@NotNull String name) {
      this.name = name;
    }

    @NotNull
    public String getName() {
      return name;
    }
  }
}
