/*
 * Removes the linked worktree that is currently selected. checkAndRemove refuses with a message
 * when the worktree state has an error or the entry is not single-use, and otherwise passes the
 * main path and the worktree path on. runFor's consumer makes this entry the only open repository
 * and calls removeWorktree, which queues a RemoveWorktreeRemoteTask. That task runs Git against
 * the main path and then removes the entry from the list.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class RemoveWorktreeAction extends RepositoryActionBase {
    /**
     * Checks the worktree state and passes the main path and the worktree path to the
     * provided {@code consumer} if the worktree can be removed.
     */
    public static void checkAndRemove(
        @NotNull final RepositoryInfo linked,
        @NotNull final RepositoryListEntry entry,
        @NotNull final ActionContext3 context,
        @NotNull final BiConsumer consumer
    ) {
        final LinkedWorktrees worktrees = linked.getLinkedWorktrees();
        // Repositories without linked-worktree info are ignored silently; isEnabledFor already
        // excludes them.
        if (worktrees == null) {
            return;
        }

        final String message = worktrees.getLabel();
        // A non-null label holds the error text shown under Details.
        if (message != null) {
            final MessageDialog2 dialog = MessageDialog2.warn(
                "sgWorktreeRemoveStateError",
                "Remove Worktree",
                "The worktree state contains an error!",
                "Details: " + message + "\n\nIf in doubt, please contact " + GitUser.getCommitterName() + ".",
                false,
                context.getShellScope()
            );
            dialog.show(OptionHandler.NO_OP);
            return;
        }

        final Path mainPath = worktrees.getMainPath();
        final Path workDir = linked.getRootPath();
        // Precondition: the main working tree itself is never removed; isEnabledFor applies the
        // same rule.
        Assertions.assertTrue(!mainPath.equals(workDir));

        // When the entry is not single-use, the user is asked to close the worktree in the other
        // windows, and nothing is removed.
        if (!entry.isSingleUse()) {
            final MessageDialog2 dialog = MessageDialog2.info(
                "sgWorktreeRemoveCloseInOther",
                "Remove Worktree",
                "Please close the worktree in all other windows before removing it.",
                "The worktree only can be removed if it is not open in any other NorteRex window.",
                false,
                context.getShellScope()
            );
            dialog.show(OptionHandler.NO_OP);
            return;
        }

        // The consumer gets (mainPath, workDir) in that order, and removeAndClose takes them the
        // same way.
        consumer.accept(mainPath, workDir);
    }

    /**
     * Queues the removal; mainPath becomes the path the Git command is created for, and workDir is
     * the worktree to remove.
     */
    public static void removeWorktree(
        @NotNull final Path mainPath,
        @NotNull final Path workDir,
        @NotNull final RepositoryListEntry entry,
        @NotNull final RepositoryInfo repository3,
        @NotNull final ActionContext3 context,
        @NotNull final Supplier locator
    ) {
        final CommandContext taskRunner = context.getCommandContext();
        taskRunner.registerCommand(
            new RemoveWorktreeRemoteTask(repository3, mainPath, workDir, locator, entry),
            new OperationName("Remove Worktree")
        );
    }


    private final RepositoryHistory history;

    public RemoveWorktreeAction(
        final RepositoryHistory history,
        final ActionContext2 context,
        final ActionOptions actionOptions
    ) {
        super(context, actionOptions);
        this.history = history;
    }

    @Override
    public boolean isEnabledFor(@NotNull final RepositoryActionContext context) {
        final RepositoryListEntry repository = context.getState().getPrimaryRef();
        if (repository == null) {
            return false;
        }

        final RepositoryInfo repository3 = context.getRepositoryOrNull();
        if (repository3 == null) {
            return false;
        }

        final LinkedWorktrees worktrees = repository3.getLinkedWorktrees();
        if (worktrees == null) {
            return false;
        }

        final Path workDir = repository3.getRootPath();
        final Path mainPath = worktrees.getMainPath();
        // Equal paths mean the selection is the main working tree, so the action is enabled only
        // for a linked worktree.
        return !mainPath.equals(workDir);
    }

    @Override
    public void runFor(@NotNull final RepositoryActionContext context) {
        final RepositoryListEntry repository = context.getState().getPrimaryRef();
        if (repository == null) {
            return;
        }

        final RepositoryInfo repository3 = context.getRepositoryOrNull();
        if (repository3 == null) {
            return;
        }

        checkAndRemove(repository3, repository, repositoryModel,
            (BiConsumer<Path, Path>) (path, value) -> removeAndClose(path, value, repository3, repository));
    }

    /**
     * Makes repository the only open repository before queuing the removal, and passes a Supplier
     * so the locator is read from history only when the removal finishes.
     */
    private void removeAndClose(
        final Path mainPath,
        final Path workDir,
        final RepositoryInfo repository3,
        final RepositoryListEntry repository
    ) {
        this.history.setOpenRepositories(Collections.singleton(repository));

        final RepositoryHistory history = this.history;
        removeWorktree(mainPath, workDir, repository, repository3, repositoryModel, () -> history.getRepositoryLocator());
    }
}
