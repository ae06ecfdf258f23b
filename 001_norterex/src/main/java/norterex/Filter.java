/*
 * Decides which commits and refs are shown, gives each ref an optional flag, and applies a
 * FilterState.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Filter {

  boolean isCommitVisible(@NotNull NamedRef commit);

  @Nullable
  Boolean getRefFlag(@NotNull NodeRef node);

  boolean isRefVisible(@NotNull NodeRef node);

  void applyState(@NotNull FilterState state);
}
