/*
 * Renames the selected ref when it is a branch, by handing the ref, repository and context to
 * RenameBranchAction.renameBranch.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RefRenameAction extends RefOperationAction {
  public RefRenameAction(RevisionViewModel viewModel) {
    super(viewModel);
  }

  @Override
  protected boolean isEnabled(@NotNull BranchState branchState) {
    if (branchState == null) {
      argumentNotNull(0);
    }
    // Only branches enable renaming. Tags and other ref kinds leave the action disabled.
    return branchState.getBranch().isBranch();
  }

  @Override
  protected void run(@NotNull BranchState branchState, @NotNull RepositoryInfo repository, @NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (branchState == null) {
      argumentNotNull(1);
    }
    if (repository == null) {
      argumentNotNull(2);
    }
    if (repoContext == null) {
      argumentNotNull(3);
    }
    if (context == null) {
      argumentNotNull(4);
    }

    RenameBranchAction.renameBranch(branchState.getBranch(), repository, context);
  }

  private static void argumentNotNull(int i) {
    // Indices 2, 3 and 4 report "1", "2" and "3". Indices 0 and 1 report "0".
    String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{i != 2 ? (i != 3 ? (i != 4 ? "0" : "3") : "2") : "1"});
    throw new IllegalArgumentException(message);
  }
}
