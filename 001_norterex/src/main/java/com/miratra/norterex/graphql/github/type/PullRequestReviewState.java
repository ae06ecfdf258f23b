package com.miratra.norterex.graphql.github.type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GraphQL enum PullRequestReviewState of the GitHub API. Values that this client does not know map to
 * UNKNOWN__.
 */
public enum PullRequestReviewState {
  PENDING("PENDING"),
  COMMENTED("COMMENTED"),
  APPROVED("APPROVED"),
  CHANGES_REQUESTED("CHANGES_REQUESTED"),
  DISMISSED("DISMISSED"),
  UNKNOWN__("UNKNOWN__");

  private final String rawValue;

  PullRequestReviewState(@NotNull String rawValue) {
    this.rawValue = rawValue;
  }

  @NotNull
  public String getRawValue() {
    return rawValue;
  }

  /**
   * Scans values() in declaration order and compares exactly. Null or any unlisted state gives
   * UNKNOWN__ instead of an exception.
   */
  @NotNull
  public static PullRequestReviewState safeValueOf(@Nullable String rawValue) {
    for (PullRequestReviewState value : values()) {
      if (value.rawValue.equals(rawValue)) {
        return value;
      }
    }
    return UNKNOWN__;
  }
}
