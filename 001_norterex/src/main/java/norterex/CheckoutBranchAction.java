/*
 * Offers checkout of the ref selected in the tree. The action is enabled only when that ref is not
 * checked out and is branch-like. Running it passes the ref, the repository, the stored opener,
 * the UI context and the inherited error handler to CheckoutAction.checkoutCommit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CheckoutBranchAction extends RefOperationAction {
  /**
   * Opener handed to every checkout. The constructor rejects null, so run can pass it on without
   * checking it again.
   */
  @NotNull
  private final ResourceOpener config;

  public CheckoutBranchAction(@NotNull ResourceOpener config, RevisionViewModel viewModel) {
    super(viewModel);
    if (config == null) {
      argumentNotNull(0);
    }
    this.config = config;
  }

  @Override
  protected boolean isEnabled(@NotNull BranchState branchState) {
    if (branchState == null) {
      argumentNotNull(1);
    }
    return !branchState.isCheckedOut() && branchState.getBranch().isBranchLike();
  }

  @Override
  protected void run(@NotNull BranchState branchState, @NotNull RepositoryInfo repository, @NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (branchState == null) {
      argumentNotNull(2);
    }
    if (repository == null) {
      argumentNotNull(3);
    }
    if (repoContext == null) {
      argumentNotNull(4);
    }
    if (context == null) {
      argumentNotNull(5);
    }
    CheckoutAction.checkoutCommit(branchState.getBranch(), repository, config, context, context.getUiContext(), getErrorHandler());
  }

  private static void argumentNotNull(int i) {
    // Maps the check index to the parameter position named in the message. For example, 3 gives
    // "1", 4 gives "2" and 5 gives "3", while indices 0, 1 and 2 all give "0".
    String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{i != 3 ? (i != 4 ? (i != 5 ? "0" : "3") : "2") : "1"});
    throw new IllegalArgumentException(message);
  }
}
