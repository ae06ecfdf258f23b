/*
 * Updates a branch and then checks it out, as one repository operation. When a target is given,
 * the branch ref is first moved to the commit that target resolves to. The checkout then runs with
 * the shared history provider, settings and shell scope taken from the owning checkout action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Both steps use the repository client handed to runOnRepository, so the ref is already moved when
 * the checkout reads the branch.
 */
class BranchUpdateCheckoutTask extends SingleRepositoryOperation {
    final CommitRef3 target;
    final CommitRef3 branch;
    final JournalCheckoutAction action;

    BranchUpdateCheckoutTask(JournalCheckoutAction action, RepoPaths repo, CommitRef3 target, CommitRef3 branch) {
        super(repo);
        this.action = action;
        this.target = target;
        this.branch = branch;
    }

    @Nullable
    @Override
    protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient repository,
                                      @NotNull CommandOutputSink out, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink panel,
                                      @NotNull Flag monitor) throws GitException {
        // A null target skips the ref update, so the branch is checked out where it already
        // points.
        if (target != null) {
            repository.createRefCommand().updateRef(branch, repository.openRepository().requireCommit(target), null,
                    out.getMonitor());
        }

        CheckoutOperation.performCheckout(branch, false, null, false, null, context, repository,
                out, listener, "Check Out",
                action.options.getHistoryProvider(),
                action.context, action.options,
                action.options.getGitSettings(),
                panel, monitor, action.context.getShellScope());
        // Null means no follow-up task is scheduled once the checkout finishes.
        return null;
    }
}
