/*
 * Maps a line number in the left version of a file to the matching line in the right version
 * through their common ancestor. load builds line lists from blame nodes, and create diffs each
 * side against the ancestor once. mapLine then goes from the left chunk holding the line, through
 * the ancestor range, to an overlapping right chunk, and searches that chunk for an equal line.
 * All state is fixed at construction.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LineAligner {
    
    //
    // static
    //
    
    @Nullable
    public static LineAligner load(@Nullable BlameNode left, @Nullable BlameNode right, @Nullable BlameNode ancestor) throws IOException {
        LineList leftLines = toLines(left);
        LineList rightLines = toLines(right);
        // A missing ancestor becomes an empty line list, so both sides are diffed against nothing
        // instead of failing.
        LineList ancestorLines = ancestor != null ? toLines(ancestor) : LineComparison.readSequence(new ByteArrayInputStream(new byte[0]), new byte[]{10});
        // A missing or flagged side yields no aligner at all rather than a partial one.
        if (leftLines == null || rightLines == null || ancestorLines == null) {
            return null;
        }
        return create(leftLines, rightLines, ancestorLines);
    }
    
    /**
     * Judging by mapLine, in each chunk Start1/End1 index the side's lines and Start2/End2 index
     * the ancestor's lines, both inclusive.
     */
    static LineAligner create(LineList left, LineList right, LineList ancestor) {
        List leftPairs = RevisionLineTracker.diff(left, ancestor);
        List rightPairs = RevisionLineTracker.diff(right, ancestor);
        return new LineAligner(left, right, leftPairs, rightPairs);
    }
    
    @Nullable
    private static LineList toLines(@Nullable BlameNode blame) {
        
        // A flagged node is treated like a missing one.
        if (blame == null || blame.isFlagged()) {
            return null;
        } else {
            LineList lines = new LineList();
            for (BlameEntry entry : (List<BlameEntry>) blame.getEntriesView()) {
                lines.add(entry.getLine());
            }
            return lines;
        }
        
    }
    
    //
    // instance
    //
    
    private final LineList left;
    private final LineList right;
    private final List leftPairs;
    private final List rightPairs;
    
    private LineAligner(@NotNull LineList left, @NotNull LineList right, @NotNull List leftPairs, @NotNull List rightPairs) {
        this.left = left;
        this.right = right;
        this.leftPairs = leftPairs;
        this.rightPairs = rightPairs;
    }
    
    @Nullable
    public Integer mapLine(int l) {
        
        Chunk leftPair = null;
        for (Chunk pair : (List<Chunk>) leftPairs) {
            if (pair.getStart1() <= l && l <= pair.getEnd1()) {
                leftPair = pair;
                break;
            }
        }
        if (leftPair == null) {
            return null;
        }
        
        int min = leftPair.getStart2();
        // max is clamped to min, so a chunk whose ancestor range is empty (end before start) still
        // covers its start line.
        int max = Math.max(min, leftPair.getEnd2());
        Chunk rightPair = null;
        for (Chunk pair : (List<Chunk>) rightPairs) {
            int min2 = pair.getStart2();
            int max2 = Math.max(min2, pair.getEnd2());
            if (max2 >= min && min2 <= max) {
                rightPair = pair;
                break;
            }
        }
        if (rightPair == null) {
            return null;
        }
        
        Line leftLine = left.get(l);
        
        int h = l - leftPair.getStart1() + min - rightPair.getStart2() + rightPair.getStart1();
        
        // The estimate is capped at the chunk end, then the search goes down toward the chunk
        // start, so the nearest equal line at or below the estimate wins.
        h = Math.min(rightPair.getEnd1(), h);
        for (int r = h; r >= rightPair.getStart1(); r--) {
            Line rightLine = right.get(r);
            if (rightLine.equals(leftLine)) {
                return r;
            }
        }
        
        // Then the search goes upward from just past the estimate, so lines already checked are
        // not checked again.
        h = Math.max(rightPair.getStart1(), h + 1);
        for (int r = h; r <= rightPair.getEnd1(); r++) {
            Line rightLine = right.get(r);
            if (rightLine.equals(leftLine)) {
                return r;
            }
        }
        
        return null;
        
    }
    
}
