/*
 * Per-item selection contract: read a TriState, set the state, or test whether the item is
 * checked.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SelectionState
{
  @NotNull
  TriState getState(@NotNull Object item);

  void setState(@NotNull Object item);

  boolean isChecked(@NotNull Object item);
}
