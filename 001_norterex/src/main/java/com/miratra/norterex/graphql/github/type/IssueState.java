package com.miratra.norterex.graphql.github.type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GraphQL enum IssueState of the GitHub API. Values that this client does not know map to
 * UNKNOWN__.
 */
public enum IssueState {
  OPEN("OPEN"),
  CLOSED("CLOSED"),
  UNKNOWN__("UNKNOWN__");

  private final String rawValue;

  IssueState(@NotNull String rawValue) {
    this.rawValue = rawValue;
  }

  @NotNull
  public String getRawValue() {
    return rawValue;
  }

  /**
   * Matches the exact, case-sensitive spelling. A null or unrecognized string gives UNKNOWN__,
   * never null or an exception.
   */
  @NotNull
  public static IssueState safeValueOf(@Nullable String rawValue) {
    for (IssueState value : values()) {
      if (value.rawValue.equals(rawValue)) {
        return value;
      }
    }
    return UNKNOWN__;
  }
}
