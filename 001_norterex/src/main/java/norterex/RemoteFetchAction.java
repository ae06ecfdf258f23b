/*
 * Fetches from a given remote. It serves both as a public static helper and as the base pull
 * action's pull step. fetch builds a PullOperation with the remote and two false flags, then
 * registers it with the workspace under the name "Fetch". performPull forwards to fetch with the
 * repository as the paths argument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RemoteFetchAction extends AbstractPullAction {
  public static void fetch(@NotNull RepoPaths paths, @NotNull Remote remote, @NotNull ActionContext context, @NotNull ShellScope scope) {
    if (paths == null) {
      argumentNotNull(0);
    }
    if (remote == null) {
      argumentNotNull(1);
    }
    if (context == null) {
      argumentNotNull(2);
    }
    if (scope == null) {
      argumentNotNull(3);
    }
    // Unlike a fetch with no remote, the given remote is passed into the operation.
    PullOperation operation = new PullOperation(paths, remote, false, false, context.getView(), context.getUiContext(), scope);
    OperationName operationName = new OperationName("Fetch");
    context.getWorkspace().registerCommand(operation, operationName);
  }

  public RemoteFetchAction(RevisionViewModel viewModel) {
    super(viewModel);
  }

  @Override
  protected void performPull(@NotNull RepositoryInfo repository, @NotNull Remote remote, @NotNull RepoContext repoContext, @NotNull ActionContext context, @NotNull ShellScope scope) {
    if (repository == null) {
      argumentNotNull(4);
    }
    if (remote == null) {
      argumentNotNull(5);
    }
    if (repoContext == null) {
      argumentNotNull(6);
    }
    if (context == null) {
      argumentNotNull(7);
    }
    if (scope == null) {
      argumentNotNull(8);
    }
    // The repo context is only null-checked and is not passed on.
    fetch(repository, remote, context, scope);
  }

  private static void argumentNotNull(int i) {
    // Indices 1 and 5 report "1", 2 and 6 report "2", 3 and 7 report "3", and 8 reports "4".
    // Indices 0 and 4 report "0".
    String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{i != 1 && i != 5 ? (i != 2 && i != 6 ? (i != 3 && i != 7 ? (i != 8 ? "0" : "4") : "3") : "2") : "1"});
    throw new IllegalArgumentException(message);
  }
}
