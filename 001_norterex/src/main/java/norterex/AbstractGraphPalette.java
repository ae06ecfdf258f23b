/*
 * Turns theme keys into the colors a commit graph needs, and fixes how selection affects them.
 * Unselected nodes and links fall back to disabled colors, and borders that are not on the head
 * line use the disabled foreground. Only selected items reach the subclass hooks for lane and dot
 * colors. All nine colors are fetched once in the constructor and kept in final fields. Subclasses
 * supply row drawing through paintRow and lane colors through getLaneColor, and they must also
 * implement getTextColor and getNodeShape, which GraphStyle declares but this class does not.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractGraphPalette implements GraphStyle {
    private final Color textColor;
    private final Color headArrowColor;
    private final Color aheadBehindColor;
    private final Color auxiliaryColor;
    private final Color signedColor;
    private final Color truncatedBackgroundColor;
    private final Color disabledBackgroundColor;
    private final Color disabledForegroundColor;
    private final Color dotOuterSelectedColor;

    /**
     * Each key is looked up once here, and later calls return the stored values, so theme lookups
     * happen once per palette instance rather than once per paint.
     */
    protected AbstractGraphPalette(@NotNull ThemeColorProvider colors) {
        this.textColor = colors.getColor("graph.text");
        this.headArrowColor = colors.getColor("graph.headarrow");

        this.aheadBehindColor = colors.getColor("graph.aheadBehindForeground");
        this.auxiliaryColor = colors.getColor("graph.auxiliaryForeground");
        this.signedColor = colors.getColor("graph.signed");
        this.truncatedBackgroundColor = colors.getColor("graph.truncatedBackground");
        this.disabledBackgroundColor = colors.getColor("graph.disabledBackground");
        this.disabledForegroundColor = colors.getColor("graph.disabledForeground");
        this.dotOuterSelectedColor = colors.getColor("graph.dotOuterSelected");
    }

    protected abstract void paintRow(GraphEdge rowHeap, List specials, boolean selected, GraphCanvas gc);

    @NotNull
    protected abstract Color getLaneColor(@NotNull GraphRefLabel lane);

    @Override
    public final void paint(GraphEdge rowHeap,  List specials, boolean selected, boolean nodeSelected, GraphCanvas gc) {
        // The row is drawn first. For an unselected node the canvas color is switched to the
        // disabled foreground only afterwards, so the change affects whatever the caller draws
        // next, not the row itself.
        paintRow(rowHeap, specials, selected, gc);

        if (!nodeSelected) {
            gc.setColor(disabledForegroundColor);
        }
    }

    @Override
    @NotNull
    public final Color getNodeColor(@NotNull GraphLayoutNode cell, boolean checked, boolean nodeSelected) {
        // An unselected node gets the disabled foreground whatever its checked state; otherwise
        // the checked flag decides the dot color.
        if (!nodeSelected) {
            return disabledForegroundColor;
        }

        return getDotColor(cell, checked);
    }

    /**
     * By default both branches give dotOuterSelectedColor, because the unchecked branch goes
     * through getDotOuterSelectedColor, which subclasses may override.
     */
    protected Color getDotColor(@NotNull GraphLayoutNode cell, boolean selected) {
        if (selected) {
            return dotOuterSelectedColor;
        }
        return getDotOuterSelectedColor(cell);
    }

    @NotNull
    protected Color getDotOuterSelectedColor(@NotNull GraphLayoutNode cell) {
        return dotOuterSelectedColor;
    }

    @NotNull
    @Override
    public final Color getLinkColor(@NotNull GraphLayoutNode cell, @NotNull GraphRefLabel link, boolean segmentSelected) {
        // Unselected segments use the disabled background color, so the lane color from the
        // subclass only shows on selected segments.
        if (!segmentSelected) {
            return disabledBackgroundColor;
        }

        return getLaneColor(link);
    }

    @Override
    @Nullable
    public Color getSpecialColor(@NotNull GraphRefLabel name, @Nullable GraphRefLabel parentName) {
        return null;
    }

    @Nullable
    @Override
    public Color getHighlightColor(@NotNull GraphLayoutNode cell, boolean main) {
        return null;
    }

    @NotNull
    @Override
    public final Color getBorderColor(@NotNull GraphLayoutNode cell, boolean headLine) {
        return headLine ? textColor : disabledForegroundColor;
    }

    @NotNull
    @Override
    public final Color getTruncatedBackgroundColor() {
        return truncatedBackgroundColor;
    }

    @NotNull
    @Override
    public Color getAheadBehindColor() {
        return aheadBehindColor;
    }

    @NotNull
    @Override
    public Color getSignedColor() {
        return signedColor;
    }

    @Override
    public Color getAuxiliaryColor() {
        return auxiliaryColor;
    }
}
