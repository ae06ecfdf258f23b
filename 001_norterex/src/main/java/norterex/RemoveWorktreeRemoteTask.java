/*
 * Runs the Git removal of one linked worktree and, if it succeeds, removes that worktree's entry
 * from the repository list. The command is created for worktreePath, which RemoveWorktreeAction
 * fills with the main repository path, and removes targetPath, the linked worktree's directory.
 * The order of the two Path constructor arguments therefore matters.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

class RemoveWorktreeRemoteTask extends SingleRepositoryOperation {
    final Path worktreePath;
    final Path targetPath;
    final Supplier serviceSupplier;
    final RepositoryListEntry entry;

    RemoveWorktreeRemoteTask(
        RepoPaths paths,
        final Path worktreePath,
        final Path targetPath,
        final Supplier supplier,
        final RepositoryListEntry entry
    ) {
        super(paths);

        this.worktreePath = worktreePath;
        this.targetPath = targetPath;
        this.serviceSupplier = supplier;
        this.entry = entry;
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
        // If removeWorktree throws GitException, no follow-up is returned and the entry stays in
        // the list.
        client.createLinkedWorktreeCommand(this.worktreePath).removeWorktree(this.targetPath, output.getMonitor());

        final Supplier supplier = this.serviceSupplier;
        final RepositoryListEntry entry = this.entry;
        // The locator is fetched only when the follow-up runs; exactly one entry is removed, and
        // an empty set is passed as the second argument.
        return scope -> ((RepositoryLocator) supplier.get()).removeAll(Collections.singleton(entry), Collections.emptySet());
    }

}
