/*
 * Immutable pair of counts, a root count and a commit count, returned by walks and updates.
 */
package norterex;

public class UpdateCounts {
    private final int rootCount;
    private final int commitCount;

    public UpdateCounts(int rootCount, int commitCount) {
        this.commitCount = commitCount;
        this.rootCount = rootCount;
    }

    public int getRootCount() {
        return this.rootCount;
    }

    public int getCommitCount() {
        return this.commitCount;
    }
}
