/*
 * Deletes each listed temp directory in list order and then drops it from the registry, logging
 * each attempt and any failed deletion.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

/**
 * Task that effectively wipes the passed directories.
 */
class TempDirWipeTask implements Runnable {

    private final Logger2 log;
    final List dirs;
    final TempDirRegistry registry;

    TempDirWipeTask(TempDirRegistry registry, List dirs) {
        this.registry = registry;
        this.dirs = dirs;
        log = Log.getLogger("tempDirWipe");
    }

    @Override
    public void run() {
        for (String staleTempDir :  (List<String>) dirs) {
            log.info("Wiping temp dir " + staleTempDir);

            // A string that does not convert to a path skips deletion but is still removed from
            // the registry below.
            Path dir = PathUtils.toPathOrNull(staleTempDir);

            if (dir != null) {
                if (!TempPathProvider.deleteDirectory(dir, true)) {
                    log.warn("Could not successfully wipe temp dir " + staleTempDir);
                }
            }

            // the entry is removed even if wiping failed
            registry.remove(staleTempDir);
        }
    }
}
