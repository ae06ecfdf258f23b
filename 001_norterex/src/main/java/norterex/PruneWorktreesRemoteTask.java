/*
 * Runs Git's worktree prune, then works out which of the previously known worktree directories
 * disappeared and removes their entries from the repository list. stalePaths starts as every work
 * directory seen before the prune; subtracting the directories still present afterwards leaves
 * only the pruned ones. For example, before {A, B, C} and after {A} leaves B and C to look up.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

class PruneWorktreesRemoteTask extends SingleRepositoryOperation {


    final Set stalePaths;
    final Supplier serviceSupplier;

    PruneWorktreesRemoteTask(
        final RepoPaths repository,
        final Set value,
        final Supplier supplier
    ) {
        super(repository);
        this.stalePaths = value;
        this.serviceSupplier = supplier;
    }

    @Override
    protected EdtTask runOnRepository(
        @NotNull final TaskContext context,
        @NotNull final RepositoryClient client,
        @NotNull final CommandOutputSink output,
        @NotNull final RepositoryChangeListener listener,
        @NotNull final ProgressSink progress,
        @NotNull final Flag stop
    ) throws GitException {

        // The prune has to run before the repository is reopened, so that the reread worktree list
        // reflects it.
        client.createLinkedWorktreeCommand().pruneWorktrees(output.getMonitor());
        final LinkedWorktrees worktrees = LinkedWorktrees.openFromRepository(client.openRepository());
        if (worktrees != null) {
            // Changes the shared set in place; if the reopened repository reports no linked
            // worktrees, every captured path stays in the set.
            this.stalePaths.removeAll(worktrees.getWorkDirs());
        }

        final Set value = this.stalePaths;
        final Supplier supplier = this.serviceSupplier;
        return scope -> {
            // If nothing was pruned, the locator is not fetched and the list is left untouched.
            if (value.isEmpty()) {
                return;
            }

            final RepositoryLocator cache = (RepositoryLocator) supplier.get();
            final Set<RepositoryListEntry> removed = new HashSet<>(value.size());
            cache.runReadOnly(() -> {
                for (Path path : (Set<Path>) value) {
                    final RepositoryListEntry entry = cache.findRepository(path);
                    // Favorite entries stay in the list even when their worktree was pruned.
                    if (entry != null && !entry.isFavorite()) {
                        removed.add(entry);
                    }
                }
            });
            // All removals go in one batch so the cache changes only once; removeAll tells its
            // listeners outside the lock (the index cache's, which a background read may hold).
            cache.removeAll(removed, Collections.emptySet());
        };
    }
}
