/*
 * Starts renaming the remote picked by RefAction through RenameRemoteAction, passing the remote's
 * name, the repository and the action context's executor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RevisionRemoteRenameAction extends RefAction {
  public RevisionRemoteRenameAction(RevisionViewModel history) {
    super(history);
  }

  @Override
  protected void applyToRef(@NotNull Remote remote, @NotNull RepositoryInfo repository, @NotNull ActionContext actionContext) {
    RenameRemoteAction.startRename(remote.getRemoteName(), repository, actionContext.getExecutor());
  }
}
