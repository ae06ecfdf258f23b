/*
 * Lays out and paints an ordered list of graph columns, and answers hit tests and text export for
 * a row. handleEvent runs first in each paint. It measures every visible, enabled column, gives
 * the leftover width to at most one column that asked for it, and reads the background mode.
 * paintRows then walks the same columns left to right, filling backgrounds through
 * computeRowColors and painting each row's cell. reset disposes the columns afterwards. The anchor
 * column, which must be in the list, sets the reference index for column-based backgrounds.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class GraphColumnGroup implements GraphRenderer {

    /**
     * Fills one column strip according to backgroundMode and returns the fill color of each
     * visible row, indexed like visibleRows. Mode 0 uses bg throughout; mode 1 alternates by
     * absolute row index; mode 2 alternates by distance from the selected column; mode 3 uses bg
     * only for the selected column. Any other mode leaves the entries null. Selected rows are then
     * overpainted with selectionBg in every mode.
     */
    public static Color[] computeRowColors(int leftOffset, int width, int beginOffset, List<? extends GraphItem> visibleRows, Set<GraphItem> selectedRows, int beginRow, int extendedEndOffset, int rowHeight, Color bg, Color fg, Color selectionBg, GC gc, int columnOrderIndex, int selectedColumnOrderIndex, int backgroundMode) {
        final Color[] rs = new Color[visibleRows.size()];
        if (backgroundMode == 0) {
            gc.setBackground(bg);
            gc.fillRectangle(leftOffset, beginOffset, width, extendedEndOffset);
            Arrays.fill(rs, bg);
        } else if (backgroundMode == 1) {
            int offset = beginOffset;
            int rowNumber = 0;
            for (rowNumber = 0; rowNumber < visibleRows.size(); rowNumber++) {
                // Parity uses beginRow + rowNumber, so stripes stay with the same rows when the
                // first visible row changes: with beginRow 7, row 0 is absolute row 7 (odd) and
                // gets fg.
                final Color rowBg = ((beginRow + rowNumber) % 2) == 1 ? fg : bg;
                gc.setBackground(rowBg);
                rs[rowNumber] = rowBg;
                gc.fillRectangle(leftOffset, offset, width, rowHeight);
                offset += rowHeight;
            }
        } else if (backgroundMode == 2 || backgroundMode == 3) {
            final Color columnBg;
            if (backgroundMode == 2) {
                // Example: with the selected column at index 2, column 5 is 3 away (odd) and gets
                // fg, while column 4 gets bg; abs makes columns left of the selection follow the
                // same rule.
                columnBg = (Math.abs(selectedColumnOrderIndex - columnOrderIndex) % 2) == 1 ? fg : bg;
            } else {
                columnBg = columnOrderIndex == selectedColumnOrderIndex ? bg : fg;
            }
            gc.setBackground(columnBg);
            gc.fillRectangle(leftOffset, beginOffset, width, extendedEndOffset);
            Arrays.fill(rs, columnBg);
        }

        // This second pass runs after the mode fill, so the selection color always covers the
        // striping.
        int offset = beginOffset;
        int rowNumber;
        for (rowNumber = 0; rowNumber < visibleRows.size(); rowNumber++) {
            if (selectedRows.contains(visibleRows.get(rowNumber))) {
                gc.setBackground(selectionBg);
                gc.fillRectangle(leftOffset, offset, width, rowHeight);
                rs[rowNumber] = selectionBg;
            }
            offset += rowHeight;
        }

        return rs;
    }

    /**
     * These debug switches are read by ConditionalColumn.measureWidth on every layout pass.
     */
    protected static final BooleanProperty skipDrawingTextProp = new SkipDrawingTextProperty();

    static final BooleanProperty skipPreparingTextProp = new SkipPreparingTextProperty();

    protected static final BooleanProperty skipDrawingGraphProp = new SkipDrawingGraphProperty();

    /**
     * 1 pixel on macOS, otherwise 3; passed to resolveValue when the background mode is read.
     */
    public final static int columnWidth = Platform2.isMacOs() ? 1 : 3;

    private static final IntegerProperty drawBackgroundProp = new GraphBackgroundProperty();

    private final List<GraphColumn> columns;

    /**
     * Must be one of the columns; its position among the visible columns becomes
     * selectedColumnOrderIndex in forEachVisibleColumn.
     */
    private final GraphColumn anchorColumn;
    /**
     * Refreshed by handleEvent and read by paintRows, so it reflects the setting as of the last
     * layout pass.
     */
    private int backgroundMode;

    protected GraphColumnGroup(List<GraphColumn> columns, GraphColumn anchorColumn) {
        Assertions.assertTrue(columns.contains(anchorColumn));

        // Copied, so later changes to the caller's list do not alter the layout order.
        this.columns = new ArrayList<GraphColumn>(columns);
        this.anchorColumn = anchorColumn;
    }

    @Override
    public final int handleEvent(VisibleGraphRows source, int width, int rowHeight, boolean active, GC gc, Display display, Event e) {
        GraphColumn weakColumn = null;
        int offset = 0;
        int anchorOffset = 0;
        for (GraphColumn column : columns) {
            if (!column.visible || !column.isEnabled()) {
                continue;
            }

            // each visible column gets 3 pixels of padding on both sides
            offset += 3;
            if (column instanceof RowPainter) {
                anchorOffset = offset;
            }
            int desiredWidth = column.measureWidth(source, rowHeight, active, gc, display, e);
            // A negative width marks the column that fills the remaining space; its padding still
            // counts toward offset, but its width is set only after every other column is
            // measured.
            if (desiredWidth >= 0) {
                column.width = desiredWidth;
                offset += desiredWidth;
            } else {
                Assertions.assertTrue(weakColumn == null);
                weakColumn = column;
            }
            offset += 3;
        }

        // Example: width 500, one column measuring 100 and one weak column give offset 3+100+3+3+3
        // = 112, so the weak column gets 388; if offset exceeds width, it gets 0.
        if (weakColumn != null) {
            weakColumn.width = Math.max(0, width - offset);
        }

        backgroundMode = drawBackgroundProp.resolveValue(columnWidth);

        return anchorOffset;
    }

    @Override
    public void paintRows(final List<? extends GraphItem> visibleRows, final VisibleGraphRows source, final Set<GraphItem> selectedRows, final int beginRow, final int beginOffset, final int extendedEndOffset, final int rowHeight, final boolean active, final boolean hasFocus, final ColorScheme s, final GC gc, final Display display, final Event e) {
        // GraphView passes beginRow 0, so painting starts at y 0.
        int offset = beginRow * rowHeight;
        final Rectangle oldClip = gc.getClipping();
        forEachVisibleColumn(0, new ColumnIterator() {
            public void iterate(GraphColumn column, int columnOrderIndex, int selectedColumnOrderIndex, int visibleIndex, int leftOffset) {
                int width = column.width + 6;
                gc.setClipping(leftOffset, offset, width, extendedEndOffset);

                final Color[] rs = computeRowColors(leftOffset, width, offset, visibleRows, selectedRows, beginRow, extendedEndOffset,
                        rowHeight, s.foreground, s.background, s.selectionForeground, gc, columnOrderIndex,
                        selectedColumnOrderIndex, backgroundMode);
                column.paintBackground(visibleRows, leftOffset + 3, offset, column.width, rowHeight,
                        hasFocus, active, s.foreground, rs, gc, e);

                int yOffset = offset;
                int rowNumber = 0;
                // Centers text vertically with integer division: rowHeight 20 and font height 14
                // give 3.
                final int textYOffset = (rowHeight - e.gc.getFontMetrics().getHeight()) / 2;
                while (yOffset < extendedEndOffset && rowNumber < visibleRows.size()) {
                    final GraphItem row = visibleRows.get(rowNumber);
                    final boolean selected = selectedRows.contains(row);

                    final Color innerSelectionBg = selected ? s.shadow : s.selectionBackground;
                    final Color shadow = selected ? s.shadow : s.focusBorder;

                    // Each cell starts on the background computed for its row, including the
                    // selection color.
                    gc.setBackground(rs[rowNumber]);

                    column.paintCell(row, source, rowNumber,
                            leftOffset + 3, yOffset, yOffset + textYOffset, column.width,
                            beginOffset, rowHeight, selected, hasFocus, active,
                            innerSelectionBg, shadow,
                            gc, display, e);

                    yOffset += rowHeight;
                    rowNumber++;
                }
            }
        });
        gc.setClipping(oldClip);
    }

    @Override
    public void reset() {
        for (GraphColumn column : columns) {
            if (column.visible && column.isEnabled()) {
                column.dispose();
            }
        }
    }

    @Override
    public final void drawItem(@NotNull final GraphItem row, final int x, @NotNull final StyledTextSink sink, @NotNull final BooleanFlag flag) {
        forEachVisibleColumn(0, new ColumnIterator() {
            public void iterate(GraphColumn column, int columnOrderIndex, int selectedColumnOrderIndex, int visibleIndex, int leftOffset) {
                if (leftOffset <= x && x <= leftOffset + column.width) {
                    column.dispatchClick(row, x, sink, flag);
                }
            }
        });
    }

    @Override
    public void describeItem(@NotNull GraphItem row, StringBuilder builder) {
        // True means a column has already been written and a tab separator is needed.
        boolean needsSeparator = false;
        for (GraphColumn column : columns) {
            if (!column.visible || !column.isEnabled()) {
                continue;
            }

            if (needsSeparator) {
                builder.append('\t');
            }
            column.appendText(row, builder);
            needsSeparator = true;
        }
        builder.append('\n');
    }

    public int getBackgroundMode() {
        return backgroundMode;
    }

    /**
     * The first pass finds the anchor's position among visible, enabled columns, or -1 when the
     * anchor is hidden or disabled. The second pass calls s for each such column with a left edge
     * that grows by width + 6 per column. columnOrderIndex and visibleIndex always advance
     * together.
     */
    private void forEachVisibleColumn(int offset, ColumnIterator s) {
        int visibleCount = 0;
        int selectedColumnOrderIndex = -1;
        for (GraphColumn column : columns) {
            if (!column.visible || !column.isEnabled()) {
                continue;
            }

            if (column == anchorColumn) {
                selectedColumnOrderIndex = visibleCount;
            }
            visibleCount++;

        }

        int columnOrderIndex = 0;
        int visibleIndex = 0;
        int leftOffset = offset;
        for (GraphColumn column : columns) {
            if (!column.visible || !column.isEnabled()) {
                continue;
            }

            s.iterate(column, columnOrderIndex, selectedColumnOrderIndex, visibleIndex, leftOffset);
            columnOrderIndex++;
            visibleIndex++;
            leftOffset += column.width + 6;
        }
    }
}
