/*
 * Updates submodules through SubmodulesUpdater. runBlame does the work and can be called on its
 * own, and executeForFiles is the ListOperation entry point that feeds it the client's repository
 * and the checkouts handled in this pass.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameCommand extends ListOperation {
    private final OperationHost factory;
    private final ExecutorProvider workingDirProvider;

    /**
     * Creates the updater for the given paths and starts the update with the caller's init and
     * update settings. checkoutPaths may be null, and stop is passed on so the update can be
     * interrupted.
     */
    public static void runBlame(@NotNull final RepoPaths paths, @NotNull final ClientEnvironmentCache shell, @Nullable final Collection checkoutPaths,
                                final boolean allowInit, final OnOffAlways update, @NotNull final CommandOutputSink out,
                                @NotNull final RepositoryChangeListener changeListener, @NotNull final OperationHost factory,
                                @NotNull final ExecutorProvider workingDirProvider, @NotNull final ProgressSink progressListener, @NotNull final Flag stop)
            throws GitException {
        SubmodulesUpdater.create(paths, true, shell, factory, workingDirProvider)
                .updateSubmodules(checkoutPaths, allowInit, false, update, true, changeListener, out.getMonitor(), progressListener, stop);
    }

    public BlameCommand(@NotNull final Collection checkouts, @NotNull final OperationHost factory,
                        @NotNull final ExecutorProvider workingDirProvider) {
        super(checkouts);
        this.factory = factory;
        this.workingDirProvider = workingDirProvider;
    }

    @Override
    @Nullable
    protected EdtTask executeForFiles(final List doneCheckouts, final RepositoryClient client, final CommandOutputSink out,
                              final ChangeTracker tracker, final ProgressSink progressListener, final Flag stop) throws GitException {
        // Always allows initialising submodules and uses OnOffAlways.always as the update mode.
        // The tracker serves as the change listener, and the null result means no follow-up UI
        // task.
        runBlame(client.getRepository(), ClientEnvironmentCache.fromEnvironment(client), doneCheckouts, true, OnOffAlways.always, out, tracker,
                this.factory, this.workingDirProvider, progressListener, stop);
        return null;
    }
}
