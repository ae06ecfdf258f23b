/*
 * Background step of the prune flow: opens a client for the repository, asks Git for prunable
 * worktrees, and returns a step that either reports that nothing is obsolete or lists the
 * candidates in a confirmation dialog. The dialog's answer goes to PruneWorktreesConfirmation
 * along with the path snapshot and the locator supplier, which this class only carries along.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

class PruneWorktreesJob implements ConfigTask {

    final RepositoryInfo repository;
    final ActionContext3 context;
    final ActionOptions options;
    /**
     * Work directories captured before pruning, passed on unchanged.
     */
    final Set stalePaths;
    final Supplier serviceSupplier;

    PruneWorktreesJob(
        RepositoryInfo repository,
        final ActionContext3 context,
        final ActionOptions options,
        Set stalePaths,
        Supplier serviceSupplier
    ) {

        this.repository = repository;
        this.context = context;
        this.options = options;
        this.stalePaths = stalePaths;
        this.serviceSupplier = serviceSupplier;
    }

    @Override
    public EdtTask run(
        @NotNull final RepositoryClientFactory clientEnvironments,
        @NotNull final ProgressSink progress,
        @NotNull final Flag stop,
        @NotNull final ShellScope dialogScope
    ) throws GitException {

        // try-with-resources closes the client after the listing; the returned lambda uses only
        // the list already fetched, never the client.
        try (RepositoryClient client = clientEnvironments.createClientEnvironment(this.repository)) {
            final List<LinkedWorktree> obsoleteWorktrees = client
                .createLinkedWorktreeCommand()
                .listPrunableWorktrees(OutputListener.ECHO);

            return scope -> {
                // An empty list ends with an info message, and the confirmation dialog is never
                // opened.
                if (obsoleteWorktrees.isEmpty()) {
                    MessageDialog2.info(
                        "sgWorktreePruneNoWorktree",
                        "Prune Obsolete Worktrees",
                        "No worktree to prune.",
                        "All your worktrees are still available.",
                        false,
                        scope
                    ).show(OptionHandler.NO_OP);
                    return;
                }

                final List<String> labels = new ArrayList<>(obsoleteWorktrees.size());
                for (LinkedWorktree entry : obsoleteWorktrees) {
                    // Each label is the display form of the work directory followed by Git's
                    // detail text in parentheses.
                    labels.add(PathFormatter.create().toDisplayString(entry.getLocation().getWorkDir()) + " (" + entry.getDetail().getText() + ")");
                }

                final ListDialog dialog = new ListDialog(
                    labels,
                    "sgWorktreePruneWorktrees",
                    "Prune Obsolete Worktrees",
                    "Do you want to prune following worktrees?",
                    "Git reported following worktrees as obsolete:",
                    "Prune Worktrees",
                    this.context.getShellScope()
                );
                // Links the dialog to the "worktree.prune" key in the option store taken from
                // options.
                dialog.setRememberKey("worktree.prune", this.options.getOptionStore());
                // The confirmation gets this job plus the unchanged snapshot, supplier and
                // context.
                dialog.open(new PruneWorktreesConfirmation(
                    this,
                    this.repository,
                    this.stalePaths,
                    this.serviceSupplier,
                    this.context
                ));
            };
        }
    }
}
