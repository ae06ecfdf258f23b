/*
 * Fixes a file-name case change in the commit file set. Both enabling and running delegate to
 * FixCaseChangeAction: canFixCase decides whether the action runs, and runFixCase receives the
 * file set, workspace, preferences and error handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RevisionFixCaseChangeAction extends AbstractCommitAction {
  public RevisionFixCaseChangeAction(RevisionViewModel viewModel) {
    super(viewModel);
  }

  @Override
  protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (repoContext == null) {
      argumentNotNull(0);
    }
    if (context == null) {
      argumentNotNull(1);
    }

    // The decision rests only on the commit options, and the action context is not consulted.
    return FixCaseChangeAction.canFixCase(repoContext.getCommitOptions());
  }

  @Override
  protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (repoContext == null) {
      argumentNotNull(2);
    }
    if (context == null) {
      argumentNotNull(3);
    }
    FixCaseChangeAction.runFixCase(repoContext.getCommitOptions(), context.getWorkspace(), context.getUiContext().getPreferences(), getErrorHandler());
  }

  private static void argumentNotNull(int i) {
    // Indices 1 and 3, the context parameter of each method, report "1". Indices 0 and 2 report
    // "0".
    String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{i != 1 && i != 3 ? "0" : "1"});
    throw new IllegalArgumentException(message);
  }
}
