/*
 * Starts pruning obsolete linked worktrees. prune stops with a warning when the worktree state
 * reports an error. Otherwise it snapshots the current worktree directories and submits a
 * PruneWorktreesJob, which asks Git what can be pruned and asks the user to confirm. schedulePrune
 * queues the PruneWorktreesRemoteTask that runs the prune and removes vanished paths from the
 * repository list. The locator is passed as a Supplier, so it is fetched from RepositoryHistory
 * only when it is needed.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class PruneWorktreesAction extends RepositoryActionBase {

    public static void prune(
        final RepositoryInfo repository,
        final Supplier locator,
        final ActionContext3 context,
        final ActionOptions options
    ) {

        final LinkedWorktrees worktrees = repository.getLinkedWorktrees();
        // Without linked-worktree info there is nothing to prune, and no message is shown.
        if (worktrees == null) {
            return;
        } else {
            // A non-null label is treated as the error text of the worktree state and shown under
            // Details.
            final String message = worktrees.getLabel();
            if (message != null) {
                final MessageDialog2 dialog = MessageDialog2.warn(
                    "sgWorktreePruneStateError",
                    "Prune Obsolete Worktrees",
                    "The worktree state contains an error!",
                    "Details: " + message + "\n\nIf in doubt, please contact " + GitUser.getCommitterName() + ".",
                    false,
                    context.getShellScope()
                );
                dialog.show(OptionHandler.NO_OP);
                return;
            } else {
                // Copied into a mutable HashSet because the remote task later removes the paths
                // that still exist, leaving only the pruned ones.
                final Set<Path> queried = new HashSet<>(worktrees.getWorkDirs());
                context.getCommandContext().submit(new PruneWorktreesJob(repository, context, options, queried, locator));
            }
        }
    }

    private final RepositoryHistory history;

    public PruneWorktreesAction(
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
        // Enabled only when the repository has linked-worktree info, which matches prune's first
        // check.
        return repository3 != null && repository3.getLinkedWorktrees() != null;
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

        final RepositoryHistory history = this.history;
        // The anonymous Supplier delays reading the locator from history until it is actually
        // called.
        prune(repository3, new Supplier() {
            @Override
            public Object get() {
                return history.getRepositoryLocator();
            }
        }, repositoryModel, this.repositorySettings);
    }

    /**
     * Queues the actual prune; value must be the mutable snapshot of work directories taken by
     * prune, because the task edits it in place.
     */
    static void schedulePrune(
        final RepoPaths repository,
        final Set value,
        final Supplier locator,
        final ActionContext3 context
    ) {

        final CommandContext taskRunner = context.getCommandContext();
        taskRunner.registerCommand(
            new PruneWorktreesRemoteTask(repository, value, locator),
            new OperationName("Prune Worktrees")
        );
    }
}
