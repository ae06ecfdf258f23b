/*
 * Immutable pair of a GitFileMode, exposed as the path, and a Sha1Digest commit, both set once in
 * the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class PathCommit {
    private final GitFileMode path;
    private final Sha1Digest commit;

    public PathCommit( @NotNull GitFileMode path, @NotNull Sha1Digest commit) {
        this.path = path;
        this.commit = commit;
    }

    public GitFileMode getPath() {
        return path;
    }
    public Sha1Digest getCommit() {
        return commit;
    }
}
