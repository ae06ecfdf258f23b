/*
 * Cherry-picker that maps each item, cast to RefNodeInfo, to its commit id and to a single path
 * from its branch state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CherryPickTask extends CherryPicker
{
  CherryPickTask(CherryPickAction actionReceiver, String module, ActionContext3 worker, ActionOptions uiContext)
  {
    super(module, worker, uiContext);
  }

  protected Sha1Digest commitOf(@NotNull RefNodeInfo node)
  {
    return node.getCommitId();
  }

  @Nullable
  protected FsPath getChangeRecord(@NotNull RefNodeInfo node)
  {
    // The result is declared nullable, and toRevision passes it on unchanged.
    return node.getBranchState().getSingle(true);
  }

  @Override
  @Nullable
  protected FsPath toRevision(@NotNull Object item)
  {
    return getChangeRecord((RefNodeInfo)item);
  }

  @Override
  protected Sha1Digest toChangeSet(@NotNull Object item)
  {
    return commitOf((RefNodeInfo)item);
  }
}
