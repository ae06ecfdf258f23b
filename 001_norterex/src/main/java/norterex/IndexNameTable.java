/*
 * Name column of the index table in the split files view. When it picks a status icon, it replaces
 * the working tree state with AS_INDEX and the scope with index, and passes the other inputs on
 * unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IndexNameTable extends FileStatusColumn {

  IndexNameTable(SplitFilesPanel parent, String caption, DateFormatProvider dateFormatProvider, ResetScope treeMode) {
    super(caption, dateFormatProvider, treeMode);
  }

  @Override
  protected IconProvider statusIconFor(@NotNull final ReadOnlyVcsNode node, @Nullable final IndexStatus headStatus, @Nullable final WorkTreeFileStatus indexStatus, @Nullable final WorkingTreeStatus worktreeStatus, @Nullable final Target stash, @NotNull final ResetScope treeMode) {
    return super.statusIconFor(node, headStatus, WorkTreeFileStatus.AS_INDEX, worktreeStatus, stash, ResetScope.index);
  }
}
