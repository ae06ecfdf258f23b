/*
 * Copies the display name of the ref selected in the tree to the clipboard through the UI context.
 * It keeps the base class's default enabling, so a selection is all it needs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CopySelectedRefNameAction extends RefOperationAction {
  public CopySelectedRefNameAction(RevisionViewModel viewModel) {
    super(viewModel);
  }

  @Override
  protected void run(@NotNull BranchState branchState, @NotNull RepositoryInfo repository, @NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (branchState == null) {
      argumentNotNull(0);
    }
    if (repository == null) {
      argumentNotNull(1);
    }
    if (repoContext == null) {
      argumentNotNull(2);
    }
    if (context == null) {
      argumentNotNull(3);
    }
    // Copies the ref name; repository and repoContext are only null-checked.
    context.getUiContext().copyToClipboard(branchState.getBranch().getDisplayName());
  }

  private static void argumentNotNull(int i) {
    // Index 1 reports "1", 2 reports "2", 3 reports "3" and 0 reports "0", so each message names
    // the position of the parameter in run.
    String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{i != 1 ? (i != 2 ? (i != 3 ? "0" : "3") : "2") : "1"});
    throw new IllegalArgumentException(message);
  }
}
