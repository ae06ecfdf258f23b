/*
 * Base for actions that work on the ref selected in the tree options. canRun needs a selection
 * that isEnabled accepts. execute reads the selection again and passes it, with the repository and
 * both contexts, to the subclass's run. isEnabled defaults to true.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class RefOperationAction extends AbstractCommitAction {
  protected abstract void run(@NotNull BranchState branchState, @NotNull RepositoryInfo repository, @NotNull RepoContext repoContext, @NotNull ActionContext context);

  protected RefOperationAction(RevisionViewModel viewModel) {
    super(viewModel);
  }

  @Override
  protected final boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (repoContext == null) {
      argumentNotNull(0);
    }
    if (context == null) {
      argumentNotNull(1);
    }
    BranchState branchState = repoContext.getTreeOptions().getSelection();

    return branchState != null && isEnabled(branchState);
  }

  @Override
  protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (repoContext == null) {
      argumentNotNull(2);
    }
    if (context == null) {
      argumentNotNull(3);
    }
    BranchState branchState = repoContext.getTreeOptions().getSelection();
    // Without a selection, run is never reached and execute returns silently.
    if (branchState == null) {
      return;
    }

    run(branchState, repoContext.getRepository(), repoContext, context);
  }

  protected boolean isEnabled(@NotNull BranchState branchState) {
    if (branchState == null) {
      argumentNotNull(4);
    }
    return true;
  }

  private static void argumentNotNull(int i) {
    // Indices 1 and 3, the second parameter of each method, report "1". The others report "0".
    String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{i != 1 && i != 3 ? "0" : "1"});
    throw new IllegalArgumentException(message);
  }
}
