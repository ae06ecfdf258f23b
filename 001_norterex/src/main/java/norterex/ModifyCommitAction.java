/*
 * Branch action that modifies a selected commit by handing the selection to ModifyCommitsAction
 * together with the action context's executor and UI context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ModifyCommitAction
  extends BranchActionSet {
  public ModifyCommitAction(@NotNull RevisionViewModel history) {
    super(RebaseStrings.getModifyCommitTitle(), history);
  }

  @Override
  protected boolean isApplicable(
      @NotNull
      CommitSelection3 selection,
      RepoContext repoContext,
      @NotNull
      ActionContext actionContext
  ) {
    // Applies only when the selection yields a single entry.
    return selection.getSingleEntry() != null;
  }

  @Override
  protected void perform(@NotNull CommitSelection3 selection, @NotNull RepoContext repoContext, @NotNull ActionContext actionContext) {
    new ModifyCommitsAction(actionContext.getExecutor(), actionContext.getUiContext(), "action.modifyCommit.std")
      .modify(selection);
  }
}
