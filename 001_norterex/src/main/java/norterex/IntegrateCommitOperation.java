/*
 * Holds everything needed to integrate one pull request: the integration plan, the dialog, the
 * resolved source and target refs, and the review remote chosen earlier. On resetCache it
 * registers an IntegrateCommitAction, built from this object and the owner's integration target,
 * with the owner's command context. That action later reads these fields.
 */
package norterex;

class IntegrateCommitOperation extends OptionHandler2
{


  final ShellScope monitor;
  final IntegrationPlan integrationPlan;
  final PullRequestIntegrateDialog reviewRequest;
  final CommitRef3 sourceBranch;
  final CommitRef3 targetBranch;
  final Textual reviewRemote;
  final IntegratePullRequestAction owner;


  IntegrateCommitOperation(
    IntegratePullRequestAction integratePullRequestAction,
    ShellScope uiScope, IntegrationPlan integrationPlan,
    PullRequestIntegrateDialog reviewRequest,
    CommitRef3 sourceBranch, CommitRef3 targetBranch,
    Textual reviewRemote)
  {
    this.owner = integratePullRequestAction;
    this.monitor = uiScope;

    this.integrationPlan = integrationPlan;
    this.reviewRequest = reviewRequest;
    this.sourceBranch = sourceBranch;
    this.targetBranch = targetBranch;
    this.reviewRemote = reviewRemote;
  }


  @Override
  protected void resetCache()
  {
    final OperationName operationName = new OperationName("Integrate Pull Request");
    // Each call registers a new action under the same operation name.
    owner.sessionRunner.getCommandContext().registerCommand(
      new IntegrateCommitAction(this, owner.integrationTarget, monitor),
      operationName);
  }
}
