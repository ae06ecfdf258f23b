/*
 * Declares row layout over chunks between a start and an end, plus two static geometry helpers for
 * match blocks and token lines.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RowLayout
{
    List layoutRows(
            List rows,
            int index,
            List chunks,
            CheckoutParams params,
            int start,
            int end)
            throws IOException;

    /**
     * True when inner lies within outer on both axes, with edges included; for example, rows 2 to
     * 5 inside rows 1 to 5, with equal columns, gives true.
     */
    static boolean containsRect(MatchBlock outer, MatchBlock inner)
    {
        return outer.startRow <= inner.startRow && inner.endRow <= outer.endRow && (outer.startColumn <= inner.startColumn && inner.endColumn <= outer.endColumn);
    }

    /**
     * Midpoint of a line's token range, clamped to the chunk's left range. For example, tokens 10
     * to 19 give 14, and a chunk spanning 0 to 12 clamps that to 12.
     */
    static int middleRow(@NotNull TokenSequence tokens, @NotNull DiffChunk chunk, int line)
    {
        int start = tokens.lineTokenStart(line);
        int end = tokens.lineTokenStart(line + 1) - 1;
        return Math.max(chunk.getLeftStart(), Math.min(chunk.getLeftEnd(), ((start + end) / 2)));
    }
}
