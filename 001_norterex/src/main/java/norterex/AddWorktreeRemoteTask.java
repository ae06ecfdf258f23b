/*
 * Runs the Git command that creates the linked worktree, using the path and branch from the dialog
 * held by the owning AddWorktreeTask, then returns a follow-up step that passes the path to that
 * task's consumer.
 */
package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class AddWorktreeRemoteTask extends SingleRepositoryOperation {

    final AddWorktreeTask task;

    AddWorktreeRemoteTask(
        AddWorktreeTask task,
        RepoPaths repository3
    ) {
        super(repository3);
        this.task = task;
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

        // The path is read once, so the command and the consumer get the same value.
        final Path targetPath = task.dialog.getWorktreePath();

        client.createLinkedWorktreeCommand().addWorktree(
            targetPath,
            task.dialog.getSelectedBranch(),
            output.getMonitor(),
            progress
        );

        final Consumer consumer = task.consumer;
        // This step is reached only if addWorktree returned without throwing GitException, so the
        // consumer never sees a path that failed.
        return scope -> consumer.accept(targetPath);
    }
}
