package norterex;

import java.util.Set;
import java.util.function.Supplier;

/**
 * Confirm handler of the prune question: affirming schedules the prune of the obsolete worktrees.
 */
class PruneWorktreesConfirmation extends OptionHandler2 {
    final PruneWorktreesJob owner;
    final RepositoryInfo repository;
    final Set stalePaths;
    final Supplier serviceSupplier;
    final ActionContext3 context;

    PruneWorktreesConfirmation(
        PruneWorktreesJob owner,
        RepositoryInfo repository,
        Set stalePaths,
        Supplier serviceSupplier,
        ActionContext3 context
    ) {
        this.owner = owner;
        this.repository = repository;
        this.stalePaths = stalePaths;
        this.serviceSupplier = serviceSupplier;
        this.context = context;
    }

    @Override
    protected void resetCache() {
        PruneWorktreesAction.schedulePrune(this.repository, this.stalePaths, this.serviceSupplier, this.context);
    }
}
