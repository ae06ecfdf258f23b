/*
 * Presents the right view of a MergedLineDiffResult as a LineView. Each view index is first
 * translated through the result's rightIndexes into a merged line index, which then selects the
 * text, the right line number and the annotations from the result's shared per-merged-line arrays.
 * The view holds no state beyond the result, reports no left-side lines and answers -1 for left
 * line numbers.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RightLineView implements LineView {
    final MergedLineDiffResult diff;

    RightLineView(final MergedLineDiffResult result) {
        this.diff = result;
    }

    @Override
    public int size() {
        return diff.rightIndexes.length;
    }

    @Override
    public int leftCount() {
        return 0;
    }

    @Override
    public int rightCount() {
        return diff.rightIndexes.length;
    }

    @Override
    public int leftLineNumber(final int index) {
        return -1;
    }

    @Override
    public int rightLineNumber(final int index) {
        return diff.rightLineNumbers[diff.rightIndexes[index]];
    }

    @Override
    public int sourceIndex(final int index) {
        return diff.rightIndexes[index];
    }

    @Override
    public String text(final int index) {
        return diff.rightTexts[diff.rightIndexes[index]];
    }

    @Override
    @NotNull
    public Object[] annotations(final int index) {
        // A missing annotation table and a merged line with no entry both give the shared empty
        // array, so callers never receive null.
        Object[] ret = diff.rightAnnotations == null
                ? null
                : diff.rightAnnotations[diff.rightIndexes[index]];
        if (ret == null) {
            ret = MergedLineDiffResult.EMPTY_ARRAY;
        }
        return ret;
    }
}
