package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches all commits of one remote of a shallow repository ("unshallow") through a client
 * environment, then reports the whole repository as updated.
 */
class RemoteDeleteTask implements CommandHandler {

    private final RepositoryInfo repository;
    private final RemoteRefs remote;

    public RemoteDeleteTask(@NotNull RepositoryInfo repository, @NotNull RemoteRefs remote) {
        this.repository = repository;
        this.remote = remote;
    }

    @Override
    public @NotNull Set getCommandNames() {
        // The task is keyed by the repository path, so it is identified with other commands on the
        // same repository.
        return Collections.singleton(repository.getRootPath());
    }

    @Override
    public EdtTask execute(@NotNull RepositoryClientFactory clientEnvironmentFactory,
                                 @NotNull CommandOutputSink commandOutput,
                                 @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressSink, @NotNull Flag flag) throws GitException {
        // The client environment is closed before the change is announced, so listeners only see
        // the state after the fetch.
        try (RepositoryClient clientEnvironment = clientEnvironmentFactory.createClientEnvironment(repository)) {
            clientEnvironment.createRemoteFetch().fetchUnshallow(remote, commandOutput.getMonitor(), progressSink);
        }
        changeListener.notifyChanged(new ChangedEvent(repository, FsPath.ROOT), ChangeType.EMPTY, false);
        return null;
    }
}
