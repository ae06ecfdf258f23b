/*
 * Edits a remote's properties. applyToRef sets a RemotePropertiesTask as the command context's
 * status source. Its callback later calls openRemoteProperties, which registers a CreateRemoteTask
 * built from the dialog's values under the operation name "Remote Properties".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class EditRemotePropertiesAction extends RefAction {
  public EditRemotePropertiesAction(RevisionViewModel history) {
    super(history);
  }

  @Override
  protected void applyToRef(@NotNull Remote remote, @NotNull RepositoryInfo repository, @NotNull ActionContext actionContext) {
    final ActionContext3 dialogs = actionContext.getExecutor();
    final String remoteName = remote.getRemoteName();

    dialogs.getCommandContext().setStatusSource(new RemotePropertiesTask(this, repository, remote, remoteName, dialogs));
  }

  /**
   * pushUrl may be null, and isRemoteChanged is passed through unchanged to CreateRemoteTask.
   */
  static void openRemoteProperties(RepositoryInfo repository, String remoteName, String currentUrl, @org.jetbrains.annotations.Nullable String pushUrl, boolean isRemoteChanged, ActionContext3 dialogs) {
    dialogs.getCommandContext().registerCommand(new CreateRemoteTask(remoteName, currentUrl, pushUrl, repository, isRemoteChanged), new OperationName("Remote Properties"));
  }
}
