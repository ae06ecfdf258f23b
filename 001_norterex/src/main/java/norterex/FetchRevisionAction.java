/*
 * Fetches as the base pull action's pull step. It builds a PullOperation with no remote and two
 * false flags, then registers it with the workspace under the name "Fetch".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class FetchRevisionAction extends AbstractPullAction {
  public FetchRevisionAction(RevisionViewModel viewModel) {
    super(viewModel);
  }

  @Override
  protected void performPull(@NotNull RepositoryInfo repository, @NotNull Remote remote, @NotNull RepoContext repoContext, @NotNull ActionContext context, @NotNull ShellScope scope) {
    if (repository == null) {
      argumentNotNull(0);
    }
    if (remote == null) {
      argumentNotNull(1);
    }
    if (repoContext == null) {
      argumentNotNull(2);
    }
    if (context == null) {
      argumentNotNull(3);
    }
    if (scope == null) {
      argumentNotNull(4);
    }
    // The remote parameter is only null-checked here. The operation is given null in its place,
    // along with the view, UI context and shell scope.
    PullOperation operation = new PullOperation(repository, null, false, false, context.getView(), context.getUiContext(), scope);
    OperationName operationName = new OperationName("Fetch");
    context.getWorkspace().registerCommand(operation, operationName);
  }

  private static void argumentNotNull(int i) {
    // Index 1 reports "1", 2 reports "2", 3 reports "3", 4 reports "4" and 0 reports "0".
    String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{i != 1 ? (i != 2 ? (i != 3 ? (i != 4 ? "0" : "4") : "3") : "2") : "1"});
    throw new IllegalArgumentException(message);
  }
}
