/*
 * Background command that renames a remote from the task's old name to a new one through a client
 * environment, then reports a change at the repository root. Its command names contain only the
 * repository root path.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RenameRemoteOperation implements CommandHandler {

    final String newName;
    final RenameRemoteTask task;

    RenameRemoteOperation(RenameRemoteTask task, String newName) {
        this.task = task;
        this.newName = newName;
    }

    @Override
    public @NotNull Set getCommandNames() {
        return Collections.singleton(this.task.repository.getRootPath());
    }

    @Override
    public EdtTask execute(@NotNull RepositoryClientFactory environmentFactory, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progressSink, @NotNull Flag flag) throws GitException {
        // If rename throws, the GitException propagates and no change is announced; otherwise the
        // environment is closed before listeners are notified.
        try (RepositoryClient clientEnv = environmentFactory.createClientEnvironment(this.task.repository)) {
            clientEnv.createRemoteCommand().rename(this.task.oldName, this.newName, output.getMonitor());
        }
        listener.notifyChanged(new ChangedEvent(this.task.repository, FsPath.ROOT), ChangeType.EMPTY, true);
        return null;
    }
}
