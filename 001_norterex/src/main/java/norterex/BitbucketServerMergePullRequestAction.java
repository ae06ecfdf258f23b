/*
 * UI action that, when executed, opens a dialog asking whether to merge a pull request locally or
 * on the server. It passes itself to a MergeChoiceHandler, which reads the package-visible fields
 * below to build the resulting command. The constructor sets every field, so they are ready before
 * execute can run.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pull Request merge action.
 */
final class BitbucketServerMergePullRequestAction extends Action
{
  /**
   * Package-visible so that MergeChoiceHandler can read these values directly when it builds the
   * merge command.
   */
  final BitbucketServerPullRequestReference parent;
  final SourceSelection pullRequest;
  final ActionContext2 connection;
  final ActionOptions resources;
  final ProviderRefreshRequester refStore;
  final ServiceLocator repository;

  public BitbucketServerMergePullRequestAction(@NotNull BitbucketServerPullRequestReference parent,
                                 @NotNull SourceSelection pullRequest,
                                 @NotNull ActionContext2 connection,
                                 @NotNull ActionOptions resources,
                                 @NotNull ProviderRefreshRequester refStore,
                                 @NotNull ServiceLocator repository)
  {
    this.parent = parent;
    this.pullRequest = pullRequest;
    this.connection = connection;
    this.resources = resources;
    this.refStore = refStore;
    this.repository = repository;

    setText( UiStrings.ellipsize( "Merge" ) );
  }

  @Override
  protected void execute()
  {
    OperationName progress = new OperationName( "Merge Pull Request" );
    ShellScope scope = this.connection.getShellScope();

    // The dialog's window placement comes from the first element of the tag manager's column
    // layout.
    MergeOptionsDialog dialog =
        new MergeOptionsDialog( repository.getTagManager().getColumnLayout().getFirst(), scope );
    // This method starts no merge itself. The command is registered by the handler given to show.
    dialog.show( new MergeChoiceHandler( this, dialog, scope, progress ) );
  }
}
