package norterex;

import java.util.List;

/**
 * Hunks from one alignment, kept in order.
 */
public class DiffResult5 {
    private final List<DiffChunk> hunks;

    protected DiffResult5(List<DiffChunk> hunks) {
        this.hunks = hunks;
    }

    public List<DiffChunk> getHunks() {
        return hunks;
    }
}
