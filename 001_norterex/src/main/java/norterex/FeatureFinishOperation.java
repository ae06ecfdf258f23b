/*
 * Task that finishes a feature using the options captured by a FeatureFinishDialog. It runs the
 * finish flow through the facade's operations and keeps the message store in step with the
 * outcome.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FeatureFinishOperation
    extends AbstractEnvironmentTask
{
  @NotNull
  final CommitRef3 branch;
  @NotNull
  final BranchComparator callback;
  final FeatureFinishDialog finishDialog;

  FeatureFinishOperation(final FeatureFinishDialog dialog, RepoPaths repoPaths, GitFlowConfig flowConfig, CommitRef3 branch, final BranchComparator callback)
  {
    this.finishDialog = dialog;
    this.branch = branch;
    this.callback = callback;

    super(repoPaths, flowConfig);
  }

  @Override
  protected boolean handleEnvironment(@NotNull GitFlowFacade baseOps, @NotNull OutputListener logger, @NotNull RepositoryChangeListener model)
      throws GitException
  {
    // The message is stored before the flow runs and cleared only after it returns, so if the flow
    // throws, the message stays for the next dialog to offer again.
    if (finishDialog.selectedTag != null)
      finishDialog.messageStore.swapValue(finishDialog.selectedTag);

    // Rebase takes precedence over squash, and merge is used when neither is selected.
    FinishMode mode = finishDialog.rebaseSelected ? FinishMode.REBASE : (finishDialog.squashSelected ? FinishMode.SQUASH : FinishMode.MERGE);
    baseOps.createOperations().finishBranchFlow(branch, finishDialog.selectedTag, mode, finishDialog.deleteBranchSelected, finishDialog.fetchPushSelected, callback, model, logger);
    finishDialog.messageStore.swapValue(null);
    return true;
  }
}
