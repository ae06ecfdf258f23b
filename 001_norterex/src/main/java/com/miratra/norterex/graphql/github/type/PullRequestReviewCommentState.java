package com.miratra.norterex.graphql.github.type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GraphQL enum PullRequestReviewCommentState of the GitHub API. Values that this client does not know map to
 * UNKNOWN__.
 */
public enum PullRequestReviewCommentState {
  PENDING("PENDING"),
  SUBMITTED("SUBMITTED"),
  UNKNOWN__("UNKNOWN__");

  private final String rawValue;

  PullRequestReviewCommentState(@NotNull String rawValue) {
    this.rawValue = rawValue;
  }

  @NotNull
  public String getRawValue() {
    return rawValue;
  }

  /**
   * Returns UNKNOWN__ for null and for any state not listed above, so a new server value never
   * throws.
   */
  @NotNull
  public static PullRequestReviewCommentState safeValueOf(@Nullable String rawValue) {
    for (PullRequestReviewCommentState value : values()) {
      if (value.rawValue.equals(rawValue)) {
        return value;
      }
    }
    return UNKNOWN__;
  }
}
