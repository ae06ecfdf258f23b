/*
 * Joins the rows of a row source into one ANTLR character stream and collects, per row, the spans
 * a token sink reports, with columns in UTF-16 units. emit expects tokens in increasing order.
 * lastEnd tracks where the previous token stopped, and pastEnd records that a gap was seen.
 * getSpans and getStyleArrays then read the collected spans.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.jetbrains.annotations.NotNull;

/**
 * Collects token spans per line of a row source.
 * Once a gap between tokens is found, all following tokens are marked invalid.
 */
final class StyleSpanCollector implements TokenSink {
    private final NamedRowSource source;
    /**
     * Each row's list is created on first use; rows that no token touches stay null.
     */
    private final List[] spansByLine;
    private final String[] surrogateLines;
    private final int[] lineOffsets;
    private final CharStream charStream;
    /**
     * Code point offset just past the last emitted token; it starts at 0, so a first token at a
     * later offset already counts as a gap.
     */
    private int lastEnd;
    private boolean pastEnd;

    public StyleSpanCollector(@NotNull NamedRowSource rows) {
        source = rows;
        int count = rows.getRowCount();
        StringBuilder sb = new StringBuilder();
        spansByLine = new List[count];
        surrogateLines = new String[count];
        lineOffsets = new int[count];
        int offset = 0;
        for (int i = 0; i < count; ++i) {
            String row = rows.getRowName(i);
            int codeUnits = row.length();
            sb.append(row);
            lineOffsets[i] = offset;
            int codePoints = row.codePointCount(0, codeUnits);
            offset += codePoints;
            if (codePoints != codeUnits) {
                Assertions.assertTrue(codeUnits > codePoints);
                surrogateLines[i] = row;
            }
        }
        charStream = CharStreams.fromString(sb.toString());
    }

    @Override
    public void emit(int start, int end, TokenKind2 kind) {
        // The gap is filled by a recursive INVALID emit whose start equals lastEnd, so it cannot
        // recurse again. Example: after a token 0..3, lastEnd is 4; a token 6..8 first emits 4..5
        // as INVALID and is then itself stored as INVALID.
        if (lastEnd < start) {
            emit(lastEnd, start - 1, TokenKind2.INVALID);
            pastEnd = true;
        }
        lastEnd = end + 1;
        if (pastEnd) kind = TokenKind2.INVALID;
        int startLine = findLine(start);
        int startCol = toCharOffset(start, startLine);
        int endLine = findLine(end);
        int endCol = toCharOffset(end + 1, endLine);
        String row = source.getRowName(startLine);
        // A token crossing rows is split: the first row runs from startCol to its end, middle rows
        // are covered whole, and the last row runs from 0 to endCol.
        if (startLine == endLine) {
            Assertions.assertTrue(endCol <= row.length());
            addSpan(startLine, startCol, endCol, kind);
        } else {
            addSpan(startLine, startCol, row.length(), kind);
            while (++startLine != endLine)
                addSpan(startLine, 0, source.getRowName(startLine).length(), kind);
            addSpan(startLine, 0, endCol, kind);
        }
    }

    /**
     * Rows without spans come back as empty arrays rather than null.
     */
    public TokenSpan[][] getSpans() {
        var result = new TokenSpan[spansByLine.length][];
        for (int i = 0; i < spansByLine.length; ++i) {
            List list = spansByLine[i];
            result[i] = list != null ? (TokenSpan[]) list.toArray(new TokenSpan[0]) : new TokenSpan[0];
        }
        return result;
    }

    /**
     * Builds a per-character StyleKind array for each line.
     * Characters not covered by a span get the whitespace style.
     */
    public StyleKind[][] getStyleArrays() {
        var result = new StyleKind[spansByLine.length][];
        for (int i = 0; i < spansByLine.length; ++i) {
            var codeUnits = source.getRowName(i).length();
            var styles = new StyleKind[codeUnits];
            Arrays.fill(styles, TokenKind2.WHITESPACE.styleKind);
            List list = spansByLine[i];
            if (list != null) {
                for (var span : (List<TokenSpan>) list)
                    Arrays.fill(styles, span.getStart(), span.getEnd(), span.getKind().styleKind);
            }
            result[i] = styles;
        }
        return result;
    }

    CharStream getCharStream() { return charStream; }

    /**
     * Only the spans are dropped; lastEnd and pastEnd keep their values, so later emits continue
     * from the old position.
     */
    public void clearSpans() { Arrays.fill(spansByLine, null); }

    private void addSpan(int line, int start, int end, TokenKind2 kind) {
        List list = spansByLine[line];
        if (list == null) {
            list = new ArrayList<>();
            spansByLine[line] = list;
        } else {
            // Spans in one row must arrive in order without overlap: the new start may not precede
            // the previous span's end.
            Assertions.assertTrue(start >= ((TokenSpan)list.getLast()).getEnd());
        }
        list.add(new TokenSpan(start, end, kind));
    }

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

    /**
     * Converts a code point offset to a UTF-16 column in its row. Example: in a row holding a, one
     * supplementary character, then b, code point column 2 becomes column 3, since the middle
     * character takes two units.
     */
    private int toCharOffset(int offset, int line) {
        int codePoint = offset - lineOffsets[line];
        var original = surrogateLines[line];
        return original == null ? codePoint : original.offsetByCodePoints(0, codePoint);
    }
}
