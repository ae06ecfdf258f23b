/*
 * Read-only view of a node: its key, an optional display name, a non-null path and its repository
 * paths.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NodeInfo {

    FsPath getKey();

    @Nullable
    String getDisplayName();

    @NotNull
    FsPath getPath();

    @NotNull
    RepoPaths getRepository();
}
