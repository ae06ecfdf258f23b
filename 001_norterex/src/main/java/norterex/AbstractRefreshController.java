/*
 * Binds a working-copy refresh controller to one WorkTreeModel and its repository directory, and
 * forwards each batch of paths the base class reports to the sink's onAdded together with that
 * model.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

abstract class AbstractRefreshController extends WorkingCopyUtils {
    private static final Logger2 LOGGER = Log.getLogger("sc.refresh.controller.model");
    private final WorkTreeModel model;
    private final Path path;
    private final RepositoryItemsListener sink;

    protected AbstractRefreshController(@NotNull WorkTreeModel model, @NotNull Path path, @NotNull FileMonitor monitor, @NotNull RepositoryItemsListener listener, @NotNull RefreshSettings settings, @NotNull Executor executor) {
        super(path, monitor, settings, executor);
        this.model = model;
        this.path = path;
        this.sink = listener;
    }

    @Override
    protected void refreshPaths(Set paths) {
        // The debug text is built inside a lambda and tagged with the controller's directory.
        LOGGER.debug(() -> {
            return "[" + this.path + "]: " + paths;
        });
        this.sink.onAdded(this.model, paths);
    }

}
