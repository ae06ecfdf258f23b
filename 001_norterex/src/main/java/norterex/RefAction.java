/*
 * Base for actions on the remote taken from the repository's file options. canRun also requires
 * that this remote exists, and execute reads it again and passes it with the repository to
 * applyToRef.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class RefAction extends RefTypeAction {
  protected RefAction(RevisionViewModel history) {
    super(history, ViewSection.refs);
  }

  @Override
  protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext) {
    return super.canRun(repoContext, actionContext) && repoContext.getFileOptions().getFirstStash() != null;
  }

  @Override
  protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext) {
    final Remote remote = repoContext.getFileOptions().getFirstStash();
    // The remote is read again here, so if it is gone, execute does nothing.
    if (remote == null) {
      return;
    }

    applyToRef(remote, repoContext.getRepository(), actionContext);
  }

  protected abstract void applyToRef(@NotNull Remote remote, @NotNull RepositoryInfo repository, @NotNull ActionContext actionContext);
}
