/*
 * Two review states and a parser gated by flags.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum ReviewState
{
  pending,
  changes_requested;

  @Nullable
  public static ReviewState parse(String state, boolean changesRequested, boolean pending)
  {
    // A name matches only when its flag is also true. For example, parse("PENDING", false, true)
    // returns pending, while a null or unknown state, or a false flag, gives null.
    if ("changes_requested".equalsIgnoreCase(state) && changesRequested) {
      return changes_requested;
    }
    if ("pending".equalsIgnoreCase(state) && pending) {
      // qualified, as the parameter shadows the constant
      return ReviewState.pending;
    }
    return null;
  }
}
