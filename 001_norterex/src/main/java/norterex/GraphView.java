/*
 * Table control for the graph that hands column layout, painting, tooltips and row text to a
 * GraphRenderer. Each paint runs in a fixed order. paintOverlay wraps the cached rows in a row
 * source and lets the renderer lay out columns, returning the x shift used by getItemAt. paintRows
 * then draws through the renderer, and afterPaint resets it. The class also registers the graph's
 * theme colors and copies the selected rows as text when the copy shortcut is pressed.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphView extends AbstractTable {

    /**
     * Matched in processKeyEvent before the table's own key handling runs.
     */
    private static final ControlLayout copyShortcut = ControlLayout.create(ShortcutKeys.primaryModifier, 67);

    /**
     * Registers default colors for the graph theme keys, including graph.connector.1 to
     * graph.connector.16 from createLaneColors and the key AuxiliaryTextColumn uses by default.
     */
    public static void registerColors(@NotNull ThemeColors tk, @NotNull Display display) {
        tk.putColor("graph.dot", Colors.BLACK);
        tk.putColor("graph.connector.available", Colors.BLACK);
        tk.putColor("graph.connector.unavailable", GraphColorConstants.CONNECTOR_UNAVAILABLE);
        tk.putColor("graph.connector.head", Colors.BLACK);
        tk.putColor("graph.connector.multiple", GraphColorConstants.CONNECTOR_MULTIPLE);
        tk.putColor("graph.connector.other", Colors.gray(170));
        final List<Color> laneColors = createLaneColors();

        // Keys are numbered from 1, so index 0 becomes graph.connector.1.
        for (int i = 0; i < laneColors.size(); ++i) {
            Color c = laneColors.get(i);
            tk.putColor("graph.connector." + (i + 1), c);
        }

        tk.putColor("graph.tag", new Color(255, 241, 191));
        tk.putColor("graph.branch.local", new Color(240, 255, 240));
        tk.putColor("graph.branch.remote", new Color(255, 249, 229));
        tk.putColor("graph.branch.auxiliary", new Color(230, 230, 255));
        tk.putColor("graph.branch.other", Colors.gray(216));
        tk.putColor("graph.ref.border", Colors.gray(160));
        tk.putColor("graph.headarrow", new Color(64, 128, 64));
        tk.putColor("graph.truncatedRefs", new Color(216, 216, 216));
        tk.putColor("graph.disabledForeground", display.getSystemColor(33));
        tk.putColor("graph.disabledBackground", display.getSystemColor(25));
        tk.putColor("graph.truncatedBackground", new Color(255, 249, 229));
        tk.putColor("graph.text", Colors.BLACK);
        tk.putColor("graph.aheadBehindForeground", Colors.WHITE);
        tk.putColor("graph.aheadBehindDimmedForeground", display.getSystemColor(22));
        tk.putColor("graph.dotOuterSelected", display.getSystemColor(27));
        tk.putColor("graph.connectorSelected", display.getSystemColor(27));
        tk.putColor("graph.signed", Colors.gray(192));
        tk.putColor("graph.auxiliaryForeground", Colors.gray(128));
        tk.putColor("graph.auxColumn.text", Colors.GRAY);
    }

    private final GraphRenderer delegate;

    /**
     * Rebuilt on each paintOverlay and replaced by a NullRowSource when items are cleared;
     * paintRows passes whichever source is current.
     */
    private VisibleGraphRows rowSource;

    private boolean active = true;
    /**
     * Offset returned by the renderer's last layout pass; subtracted from x in getItemAt.
     */
    private int leftOffset;
    private boolean selectOnFocus;

    public GraphView(Composite parent, GraphRenderer delegate) {
        super(parent);
        this.delegate = delegate;
        ThemeUtils.setSkinClass("graph", this.getTableControl());
        // With selectOnFocus set, gaining the focus selects the first row while no row is selected.
        this.getTableControl().addListener(15, e -> {
            if (selectOnFocus && getSelection().isEmpty() && getItemCount() > 0) {
                setSelectedItems(true, getItem(0));
            }
        });
    }

    public void setSelectOnFocus(boolean selectOnFocus) {
        this.selectOnFocus = selectOnFocus;
    }

    @Override
    @Nullable
    public CacheKey getItemAt(int x, int y) {
        // Uses the offset from the last layout pass, so hit tests before the first paint use 0.
        return super.getItemAt(x - leftOffset, y);
    }

    protected void dispatchClick(GraphItem row, int x, StyledTextSink sink, BooleanFlag abortFlag) {
        delegate.drawItem(row, x, sink, abortFlag);
    }

    @Override
    protected void paintOverlay(int start, int end, List cachedItems, int width, int rowHeight, GC gc, Event e) {
        this.rowSource = new GraphRowSource(this, start, end, cachedItems);
        // Must run before paintRows in the same pass, because it sets the column widths, the
        // background mode and the skip flags that painting reads.
        this.leftOffset = delegate.handleEvent(rowSource, width, rowHeight, active, gc, e.display, e);
    }

    @Override
    protected void paintRows(List visibleRows, Set selectedRows, int beginOffset, int extendedEndOffset, int rowHeight, boolean hasFocus, final ColorScheme s, GC gc, Event e) {
        // Skips the renderer entirely when nothing is visible, so no background is filled either.
        if (visibleRows.isEmpty()) {
            return;
        }
        delegate.paintRows(visibleRows, rowSource, selectedRows, 0, beginOffset, extendedEndOffset, rowHeight, hasFocus, active, s, gc, e.display, e);
    }

    @Override
    protected void afterPaint() {
        // Lets the renderer dispose per-column resources once the pass is done.
        delegate.reset();
    }

    @Override
    public void processKeyEvent(Event e) {
        // Acts on the shortcut only if no earlier handler has cleared doit, and clears doit
        // afterwards to mark the key as consumed; every other key goes to the table.
        if (e.doit && copyShortcut.matches(e)) {
            copySelectedRowsToClipboard();
            e.doit = false;
        } else {
            super.processKeyEvent(e);
        }
    }

    @Override
    public void clearItems() {
        super.clearItems();
        // Replaces the source built from the previous items, so columns no longer see that list.
        this.rowSource = new NullRowSource(this);
    }

    public void repaint(boolean active) {
        // Only an actual change triggers a refresh; passing the current value does nothing.
        if (active != this.active) {
            this.active = active;
            refresh();
        }
    }

    /**
     * Copies every selected row's description to the clipboard.
     */
    private void copySelectedRowsToClipboard() {
        List<? extends GraphItem> rowsList = getSelectedItems();
        // With no selection, the clipboard is left as it was.
        if (rowsList.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (GraphItem row : rowsList) {
            // GraphColumnGroup.describeItem ends each row with a newline, so with that renderer
            // the rows come out one per line.
            appendRow(row, builder);
        }
        DisplayManager.copyToClipboard(builder.toString());
    }

    private void appendRow(GraphItem row, StringBuilder builder) {
        delegate.describeItem(row, builder);
    }

    @NotNull
    private static List<Color> createLaneColors() {
        final List<Color> laneColors = new ArrayList<>();
        laneColors.add(createLaneColor(15, 100, 85));
        laneColors.add(createLaneColor(25, 100, 80));
        laneColors.add(createLaneColor(37, 100, 80));
        laneColors.add(createLaneColor(50, 100, 70));
        laneColors.add(createLaneColor(70, 100, 65));
        laneColors.add(createLaneColor(100, 100, 65));
        laneColors.add(createLaneColor(155, 100, 65));
        laneColors.add(createLaneColor(185, 100, 65));
        laneColors.add(createLaneColor(205, 100, 90));
        laneColors.add(createLaneColor(220, 95, 100));
        laneColors.add(createLaneColor(245, 65, 100));
        laneColors.add(createLaneColor(270, 80, 100));
        laneColors.add(createLaneColor(290, 100, 85));
        laneColors.add(createLaneColor(310, 100, 80));
        laneColors.add(createLaneColor(330, 100, 90));
        laneColors.add(createLaneColor(355, 100, 90));
        Assertions.assertTrue(laneColors.size() == 16);

        return laneColors;
    }

    @NotNull
    private static Color createLaneColor(int hue, int saturation, int brightness) {
        int one = 1;
        Color c = Colors.fromHsb(hue, (int) (0.75D * (double) saturation), (int) (0.8D * (double) brightness));

        return c;
    }

    @Override
    protected void populateTooltip(Object userItem, int x, StyledTextSink sink, BooleanFlag abortFlag) {
        dispatchClick((GraphItem) userItem, x, sink, abortFlag);
    }

}
