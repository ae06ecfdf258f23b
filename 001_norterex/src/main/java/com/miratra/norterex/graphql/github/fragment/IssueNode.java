package com.miratra.norterex.graphql.github.fragment;

import com.miratra.norterex.graphql.github.type.IssueState;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * The GraphQL fragment "IssueNode": the summary of an issue.
 */
public final class IssueNode {
  public static final String FRAGMENT_DEFINITION = "fragment IssueNode on Issue { id number title state }";

  private final String id;
  private final int number;
  private final String title;
  private final IssueState state;

  private IssueNode(@NotNull String id, int number, @NotNull String title, @NotNull IssueState state) {
    this.id = id;
    this.number = number;
    this.title = title;
    this.state = state;
  }

  @Nullable
  @Contract("null -> null")
  public static IssueNode fromJson(@Nullable JSONObject json) {
    if (json == null) {
      return null;
    }
    // Number.intValue accepts a Long or an Integer, but it truncates anything outside the int
    // range. IssueState.valueOf throws IllegalArgumentException for a state with no matching
    // constant, and NullPointerException when state is missing.
    return new IssueNode((String)json.get("id"), ((Number)json.get("number")).intValue(), (String)json.get("title"),
                         IssueState.valueOf((String)json.get("state")));
  }

  @NotNull
  public String getId() {
    return id;
  }

  public int getNumber() {
    return number;
  }

  @NotNull
  public String getTitle() {
    return title;
  }

  @NotNull
  public IssueState getState() {
    return state;
  }
}
