/*
 * Prepares both sides of a token diff. One shared LineInterner turns each token into an int hash,
 * and each side also records which token indexes are kept for comparison. The filtered sequence
 * and both comparators read these arrays by position, and the index getters map a kept position
 * back to a token index.
 */
package norterex;

class SequencePair {
    final LineInterner hasher;
    final TextSequence left;
    final TextSequence right;

    public SequencePair(final WordSegments wordSegments, final WordSegments wordSegments2, final WhitespaceSkipper whitespaceSkipper) {
        // One interner for both sides gives equal tokens the same hash on either side. The
        // normalizer is built with all four flags false.
        this.hasher = new LineInterner(new WhitespaceNormalizer(false, false, false, false));
        this.left = buildSide(wordSegments, this.hasher, whitespaceSkipper);
        this.right = buildSide(wordSegments2, this.hasher, whitespaceSkipper);
    }

    public HashedInput createFilteredSequence() {
        return new FilteredSequence(this);
    }

    public EditQuery createRawComparator() {
        return new RawSequenceComparator(this);
    }

    public EditQuery createFilteredComparator() {
        return new FilteredSequenceComparator(this);
    }

    public TextSequence getLeft() {
        return this.left;
    }

    public TextSequence getRight() {
        return this.right;
    }

    public int getLeftHash(final int n) {
        return this.left.hashes[n];
    }

    public int getRightHash(final int n) {
        return this.right.hashes[n];
    }

    public int getLeftIndex(final int n) {
        // Past the last kept position this returns the total token count as an end sentinel. For
        // example, with 5 tokens and 3 kept, n = 3 gives 5.
        return (n < this.left.keptIndexes.length) ? this.left.keptIndexes[n] : this.left.hashes.length;
    }

    public int getRightIndex(final int n) {
        return (n < this.right.keptIndexes.length) ? this.right.keptIndexes[n] : this.right.hashes.length;
    }

    public int getLeftLength() {
        return this.left.keptIndexes.length;
    }

    public int getRightLength() {
        return this.right.keptIndexes.length;
    }

    private static TextSequence buildSide(final WordSegments wordSegments, final LineInterner lineInterner, final WhitespaceSkipper whitespaceSkipper) {
        final int count = wordSegments.getCount();
        final IntList list = new IntList(count);
        final IntCounter intCounter = new IntCounter(0);
        // collect the indexes of tokens that take part in the comparison
        wordSegments.forEachToken((s, n, n2, n3) -> {
            // Blank ranges are always kept and counted, whatever the skipper says. Their tally
            // becomes the TextSequence count.
            if (LineEndings.isBlankRange(s, n2, n3)) {
                intCounter.increment();
                list.add(n);
                return true;
            }
            else {
                // Any other token is kept unless the skipper asks for it to be skipped.
                if (!whitespaceSkipper.isWhitespaceToSkip(s, n, n2, n3, wordSegments)) {
                    list.add(n);
                }
                return true;
            }
        });
        final int[] array = new int[count];
        // Every token is hashed, kept or not, because keptIndexes holds raw token indexes into
        // this array.
        wordSegments.forEachToken((s, n, n2, n3) -> {
            array[n] = lineInterner.intern(s, n2, n3);
            return true;
        });
        return new TextSequence(wordSegments, array, wordSegments.getText(), list.toArray(), intCounter.getValue());
    }
}
