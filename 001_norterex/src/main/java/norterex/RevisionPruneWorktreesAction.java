/*
 * Action that prunes the current repository's worktrees by passing the repository, the supplier,
 * the executor and the UI context to PruneWorktreesAction.prune. It applies only with an action
 * context and when the repository reports a non-null set of linked worktrees. performOn does
 * nothing when the context is null.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevisionPruneWorktreesAction extends ContextAwareAction {
  /**
   * Handed to PruneWorktreesAction.prune unresolved; get is never called here.
   */
  private final Supplier supplier;

  public RevisionPruneWorktreesAction(@NotNull RevisionViewModel context, @NotNull Supplier supplier) {
    super(context);
    if (context == null) {
      throwNullArgument(0);
    }

    if (supplier == null) {
      throwNullArgument(1);
    }

    this.supplier = supplier;
  }

  @Override
  protected boolean checkApplicable(@NotNull RepoContext repoContext, @Nullable ActionContext context) {
    if (repoContext == null) {
      throwNullArgument(2);
    }

    return context != null && repoContext.getRepository().getLinkedWorktrees() != null;
  }

  @Override
  protected void performOn(@NotNull RepoContext repoContext, @Nullable ActionContext context) {
    if (repoContext == null) {
      throwNullArgument(3);
    }

    if (context == null) {
      return;
    }

    PruneWorktreesAction.prune(repoContext.getRepository(), this.supplier, context.getExecutor(), context.getUiContext());
  }

  /**
   * Index 1, the supplier check, reports "1"; every other index reports "0".
   */
  private static void throwNullArgument(int nmr) {
    Object[] format = new Object[]{"0"};
    label0:
    switch (nmr) {
      case 1:
        format = new Object[]{"1"};
        break label0;
    }

    IllegalArgumentException arg = new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", format));
    throw arg;
  }
}
