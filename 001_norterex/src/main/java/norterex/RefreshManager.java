/*
 * Keeps one DefaultRefreshController per registered WorkTreeModel in a map guarded by the instance
 * lock, and serves refresh requests, pending-path snapshots and an all-idle check from that map.
 * Subclasses supply createController, which each controller calls back to set up its monitoring.
 * Starting and disposing controllers are handed to the executor, so they run outside the lock and
 * after the map has already changed.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class RefreshManager {
    private static final Logger2 LOGGER = Log.getLogger("norterex.refresh");
    private final Map controllers = new HashMap();
    private final RepositoryItemsListener sink;
    private final Executor executor;
    private final FileMonitor monitor;
    private final RefreshSettings settings;

    protected abstract VirtualFileMonitor createController(@NotNull Path path, @NotNull FileMonitor monitor, @NotNull FileChangeListener listener) throws IOException;

    protected RefreshManager(@NotNull RepositoryItemsListener sink, @NotNull Executor executor, @NotNull FileMonitor monitor, @NotNull RefreshSettings settings) {
        this.sink = sink;
        this.executor = executor;
        this.monitor = monitor;
        this.settings = settings;
    }

    public synchronized void register(@NotNull final WorkTreeModel model) {
        // Registering the same model twice trips this assertion, because put would otherwise
        // replace the first controller without disposing it.
        Assertions.assertTrue(!this.controllers.containsKey(model));
        Path rootPath = model.getRepositoryDirectory();
        final DefaultRefreshController ctrl = new DefaultRefreshController(this, model, rootPath, this.monitor, this.sink, this.settings, this.executor);
        this.controllers.put(model, ctrl);
        this.executor.execute(() -> {
            ctrl.start();
        });
    }

    public synchronized void unregister(WorkTreeModel model) {
        // The controller is removed first, so refresh and getPendingPaths see the model as gone at
        // once, while disposal happens later on the executor; unknown models are ignored.
        final AbstractRefreshController ctrl = (AbstractRefreshController)this.controllers.remove(model);
        if (ctrl != null) {
            this.executor.execute(() -> {
                ctrl.dispose();
            });
        }
    }

    public synchronized void refresh(WorkTreeModel model) {
        AbstractRefreshController ctrl = (AbstractRefreshController)this.controllers.get(model);
        if (ctrl != null) {
            ctrl.requestRefresh();
        }
    }

    @Nullable
    public synchronized Set getPendingPaths(WorkTreeModel model) {
        AbstractRefreshController ctrl = (AbstractRefreshController)this.controllers.get(model);
        // Returns a new HashSet copy that callers may change freely; null tells callers the model
        // is not registered.
        return ctrl == null ? null : new HashSet(ctrl.getChangedPaths());
    }

    public boolean canRefreshAll(Collection models) {
        try {
            // Returns true only when the monitor collects changes, has not failed and every model
            // has a registered idle controller. An empty collection then gives true, and an
            // IOException from the monitor gives false.
            if (this.monitor.collectChanges() && !this.monitor.isFailed()) {
                Iterator iterator = models.iterator();

                WorkTreeModel model;
                AbstractRefreshController ctrl;
                do {
                    if (!iterator.hasNext()) {
                        return true;
                    }

                    model = (WorkTreeModel)iterator.next();
                    ctrl = (AbstractRefreshController)this.controllers.get(model);
                    if (ctrl == null) {
                        LOGGER.warn("No controllers registered for " + model.getRepositoryDirectory() + ".");
                        return false;
                    }
                } while(ctrl.isIdle());

                return false;
            } else {
                return false;
            }
        } catch (IOException e) {
            LOGGER.warn(e.getMessage(), e);
            return false;
        }
    }

}
