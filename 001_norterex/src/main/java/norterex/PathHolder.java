/*
 * Immutable wrapper around a single non-null FsPath, exposed only through getPath.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class PathHolder {
    private final FsPath path;

    public PathHolder(@NotNull FsPath path) {
        this.path = path;
    }

    @NotNull
    public FsPath getPath() {
        return this.path;
    }
}
