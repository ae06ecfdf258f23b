/*
 * Action that removes the linked worktree of the repository selected in the revision view. It
 * applies only with an action context and when the repository has linked worktrees whose main path
 * differs from its root path. performOn calls RemoveWorktreeAction.checkAndRemove, and the removal
 * itself runs in the callback it receives. That callback notifies the listener of the removed
 * entry and then supplies the repository locator.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevisionRemoveWorktreeAction extends ContextAwareAction {
  private final Supplier supplier;

  private final ExportListener listener;

  public RevisionRemoveWorktreeAction(@NotNull RevisionViewModel context, @NotNull Supplier supplier, @NotNull ExportListener listener) {
    super(context);
    if (context == null) {
      throwNullArgument(0);
    }

    if (supplier == null) {
      throwNullArgument(1);
    }

    if (listener == null) {
      throwNullArgument(2);
    }

    this.supplier = supplier;
    this.listener = listener;
  }

  @Override
  protected boolean checkApplicable(@NotNull RepoContext state, @Nullable ActionContext context) {
    if (state == null) {
      throwNullArgument(3);
    }

    if (context == null) {
      return false;
    } else {
      RepositoryInfo repository = state.getRepository();
      LinkedWorktrees worktrees = repository.getLinkedWorktrees();
      if (worktrees == null) {
        return false;
      } else {
        Path commonPath = repository.getRootPath();
        // Example: when getRootPath equals the linked worktrees' main path, this returns false and
        // the action is not offered.
        return !worktrees.getMainPath().equals(commonPath);
      }
    }
  }

  @Override
  protected void performOn(@NotNull RepoContext repoContext, @Nullable ActionContext context) {
    if (repoContext == null) {
      throwNullArgument(4);
    }

    ActionContext chosen = context;
    if (chosen == null) {
      return;
    }

    RepositoryListEntry destination = repoContext.getSelection().getRepository();
    // A selection with no repository entry leaves nothing to remove, so the action returns without
    // effect.
    if (destination == null) {
      return;
    }

    RepositoryInfo commonRepo = repoContext.getRepository();
    // The source and target paths reach removeWorktree only through this callback, so removal
    // depends on checkAndRemove invoking it.
    RemoveWorktreeAction.checkAndRemove(commonRepo, destination, chosen.getExecutor(), (BiConsumer<Path, Path>) (source, target) -> {
      ActionContext3 executor = chosen.getExecutor();
      RemoveWorktreeAction.removeWorktree(source, target, destination, commonRepo, executor, () -> {
        // The listener receives just the removed entry before the locator is fetched and returned
        // to removeWorktree.
        this.listener.notifyChanged(Set.of(destination));
        return (RepositoryLocator) this.supplier.get();
      });
    });
  }

  /**
   * Indexes 1 and 2 report their own number; every other index reports "0".
   */
  private static void throwNullArgument(int nmr) {
    Object[] format = new Object[]{"0"};
    label0:
    switch (nmr) {
      case 1:
        format = new Object[]{"1"};
        break label0;
      case 2:
        format = new Object[]{"2"};
        break label0;
    }

    IllegalArgumentException arg = new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", format));
    throw arg;
  }
}
