/*
 * Command offered on branches that Git-Flow classes as features; running it schedules a
 * BranchSelectionTask over the context's repositories, which passes the repository head to the
 * shared finisher.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs <strong>Finish Feature</strong> for a Git-Flow feature branch.
 */
public final class GitFlowBranchCommand extends FlowBranchAction {

  /**
   * Package-visible so that BranchSelectionTask can reach the finisher through its owner.
   */
  final FeatureFinisher finisher;

  public GitFlowBranchCommand(
      @NotNull final ActionContext2 context,
      @NotNull final ActionOptions options,
      @NotNull final FeatureFinisher finisher
  ) {
    super(true, false, true, context, options);
    this.finisher = finisher;
  }

  @Override
  protected boolean isApplicableTo(
      @NotNull final CommitRef3 branch,
      @NotNull final GitFlowConfig flowConfig
  ) {
    return flowConfig.isFeature(branch);
  }

  @Override
  protected void performAction(
      @NotNull final CommitRef3 branch,
      @NotNull final RepositoryActionContext repoContext
  ) {
    new BranchSelectionTask(this, repoContext.getRepositories(), context).schedule();
  }
}
