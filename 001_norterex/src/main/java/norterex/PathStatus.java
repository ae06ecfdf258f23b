/*
 * Immutable pairing of a path with one FileStatus value; both references must be non-null. The
 * constructor reports a null argument as IllegalArgumentException with the parameter position. The
 * getters check again and report IllegalStateException, using codes 2 and 3 in the shared
 * throwNullArgument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PathStatus {
    private final FsPath path;
    private final FileStatus type;

    public PathStatus(@NotNull FsPath path, @NotNull FileStatus type) {
        if (path == null) { throwNullArgument(0); }
        if (type == null) { throwNullArgument(1); }
        this.path = path;
        this.type = type;
    }

    @Override
    public String toString() {
        return path + " type = " + type;
    }

    @NotNull
    public FsPath getPath() {
        FsPath result = path;
        if (result == null) { throwNullArgument(2); }
        return result;
    }

    @NotNull
    public FileStatus getType() {
        FileStatus result = type;
        if (result == null) { throwNullArgument(3); }
        return result;
    }

    private static void throwNullArgument(final int n) {
        String message = String.format(
            (n == 2 || n == 3 ? "@NotNull method must not return null" : "Argument %s for @NotNull parameter must not be null"),
            n == 2 || n == 3 ? new Object[0] : new Object[] { (n == 1 ? "1" : "0") });
        throw n == 2 || n == 3 ? new IllegalStateException(message) : new IllegalArgumentException(message);
    }
}
