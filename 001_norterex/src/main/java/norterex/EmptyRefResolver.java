/*
 * Implements BranchHistoryProvider as a no-op: resolve always returns an empty list, save ignores
 * its input, and lookup always returns null, whatever the arguments.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmptyRefResolver implements BranchHistoryProvider {

  @Override
  @NotNull
  public List resolve(@NotNull RepoPaths paths, @NotNull Set names, @NotNull Repository4 repository, @NotNull Set allCommitIds) {
    // Collections.emptyList is immutable, so a caller that tries to add to the result gets an
    // exception.
    var list = Collections.emptyList();
    return list;
  }

  @Override
  public void save(@NotNull RepoPaths paths, @NotNull List nodes, @NotNull RefMultimap multimap) {
  }

  @Override
  @Nullable
  public BranchTreeNode lookup(@NotNull RepoPaths paths, @NotNull ColumnRendererFactory factory, @NotNull Set commits, @NotNull Set changes) {
    return null;
  }
}
