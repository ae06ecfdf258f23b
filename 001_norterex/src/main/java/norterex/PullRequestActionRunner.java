/*
 * Follow-up handler for the assign dialog. On resetCache it runs a ReviewDetailsRenderer through
 * the action host's command context, labelled with the action's description and bound to the
 * dialog's shell scope.
 */
package norterex;

class PullRequestActionRunner extends OptionHandler2
{
  final ShellScope monitor;
  final AssignPullRequestDialog pullRequestTask;
  final PullRequestAction outerAction;


  PullRequestActionRunner(
    PullRequestAction outerAction,
    ShellScope monitor,
    AssignPullRequestDialog pullRequestTask)
  {
    this.outerAction = outerAction;
    this.monitor = monitor;
    this.pullRequestTask = pullRequestTask;
  }


  @Override
  protected void resetCache()
  {
    OperationName opName = new OperationName(outerAction.description);
    outerAction.host.getCommandContext().run(
      new ReviewDetailsRenderer(this, outerAction.workspace, monitor),
      opName);
  }
  //end class PullRequestActionRunner
}
