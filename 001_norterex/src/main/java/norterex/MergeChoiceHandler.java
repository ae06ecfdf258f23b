/*
 * Reads the merge dialog's choice and registers the matching command in the action's command
 * context. For SERVER it registers a ServerMergeJob built from the action's fields, and for LOCAL
 * a PullRequestMergeAction. Both are registered under the same operation name.
 */
package norterex;

class MergeChoiceHandler extends OptionHandler2
{
  final MergeOptionsDialog dialog;
  final ShellScope context;
  final OperationName progress;
  final BitbucketServerMergePullRequestAction action;

  MergeChoiceHandler( final BitbucketServerMergePullRequestAction action, final MergeOptionsDialog dialog,
                             final ShellScope context, final OperationName progress )
  {
    super();
    this.action = action;
    this.dialog = dialog;
    this.context = context;
    this.progress = progress;
  }

  @Override
  protected void resetCache()
  {
    MergeChoice choice = this.dialog.getChoice();
    // The dialog fills in its choice before this handler reads it here.
    if (choice == MergeChoice.SERVER)
    {
      ServerMergeJob job =
          new ServerMergeJob( this.action.parent, this.action.pullRequest, this.action.refStore,
                              this.action.repository, this.action.connection, this.action.resources,
                              this.context );
      this.action.connection.getCommandContext().registerCommand( job, this.progress );
    }
    else
    {
      // A null choice, or any value other than SERVER and LOCAL, fails this assertion.
      Assertions.assertTrue( choice == MergeChoice.LOCAL );
      // A local merge uses the pull request reference's edge and the selection's source, not the
      // server connection objects.
      PullRequestMergeAction localMerge =
          new PullRequestMergeAction( this.action.parent.getEdge(),
                                      this.action.pullRequest.getSource(), PullRequestTerms.terms );
      this.action.connection.getCommandContext().registerCommand( localMerge, this.progress );
    }
  }
}
