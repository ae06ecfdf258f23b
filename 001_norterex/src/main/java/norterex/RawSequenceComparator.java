/*
 * EditQuery over every token position with no keptIndexes mapping. Positions index the hash arrays
 * directly, so tokens that filtering would skip still take part.
 */
package norterex;

class RawSequenceComparator implements EditQuery {
    final SequencePair context;

    RawSequenceComparator(final SequencePair context) {
        this.context = context;
    }

    @Override
    public boolean isInsertion(final int n, final int n2) {
        // Cross-side test: left position n against right position n2.
        return this.context.left.hashes[n] == this.context.right.hashes[n2];
    }

    @Override
    public boolean isDeletion(final int n, final int n2) {
        return this.context.left.hashes[n] == this.context.left.hashes[n2];
    }

    @Override
    public boolean isChange(final int n, final int n2) {
        return this.context.right.hashes[n] == this.context.right.hashes[n2];
    }

    @Override
    public int getLeftCount() {
        // Counts all tokens, unlike the filtered comparator, which counts only kept ones.
        return this.context.left.hashes.length;
    }

    @Override
    public int getRightCount() {
        return this.context.right.hashes.length;
    }
}
