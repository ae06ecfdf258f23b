package norterex;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Keeps a persistent list of temp directories so that they can be wiped later.
 */
public final class TempDirRegistry {

    private final PrefsGroup store;

    public TempDirRegistry(String prefsId, PrefsNode parent) {
        store = parent.getOrAddGroup(prefsId);
    }

    /**
     * Schedules wiping of all directories that are still registered.
     *
     * @param notifications Notifications component to control automatic error reporting
     * @param executor      The executor to use
     */
    public void scheduleWipe(NotificationService notifications, Executor executor) {
        List<String> staleDirs = ConfigUtils.readStrings(store);

        executor.execute(new WipeStaleTask(this, staleDirs, executor, notifications));
    }

    /**
     * Registers the given directory for later wiping.
     */
    public void addPath(Path dir) {
        add(PathUtils.getAbsolutePath(dir));
    }

    private void wipeStale(List dirs, Executor executor) {
        executor.execute(new TempDirWipeTask(this, dirs));
    }

    private void add(String tempDirPath) {
        store.modify(() -> {
            Set<String> updated = new LinkedHashSet<>(ConfigUtils.readStrings(store));

            if (updated.add(tempDirPath)) {ConfigUtils.writeStrings(updated, store);}
            return null;
        });
    }

    final void remove(String staleTempDir) {
        store.modify(() -> {
            List<String> dirs = ConfigUtils.readStrings(store);

            if (dirs.remove(staleTempDir)) {ConfigUtils.writeStrings(dirs, store);}
            return null;
        });
    }
}
