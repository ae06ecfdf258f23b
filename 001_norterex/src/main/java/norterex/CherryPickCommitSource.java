/*
 * Adapts the generic cherry-pick hooks of CherryPicker to log rows: toRevision and toChangeSet
 * cast each value to RefNodeInfo and read its branch-state path or its commit id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CherryPickCommitSource extends CherryPicker {
  CherryPickCommitSource(final LogCherryPickAction action, final String logKey, final ActionContext3 context, final ActionOptions options) {
    super(logKey, context, options);
  }

  protected Sha1Digest getCommit(@NotNull final RefNodeInfo value) {
    return value.getCommitId();
  }

  @Nullable
  protected FsPath getRef(@NotNull final RefNodeInfo value) {
    return value.getBranchState().getSingle(true);
  }

  @Override
  @Nullable
  protected FsPath toRevision(@NotNull final Object value) {
    return getRef((RefNodeInfo) value);
  }

  @Override
  protected Sha1Digest toChangeSet(@NotNull final Object value) {
    return getCommit((RefNodeInfo) value);
  }
}
