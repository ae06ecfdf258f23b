/*
 * Stores a BranchContent per RepoPaths; get may return null and put accepts null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SnapshotCache {
  @Nullable
  BranchContent get(@NotNull RepoPaths repoPaths);

  void put(@NotNull RepoPaths repoPaths, @Nullable BranchContent content);
}
