/*
 * Paints the commit rows of the navigation table and builds their text. Each generic override
 * inherited from RenameLabelRowPainter casts the row to CommitGraphNode and forwards to a typed
 * method, so rowType, childRows and paintRow are the points to change per subclass. A row's text
 * is the inherited label followed by the tooltip provider's text. Painted content is drawn through
 * the host pane's shared painter after a foreground color is chosen per node.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitRowRenderer extends RenameLabelRowPainter {

    final BlameGraphStyle styleProvider;
    final TextItemHost tooltipProvider;
    final NavigationPane owner;

    CommitRowRenderer (final NavigationPane host,
                       final SymbolFactory colors,
                       final DrawerFactory drawers,
                       final BlameGraphStyle styleProvider,
                       final TextItemHost tooltipProvider) {
        super (colors, drawers);
        this.owner = host;
        this.styleProvider = styleProvider;
        this.tooltipProvider = tooltipProvider;
    }

    @Override
    public void appendText (final GraphItem item, final StringBuilder sb) {
        appendText ((CommitGraphNode) item, sb);
    }

    @Override
    public void appendLabel (final GraphVertex row, final StringBuilder sb) {
        appendText ((CommitGraphNode) row, sb);
    }

    /**
     * The tooltip provider writes into a fresh StyledTextBuilder with selected set to false, and
     * only its plain text is appended after the inherited label, so labels and tooltips come from
     * the same source.
     */
    public void appendText (final CommitGraphNode node, final StringBuilder sb) {
        super.appendLabel (node, sb);
        final StyledTextBuilder builder = new StyledTextBuilder();
        tooltipProvider.collectText (node, false, builder);
        sb.append (builder.getText());
    }

    @Override
    @Nullable
    protected List getPaths (final GraphVertex row, final boolean lane) {
        return childRows ((CommitGraphNode) row, lane);
    }

    @Override
    @NotNull
    protected PathRenameKind getChangeType (final GraphVertex row) {
        return rowType ((CommitGraphNode) row);
    }

    @Override
    protected void paintContent (final GraphVertex row,
                          final int x,
                          final int y,
                          final int width,
                          final int height,
                          final org.eclipse.swt.graphics.GC gc,
                          final Color foreground,
                          final Color background,
                          final Display display,
                          final RefSpanDecoration decoration,
                          final GraphModel model,
                          final Event event) {
        paintRow ((CommitGraphNode) row, x, y, width, height, gc, foreground, background, display, decoration, model, event);
    }

    protected void paintRow (final CommitGraphNode node,
                             final int x,
                             int y,
                             final int width,
                             final int height,
                             final org.eclipse.swt.graphics.GC gc,
                             final Color textColor,
                             final Color mergedColor,
                             final Display display,
                             final RefSpanDecoration decoration,
                             final GraphModel model,
                             final Event event) {
        // A null title means the commit details have not been read yet; for LogCommitNode rows
        // NavigationPane reads them in the background once they come near the visible range, then
        // redraws the table.
        if (node.getTitle() == null) {
            gc.setForeground (Colors.GRAY);
            gc.drawString ("Loading ...", x, y);
        } else {
            // The loading text above is drawn regardless of width, but real content is skipped for
            // a zero or negative width.
            if (width <= 0) {
                return;
            }

            // Entries whose graph info is CommitScope.auxiliary are drawn in the color
            // paintContent passes as background, named mergedColor here; every other node uses the
            // text color.
            if (node instanceof LogCommitEntry) {
                gc.setForeground (((LogCommitEntry)node).getGraphInfo() == CommitScope.auxiliary ? mergedColor : textColor);
            } else {
                gc.setForeground (textColor);
            }

            // The pane's painter is created in createControl before this renderer, so that method
            // has to run before any row is painted.
            owner.painter.paintItem (node, x, y, width, true, event);
        }
    }

    /**
     * By default no row gets a rename marker.
     */
    @NotNull
    protected PathRenameKind rowType (final CommitGraphNode node) {
        return PathRenameKind.NONE;
    }

    /**
     * Null means the row has no path list, whichever selection flag is passed.
     */
    @Nullable
    protected List childRows (final CommitGraphNode node, final boolean selected) {
        return null;
    }

    /**
     * Hands back the BlameGraphStyle given at construction, which was built from the same graph
     * colors as the painter.
     */
    @Override
    @NotNull
    public GraphStyle createColorProvider() {
        return styleProvider;
    }

}
