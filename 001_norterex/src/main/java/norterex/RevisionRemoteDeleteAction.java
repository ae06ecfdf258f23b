/*
 * Starts deleting the remote picked by RefAction by asking RemoteDeleteAction to confirm, passing
 * its name, the repository and the executor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RevisionRemoteDeleteAction extends RefAction {
  public RevisionRemoteDeleteAction(RevisionViewModel history) {
    super(history);
  }

  @Override
  protected void applyToRef(@NotNull Remote remote, @NotNull RepositoryInfo repository, @NotNull ActionContext actionContext) {
    RemoteDeleteAction.confirmDelete(remote.getRemoteName(), repository, actionContext.getExecutor());
  }
}
