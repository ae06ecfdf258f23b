/*
 * Splits the per-line lane segments of one diff range into smaller change blocks, using matching
 * segment-free lines as anchors. computeDiff turns each side's segment lists into SequenceEntry
 * arrays, then repeatedly asks findSnake for the next anchor pair of lines. The lines before each
 * anchor, on both sides, go to emitChange. emitChange appends to the caller's lists a LineRange
 * with absolute line numbers and a DiffBlock with the matching slices of segment lists. Anchor
 * lines end up in no block, and the lines after the last anchor form the final block.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LaneBlockSplitter {
    public static void computeDiff(
        LineRange lineRange,
        LineBlocksDiffResult diffResult3,
        TokenizedLines leftLines,
        TokenizedLines rightLines,
        List<LineRange> lineRanges0,
        List<DiffBlock> diffBlocks0
    ) {
        normalizeLists(diffResult3.getLeftBlocks());
        normalizeLists(diffResult3.getRightBlocks());

        int isect0Start = lineRange.getLeftStart();
        int isect0End = lineRange.getLeftEnd();
        int isect1Start = lineRange.getRightStart();
        int isect1End = lineRange.getRightEnd();

        int lines0 = isect0End - isect0Start + 1;
        int lines1 = isect1End - isect1Start + 1;

        int isect0Pos = 0;
        int isect1Pos = 0;

        List<LaneSegment>[] diff0 = diffResult3.getLeftBlocks();
        List<LaneSegment>[] diff1 = diffResult3.getRightBlocks();

        // Each line of the range must have exactly one segment list on its side.
        Assertions.assertTrue(diff0.length == lines0);
        Assertions.assertTrue(diff1.length == lines1);

        SequenceEntry[] seq0 = toSequenceArray(diff0);
        SequenceEntry[] seq1 = toSequenceArray(diff1);

        for (;;) {
            if (isect0Pos >= lines0 && isect1Pos >= lines1) {
                break;
            }

            SnakePoint snake = findSnake(isect0Pos, isect1Pos, seq0, seq1, leftLines, rightLines);
            if (snake == null) {
                // With no more anchors, the rest of both sides becomes the final block below.
                break;
            }

            int snake0Pos = snake.leftIndex;
            int snake1Pos = snake.rightIndex;

            emitChange(
                isect0Pos, snake0Pos,
                isect1Pos, snake1Pos,
                isect0Start, isect1Start,
                diff0, diff1,
                lineRanges0, diffBlocks0
            );

            // Resuming one line past the anchor keeps the anchor line out of every block.
            isect0Pos = snake0Pos + 1;
            isect1Pos = snake1Pos + 1;
        }

        // emitChange returns without output when both sides are empty here.
        emitChange(
            isect0Pos, lines0,
            isect1Pos, lines1,
            isect0Start, isect1Start,
            diff0, diff1,
            lineRanges0, diffBlocks0
        );
    }

    private static void normalizeLists(List<LaneSegment>[] lists) {
        for (List<LaneSegment> segments : lists) {
            Lane.checkSegments(segments);
        }
    }

    private static SequenceEntry[] toSequenceArray(List<LaneSegment>[] lists) {
        SequenceEntry[] array = new SequenceEntry[lists.length];
        // Lanes are numbered 1, 2, 3 in order of first appearance across the lines.
        Map<Lane, Integer> lane2Index = new HashMap<Lane, Integer>();
        int lastIndex = 0;

        for (int i = 0; i < lists.length; i++) {
            List<LaneSegment> list = lists[i];
            // Each entry records whether the line has segments and the lane number of the last
            // segment on earlier lines, or 0 before any. Lines [A], [], [B], [] give (true, 0),
            // (false, 1), (true, 1), (false, 2).
            array[i] = new SequenceEntry(
                !list.isEmpty(),
                lastIndex
            );

            for (LaneSegment segment : list) {
                Lane lane = segment.getOwner();
                int index = lane2Index.computeIfAbsent(
                    lane,
                    key -> lane2Index.size() + 1
                );
                // Lane numbers must not decrease along the lines; repeating the same lane is
                // allowed.
                Assertions.assertTrue(index >= lastIndex);
                lastIndex = index;
            }
        }
        return array;
    }

    @Nullable
    private static SnakePoint findSnake(int start0, int start1, SequenceEntry[] seq0, SequenceEntry[] seq1, TokenizedLines lines0, TokenizedLines lines1) {
        int pos0 = start0;
        int pos1 = start1;
        while (pos0 < seq0.length && pos1 < seq1.length) {
            SequenceEntry entry0 = seq0[pos0];
            SequenceEntry entry1 = seq1[pos1];

            // Only lines without segments on both sides can anchor. Besides the pair itself, the
            // next right line and then the next left line are tried, which tolerates a one-line
            // shift.
            if (!entry0.nonEmpty && !entry1.nonEmpty) {
                if (linesMatch(pos0, lines0, pos1, lines1)) {
                    return new SnakePoint(pos0, pos1);
                }
                if (linesMatch(pos0, lines0, pos1 + 1, lines1)) {
                    return new SnakePoint(pos0, pos1 + 1);
                }
                if (linesMatch(pos0 + 1, lines0, pos1, lines1)) {
                    return new SnakePoint(pos0 + 1, pos1);
                }
            }

            // Otherwise the side with the lower lane number moves forward, or both move when the
            // numbers are equal, keeping the two walks at comparable lanes.
            if (entry0.lane == entry1.lane) {
                pos0++;
                pos1++;
                continue;
            }
            if (entry0.lane < entry1.lane) {
                pos0++;
                continue;
            }
            pos1++;
        }
        return null;
    }

    private static boolean linesMatch(int line1, TokenizedLines lines1, int line2, TokenizedLines lines2) {
        // An index past either side's line count never matches, which covers the +1 probes at the
        // end.
        if (line1 < lines1.getLineCount() && line2 < lines2.getLineCount()) {
            String text1 = lines1.lines.getLine(line1);
            String text2 = lines2.lines.getLine(line2);

            List<TokenSpan> tokens1 = lines1.getVisibleTokens(line1);
            List<TokenSpan> tokens2 = lines2.getVisibleTokens(line2);

            // Lines match when their visible tokens agree in count, type and text, in order;
            // characters outside visible tokens are not compared.
            if (tokens1.size() != tokens2.size()) {
                return false;
            }

            for (int i = 0; i < tokens1.size(); i++) {
                TokenSpan t1 = tokens1.get(i);
                TokenSpan t2 = tokens2.get(i);

                if (t1.getType() != t2.getType()) {
                    return false;
                }

                String token1 = text1.substring(t1.getStart(), t1.getEnd());
                String token2 = text2.substring(t2.getStart(), t2.getEnd());
                if (!token1.equals(token2)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static void emitChange(
        int from1, int to1,
        int from2, int to2,
        int isect0Start, int isect1Start,
        List<LaneSegment>[] lists0, List<LaneSegment>[] lists1,
        List<LineRange> outLineRanges, List<DiffBlock> outDiffBlocks
    ) {
        Assertions.assertTrue(from1 <= to1 && from2 <= to2);
        if (from1 == to1 && from2 == to2) {
            return;
        }

        outLineRanges.add(new LineRange(isect0Start + from1, isect0Start + to1 - 1, isect1Start + from2, isect1Start + to2 - 1));

        List<LaneSegment>[] l1 = sliceLists(to1 - from1, lists0, from1);
        List<LaneSegment>[] l2 = sliceLists(to2 - from2, lists1, from2);

        outDiffBlocks.add(new DiffBlock(isect0Start + from1, isect1Start + from2, new LineBlocksDiffResult(l1, l2)));
    }

    @NotNull
    private static List<LaneSegment>[] sliceLists(int returnSize, List<LaneSegment>[] lists, int start) {
        // The slice holds the same list objects as the input arrays, not copies, so any change
        // made by shiftLanes or checkSegments shows through both.
        List<LaneSegment>[] l = new List[returnSize];

        for (int i = 0; i < l.length; i++) {
            List<LaneSegment> segments = lists[i + start];
            Lane.shiftLanes(segments, start);
            Lane.checkSegments(segments);
            l[i] = segments;
        }
        return l;
    }
}
