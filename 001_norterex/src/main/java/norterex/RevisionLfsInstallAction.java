/*
 * Commit-view action that opens the LFS install confirmation for the current repository through
 * LfsInstallAction.confirmInstall. canRun only checks its arguments for null and then returns
 * true, so the action is available whenever the base class asks.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RevisionLfsInstallAction extends AbstractCommitAction {
  public RevisionLfsInstallAction(RevisionViewModel context) {
    super(context);
  }

  @Override
  protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (repoContext == null) {
      throwNullArgument(0);
    }

    if (context == null) {
      throwNullArgument(1);
    }

    return true;
  }

  @Override
  protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (repoContext == null) {
      throwNullArgument(2);
    }

    if (context == null) {
      throwNullArgument(3);
    }

    // Only the repository and the executor are passed on; the confirmation and install happen
    // inside confirmInstall.
    LfsInstallAction.confirmInstall(repoContext.getRepository(), context.getExecutor());
  }

  /**
   * Indexes 1 and 3, the action-context checks, report argument "1"; the repository-context
   * checks, 0 and 2, report "0".
   */
  private static void throwNullArgument(int nmr) {
    Object[] format = new Object[]{"0"};
    switch (nmr) {
      case 1:
      case 3:
        format = new Object[]{"1"};
    }

    IllegalArgumentException arg = new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", format));
    throw arg;
  }
}
