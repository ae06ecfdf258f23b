/*
 * Exposes a file's repository paths and its reference within them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface FileEntry {
    @NotNull
    RepoPaths getRepository();

    @NotNull
    FsPath getFileRef();
}
