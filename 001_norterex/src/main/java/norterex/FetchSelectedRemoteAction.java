/*
 * Fetches the remote that RefAction picks, delegating to RemoteFetchAction with this action's
 * shell scope for errors.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class FetchSelectedRemoteAction extends RefAction {
  public FetchSelectedRemoteAction(RevisionViewModel history) {
    super(history);
  }

  @Override
  protected void applyToRef(@NotNull Remote remote, @NotNull RepositoryInfo repository, @NotNull ActionContext actionContext) {
    RemoteFetchAction.fetch(repository, remote, actionContext, getErrorHandler());
  }
}
