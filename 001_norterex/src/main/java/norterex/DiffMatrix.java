/*
 * Aligns two line sequences by dynamic programming: build fills a score grid and a parallel grid
 * of direction bits through a CellCalculator, and collectHunks walks those bits back from start
 * cells chosen by a BacktraceStrategy. Bit 8 steps diagonally and pairs a left line with a right
 * one. Bit 4 lowers only the left index and pairs a left line with a gap, and bit 2 does the same
 * for the right side. Each finished walk becomes a DiffChunk whose null entries mark gaps. When
 * withExtraOrigins is set, alternative directions at a cell are queued as branches and traced as
 * well.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DiffMatrix {

    private final StringSequence left;
    private final StringSequence right;
    /**
     * Sized (left + 1) x (right + 1): row and column 0 are the border, and cell (i, j) covers
     * lines i - 1 and j - 1.
     */
    private final int[][] scores;
    private final byte[][] directions;

    /**
     * Counts only the inner cells, without the border row and column.
     */
    public static int cellCount(StringSequence left, StringSequence right) {
        return left.size() * right.size();
    }

    public static DiffMatrix build(StringSequence left, StringSequence right, CellCalculator cellCalculator) {
        int[][] scores = new int[left.size() + 1][right.size() + 1];
        byte[][] directions = new byte[left.size() + 1][right.size() + 1];

        scores[0][0] = 0; directions[0][0] = 0;
        // The border is scored only when the other side has at least one line, because its first
        // line is passed to score; an index of -1 marks the border side.
        if (right.size() > 0) {
            for (int i = 1; i <= left.size(); i++) {
                scores[i][0] = cellCalculator.score(left.get(i - 1), right.get(0), i - 1, -1);
                // Border cells in column 0 can only step by lowering the left index, so a trace
                // reaching them takes left lines against gaps down to row 0.
                directions[i][0] = 4;
            }
        }
        if (left.size() > 0) {
            for (int i = 1; i <= right.size(); i++) {
                scores[0][i] = cellCalculator.score(left.get(0), right.get(i - 1), -1, i - 1);
                // Border cells in row 0 likewise take right lines against gaps down to column 0.
                directions[0][i] = 2;
            }
        }

        // Lines are hashed once up front rather than once per cell, since each line is compared
        // with every line of the other side.
        HashedLine[] leftLines = new HashedLine[left.size()];
        for (int i = 0; i < leftLines.length; i++)
            leftLines[i] = new HashedLine(left.get(i));

        HashedLine[] rightLines = new HashedLine[right.size()];
        for (int i = 0; i < rightLines.length; i++)
            rightLines[i] = new HashedLine(right.get(i));

        // A single result object is overwritten for every cell and read back at once, so no
        // allocation happens inside the loop.
        CellResult result = new CellResult();

        // Row-major order guarantees that the diagonal, upper and left neighbours are filled
        // before each cell.
        for (int i = 1; i <= left.size(); i++) {
            for (int j = 1; j <= right.size(); j++) {
                cellCalculator.fill(leftLines[i - 1], rightLines[j - 1], i - 1, j - 1,
                        scores[i - 1][j - 1], scores[i - 1][j], scores[i][j - 1], result);
                scores[i][j] = result.score;
                directions[i][j] = result.direction;
            }
        }
        return new DiffMatrix(left, right, scores, directions);
    }

    private DiffMatrix(StringSequence left, StringSequence right, int[][] scores, byte[][] directions) {
        this.left = left;
        this.right = right;
        this.scores = scores;
        this.directions = directions;
    }

    /**
     * Returns null when the strategy yields more start cells than maxOriginsCount, so a caller can
     * detect an alignment with too many candidate origins.
     */
    @Nullable
    public AlignmentHunks collectHunks(boolean withExtraOrigins, BacktraceStrategy backtraceStrategy, @Nullable Integer maxOriginsCount) {
        List<IndexRange> ranges = backtraceStrategy.findRanges(scores);
        if (maxOriginsCount != null && ranges.size() > maxOriginsCount)
            return null;

        List<DiffChunk> chunks = new ArrayList<DiffChunk>();
        for (IndexRange range : ranges) {
            // Work queue for one start cell: it begins with the main path, and branches are
            // appended to it while tracing.
            List<BacktrackNode> currentChunks = new ArrayList<>();
            currentChunks.add(BacktrackNode.create(range.start, range.end));

            do {
                BacktrackNode currentNode = currentChunks.removeFirst();
                // These are the node's own lists, so later extend calls copy whatever has been
                // collected by that point.
                List<String> aligned1 = currentNode.leftItems, aligned2 = currentNode.rightItems;

                int i = currentNode.leftIndex, j = currentNode.rightIndex;
                int iNext, jNext;
                // i and j stay at the current cell during a step; the next cell is taken over at the step's end
                for (; i > 0 || j > 0; i = iNext, j = jNext) {
                    iNext = i; jNext = j;

                    byte direction = backtraceStrategy.traceStep(i, j, scores[i][j], directions[i][j]);
                    // A zero direction from the strategy ends this path early; the chunk then
                    // begins at the cell where it stopped.
                    if (direction == 0)
                        break;

                    boolean merged = false;
                    // A diagonal step pairs lines i - 1 and j - 1 and moves both indexes.
                    if ((direction & 8) == 8) {
                        iNext = i - 1;
                        jNext = j - 1;
                        aligned1.add(left.get(iNext));
                        aligned2.add(right.get(jNext));
                        merged = true;
                    }
                    if ((direction & 4) == 4) {
                        // left insertion

                        if (!merged)  {
                            // A pure left step pairs line i - 1 with a gap and leaves j unchanged.
                            iNext = i - 1;
                            aligned1.add(left.get(iNext));
                            aligned2.add(null);
                        } else  {
                            if (withExtraOrigins) {
                                // The alternative direction starts a branch at (i - 1, j). Its
                                // copied lists already end with the pair just added for this cell,
                                // so that pair is overwritten with (left line, gap) rather than
                                // appended.
                                BacktrackNode branch = BacktrackNode.extend(currentNode, i - 1, j);
                                branch.leftItems.set(branch.leftItems.size() - 1, left.get(i - 1));
                                branch.rightItems.set(branch.rightItems.size() - 1, null);
                                currentChunks.add(branch);
                            }
                        }
                        merged = true;
                    }
                    // Since merged is never set after this block, a cell's right bit is always the
                    // last one read.
                    if ((direction & 2) == 2) {
                        // right insertion

                        if (!merged)  {
                            // A pure right step pairs a gap with line j - 1 and leaves i
                            // unchanged.
                            jNext = j - 1;
                            aligned1.add(null);
                            aligned2.add(right.get(jNext));
                        } else  {
                            if (withExtraOrigins) {
                                // If the left bit was also set, the last pair is (left line, gap),
                                // and this branch replaces it with (gap, right line) from cell (i,
                                // j - 1).
                                BacktrackNode branch = BacktrackNode.extend(currentNode, i, j - 1);
                                branch.leftItems.set(branch.leftItems.size() - 1, null);
                                branch.rightItems.set(branch.rightItems.size() - 1, right.get(j - 1));
                                currentChunks.add(branch);
                            }
                        }
                    }
                }

                // Pairs were collected from the start cell back toward the origin, so the lists
                // are reversed into line order.
                Collections.reverse(aligned1);
                Collections.reverse(aligned2);
                // Both lists grow together, so this only drops paths that consumed no cells, such
                // as a start at (0, 0) or a first step of 0.
                if (aligned1.size() > 0 && aligned2.size() > 0) {
                    DiffChunk chunk = new DiffChunk(aligned1.toArray(new String[0]), aligned2.toArray(new String[aligned2.size()]),
                            i - 1 + 1, range.start - 1,
                            j - 1 + 1, range.end - 1);
                    chunks.add(chunk);
                }
            } while (currentChunks.size() > 0);
        }

        return new AlignmentHunks(chunks);
    }
}
