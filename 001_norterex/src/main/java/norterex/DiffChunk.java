/*
 * Represents one aligned block of two texts as two equal-length arrays, where a null entry is a
 * gap on that side, plus inclusive line ranges on each side. The constructor checks that each
 * range length equals that side's count of non-null entries, so every factory must keep ranges and
 * arrays in step. merge joins two adjacent chunks, slice cuts out a column range, and shift moves
 * both ranges without copying the arrays.
 */
package norterex;

import java.util.Arrays;

public class DiffChunk {
    public static DiffChunk merge(DiffChunk chunk1, DiffChunk chunk2) {
        // Both sides must be contiguous: the first chunk has to end on the line just before the
        // second starts, e.g. left 3-5 followed by 6-8.
        Assertions.assertTrue(chunk1.leftEnd == chunk2.leftStart - 1);
        Assertions.assertTrue(chunk1.rightEnd == chunk2.rightStart - 1);
        return new DiffChunk(CollectionUtils.concatArrays(chunk1.leftLines, chunk2.leftLines), CollectionUtils.concatArrays(chunk1.rightLines, chunk2.rightLines),
                chunk1.leftStart, chunk2.leftEnd,
                chunk1.rightStart, chunk2.rightEnd);
    }

    /**
     * The relative bounds are inclusive column indexes into the aligned arrays, not line numbers;
     * an empty slice is allowed when startRelative equals endRelative + 1.
     */
    public static DiffChunk slice(DiffChunk chunk, int startRelative, int endRelative) {
        Assertions.assertTrue(startRelative >= 0 && startRelative <= chunk.leftLines.length);
        Assertions.assertTrue(endRelative >= 0 && endRelative <= chunk.leftLines.length);
        Assertions.assertTrue(startRelative <= endRelative + 1);

        int leftStart = chunk.leftStart;
        int rightStart = chunk.rightStart;
        // Each non-null column skipped before the slice moves that side's start down by one line,
        // while gap columns leave it unchanged.
        for (int i = 0; i < startRelative; i++) {
            if (chunk.leftLines[i] != null)
                leftStart++;
            if (chunk.rightLines[i] != null)
                rightStart++;
        }
        int leftEnd = chunk.leftEnd;
        int rightEnd = chunk.rightEnd;
        // Same count from the other end: non-null columns after endRelative pull the end back. For
        // example, left lines [a, null, b] at 5-6 sliced to columns 1..2 keep start 6 (a skipped)
        // and end 6, leaving [null, b].
        for (int i = chunk.leftLines.length - 1; i > endRelative; i--) {
            if (chunk.leftLines[i] != null)
                leftEnd--;
            if (chunk.rightLines[i] != null)
                rightEnd--;
        }
        return new DiffChunk(Arrays.copyOfRange(chunk.leftLines, startRelative, endRelative + 1), Arrays.copyOfRange(chunk.rightLines, startRelative, endRelative + 1),
                leftStart, leftEnd,
                rightStart, rightEnd);
    }

    /**
     * The shifted chunk shares the same line arrays with the original.
     */
    public static DiffChunk shift(DiffChunk chunk, int leftShift, int rightShift) {
        return new DiffChunk(chunk.leftLines, chunk.rightLines,
                chunk.leftStart + leftShift, chunk.leftEnd + leftShift,
                chunk.rightStart + rightShift, chunk.rightEnd + rightShift);
    }

    private final String[] leftLines;
    private final String[] rightLines;
    private final int leftStart;
    private final int leftEnd;
    private final int rightStart;
    private final int rightEnd;

    /**
     * An empty side is written as start = end + 1, which is why an end of -1 passes the checks.
     */
    public DiffChunk(String[] leftLines, String[] rightLines,
                     int leftStart, int leftEnd,
                     int rightStart, int rightEnd) {
        Assertions.assertTrue(leftLines.length == rightLines.length);
        Assertions.assertTrue(leftStart <= leftEnd + 1);
        Assertions.assertTrue(rightStart <= rightEnd + 1);
        Assertions.assertTrue(leftStart >= 0 && leftEnd >= -1 && rightStart >= 0 && rightEnd >= -1);

        this.leftLines = leftLines;
        this.rightLines = rightLines;
        this.leftStart = leftStart;
        this.leftEnd = leftEnd;
        this.rightStart = rightStart;
        this.rightEnd = rightEnd;

        validate(this);
    }

    @Override
    public String toString() {
        // Prints both inclusive ranges, e.g. [5-6]x[3-3].
        return "[" + leftStart + "-" + leftEnd + "]" + "x" + "[" + rightStart + "-" + rightEnd + "]";
    }

    public String[] getLeftLines() {
        return leftLines;
    }

    public String[] getRightLines() {
        return rightLines;
    }

    public int getLeftStart() {
        return leftStart;
    }

    public int getLeftEnd() {
        return leftEnd;
    }

    public int getRightStart() {
        return rightStart;
    }

    public int getRightEnd() {
        return rightEnd;
    }

    public int getLength() { return leftLines.length; }

    /**
     * Size 1 comes from the stored range, size 2 from the non-null entries; any mismatch raises a
     * LocalizedException instead of an assertion.
     */
    private static void validate(DiffChunk chunk) {
        int leftSize1 = chunk.leftEnd - chunk.leftStart + 1;
        int leftSize2 = chunk.leftLines.length - countNulls(chunk.leftLines);
        int rightSize1 = chunk.rightEnd - chunk.rightStart + 1;
        int rightSize2 = chunk.rightLines.length - countNulls(chunk.rightLines);

        if (leftSize1 != leftSize2 || rightSize1 != rightSize2)
            throw new LocalizedException("bad-alignment: " + leftSize1 + " vs. " + leftSize2 + ";" + rightSize1 + " vs. " + rightSize2);
    }

    private static int countNulls(String[] lines) {
        int count = 0;
        for (String line : lines)
            if (line == null)
                count++;
        return count;
    }
}
