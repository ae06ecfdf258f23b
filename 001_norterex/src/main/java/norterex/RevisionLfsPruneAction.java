/*
 * Commit-view action that opens an LFS prune confirmation for the current repository through
 * LfsPruneAction.confirmPrune. It is available only when canRun finds the repository shallow.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RevisionLfsPruneAction extends AbstractCommitAction {
  public RevisionLfsPruneAction(RevisionViewModel context) {
    super(context);
  }

  @Override
  protected boolean canRun(@NotNull RepoContext state, @NotNull ActionContext context) {
    if (state == null) {
      throwNullArgument(0);
    }

    if (context == null) {
      throwNullArgument(1);
    }

    // Availability rests only on isShallow; for any repository that is not shallow, the action
    // stays unavailable.
    boolean result = state.getRepository().isShallow();
    return result;
  }

  @Override
  protected void execute(@NotNull RepoContext state, @NotNull ActionContext context) {
    if (state == null) {
      throwNullArgument(2);
    }

    if (context == null) {
      throwNullArgument(3);
    }

    LfsPruneAction.confirmPrune(state.getRepository(), context.getExecutor());
  }

  /**
   * Indexes 1 and 3, the action-context checks, report argument "1"; indexes 0 and 2 report "0".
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
