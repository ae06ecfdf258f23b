/*
 * Fast-forward action for the log window that starts a branch merge through MergeActions.
 * isAvailable, doAccept and execute each look first for the single branch row of the selected
 * commit. When there is no such row, they fall back to the selection's branch node. refreshState
 * runs in the constructor after the field is set, to compute the initial state.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogFastForwardAction
  extends BaseFileAction<LogWindowSelection>
{
  @NotNull
  private final MergeActions selection;
  
  public LogFastForwardAction(@NotNull MergeActions mergeActions, @NotNull LogWindowSelection commitSelection)
  {
    super(commitSelection);
    this.selection = mergeActions;
    refreshState();
  }
  
  protected boolean isAvailable(@NotNull LogWindowSelection commitSelection)
  {
    // Without a repository the action never applies, whatever the given selection holds.
    if (getContext().getRepositoryOrNull() == null) {
      return false;
    }
    BranchRow branchRow = findSingleItem(commitSelection);
    if (branchRow != null) {
      // Resettability is judged from the ref plus its ahead and behind counts, and the branch-node
      // path passes the same three values taken from the target.
      return BranchState.isResettable(branchRow.getRef(), branchRow.getAheadCount(), branchRow.getBehindCount());
    }
    BranchNode target = commitSelection.getBranchNode().firstRef();
    return (target != null) && (BranchState.isResettable(target.getState(), target.getAhead(), target.getBehind()));
  }
  
  protected boolean doAccept(@NotNull LogWindowSelection commitSelection)
  {
    BranchRow branchRow = findSingleItem(commitSelection);
    if (branchRow != null) {
      // Enabled only for local branches, checked on the same single-row-or-target path as
      // isAvailable.
      return BranchState.isLocalBranch(branchRow.getRef());
    }
    BranchNode target = commitSelection.getBranchNode().firstRef();
    return (target != null) && (BranchState.isLocalBranch(target.getState()));
  }
  
  protected void execute(@NotNull LogWindowSelection commitSelection)
  {
    BranchRow branchRow = findSingleItem(commitSelection);
    if (branchRow != null)
    {
      // requireNotNull repeats the null check just made before the row's ref goes to
      // startBranchMerge.
      this.selection.startBranchMerge(Assertions.requireNotNull(branchRow).getRef(), getContext().getRepositoryOrNull());
      return;
    }
    // This branch reads requireRef() where the checks above read firstRef().
    BranchNode target = commitSelection.getBranchNode().requireRef();
    this.selection.startBranchMerge(target.getState(), getContext().getRepositoryOrNull());
  }
  
  @Nullable
  private BranchRow findSingleItem(@NotNull LogWindowSelection commitSelection)
  {
    CommitNode node = commitSelection.getCommitNode(false, false, false);
    if (node == null) {
      return null;
    }
    List list = node.getBranchRows();
    // Only exactly one row counts: zero rows or several rows give null. For example, a commit
    // carrying two branches falls back to the branch node.
    return list.size() == 1 ? (BranchRow)list.getFirst() : null;
  }
}
