/*
 * Rewrites a StyledText's style ranges by merging its existing ranges with ranges built from
 * items. apply reads the current ranges over the whole text and passes them with the items to a
 * StyleRangeMerger built on this applier. It then writes back whatever the ranges list holds, and
 * resets ranges and current even on failure.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.Nullable;

public abstract class StyleRangeApplier<T> {
    final List ranges = new ArrayList<>();
    final StyleRange template = new StyleRange();
    protected abstract IntRange createRange(T item);
    protected abstract void applyRange(StyleRange range, @Nullable T item);

    private final IntervalMerger applier;
    private final StyledText styledText;
    @Nullable StyleRange current;

    protected StyleRangeApplier(StyledText text) {
        styledText = text;
        applier = new StyleRangeMerger(this);
    }

    public void apply(Collection items) {
        applyToRange(0, styledText.getCharCount(), items);
    }

    private void applyToRange(int start, int length, Collection items) {
        try {
            StyleRange[] styleRanges = styledText.getStyleRanges(start, length, true);
            ArrayIterator existingRanges = new ArrayIterator(styleRanges);
            applier.merge(existingRanges, items.iterator());
            setRanges(styledText, start, length, ranges);
        } finally {
            // Clearing in finally keeps a failed merge from leaking ranges into the next call.
            ranges.clear();
            current = null;
        }
    }

    private void setRanges(StyledText text, int start, int length, List list) {
        StyleRange[] ranges = (StyleRange[]) list.toArray(new StyleRange[0]);
        // Positions holds start/length pairs: ranges (5,3) and (10,2) give {5, 3, 10, 2}. The
        // StyleRange objects themselves are left with start and length 0.
        int[] positions = new int[2 * ranges.length];
        int i = 0;
        for(StyleRange r : ranges) {
            positions[i++] = r.start;
            positions[i++] = r.length;
            r.start = 0;
            r.length = 0;
        }
        text.setStyleRanges(start, length, positions, ranges);
    }
}
