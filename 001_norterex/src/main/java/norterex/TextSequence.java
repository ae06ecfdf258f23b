/*
 * Holds one side's tokens: segments, one hash per token, the text, the kept token indexes, and the
 * count given by SequencePair, which is the blank-range tally. Start and end lookups fall back to
 * the text length at or past the last token.
 */
package norterex;

public class TextSequence {
    private final WordSegments sequence;
    private final int lineCount;
    final int[] hashes;
    private final String text;
    private final int textLength;
    final int[] keptIndexes;
    private final int count;

    protected TextSequence(final WordSegments sequence, final int[] hashes, final String text, final int[] keptIndexes, final int count) {
        // Construction requires exactly one hash per token.
        Assertions.assertTrue(sequence.getCount() == hashes.length);
        this.sequence = sequence;
        this.lineCount = sequence.getCount();
        this.hashes = hashes;
        this.text = text;
        this.textLength = text.length();
        this.keptIndexes = keptIndexes;
        this.count = count;
    }

    public WordSegments getSequence() {
        return this.sequence;
    }

    public int getLineStart(final int n) {
        // For any n at or past the token count, the start is the end of the text.
        return (n < this.lineCount) ? this.sequence.getStart(n) : this.textLength;
    }

    public int getLineEnd(final int n) {
        // A token ends where the next one starts, and the last ends at the text length. For
        // example, with 3 tokens getLineEnd(2) returns textLength.
        return (n < this.lineCount - 1) ? this.sequence.getStart(n + 1) : this.textLength;
    }

    public String getText() {
        return this.text;
    }

    public int getCount() {
        return this.count;
    }

    public int getKeptIndex(final int n) {
        return (n < this.keptIndexes.length) ? this.keptIndexes[n] : this.keptIndexes.length;
    }
}
