/*
 * Chooses which directories and files the WatchService backend leaves out; DEFAULT excludes
 * nothing.
 */
package norterex;

import java.nio.file.Path;

public interface ExclusionPolicy {
    DirectoryExcluder EXCLUDE_NOTHING = (dir) -> false;

    ExclusionPolicy DEFAULT = new NoExclusionPolicy();

    DirectoryExcluder directoryExcluder(Path baseDir);

    boolean isExcluded(Path file);
}
