package com.miratra.norterex.graphql.github.type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GraphQL enum PullRequestState of the GitHub API. Values that this client does not know map to
 * UNKNOWN__.
 */
public enum PullRequestState {
  OPEN("OPEN"),
  CLOSED("CLOSED"),
  MERGED("MERGED"),
  UNKNOWN__("UNKNOWN__");

  private final String rawValue;

  PullRequestState(@NotNull String rawValue) {
    this.rawValue = rawValue;
  }

  @NotNull
  public String getRawValue() {
    return rawValue;
  }

  /**
   * Exact, case-sensitive lookup. Null or a state the server adds later maps to UNKNOWN__.
   */
  @NotNull
  public static PullRequestState safeValueOf(@Nullable String rawValue) {
    for (PullRequestState value : values()) {
      if (value.rawValue.equals(rawValue)) {
        return value;
      }
    }
    return UNKNOWN__;
  }
}
