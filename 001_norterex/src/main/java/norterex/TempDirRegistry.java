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
        // Directory paths are persisted in this preferences group, so they survive a restart.
        store = parent.getOrAddGroup(prefsId);
    }

    /**
     * Schedules wiping of all directories that are still registered.
     *
     * @param notifications Notifications component to control automatic error reporting
     * @param executor      The executor to use
     */
    public void scheduleWipe(NotificationService notifications, Executor executor) {
        // A snapshot is read now; directories added after this call are not part of this wipe.
        List<String> staleDirs = ConfigUtils.readValues(store);

        executor.execute(new WipeStaleTask(this, staleDirs, executor, notifications));
    }

    /**
     * Registers the given directory for later wiping.
     */
    public void addPath(Path dir) {
        add(PathUtils.getAbsolutePath(dir));
    }

    void wipeStale(List dirs, Executor executor) {
        executor.execute(new TempDirWipeTask(this, dirs));
    }

    private void add(String tempDirPath) {
        store.write(() -> {
            // LinkedHashSet keeps insertion order and drops duplicates, so a path is stored at
            // most once.
            Set<String> updated = new LinkedHashSet<>(ConfigUtils.readValues(store));

            // The group is rewritten only when the path was new.
            if (updated.add(tempDirPath)) {ConfigUtils.writeValues(updated, store);}
            return null;
        });
    }

    final void remove(String staleTempDir) {
        store.write(() -> {
            List<String> dirs = ConfigUtils.readValues(store);

            // Removes only the first equal entry, which is enough because add keeps entries
            // unique.
            if (dirs.remove(staleTempDir)) {ConfigUtils.writeValues(dirs, store);}
            return null;
        });
    }
}
