/*
 * Supplies colours for the unified changes view from panel.colorScheme and panel.model. A run of
 * consecutive lines on the same side (left or right) is framed: its first line gets a highlight
 * colour and its last line a background colour, the removed colour for left and added for right.
 * Each segment on such a line becomes a HighlightStyle whose colours depend on whether the segment
 * is empty or linked. Without a model, every line query returns null or an empty list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChangesColorProvider implements TextStyleProvider {
    final UnifiedDiffView panel;

    public ChangesColorProvider(UnifiedDiffView panel) {
        this.panel = panel;
    }

    @Override
    public Color getSelectionColor(boolean focus) {
        return panel.colorScheme.getSelectionColor();
    }

    @Nullable
    @Override
    public Color getStyleColor(int styleId) {
        return null;
    }

    @Nullable
    @Override
    public Color getHighlightColor(int lineIndex, boolean selected) {
        if (panel.model == null)
            return null;

        SideChoice choice = panel.model.getSide(lineIndex);
        if (choice != SideChoice.left && choice != SideChoice.right)
            return null;

        if (lineIndex > 0 && panel.model.getSide(lineIndex - 1) == choice)
            return null;

        return (choice == SideChoice.left ? panel.colorScheme.getRemovedColor() : panel.colorScheme.getAddedColor());
    }

    @Nullable
    @Override
    public Color getBackgroundColor(int lineIndex, boolean selected) {
        if (panel.model == null)
            return null;

        SideChoice choice = panel.model.getSide(lineIndex);
        if (choice != SideChoice.left && choice != SideChoice.right)
            return null;

        if (lineIndex < panel.model.getCount() - 1 && panel.model.getSide(lineIndex + 1) == choice)
            return null;

        return (choice == SideChoice.left ? panel.colorScheme.getRemovedColor() : panel.colorScheme.getAddedColor());
    }

    /**
     * Returns an empty list for lines that are neither left nor right, or whose segment list is
     * null.
     */
    @Override
    public List getLinesAt(int lineIndex) {
        if (panel.model == null)
            return Collections.emptyList();

        SideChoice choice = panel.model.getSide(lineIndex);
        List segments = panel.model.getItems(lineIndex);
        if (segments == null || (choice != SideChoice.left && choice != SideChoice.right))
            return Collections.emptyList();

        boolean isLeft = (choice == SideChoice.left);

        List result = new ArrayList(segments.size());
        // The colours are swapped relative to the line's side. On a left line, empty segments use
        // the added colour and the right inline colour.
        Color deleteCore = isLeft ? panel.colorScheme.getAddedColor() : panel.colorScheme.getRemovedColor();
        Color deleteFull = isLeft ? panel.colorScheme.getInlineRightColor(false) : panel.colorScheme.getInlineLeftColor(false);
        Color deleteWeak = isLeft ? panel.colorScheme.getInlineLeftColor(false) : panel.colorScheme.getInlineRightColor(false);

        for (LaneSegment s : (List<LaneSegment>) segments) {
            Color corePaint;
            Color fillPaint;

            // A zero-width segment (start == end) uses the core and full colours. A segment whose
            // owner is linked uses the same-side inline colour for both paints. Any other segment
            // gets the changed background.
            if (s.getStart() == s.getEnd()) {
                corePaint = deleteCore;
                fillPaint = deleteFull;
            } else if (s.getOwner().isLinked()) {
                corePaint = deleteWeak;
                fillPaint = deleteWeak;
            } else {
                corePaint = fillPaint = panel.colorScheme.getChangedBackground(false);
            }

            result.add(new HighlightStyle(s.getStart(), s.getEnd(), corePaint, fillPaint, s.isSplit()));
        }

        return result;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    /**
     * Only hovers in the margin produce a tooltip: the line's text, or null when that text is
     * empty.
     */
    @Nullable
    @Override
    public String getTooltip(SpacedStyledText widget, int lineIndex, boolean inMargin) {
        if (inMargin)
            return StringUtils.emptyToNull(widget.getLineText(lineIndex));
        else
            return null;
    }

    @NotNull
    @Override
    public Color getDefaultForeground() {
        Color color = panel.colorScheme.getTextColor();
        return color;
    }

    /**
     * The default background is the scheme's selection colour, the same one getSelectionColor
     * returns.
     */
    @NotNull
    @Override
    public Color getDefaultBackground() {
        Color color = panel.colorScheme.getSelectionColor();
        return color;
    }
}
