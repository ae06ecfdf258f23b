/*
 * Base identity for a repository. Equality and hashing use the canonical path and the exact
 * runtime class, while toString and getOriginalPath keep the path as given. Subclasses supply the
 * display name, host, owner and name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class RepositoryId {

    private final FsPath canonicalPath;
    private final FsPath originalPath;

    public abstract String getDisplayName();
    public abstract String getHost();
    public abstract String getOwner();
    public abstract String getName();

    protected RepositoryId(@NotNull FsPath path, boolean canonicalize) {
        // Without canonicalize, both fields refer to the same path object.
        this.canonicalPath = canonicalize ? path.copy() : path;
        this.originalPath = path;
    }

    @Override
    public final boolean equals(Object obj) {
        // The classes must match exactly, so ids of different subclasses are never equal, even for
        // the same path.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        } else {
            RepositoryId o = (RepositoryId) obj;
            return canonicalPath.equals(o.canonicalPath);
        }
    }

    @Override
    public final int hashCode() {
        return canonicalPath.hashCode();
    }

    @Override
    public final String toString() {
        return originalPath.toString();
    }

    public final FsPath getCanonicalPath() {
        return canonicalPath;
    }

    public FsPath getOriginalPath() {
        return originalPath;
    }
}
