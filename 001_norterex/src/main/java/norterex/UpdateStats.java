/*
 * Adds update-only figures to the root and commit counts: commits parsed, newly found roots, a
 * total held as a BigInteger, and the set of ids the update touched.
 */
package norterex;

import java.math.BigInteger;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class UpdateStats extends UpdateCounts {
    private final int parsedCount;
    /**
     * NodeCache writes a timing line only when this is above zero.
     */
    final int newRootCount;
    private final BigInteger totalCount;
    @NotNull
    final Set<Sha1Digest> touchedIds;

    public UpdateStats(int rootCount, int commitCount, int parsedCount, int newRootCount, @NotNull BigInteger totalCount, @NotNull Set<Sha1Digest> touchedIds) {
        super(rootCount, commitCount);
        this.parsedCount = parsedCount;
        this.newRootCount = newRootCount;
        this.totalCount = totalCount;
        this.touchedIds = touchedIds;
    }

    public int getParsedCount() {
        return this.parsedCount;
    }

    @NotNull
    public BigInteger getTotalCount() {
        return this.totalCount;
    }
}
