/*
 * Reset modes, each carrying the lowercase label that toString and getLabel return.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Possible _reset mode_ values for resetting branches or paths.
 */
public enum GitResetMode {
  MIXED("mixed"),
  SOFT("soft"),
  HARD("hard"),
  MERGE("merge"),
  KEEP("keep");

  /**
   * Matches labels exactly and case-sensitively, so "Hard", an unknown label or null yields null.
   */
  @Nullable
  public static GitResetMode fromLabel(String label) {
    for (GitResetMode resetMode : values()) {
      if (resetMode.label.equals(label)) {
        return resetMode;
      }
    }
    return null;
  }

  GitResetMode(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }

  public String getLabel() {
    return label;
  }

  private final String label;
}
