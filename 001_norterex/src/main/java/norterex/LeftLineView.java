/*
 * Presents the left view of a MergedLineDiffResult as a LineView. Each view index is first
 * translated through the result's leftIndexes into a merged line index, which then selects the
 * text, the left line number and the annotations from the result's shared per-merged-line arrays.
 * The view holds no state beyond the result, reports no right-side lines and answers -1 for right
 * line numbers.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LeftLineView implements LineView {
    final MergedLineDiffResult diff;

    LeftLineView(final MergedLineDiffResult result) {
        this.diff = result;
    }

    @Override
    public int size() {
        return diff.leftIndexes.length;
    }

    @Override
    public int leftCount() {
        return diff.leftIndexes.length;
    }

    @Override
    public int rightCount() {
        return 0;
    }

    @Override
    public int leftLineNumber(final int index) {
        return diff.leftLineNumbers[diff.leftIndexes[index]];
    }

    @Override
    public int rightLineNumber(final int index) {
        return -1;
    }

    @Override
    public int sourceIndex(final int index) {
        return diff.leftIndexes[index];
    }

    @Override
    public String text(final int index) {
        return diff.leftTexts[diff.leftIndexes[index]];
    }

    @Override
    @NotNull
    public Object[] annotations(final int index) {
        // A missing annotation table and a merged line with no entry both give the shared empty
        // array, so callers never receive null.
        Object[] ret = diff.leftAnnotations == null
                ? null
                : diff.leftAnnotations[diff.leftIndexes[index]];
        if (ret == null) {
            ret = MergedLineDiffResult.EMPTY_ARRAY;
        }
        return ret;
    }
}
