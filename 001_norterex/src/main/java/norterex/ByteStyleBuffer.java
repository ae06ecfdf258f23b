/*
 * Joins the rows of a row source into one ANTLR character stream and records a style for each
 * UTF-16 unit of each row. The constructor concatenates the rows with no separator and notes where
 * each row starts in code points. emit then maps a token's code point range back to rows and
 * columns and writes the StyleKind byte index of its category into every covered cell, which
 * getStyles exposes.
 */
package norterex;

import java.util.Arrays;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.jetbrains.annotations.NotNull;

/**
 * Collects token styles into a per-line array of style indices.
 */
final class ByteStyleBuffer implements TokenSink {
    private final byte[][] styles;
    private final String[] originalLines;
    private final int[] lineOffsets;
    private final CharStream charStream;

    /**
     * Rows are measured in code points because the stream built from the joined text indexes by
     * code point, while style rows are sized in UTF-16 units. Only rows containing surrogate pairs
     * keep their text, for the later conversion between the two.
     */
    public ByteStyleBuffer(@NotNull NamedRowSource rows) {
        int count = rows.getRowCount();
        StringBuilder sb = new StringBuilder();
        styles = new byte[count][];
        originalLines = new String[count];
        lineOffsets = new int[count];
        int offset = 0;
        for (int i = 0; i < count; ++i) {
            var row = rows.getRowName(i);
            int codeUnits = row.length();
            byte[] line = new byte[codeUnits];
            Arrays.fill(line, StyleKind.INVALID.getIndex());
            styles[i] = line;
            sb.append(row);
            lineOffsets[i] = offset;
            int codePoints = row.codePointCount(0, codeUnits);
            offset += codePoints;
            if (codePoints != codeUnits) {
                Assertions.assertTrue(codeUnits > codePoints);
                originalLines[i] = row;
            }
        }
        charStream = CharStreams.fromString(sb.toString());
    }

    @Override
    public void emit(int start, int end, TokenKind2 kind) {
        int startLine = findLine(start);
        int startCol = toCharOffset(start, startLine);
        int endLine = findLine(end);
        // Token ends are inclusive, so end + 1 gives the exclusive end column; a null kind is
        // stored as INVALID.
        int endCol = toCharOffset(end + 1, endLine);
        byte index = (kind != null ? kind : TokenKind2.INVALID).styleKind.getIndex();
        int col = startCol;
        int line = startLine;
        // Example: rows "ab", "", "cd" start at 0, 2, 2. emit(1, 2) paints column 1 of row 0,
        // steps over the empty row and paints column 0 of row 2.
        while (line < endLine || col < endCol) {
            styles[line][col] = index;
            ++col;
            while (col >= styles[line].length) { // line fully filled, move on to the next non-empty one
                if (++line > endLine) return;
                col = 0;
            }
        }
    }

    byte[][] getStyles() { return styles; }

    CharStream getCharStream() { return charStream; }

    /**
     * Unlike the INVALID fill in the constructor, this sets every cell to the PLAIN_TEXT index.
     */
    public void resetStyles() {
        for (var row : styles) Arrays.fill(row, StyleKind.PLAIN_TEXT.getIndex());
    }

    /**
     * Binary search for the last row whose start offset is at most offset. Among rows sharing a
     * start, as empty rows do, the last one wins.
     */
    private int findLine(int offset) {
        int low = 0, high = lineOffsets.length;
        while (low < high) {
            int mid = (low + high) / 2;
            if (mid == low) break;
            if (lineOffsets[mid] > offset) high = mid;
            else low = mid;
        }
        return low;
    }

    private int toCharOffset(int offset, int line) {
        int codePoint = offset - lineOffsets[line];
        var original = originalLines[line];
        return original == null ? codePoint : original.offsetByCodePoints(0, codePoint);
    }
}
