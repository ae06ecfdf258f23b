/*
 * Menu action that adds a worktree for the repository behind the current revision view. performOn
 * passes the repository, executor and UI context to AddWorktreeAction.addWorktree along with a
 * callback. When the callback gets the new worktree path, it registers the path with the
 * repository locator under the selection's group, notifies the export listener and updates the
 * view model. The action applies whenever an action context is present.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevisionAddWorktreeAction extends ContextAwareAction {
  private final ExportListener listener;

  /**
   * Resolved inside the callback, each time a worktree is added, and cast to RepositoryLocator.
   */
  private final Supplier managerSupplier;

  private final RevisionViewModel context;

  public RevisionAddWorktreeAction(@NotNull RevisionViewModel context, @NotNull Supplier managerSupplier, @NotNull ExportListener listener) {
    super(context);
    if (context == null) {
      throwNullArgument(0);
    }

    if (managerSupplier == null) {
      throwNullArgument(1);
    }

    if (listener == null) {
      throwNullArgument(2);
    }

    this.context = context;
    this.managerSupplier = managerSupplier;
    this.listener = listener;
  }

  @Override
  protected boolean checkApplicable(@NotNull RepoContext state, @Nullable ActionContext context) {
    if (state == null) {
      throwNullArgument(3);
    }

    return context != null;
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

    PathRef selection = repoContext.getSelection();
    AddWorktreeAction.addWorktree(
        repoContext.getRepository(),
        chosen.getExecutor(),
        chosen.getUiContext(),
        (Consumer<Path>) path -> {
          RepositoryLocator locator = (RepositoryLocator) RevisionAddWorktreeAction.this.managerSupplier.get();
          // The group lookup in createNode and getOrAddRepository run together inside a single
          // runAtomically call on the same locator.
          locator.runAtomically(() -> locator.getOrAddRepository(path, this.createNode(selection, locator)));
          // The listener is told only after registration, then the view model is asked to update.
          RevisionAddWorktreeAction.this.listener.onExported(path, selection);
          RevisionAddWorktreeAction.this.context.update();
        }
    );
  }

  /**
   * Returns the locator's group for the selection's repository, which may be null;
   * getOrAddRepository receives it as the parent node for the new path.
   */
  @Nullable
  private ExpandableNode createNode(PathRef selection, RepositoryLocator locator) {
    // A selection without its own repository carries the repository it was opened from.
    RepositoryListEntry source = selection.getRepository();

    ExpandableNode node = locator.getGroup(source);
    return node;
  }

  /**
   * Indexes 1 and 2 report their own number; every other index, including the state and
   * repository-context checks, reports "0".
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
