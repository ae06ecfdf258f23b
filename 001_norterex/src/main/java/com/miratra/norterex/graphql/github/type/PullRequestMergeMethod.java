package com.miratra.norterex.graphql.github.type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GraphQL enum PullRequestMergeMethod of the GitHub API. Values that this client does not know map to
 * UNKNOWN__.
 */
public enum PullRequestMergeMethod {
  MERGE("MERGE"),
  SQUASH("SQUASH"),
  REBASE("REBASE"),
  UNKNOWN__("UNKNOWN__");

  private final String rawValue;

  PullRequestMergeMethod(@NotNull String rawValue) {
    this.rawValue = rawValue;
  }

  @NotNull
  public String getRawValue() {
    return rawValue;
  }

  /**
   * Compares rawValue exactly, so "merge" in lower case maps to UNKNOWN__. Null input also gives
   * UNKNOWN__.
   */
  @NotNull
  public static PullRequestMergeMethod safeValueOf(@Nullable String rawValue) {
    for (PullRequestMergeMethod value : values()) {
      if (value.rawValue.equals(rawValue)) {
        return value;
      }
    }
    return UNKNOWN__;
  }
}
