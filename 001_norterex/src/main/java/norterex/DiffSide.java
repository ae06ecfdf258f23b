/*
 * One side of a line diff. It takes this side's line ids from the hashed input; markChanged then
 * drops the lines the filter ignores and keeps the rest, with their original positions, in lineIds
 * and indices. The filter is given how often each line's id occurs on the other side, so both
 * sides must exist before either is marked.
 */
package norterex;

final class DiffSide {
    private final int size;

    private final HashedInput input;

    private final boolean isFirst;

    int[] lineIds;

    int[] indices;

    int unmatchedCount;

    public DiffSide(HashedInput input, boolean isFirst) {
        this.input = input;
        this.isFirst = isFirst;

        this.size = isFirst ? input.getLength1() : input.getLength2();
        this.unmatchedCount = 0;
    }

    public void markChanged(DiffSide other, LineFilter filter) {
        Assert.checkNotNull(filter);
        byte[] states = classify(this, countHashes(other, input.getSymbolCount()), filter);
        for(int i = 0; i < size; i++) {
            if(states[i] != 1)
                unmatchedCount++;
        }

        lineIds = new int[unmatchedCount];
        indices = new int[unmatchedCount];

        int j = 0;
        for(int i = 0; i < size; i++)
            if(states[i] != 1) {
                lineIds[j] = lineId(i);
                indices[j] = i;
                j++;
            }

    }

    // state per line: 1 = ignored by the filter, 2 = pinned, 0 = regular
    private static byte[] classify(DiffSide side, int hashes[], LineFilter lineFilter) {
        byte[] as = new byte[side.size];
        lineFilter.begin(side.size);

        for(int i = 0; i < side.size; i++) {
            // The filter receives the count of this line's id on the other side, not the id
            // itself; an id absent there gives 0.
            int j = hashes[side.lineId(i)];
            if(lineFilter.isIgnored(j))
                as[i] = 1;
            else
            if(lineFilter.isPinned(j))
                as[i] = 2;
        }

        return as;
    }

    private int lineId(int index) {
        return isFirst ? input.getFirstHash(index) : input.getSecondHash(index);
    }

    /**
     * Builds a histogram of ids over the given side. Every id must be below hashesCount, the
     * symbol count, or the index throws.
     */
    private static int[] countHashes(DiffSide side, int hashesCount) {
        int[] hashes = new int[hashesCount];
        for(int i = 0; i < side.size; ++i) {
            ++hashes[side.lineId(i)];
        }
        return hashes;
    }
}
