/*
 * Line list for one pane of a diff that adds change lookup on top of DiffTextLines. Per-line kinds
 * come from the kinds array. Data indices come from the left or right position mapping, chosen by
 * side. Changes come from a MultiMap keyed by line, whose raw value is either a single ChangeSpan
 * or an iterable of them. indexOfFilter resolves a LineKey through the RegionTable and yields -1
 * when the key has no region.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiffBlockList extends DiffTextLines implements ChangeLineSource {
    @NotNull
    final RegionTable index;

    @NotNull
    private final List entries;

    final ComparisonSide side;

    private final MultiMap source;

    private final SegmentKind[] kinds;

    private final boolean unified;

    final int[] leftLineNumbers;

    final int[] rightLineNumbers;

    DiffBlockList(SegmentKind[] kinds, int[] lineToData, int[] leftLineNumbers, int[] rightLineNumbers, String[] lines, Object[] data, @NotNull MultiMap source, boolean unified, @NotNull ComparisonSide side, @NotNull List entries, @NotNull RegionTable index, @NotNull MergedLineDiffResult model) {
        super(kinds, lineToData, lines, data, model, side.isLeft());
        this.kinds = kinds;
        this.leftLineNumbers = leftLineNumbers;
        this.rightLineNumbers = rightLineNumbers;
        this.source = source;
        this.unified = unified;
        this.side = side;
        this.entries = entries;
        this.index = index;
    }

    @Override
    public SegmentKind getLineInfo(int line) {
        return this.kinds[line];
    }

    @Override
    public int toDataIndex(int line) {
        return this.side.isLeft() ? leftPosition(line) : rightPosition(line);
    }

    /**
     * Returns the stored change for this line that satisfies matchesPosition, taking the first
     * match in iteration order when several spans share the line. It returns null when nothing is
     * stored.
     */
    @Override
    public @Nullable ChangeSpan findChange(int line, RelativePosition position) {
        Object value = this.source.getRaw(line);
        if (value == null) {
            return null;
        }
        if (value instanceof ChangeSpan) {
            ChangeSpan change = (ChangeSpan)value;
            return matchesPosition(change, line, position, this.side) ? change : null;
        }
        for (ChangeSpan candidate : (Iterable<ChangeSpan>)value) {
            if (matchesPosition(candidate, line, position, this.side)) {
                return candidate;
            }
        }

        return null;
    }

    @Override
    public int indexOfFilter(LineKey key) {
        Position pos = this.index.findRegion(key);
        if (pos == null) {
            return -1;
        }
        return pos.index;
    }

    @Override
    public boolean isWrapped() {
        return this.unified;
    }

    /**
     * "at" means start <= line < end, "before" means the span starts on the line, and "after"
     * means the span ends just after the line. For the span 4..7: at matches 4, 5 and 6, before
     * matches 4, and after matches 6.
     */
    private static boolean matchesPosition(ChangeSpan change, int line, RelativePosition position, @NotNull ComparisonSide side) {
        int start = change.startFor(side);
        int end = change.endFor(side);
        return (position == RelativePosition.at && start <= line && line < end) || (position == RelativePosition.before && start <= end && start == line) || (position == RelativePosition.after && start <= end && end == line + 1);
    }
}
