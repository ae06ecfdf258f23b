/*
 * Gives a stripe bar the line range and the colors of each change span for one comparison side;
 * every item is cast to ChangeSpan, and the colors depend on which side of the change is empty.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

class SideColorProvider
    implements StripeColorProvider {

    private final DiffColorScheme colorScheme;
    private final ComparisonSide side;

    public SideColorProvider(DiffColorScheme colorScheme, @NotNull ComparisonSide side) {
        this.colorScheme = colorScheme;
        this.side = side;
    }

    @Override
    public int getStartIndex(Object item) {
        // Start and end are read for this provider's side only, so the left and right providers
        // place the same span differently.
        return ((ChangeSpan) item).startFor(this.side);
    }

    @Override
    public int getEndIndex(Object item) {
        return ((ChangeSpan) item).endFor(this.side);
    }

    @Override
    public Color getFillColor(@NotNull Object change) {
        return pickColor((ChangeSpan) change, false);
    }

    @Override
    public Color getLineColor(@NotNull Object change) {
        return pickColor((ChangeSpan) change, true);
    }

    /**
     * A span with no left lines gets the inline-left color, one with no right lines gets the
     * inline-right color, and one with lines on both sides gets the equal background; isHighlight
     * selects the line-color variant over the fill variant.
     */
    private @NotNull Color pickColor(@NotNull ChangeSpan change, boolean isHighlight) {
        if (change.lengthFor(ComparisonSide.LEFT) == 0) {
            return this.colorScheme.getInlineLeftColor(isHighlight);
        }
        if (change.lengthFor(ComparisonSide.RIGHT) == 0) {
            return this.colorScheme.getInlineRightColor(isHighlight);
        }
        return this.colorScheme.getEqualBackground(isHighlight);
    }
}
