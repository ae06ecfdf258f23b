/*
 * Presents the unified view of a MergedLineDiffResult, where each changed block lists its
 * left-side lines before its right-side lines, between common lines. Each view index goes through
 * unifiedIndexes to a merged line, which supplies the unified text and both line numbers; a line
 * from one side only has -1 for the other. The left and right counts are the result's stored
 * counts, which leave out a final line hidden from this view.
 */
package norterex;

import java.util.Arrays;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

class UnifiedLineView implements LineView {
    final MergedLineDiffResult diff;

    UnifiedLineView(final MergedLineDiffResult result) {
        this.diff = result;
    }

    @Override
    public int size() {
        return diff.unifiedIndexes.length;
    }

    @Override
    public int leftCount() {
        return diff.leftLineCount;
    }

    @Override
    public int rightCount() {
        return diff.rightLineCount;
    }

    @Override
    public int leftLineNumber(final int index) {
        return diff.leftLineNumbers[diff.unifiedIndexes[index]];
    }

    @Override
    public int rightLineNumber(final int index) {
        return diff.rightLineNumbers[diff.unifiedIndexes[index]];
    }

    @Override
    public int sourceIndex(final int index) {
        return diff.unifiedIndexes[index];
    }

    @Override
    public String text(final int index) {
        return diff.unifiedTexts[diff.unifiedIndexes[index]];
    }

    @Override
    @NotNull
    public Object[] annotations(final int index) {
        // Left and right annotations of the same merged line are joined, left first. Example: left
        // [a] and right [b, c] give [a, b, c]. When the left side has none, the right array itself
        // is returned.
        Object[] ret = diff.leftAnnotations == null ? MergedLineDiffResult.EMPTY_ARRAY
                : diff.leftAnnotations[diff.unifiedIndexes[index]];
        final Object[] right = diff.rightAnnotations == null ? MergedLineDiffResult.EMPTY_ARRAY
                : diff.rightAnnotations[diff.unifiedIndexes[index]];
        if (ret == null || ret.length == 0) {
            ret = right;
        } else if (right != null && right.length != 0) {
            ret = Stream.concat(Arrays.stream(ret), Arrays.stream(right))
                    .toArray(Object[]::new);
        }
        if (ret == null) {
            ret = MergedLineDiffResult.EMPTY_ARRAY;
        }
        return ret;
    }
}
