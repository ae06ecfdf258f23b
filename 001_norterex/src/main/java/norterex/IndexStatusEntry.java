/*
 * Immutable pairing of a repository path with its index status, plus a submodule flag. Both
 * references are checked for null in the constructor and again in their getters. Constructor
 * failures raise IllegalArgumentException, and getter failures raise IllegalStateException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class IndexStatusEntry {
    private final FsPath path;
    private final IndexNode indexStatus;
    private final boolean submodule;

    public IndexStatusEntry(@NotNull FsPath path, @NotNull IndexNode indexStatus, boolean submodule) {
        if (path == null) { throwNullArgument(0); }
        if (indexStatus == null) { throwNullArgument(1); }
        this.path = path;
        this.indexStatus = indexStatus;
        this.submodule = submodule;
    }

   @Override
    public String toString() {
        return path + "(" + path + ") indexStatus = [" + indexStatus + "]";
    }

    @NotNull
    public FsPath getPath() {
        FsPath result = path;
        if (result == null) { throwNullArgument(2); }
        return result;
    }

    @NotNull
    public IndexNode getIndexStatus() {
        IndexNode result = indexStatus;
        if (result == null) { throwNullArgument(3); }
        return result;
    }

    public boolean isSubmodule() {
        return submodule;
    }

    private static void throwNullArgument(final int n) {
        String message = String.format(
            (n == 2 || n == 3 ? "@NotNull method must not return null" : "Argument %s for @NotNull parameter must not be null"),
            n == 2 || n == 3 ? new Object[0] : new Object[] { (n == 1 ? "1" : "0") });
        // Codes 2 and 3 come from the getters; codes 0 and 1 name the path and indexStatus
        // parameters by position.
        throw n == 2 || n == 3 ? new IllegalStateException(message) : new IllegalArgumentException(message);
    }
}
