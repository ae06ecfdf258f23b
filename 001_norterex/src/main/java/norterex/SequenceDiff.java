/*
 * Diffs two hashed line sequences after dropping the lines a filter ignores. The constructor
 * builds both DiffSide objects and marks each against the other. The instance then serves
 * SequenceDiffer both as the reduced sequence and as a line source that maps reduced indices back
 * through the mapping. The cancel callback receives both sides' unmatched counts.
 */
package norterex;

import java.util.List;

public class SequenceDiff implements Sequence, LineSource {

    /**
     * Passes Integer.MAX_VALUE as maxDeletions, so the number of deletions is not limited.
     */
    public static List diff(final HashedInput input, final LineSource mapping, final LineFilter filter, CancelCheck progress) throws DiffCancelledException {
        return diff(input, mapping, filter, progress, Integer.MAX_VALUE);
    }

    /**
     * The checker reads diff.first and diff.second whenever it is called, so cancel sees the
     * counts fixed during construction.
     */
    public static List diff(final HashedInput input, final LineSource mapping, final LineFilter filter, CancelCheck cancel, int maxDeletions) throws DiffCancelledException {
        final SequenceDiff diff = new SequenceDiff(input, mapping, filter);
        return new SequenceDiffer(diff, diff, maxDeletions, new CancellationChecker() {

            @Override
            public void checkCancelled() throws DiffCancelledException {
                cancel.checkCancelled(diff.first.unmatchedCount, diff.second.unmatchedCount);
            }
        }).diff();
    }

    private final LineSource mapping;

    private final DiffSide first;

    private final DiffSide second;

    private SequenceDiff(HashedInput input, LineSource mapping, LineFilter filter) {
        this.mapping = mapping;

        first = new DiffSide(input, true);
        second = new DiffSide(input, false);

        // Both sides are created before either is marked, because each side counts the ids of the
        // other. Marking reads only the other side's ids, never its results.
        first.markChanged(second, filter);
        second.markChanged(first, filter);
    }

    // implementation of Sequence

    @Override
    public int getLength1() {
        return first.unmatchedCount;
    }

    @Override
    public int getLength2() {
        return second.unmatchedCount;
    }

    /**
     * i1 and i2 are positions among the kept lines; equality compares their line ids.
     */
    @Override
    public boolean equalAt(int i1, int i2) {
        return first.lineIds[i1] == second.lineIds[i2];
    }

    // implementation of LineSource

    @Override
    public String[] getFirstLines() {
        return mapping.getFirstLines();
    }

    @Override
    public String[] getSecondLines() {
        return mapping.getSecondLines();
    }

    @Override
    public int mapFirstIndex(int i) {
        return mapping.mapFirstIndex(first.indices[i]);
    }

    @Override
    public int mapSecondIndex(int i) {
        return mapping.mapSecondIndex(second.indices[i]);
    }

}
