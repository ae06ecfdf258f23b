package com.miratra.norterex.graphql.github.type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GraphQL enum PullRequestReviewEvent of the GitHub API. Values that this client does not know map to
 * UNKNOWN__.
 */
public enum PullRequestReviewEvent {
  COMMENT("COMMENT"),
  APPROVE("APPROVE"),
  REQUEST_CHANGES("REQUEST_CHANGES"),
  DISMISS("DISMISS"),
  UNKNOWN__("UNKNOWN__");

  private final String rawValue;

  PullRequestReviewEvent(@NotNull String rawValue) {
    this.rawValue = rawValue;
  }

  @NotNull
  public String getRawValue() {
    return rawValue;
  }

  /**
   * Each rawValue must equal the schema's spelling, because this lookup is exact. Anything else,
   * null included, gives UNKNOWN__.
   */
  @NotNull
  public static PullRequestReviewEvent safeValueOf(@Nullable String rawValue) {
    for (PullRequestReviewEvent value : values()) {
      if (value.rawValue.equals(rawValue)) {
        return value;
      }
    }
    return UNKNOWN__;
  }
}
