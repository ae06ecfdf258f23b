/*
 * Single-method callback that takes a reload flag, a path collection, an update mode and an
 * optional path.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface PathsCallback {
    void acceptPaths(boolean reload, @NotNull Collection paths, @NotNull GraphUpdateMode mode, @Nullable Path path);
}
