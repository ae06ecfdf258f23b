/*
 * Deletes the selected ref by wrapping its state in a one-element list and handing it to
 * DeleteRefsAction.integrate. This lets the single-ref case reuse the path that takes a collection
 * of refs.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteSingleRefAction extends RefOperationAction {
  public DeleteSingleRefAction(RevisionViewModel viewModel) {
    super(viewModel);
  }

  @Override
  protected boolean isEnabled(@NotNull BranchState branchState) {
    if (branchState == null) {
      argumentNotNull(0);
    }
    // The ref that is checked out disables the action, so any other selected ref can be deleted.
    return !branchState.isCheckedOut();
  }

  @Override
  protected boolean isStateAllowed(@Nullable ValidityStatus state) {
    // Accepts every state the base class accepts, plus BARE. A null state is decided by the base
    // class alone.
    return super.isStateAllowed(state) || state == ValidityStatus.BARE;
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
    DeleteRefsAction.integrate(Collections.singletonList(branchState), repository, context);
  }

  private static void argumentNotNull(int i) {
    // Indices 2, 3 and 4 report positions "1", "2" and "3". Indices 0 and 1 both report "0".
    String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{i != 2 ? (i != 3 ? (i != 4 ? "0" : "3") : "2") : "1"});
    throw new IllegalArgumentException(message);
  }
}
