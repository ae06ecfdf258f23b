/*
 * Name column of the working tree table in the split files view. Before the inherited icon lookup,
 * it passes the index status through FileStatusColumn.normalizeState and sets the scope to wt,
 * whatever treeMode was given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WtNameTable extends FileStatusColumn {

  WtNameTable(SplitFilesPanel parent, String caption, DateFormatProvider dateFormatProvider, ResetScope treeMode) {
    super(caption, dateFormatProvider, treeMode);
  }

  @Override
  protected IconProvider statusIconFor(@NotNull final ReadOnlyVcsNode node, @Nullable final IndexStatus headStatus, @Nullable final WorkTreeFileStatus indexStatus, @Nullable final WorkingTreeStatus worktreeStatus, @Nullable final Target stash, @NotNull final ResetScope treeMode) {
    return super.statusIconFor(node, FileStatusColumn.normalizeState(headStatus), indexStatus, worktreeStatus, stash, ResetScope.wt);
  }
}
