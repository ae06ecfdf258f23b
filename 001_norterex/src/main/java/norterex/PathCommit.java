package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pairs a file mode value with a commit id; both are required.
 */
public class PathCommit {
    private final FileMode2 path;
    private final Sha1Digest commit;

    public PathCommit( @NotNull FileMode2 path, @NotNull Sha1Digest commit) {
        this.path = path;
        this.commit = commit;
    }

    public FileMode2 getPath() {
        return path;
    }
    public Sha1Digest getCommit() {
        return commit;
    }
}
