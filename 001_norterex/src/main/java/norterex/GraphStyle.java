/*
 * Contract a graph renderer queries for every color and node shape it needs, keyed by layout node,
 * ref label and selection flags. The paint method draws one row onto a GraphCanvas.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GraphStyle {
    public void paint(GraphEdge rowHeap, List specials, boolean selected, boolean nodeSelected, GraphCanvas gc);

    @NotNull
    public Color getLinkColor(@NotNull GraphLayoutNode cell, @NotNull GraphRefLabel link, boolean segmentSelected);

    @Nullable
    public Color getSpecialColor(@NotNull GraphRefLabel name, @Nullable GraphRefLabel parentName);

    @NotNull
    public Color getTextColor();

    @NotNull
    public Color getBorderColor(@NotNull GraphLayoutNode cell, boolean headLine);

    @NotNull
    public Color getNodeColor(@NotNull GraphLayoutNode cell, boolean isChecked, boolean nodeSelected);

    @NotNull
    public FontStyle getNodeShape(@NotNull GraphLayoutNode cell);

    @NotNull
    public Color getTruncatedBackgroundColor();

    @Nullable
    public Color getHighlightColor(@NotNull GraphLayoutNode cell, boolean main);

    @NotNull
    public Color getAheadBehindColor();

    @NotNull
    public Color getSignedColor();

    public Color getAuxiliaryColor();
}
