/*
 * Pairs a path with the sha1 and file mode of a tree entry. All three fields are set once in the
 * constructor and are never checked for null.
 */
package norterex;

/**
 * Git tree entry reference: path, sha1 and file mode.
 */
public class TreeEntryRef {

    private final FsPath node;
    private final Sha1Digest key;
    private final GitFileMode mode;

    public TreeEntryRef(FsPath node, Sha1Digest key, GitFileMode mode) {
        this.node = node;
        this.key = key;
        this.mode = mode;
    }

    public FsPath getNode() {
        return node;
    }

    public Sha1Digest getKey() {
        return key;
    }

    public GitFileMode getMode() {
        return mode;
    }
}
