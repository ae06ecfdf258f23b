/*
 * Defines the aligner contract plus a helper that turns a diff region over two token sequences
 * into the arguments of align. The helper maps the anchor position to a row index of the region
 * and passes the width of the region's left tokenStart values as the last align argument. When
 * those left values are more than one apart, it asks for a window covering a span around the
 * anchor on both sides. Otherwise it pads the region with one-sided rows and requires the window
 * to cover the whole padded region.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RangeAligner {
  /**
   * Implementations return null when no acceptable window exists; top and bottom bound the rows
   * the window must cover.
   */
  @Nullable
  AlignmentResult align(
      @NotNull DiffChunk range,
      int anchor,
      int top,
      int bottom,
      int seenNotEqual);

  @Nullable
  static AlignmentResult alignRange(int anchor, DiffChunk region, TokenSequence left, TokenSequence right, RangeAligner aligner) {
    DiffChunk rangeAligner_ = region;
    DiffIndexMap indexMap = DiffIndexMap.create(rangeAligner_);
    int anchorIndex = indexMap.toIndexA(anchor);
    int leftStartTokenId = left.tokenStart(rangeAligner_.getLeftStart());
    int leftEndTokenId = left.tokenStart(rangeAligner_.getLeftEnd());
    // e.g. left values 4 and 9 give a maxRange of 6.
    int maxRange = leftEndTokenId - leftStartTokenId + 1;
    // For values more than one apart, the required span runs from lineTokenStart of the anchor's
    // value to one below lineTokenStart of the next value, clamped to the region on each side.
    if (leftStartTokenId + 1 < leftEndTokenId) {
      int leftTokenId = left.tokenStart(indexMap.positionInA(anchorIndex));
      int topToken = left.lineTokenStart(leftTokenId);
      int bottomToken = left.lineTokenStart(leftTokenId + 1) - 1;
      int topIndex = indexMap.toIndexA(Math.max(rangeAligner_.getLeftStart(), topToken));
      int bottomIndex = indexMap.toIndexA(Math.min(rangeAligner_.getLeftEnd(), bottomToken));
      int rightTokenId = right.tokenStart(indexMap.positionInB(anchorIndex));
      int topToken2 = right.lineTokenStart(rightTokenId);
      int bottomToken2 = right.lineTokenStart(rightTokenId + 1) - 1;
      int top2 = indexMap.toIndexB(Math.max(rangeAligner_.getRightStart(), topToken2));
      int bottom2 = indexMap.toIndexB(Math.min(rangeAligner_.getRightEnd(), bottomToken2));
      // Taking the smaller top and the larger bottom makes the window cover the span on both sides
      // at once.
      int topIndex2 = Math.min(topIndex, top2);
      int bottomIndex2 = Math.max(bottomIndex, bottom2);
      return aligner.align(rangeAligner_, anchorIndex, topIndex2, bottomIndex2, maxRange);
    }
    // Extend the region to whole lines: prepend the start of the first lines, append the rest of the last lines.
    int rightStartTokenId = right.tokenStart(rangeAligner_.getRightStart());
    int rightEndTokenId = right.tokenStart(rangeAligner_.getRightEnd());
    int topIndex2LineStart = left.lineTokenStart(leftStartTokenId);
    // Counts the left tokens between the line start and the region's left start; e.g. a start of
    // 12 with a line start of 10 gives 2.
    int topIndex2 = rangeAligner_.getLeftStart() - topIndex2LineStart;
    int rightStartLineStart = right.lineTokenStart(rightStartTokenId);
    int rightStart = rangeAligner_.getRightStart() - rightStartLineStart;
    int startInsertions = topIndex2 + rightStart;
    // Left-only rows come first, then right-only rows, each with null on the other side, so the
    // finder treats them as mismatches.
    String[] startLeftLines = new String[startInsertions];
    String[] startRightLines = new String[startInsertions];
    int i;
    for (i = 0; i < topIndex2; i++) {
      startLeftLines[i] = left.get(topIndex2LineStart + i);
      startRightLines[i] = null;
    }
    for (i = 0; i < rightStart; i++) {
      startLeftLines[i + topIndex2] = null;
      startRightLines[i + topIndex2] = right.get(rightStartLineStart + i);
    }
    if (startInsertions > 0) {
      rangeAligner_ = DiffChunk.merge(new DiffChunk(startLeftLines, startRightLines, topIndex2LineStart, rangeAligner_.getLeftStart() - 1, rightStartLineStart, rangeAligner_.getRightStart() - 1), region);
      // Prepending rows shifts every index, so the anchor moves down by the number of inserted
      // rows; the example above adds 2.
      anchorIndex += startInsertions;
    }
    int bottomIndex2LineEnd = left.lineTokenStart(leftEndTokenId + 1) - 1;
    // Counts the tokens after the region's left end up to the next lineTokenStart minus one; they
    // are appended in the same way.
    int bottomIndex2 = bottomIndex2LineEnd - rangeAligner_.getLeftEnd();
    int top2RightLineEnd = right.lineTokenStart(rightEndTokenId + 1) - 1;
    int rightEnd = top2RightLineEnd - rangeAligner_.getRightEnd();
    int endInsertions = bottomIndex2 + rightEnd;
    String[] endLeftLines = new String[endInsertions];
    String[] endRightLines = new String[endInsertions];
    int j;
    for (j = 0; j < bottomIndex2; j++) {
      endLeftLines[j] = left.get(rangeAligner_.getLeftEnd() + 1 + j);
      endRightLines[j] = null;
    }
    for (j = 0; j < rightEnd; j++) {
      endLeftLines[j + bottomIndex2] = null;
      endRightLines[j + bottomIndex2] = right.get(rangeAligner_.getRightEnd() + 1 + j);
    }
    if (endInsertions > 0)
      rangeAligner_ = DiffChunk.merge(rangeAligner_, new DiffChunk(endLeftLines, endRightLines, rangeAligner_.getLeftEnd() + 1, bottomIndex2LineEnd, rangeAligner_.getRightEnd() + 1, top2RightLineEnd));
    // A top of 0 and a bottom of length - 1 mean that only a window spanning the whole padded
    // region can be accepted.
    return aligner.align(rangeAligner_, anchorIndex, 0, rangeAligner_.getLength() - 1, maxRange);
  }
}
