/*
 * Holds the list of aligned chunks that a diff-matrix backtrace produces, returned as given.
 */
package norterex;

import java.util.List;

public class AlignmentHunks {
    private final List<DiffChunk> hunks;

    protected AlignmentHunks(List<DiffChunk> hunks) {
        this.hunks = hunks;
    }

    public List<DiffChunk> getHunks() {
        return hunks;
    }
}
