/*
 * States a status check can report, each carrying a label string equal to its constant name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public enum CheckState {
  success("success"),
  failure("failure"),
  pending("pending"),
  other("other"),
  outdated("outdated");

  public final @NotNull String label;

  CheckState(@NotNull String label) {
    this.label = label;
  }
}
