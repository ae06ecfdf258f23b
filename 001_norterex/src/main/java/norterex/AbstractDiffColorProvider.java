/*
 * Colors rows of a table by turning each row's data object into a ChangeKind through subclass
 * hooks and mapping that kind to a palette color in colorFor. Every row-based method first fetches
 * the data with model.getRow and returns null, or an empty list, when it is null. Left and right
 * sides each have their own kind hook, and each falls back to the shared base kind from
 * setDefault. Fixed colors come straight from the palette or from resolving a ColorValue key
 * against the composite. Both fields are set once in the constructor and nothing else changes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDiffColorProvider implements RowStyler {
    /**
     * Used only to resolve ColorValue keys in the three fixed foreground getters.
     */
    private final Composite composite;
    /**
     * Source of every color these methods return.
     */
    private final ColorPalette palette;

    /**
     * Maps a kind to one palette getter and passes has and hovered through unchanged; a null kind
     * or an unlisted kind gives null. For example, ChangeAdded with has true and hovered false
     * yields palette.getAddedColor(true, false).
     */
    public static @Nullable Color colorFor(@Nullable ChangeKind cv, @NotNull ColorPalette palette, boolean has, boolean hovered) {
        if (cv == ChangeKind.MatchSimilarity) {
            return palette.getBackground(has, hovered);
        }
        if (cv == ChangeKind.MatchInPlace) {
            return palette.getForeground(has, hovered);
        } else if (cv == ChangeKind.MatchCreation) {
            return palette.getSelectedBackground(has, hovered);
        } else if (cv == ChangeKind.ChangeModified) {
            return palette.getSelectedForeground(has, hovered);
        } else if (cv == ChangeKind.ChangeAdded) {
            return palette.getAddedColor(has, hovered);
        } else if (cv == ChangeKind.ChangeRemoved) {
            return palette.getRemovedColor(has, hovered);
        } else {
            return null;
        }
    }

    /**
     * Base kind of a row's data, used for cells and decorations, and as the fallback when a
     * side-specific kind is null.
     */
    protected abstract ChangeKind setDefault(Object o);

    /**
     * Left-side kind read by getSelectionColor; when it is null, setDefault is used only if
     * hasLeftType is true.
     */
    protected abstract ChangeKind setCachedValue(Object o);

    /**
     * Right-side kind read by getTextColor, with the same fallback rule through hasRightType.
     */
    protected abstract ChangeKind getRightType(Object o);

    /**
     * When true, selection and text colors become the palette's remote color and no kind is
     * consulted.
     */
    protected abstract boolean isIgnored(Object o);

    protected abstract boolean hasLeftType(Object o);

    protected abstract boolean hasRightType(Object o);

    /**
     * Non-null means the row has children: getCellColor passes that as has, and getRowDecorations
     * casts each element to LaneSegment.
     */
    protected abstract @Nullable List getChildren(Object o);

    @Override
    public final @Nullable Color getRowBackground(int row, RowModel model) {
        return null;
    }

    @Override
    public @Nullable Color getCellColor(int row, RowModel model, boolean has, boolean hovered, boolean selected) {
        Object data = model.getRow(row);
        if (data == null) {
            return null;
        } else {
            return colorFor(this.setDefault(data), palette, this.getChildren(data) != null, false);
        }
    }

    @Override
    public @NotNull Color resetCache() {
        return palette.getLineColor();
    }

    @Override
    public final @Nullable Color getSelectionColor(int row, RowModel model, boolean has) {
        Object data = model.getRow(row);
        if (data == null) {
            return null;
        } else if (this.isIgnored(data)) {
            return palette.getRemoteColor();
        } else {
            ChangeKind leftColor = this.setCachedValue(data);
            // If the left kind is null and the row has no left type, the kind stays null and
            // colorFor returns null.
            if (leftColor == null && this.hasLeftType(data)) {
                leftColor = this.setDefault(data);
            }

            return colorFor(leftColor, palette, false, true);
        }
    }

    @Override
    public final @Nullable Color getTextColor(int row, RowModel model, boolean has) {
        Object data = model.getRow(row);
        if (data == null) {
            return null;
        } else if (this.isIgnored(data)) {
            return palette.getRemoteColor();
        } else {
            ChangeKind rightColor = this.getRightType(data);
            if (rightColor == null && this.hasRightType(data)) {
                rightColor = this.setDefault(data);
            }

            return colorFor(rightColor, palette, false, true);
        }
    }

    @Override
    public final @NotNull Color getValueSynchronized() {
        Color c = ColorValue.resolve(new ColorValue("table.auxiliary.foregroundDark"), this.composite);
        return c;
    }

    @Override
    public final @NotNull Color getSelectedForeground() {
        Color c = ColorValue.resolve(new ColorValue("table.auxiliary.foregroundDark"), this.composite);
        return c;
    }

    @Override
    public final @NotNull Color getHeaderBackground() {
        Color c = palette.getLineColor();
        return c;
    }

    @Override
    public final @NotNull Color getHeaderForeground() {
        Color c = ColorValue.resolve(new ColorValue("table.auxiliary.foregroundDark"), this.composite);
        return c;
    }

    @Override
    public final Color setValue(boolean tag) {
        return !tag ? palette.getTagColor() : palette.getLineColor();
    }

    @Override
    public List getRowDecorations(int row, RowModel model) {
        Object data = model.getRow(row);
        if (data == null) {
            return Collections.emptyList();
        } else {
            List children = this.getChildren(data);
            if (children == null) {
                return Collections.emptyList();
            } else {
                List styles = new ArrayList(children.size());

                for (Object child : children) {
                    // Every child must be a LaneSegment, or the cast throws ClassCastException.
                    LaneSegment seg = (LaneSegment) child;
                    ChangeKind color = this.setDefault(data);
                    // A null base kind skips the segment, so the list can be shorter than
                    // children.
                    if (color != null) {
                        // A segment with start >= end, such as 5..5, is colored with hovered true;
                        // a segment 2..7 uses false. The same color fills both style colors.
                        Color bg = colorFor(color, palette, false, seg.getStart() >= seg.getEnd());
                        styles.add(new HighlightStyle(seg.getStart(), seg.getEnd(), bg, bg, false));
                    }
                }

                return styles;
            }
        }
    }

    @Override
    public final void getCachedValue() {
    }

    @Override
    public final boolean isDirty() {
        return false;
    }

    @Override
    public @Nullable String getTooltip(SpacedStyledText row, int line, boolean palette) {
        return null;
    }

    /**
     * Stores both references as given, without null checks.
     */
    protected AbstractDiffColorProvider(Composite composite, ColorPalette palette) {
        this.composite = composite;
        this.palette = palette;
    }
}
