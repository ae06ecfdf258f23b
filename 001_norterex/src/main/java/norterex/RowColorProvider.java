/*
 * Supplies stripe colours for a blame text view. Each rendered element is an ItemRef whose match
 * type, resolved through the renderer, picks a diff colour from the view's data model. Rows
 * without a match type get no colour, and each element spans exactly one row.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RowColorProvider implements StripeColorProvider {

    private final EntryTreeRenderer itemLookup;

    final BlameTextView context;

    protected RowColorProvider(BlameTextView context, @NotNull EntryTreeRenderer itemLookup) {
        this.context = context;
        this.itemLookup = itemLookup;
    }

    public int getRowIndex(ItemRef y) {
        return y.getIndex();
    }

    /**
     * The end index is exclusive; for example, the item at index 4 spans 4 to 5.
     */
    public int getRowNumber(ItemRef y) {
        return y.getIndex() + 1;
    }

    @Nullable
    public Color getForegroundColor(@NotNull ItemRef y) {
        ChangeKind matchType = itemLookup.resolveMatchType(y);
        return matchType != null ? AbstractDiffColorProvider.colorFor(matchType, context.dataModel, false, false) : null;
    }

    @Nullable
    public Color getHighlightColor(@NotNull ItemRef y) {
        ChangeKind matchType = itemLookup.resolveMatchType(y);
        return matchType != null ? AbstractDiffColorProvider.colorFor(matchType, context.dataModel, false, true) : null;
    }

    @Nullable
    @Override
    public Color getLineColor(@NotNull Object renderedElement) {
        // The line colour uses the highlight variant and the fill colour uses the foreground
        // variant. Both cast the element to ItemRef, so any other element type throws
        // ClassCastException.
        return getHighlightColor((ItemRef)renderedElement);
    }

    @Nullable
    @Override
    public Color getFillColor(@NotNull Object renderedElement) {
        return getForegroundColor((ItemRef)renderedElement);
    }

    @Override
    public int getEndIndex(Object renderedElement) {
        return getRowNumber((ItemRef)renderedElement);
    }

    @Override
    public int getStartIndex(Object renderedElement) {
        return getRowIndex((ItemRef)renderedElement);
    }
}
