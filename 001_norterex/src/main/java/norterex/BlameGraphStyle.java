/*
 * Supplies colors for drawing the blame view's commit graph. Theme colors are looked up once in
 * the constructor. Lane and text colors come from the supplied node color source, and selected
 * commit dots get their own color. Connectors are colored by whether the rows they join are
 * highlighted.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Graph palette for the blame view; connectors between highlighted commits get the head color.
 */
public class BlameGraphStyle extends AbstractGraphPalette {
    /**
     * Both arguments are checked before super is called. The four theme colors are fetched once
     * here and held in final fields.
     */
    public BlameGraphStyle(@NotNull NodeColorSource nodeColorSource, @NotNull ThemeColorProvider colors) {
        if (nodeColorSource == null) {
            $$$reportNull$$$0(0);
        }

        if (colors == null) {
            $$$reportNull$$$0(1);
        }

        super(colors);
        this.nodeColorSource = nodeColorSource;
        this.dotColor = colors.getColor("graph.dot");
        this.selectedDotColor = colors.getColor("dg.blame.commit.selected.dot");
        this.headConnectorColor = colors.getColor("graph.connector.head");
        this.otherConnectorColor = colors.getColor("graph.connector.other");
    }

    @Override
    @NotNull
    protected Color getDotOuterSelectedColor(@NotNull GraphLayoutNode node) {
        if (node == null) {
            $$$reportNull$$$0(2);
        }

        // The outer ring of a selected dot uses the plain dot color, not a separate selection
        // color.
        Color color = this.dotColor;
        if (color == null) {
            $$$reportNull$$$0(3);
        }

        return color;
    }

    @Override
    protected Color getDotColor(@NotNull GraphLayoutNode node, boolean selected) {
        if (node == null) {
            $$$reportNull$$$0(4);
        }

        // Only LogCommitEntry values whose scope is CommitScope.selected get the selected dot
        // color. Any other value, or any other scope, falls back to the base palette whatever the
        // selected flag says.
        Object entry = node.getValue();
        if (!(entry instanceof LogCommitEntry)) {
            return super.getDotColor(node, selected);
        } else {
            LogCommitEntry commitEntry = (LogCommitEntry) entry;
            return commitEntry.getGraphInfo() == CommitScope.selected ? this.selectedDotColor : super.getDotColor(node, selected);
        }
    }

    @Override
    @NotNull
    public FontStyle getNodeShape(@NotNull GraphLayoutNode node) {
        if (node == null) {
            $$$reportNull$$$0(5);
        }

        // Every node is drawn with the normal shape.
        FontStyle shape = FontStyle.normal;
        if (shape == null) {
            $$$reportNull$$$0(6);
        }

        return shape;
    }

    @Override
    protected void paintRow(GraphEdge edge, List nodes, boolean selected, GraphCanvas canvas) {
        // A connector counts as highlighted only when at least one node in the row and the edge's
        // target row are both highlighted. For example, a highlighted row leading to a plain row
        // gets the other connector color.
        boolean highlighted = false;
        Iterator iterator = nodes.iterator();

        while (iterator.hasNext()) {
            GraphLayoutNode node = (GraphLayoutNode) iterator.next();
            // Every node value is cast to CommentRow, so any other value type here throws
            // ClassCastException.
            CommentRow commit = (CommentRow) node.getValue();
            if (commit.isHighlighted()) {
                highlighted = true;
                break;
            }
        }

        CommentRow target = (CommentRow) edge.getTo().getValue();
        highlighted = highlighted && target.isHighlighted();
        // Only sets the canvas color and alpha for the connector; this method draws nothing
        // itself.
        canvas.setColor(highlighted ? this.headConnectorColor : this.otherConnectorColor);
        canvas.setAlpha(highlighted ? 0 : 1);
    }

    @Override
    @NotNull
    public Color getLaneColor(@NotNull GraphRefLabel ref) {
        if (ref == null) {
            $$$reportNull$$$0(7);
        }

        // Lane colors are delegated per ref to the node color source. A null from the source fails
        // the non-null return check.
        Color color = this.nodeColorSource.getColorFor(ref);
        if (color == null) {
            $$$reportNull$$$0(8);
        }

        return color;
    }

    @Override
    @Nullable
    public Color getSpecialColor(@NotNull GraphRefLabel ref, @Nullable GraphRefLabel other) {
        if (ref == null) {
            $$$reportNull$$$0(9);
        }

        // No ref gets a special color, whatever the second label is.
        return null;
    }

    @Override
    @NotNull
    public Color getTextColor() {
        // Text uses the node color source's default color.
        Color color = this.nodeColorSource.getDefaultColor();
        if (color == null) {
            $$$reportNull$$$0(10);
        }

        return color;
    }

    @Override
    @Nullable
    public Color getHighlightColor(@NotNull GraphLayoutNode node, boolean selected) {
        if (node == null) {
            $$$reportNull$$$0(11);
        }

        // No node is given a highlight color.
        return null;
    }

    /**
     * Maps each check index to its failure. Indices 3, 6, 8 and 10 are return-value checks and
     * throw IllegalStateException. Every other index is an argument check and throws
     * IllegalArgumentException, naming argument "1" for index 1 (the constructor's colors) and "0"
     * otherwise.
     */
    private static void $$$reportNull$$$0(int index) {
        Object[] args;
        switch (index) {
            case 3:
            case 6:
            case 8:
            case 10:
                args = new Object[0];
                break;
            default:
                args = new Object[1];
        }

        switch (index) {
            case 1:
                args[0] = "1";
                break;
            case 3:
            case 6:
            case 8:
            case 10:
                break;
            default:
                args[0] = "0";
        }

        String pattern;
        switch (index) {
            case 3:
            case 6:
            case 8:
            case 10:
                pattern = "@NotNull method must not return null";
                break;
            default:
                pattern = "Argument %s for @NotNull parameter must not be null";
        }

        String message = String.format(pattern, args);
        RuntimeException exception;
        switch (index) {
            default:
                exception = new IllegalArgumentException(message);
                break;
            case 3:
            case 6:
            case 8:
            case 10:
                exception = new IllegalStateException(message);
        }

        throw exception;
    }

    @NotNull
    private final NodeColorSource nodeColorSource;
    private final Color dotColor;
    private final Color selectedDotColor;
    private final Color headConnectorColor;
    private final Color otherConnectorColor;
}
