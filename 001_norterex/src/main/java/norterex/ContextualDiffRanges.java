/*
 * Marks lines in a BitSet indexed by the unified line numbers of a MergedLineDiffResult: every
 * line when the update is not incremental, otherwise a window around each LineRange and each
 * annotated line. Side rows are turned into unified indices through sourceIndex, so both sides
 * write into one shared bit set. markRange widens each range by the context and then closes short
 * gaps toward nearby marks or the edges. Instances are not changed after construction; expandRange
 * and applySideBits clone the bits and return new objects that share the layout.
 */
package norterex;

import static norterex.ComparisonSide.LEFT;
import static norterex.ComparisonSide.RIGHT;

import java.util.BitSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bit set over the unified lines of a {@link MergedLineDiffResult}, marking changed lines together with their context.
 */
public class ContextualDiffRanges {

    /**
     * Indexed from 0 to layout.size() - 1; a set bit means that unified line has been marked.
     */
    private final BitSet bits;
    private final MergedLineDiffResult layout;

    /**
     * Receives config.getMinSize() from fromChanges; expandRange passes it to markRange as the
     * threshold argument, not as the context.
     */
    private final int contextLines;

    public static ContextualDiffRanges fromChanges(@NotNull MergedLineDiffResult result, @Nullable List<LineRange> updates,
                                                   boolean incremental, @NotNull CompactSettings config) {
        int context = config.getContext();
        int threshold = config.getMinSize();

        BitSet bits = new BitSet(result.size());
        // A null or empty update list is treated like a non-incremental call, so every line is
        // marked.
        if (!incremental || updates == null || updates.isEmpty()) {
            bits.set(0, result.size(), true);
            return new ContextualDiffRanges(bits, result, threshold);
        }

        for (LineRange range : updates) {
            int leftStart = range.getLeftStart();
            int leftEnd = range.getLeftEnd();
            int rightStart = range.getRightStart();
            int rightEnd = range.getRightEnd();

            int leftFrom, leftTo;
            // Example: leftStart 5 with leftEnd 4 covers side rows 4 through 5, so the lines on
            // both sides of the point are marked; leftEnd -1 with leftStart 0 covers row 0 only.
            if (leftEnd < leftStart) {
                // reversed range: clamp both ends to existing lines
                int left = Math.max(0, leftEnd);
                leftFrom = result.sourceIndex(left, LEFT);
                int right = Math.min(result.lineCount(LEFT) - 1, leftStart);
                leftTo = result.sourceIndex(right, LEFT) + 1;
            } else {
                // Range ends are inclusive, so the +1 turns the last row into an exclusive unified
                // end.
                leftFrom = result.sourceIndex(leftStart, LEFT);
                leftTo = result.sourceIndex(leftEnd, LEFT) + 1;
            }

            int rightFrom, rightTo;
            if (rightEnd < rightStart) {
                int left = Math.max(0, rightEnd);
                rightFrom = result.sourceIndex(left, RIGHT);
                int right = Math.min(result.lineCount(RIGHT) - 1, rightStart);
                rightTo = result.sourceIndex(right, RIGHT) + 1;
            } else {
                rightFrom = result.sourceIndex(rightStart, RIGHT);
                rightTo = result.sourceIndex(rightEnd, RIGHT) + 1;
            }

            // Both sides write into the same unified bits, so a line is marked if either side's
            // window reaches it.
            markRange(leftFrom, leftTo, result.size(), context, threshold, bits);
            markRange(rightFrom, rightTo, result.size(), context, threshold, bits);
        }

        if (!config.hasAnnotations()) {
            // also mark lines carrying annotations on either side, with their context
            markSideChanges(result, context, threshold, bits, LEFT);
            markSideChanges(result, context, threshold, bits, RIGHT);
        }

        return new ContextualDiffRanges(bits, result, threshold);
    }

    private ContextualDiffRanges(BitSet bits, MergedLineDiffResult layout, int contextLines) {
        this.bits = bits;
        this.layout = layout;
        this.contextLines = contextLines;
    }

    public boolean contains(int unifiedIndex) {
        return bits.get(unifiedIndex);
    }

    /**
     * Row r of the result takes the bit at that side row's unified index, so the result has
     * lineCount(side) entries.
     */
    public BitSet getSideBits(@NotNull ComparisonSide side) {
        int count = layout.lineCount(side);
        BitSet result = new BitSet(count);
        for (int row = 0; row < count; row++) {
            int idx = layout.sourceIndex(row, side);
            result.set(row, bits.get(idx));
        }
        return result;
    }

    /**
     * Converts pane rows from (inclusive) to to (exclusive, capped at the pane's line count) into
     * unified indices and marks them with context 0, so only that range and any threshold-based
     * gap filling are added.
     */
    public ContextualDiffRanges expandRange(int from, int to, PaneMode mode) {
        int count;
        if (mode == PaneMode.left) {
            count = layout.lineCount(LEFT);
        } else if (mode == PaneMode.right) {
            count = layout.lineCount(RIGHT);
        } else {
            Assertions.assertTrue(mode == PaneMode.unified);
            count = layout.size();
        }
        int edge = Math.min(to, count);

        BitSet expanded = (BitSet) bits.clone();
        int sourceFrom, sourceTo;
        if (mode == PaneMode.left) {
            sourceFrom = layout.sourceIndex(from, LEFT);
            sourceTo = layout.sourceIndex(edge - 1, LEFT) + 1;
        } else if (mode == PaneMode.right) {
            sourceFrom = layout.sourceIndex(from, RIGHT);
            sourceTo = layout.sourceIndex(edge - 1, RIGHT) + 1;
        } else {
            Assertions.assertTrue(mode == PaneMode.unified);
            sourceFrom = from;
            sourceTo = edge;
        }

        markRange(sourceFrom, sourceTo, layout.size(), 0, contextLines, expanded);
        return new ContextualDiffRanges(expanded, layout, contextLines);
    }

    /**
     * Copies matches row by row into the unified indices of the given side, overwriting set and
     * clear bits alike; unified lines that no row of that side maps to keep their old bits.
     */
    public ContextualDiffRanges applySideBits(BitSet matches, @NotNull ComparisonSide side) {
        int count = layout.lineCount(side);
        BitSet updated = (BitSet) bits.clone();
        for (int row = 0; row < count; row++) {
            int idx = layout.sourceIndex(row, side);
            updated.set(idx, matches.get(row));
        }
        return new ContextualDiffRanges(updated, layout, contextLines);
    }

    private static void markRange(int from, int to, int edge, int context, int threshold, BitSet target) {
        // A context of c widens each end by c - 1 lines: from 10, to 12, context 3 gives the
        // window 8 to 14, while context 0 or 1 leaves the range as it is, since min and max never
        // let it shrink.
        int windowFrom = Math.min(from, Math.max(0, from - context + 1));
        int windowTo = Math.max(to, Math.min(edge, to + context - 1));
        // An empty range would mark nothing, so it grows by one line on each side within 0 to
        // edge; 5..5 becomes 4..6.
        if (windowFrom == windowTo) {
            windowFrom = windowFrom > 0 ? windowFrom - 1 : windowFrom;
            windowTo = windowTo < edge ? windowTo + 1 : windowTo;
        }

        target.set(windowFrom, windowTo, true);

        // check if we should mark up to the range's beginning
        int rangeFrom = Math.max(0, windowFrom - threshold);
        // Fills toward the start when a mark lies within threshold lines before the window but not
        // right next to it, e.g. window start 8, threshold 2, bit 6 set and bit 7 clear fills 6 to
        // 7; a window starting less than threshold lines from 0 is filled down to 0.
        if ((windowFrom > 0 && !target.get(windowFrom - 1) && anySetInRange(rangeFrom, windowFrom, target)) ||
            windowFrom < threshold
        ) {
            target.set(rangeFrom, windowFrom, true);
        }

        // check if we should mark up to the range's end
        int rangeTo = Math.min(edge, windowTo + threshold);
        // Same rule at the end: window end 14, threshold 2, bit 14 clear and bit 15 set fills 14
        // to 15; a window ending within threshold lines of edge is filled up to edge.
        if ((windowTo < edge - 1 && !target.get(windowTo) && anySetInRange(windowTo, rangeTo, target)) ||
            windowTo > edge - threshold
        ) {
            target.set(windowTo, rangeTo, true);
        }
    }

    /**
     * Scans the half-open range from to to and stops at the first set bit; an empty range gives
     * false.
     */
    private static boolean anySetInRange(int from, int to, BitSet target) {
        for (int idx = from; idx < to; idx++) {
            if (target.get(idx)) return true;
        }
        return false;
    }

    /**
     * Each row whose annotations on this side are not empty is marked as a one-line range, with
     * the same context and threshold that the updates use.
     */
    private static void markSideChanges(@NotNull MergedLineDiffResult result, int context, int minToFolder,
                                        BitSet bits, @NotNull ComparisonSide side) {
        int count = result.lineCount(side);
        for (int row = 0; row < count; row++) {
            int idx = result.sourceIndex(row, side);
            if (result.annotationsAt(idx, side).length > 0) {
                markRange(idx, idx + 1, result.size(), context, minToFolder, bits);
            }
        }
    }
}
