/*
 * Hands the remote picked by RefAction to CopyRemoteUrlAction.showRemoteName, together with the UI
 * context of the action context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RevisionRemoteCopyUrlAction extends RefAction {
  public RevisionRemoteCopyUrlAction(RevisionViewModel history) {
    super(history);
  }

  @Override
  protected void applyToRef(@NotNull Remote remote, @NotNull RepositoryInfo repository, @NotNull ActionContext actionContext) {
    CopyRemoteUrlAction.showRemoteName(remote, actionContext.getUiContext());
  }
}
