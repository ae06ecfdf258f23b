/*
 * Presents the kept tokens of a SequencePair as HashedInput. Each position goes through
 * keptIndexes to that token's interned hash, so tokens dropped in buildSide never reach the diff.
 */
package norterex;

class FilteredSequence implements HashedInput {
    final SequencePair context;

    FilteredSequence(final SequencePair context) {
        this.context = context;
    }

    @Override
    public int getSymbolCount() {
        // Both sides intern through one LineInterner, so its size bounds the hash values of either
        // side.
        return this.context.hasher.size();
    }

    @Override
    public int getFirstHash(final int index) {
        return this.context.left.hashes[this.context.left.keptIndexes[index]];
    }

    @Override
    public int getSecondHash(final int index) {
        return this.context.right.hashes[this.context.right.keptIndexes[index]];
    }

    @Override
    public int getLength1() {
        return this.context.left.keptIndexes.length;
    }

    @Override
    public int getLength2() {
        return this.context.right.keptIndexes.length;
    }

    @Override
    public boolean equalAt(final int i, final int j) {
        // Tokens count as equal exactly when their hashes from the shared interner are equal.
        return this.context.left.hashes[this.context.left.keptIndexes[i]] == this.context.right.hashes[this.context.right.keptIndexes[j]];
    }
}
