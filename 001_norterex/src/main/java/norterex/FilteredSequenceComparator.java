/*
 * EditQuery over kept token positions. Each predicate maps its positions through keptIndexes and
 * compares interned hashes, either across the two sides or within one side.
 */
package norterex;

class FilteredSequenceComparator implements EditQuery {
    final SequencePair context;

    FilteredSequenceComparator(final SequencePair context) {
        this.context = context;
    }

    @Override
    public boolean isInsertion(final int n, final int n2) {
        // n is a left kept position and n2 a right kept position; the test crosses sides.
        return this.context.left.hashes[this.context.left.keptIndexes[n]] == this.context.right.hashes[this.context.right.keptIndexes[n2]];
    }

    @Override
    public boolean isDeletion(final int n, final int n2) {
        // Both arguments are left kept positions; this compares two left tokens with each other.
        return this.context.left.hashes[this.context.left.keptIndexes[n]] == this.context.left.hashes[this.context.left.keptIndexes[n2]];
    }

    @Override
    public boolean isChange(final int n, final int n2) {
        // Both arguments are right kept positions, despite the method name; this compares two
        // right tokens.
        return this.context.right.hashes[this.context.right.keptIndexes[n]] == this.context.right.hashes[this.context.right.keptIndexes[n2]];
    }

    @Override
    public int getLeftCount() {
        return this.context.left.keptIndexes.length;
    }

    @Override
    public int getRightCount() {
        return this.context.right.keptIndexes.length;
    }
}
