package norterex;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Hands the temp directories left over from earlier runs to a wipe task on the executor.
 */
class WipeStaleTask implements Runnable {

    final TempDirRegistry registry;
    final List staleDirs;
    final Executor executor;

    WipeStaleTask(TempDirRegistry registry, List staleDirs, Executor executor, NotificationService notifications) {
        this.registry = registry;
        this.staleDirs = staleDirs;
        this.executor = executor;
    }

    @Override
    public void run() {
        // The registry is not called when no stale directories were found.
        if (!staleDirs.isEmpty()) {
            registry.wipeStale(staleDirs, executor);
        }
    }
}
