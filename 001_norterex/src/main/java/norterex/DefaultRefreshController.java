/*
 * Concrete refresh controller that keeps a reference to its RefreshManager and lets the manager
 * decide how each directory is monitored.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultRefreshController extends AbstractRefreshController {
    final RefreshManager owner;

    DefaultRefreshController(RefreshManager owner, WorkTreeModel model, Path path, FileMonitor monitor, RepositoryItemsListener sink, RefreshSettings settings, Executor executor) {
        super(model, path, monitor, sink, settings, executor);
        this.owner = owner;
    }

    @Override
    @Nullable
    protected VirtualFileMonitor createMonitor(@NotNull Path path, @NotNull FileMonitor monitor, @NotNull FileChangeListener listener) throws IOException {
        // Delegates to the manager's abstract createController, so a null result or an IOException
        // passes straight back to the caller.
        return this.owner.createController(path, monitor, listener);
    }
}
