package norterex;

import java.nio.file.Path;

/**
 * Decides whether a directory is left out of watching.
 */
public interface DirectoryExcluder {
    /**
     * True keeps the directory and its subtree out of registration.
     */
    boolean isDirectoryExcluded(Path dir);
}
