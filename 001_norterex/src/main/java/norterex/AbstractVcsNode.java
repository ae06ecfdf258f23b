/*
 * Base for immutable VCS tree nodes that hold a display path, a repository path, a VCS path, a raw
 * path cleaned of control characters, the tree part and a NestingLevel timestamp. The range
 * accessors pair the part's ScopedRepo with either the repository path or the VCS path. toString
 * prints only the details that differ from the plain path.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractVcsNode implements VcsNode {
    private final FsPath path;
    private final FsPath repoPath;
    private final FsPath vcsPath;
    private final FsPath normalizedPath;
    private final TreeNode4 part;
    @NotNull
    private final NestingLevel timestamp;
    private final FsPath originalVcsPath;
    private final FsPath originalPath;
    private final FsPath originalRepoPath;

    /**
     * This check only runs when WorkTreeModel.assertionsEnabled is set. Any later argument equal
     * to first must be the very same instance, so equal but separate path objects fail, and the
     * later arguments are not compared with each other.
     */
    public static void assertDistinct(FsPath first, FsPath... rest) {
        if (!WorkTreeModel.assertionsEnabled) {
            return;
        }

        for (FsPath other : rest) {
            Assertions.assertTrue(!Objects.equals(first, other) || first == other);
        }

    }

    protected AbstractVcsNode(@NotNull FsPath path, @NotNull FsPath repoPath, @NotNull FsPath vcsPath, @NotNull FsPath rawPath, @NotNull TreeNode4 part, @NotNull NestingLevel timestamp) {
        assertDistinct(path, repoPath, vcsPath, rawPath);
        this.path = path;
        this.repoPath = repoPath;
        this.vcsPath = vcsPath;
        // Only the raw path is cleaned with replaceControlChars; the other paths are stored as
        // given.
        this.normalizedPath = PathConverter.replaceControlChars(rawPath);
        this.part = part;
        this.timestamp = timestamp;
        // The original fields receive the same references as the constructor arguments and, being
        // final, stay identical to path, repoPath and vcsPath.
        this.originalPath = path;
        this.originalRepoPath = repoPath;
        this.originalVcsPath = vcsPath;
    }

    @Override
    @NotNull
    public final FsPath getPath2() {
        return this.path;
    }

    @Override
    public final FsPath getKey() {
        return this.repoPath;
    }

    @Override
    @Nullable
    public final String getDisplayName() {
        // The root path has no name, so it yields null instead of calling getName.
        return this.path.isRoot() ? null : this.path.getName();
    }

    @Override
    @NotNull
    public final FsPath getPath() {
        return this.vcsPath;
    }

    @Override
    @NotNull
    public final FsPath getTreeRef() {
        return this.normalizedPath;
    }

    @Override
    @NotNull
    public final TreeNode4 getPart() {
        return this.part;
    }

    @Override
    @NotNull
    public final ScopedRepo getRepository() {
        return this.part.getEntry();
    }

    @Override
    @NotNull
    public final NestingLevel getTimestamp() {
        return this.timestamp;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.path);
        sb.append("[ts=");
        sb.append(this.timestamp);
        // For example, path a/b with vcsPath a/c and a part whose object id is root prints as
        // a/b[ts=<timestamp>,vcsPath=a/c].
        if (!this.vcsPath.equals(this.path)) {
            sb.append(",vcsPath=");
            sb.append(this.vcsPath);
        }

        if (!this.part.getObjectId().isRoot()) {
            sb.append(",part=");
            sb.append(this.part);
        }

        sb.append("]");
        return sb.toString();
    }

    @Override
    @NotNull
    public final ResourceRef getIndirectRange() {
        return new ResourceRef(this.getPart().getEntry(), this.originalVcsPath);
    }

    @Override
    @NotNull
    public final ResourceRef getDirectRange() {
        return new ResourceRef(this.getPart().getEntry(), this.originalRepoPath);
    }

    @NotNull
    public final String getPathName() {
        return this.path.getName();
    }

    public final FsPath getOriginalPath() {
        return this.originalPath;
    }

    public final FsPath getOriginalRepoPath() {
        return this.originalRepoPath;
    }

}
