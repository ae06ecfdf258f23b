/*
 * Lays out the children of one SWT composite as a table of column and row tracks. Each track is a
 * Row holding a size, a stretch mode, optional ControlRows, and the single-span controls and
 * nested grids placed in it, and each placed control carries a GridCell as its layout data.
 * install sets a GridLayout that calls computeSize and layout. Both first refresh the children,
 * then size each track from its members: distributeSpan widens tracks for multi-span cells,
 * distributeExtra hands leftover space to ON_RESIZE tracks, and cumulativeOffsets turns sizes into
 * pixel edges. Nested grids share the composite and are laid out inside their parent's cell. A
 * cursor API builds the same grid row by row, creating missing tracks on demand.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a table-like grid of rows and columns for the children of a composite.
 */
public final class GridBuilder {

    /**
     * The composite whose children this grid places; any nested grid must use this same composite,
     * which addGridAlignedSpan asserts.
     */
    private final Composite composite;

    /**
     * Preferred size measured with onlyVisible set, so nested grids hidden through setVisible are
     * skipped; computeColumnWidths and computeRowHeights read it for nested multi-span cells.
     */
    private Point cachedWrappedSize;
    /**
     * Preferred size with every nested grid counted; computeSize returns it, and both caches are
     * rebuilt by updateCachedSizes when null or when a layout is enforced.
     */
    private Point cachedSize;
    /**
     * Set by setVisible; a parent grid's measureTrack skips this grid while measuring with
     * onlyVisible set.
     */
    private boolean visible;
    /**
     * When true, computeSize, layout and refreshChildren write their measurements to LOG.
     */
    private boolean debug;

    /**
     * Logger for the debug output that the debug flag turns on.
     */
    private static final Logger2 LOG = Log.getLogger("q.layout.tableGrid");
    /**
     * Reads the width out of a size Point, so measureTracks, measureTrack and distributeSpan can
     * size columns with the same code they use for rows.
     */
    private static final SizeAxis widthMeasurer = new WidthAxis();
    /**
     * Reads the height out of a size Point; the row counterpart of widthMeasurer.
     */
    private static final SizeAxis heightMeasurer = new HeightAxis();

    /**
     * Column tracks as Row objects; a column's index in this list is the number the add methods
     * return and GridCell stores.
     */
    private final List columns = new ArrayList();
    /**
     * Row tracks as Row objects, indexed like columns.
     */
    private final List rows = new ArrayList();
    /** when set, invisible controls are excluded from size calculations */
    private final boolean ignoreInvisible;

    /**
     * Controls placed through addControl, in placement order; layoutCells sets their bounds in
     * this order and refreshChildren drops disposed or reparented ones.
     */
    private final List children = new ArrayList();
    /** space kept free around the cells; GridInsets reads it */
    int marginTop;
    int marginLeft;
    int marginBottom;
    int marginRight;
    /**
     * Starts as the shared immutable empty map and is swapped for a HashMap on the first nested
     * grid, so a grid without nesting allocates nothing; keys are nested grids, values the cells
     * they occupy.
     */
    private Map<GridBuilder, GridCell> nestedLayouts = Collections.emptyMap();
    /**
     * Integer DPI factor of the composite, taken once at construction; DialogMetrics values are
     * multiplied by it, so a gap of 4 becomes 8 at a factor of 2.
     */
    private final int zoom;

    /**
     * Creates a grid that measures invisible controls too and installs its layout on the
     * composite.
     */
    public static GridBuilder create(@NotNull Composite composite) {
        return create(composite, false);
    }

    /**
     * The grid is installed right away; in a debug build installLayout throws if the composite
     * already has a layout.
     */
    public static GridBuilder create(@NotNull Composite composite, boolean ignoreInvisible) {
        GridBuilder builder = new GridBuilder(composite, ignoreInvisible);
        builder.install();
        return builder;
    }

    /**
     * Does not install a layout, which is how nested grids are made: they share the parent's
     * composite, whose layout belongs to the outer grid.
     */
    public GridBuilder(@NotNull Composite composite) {
        this(composite, false);
    }

    /**
     * The SWT thread check comes first because the DPI lookup and every later track and control
     * call touch widgets.
     */
    private GridBuilder(@NotNull Composite composite, boolean ignoreInvisible) {
        visible = true;
        DisplayManager.checkSwtThread();
        this.composite = composite;
        this.ignoreInvisible = ignoreInvisible;
        zoom = WidgetUtils.getDpiFactorOf(composite);
    }

    /**
     * Installs a layout backed by this builder on the composite.
     */
    public void install() {
        // Replaces nothing: in debug builds a composite that already has a layout makes
        // installLayout throw.
        installLayout(this, composite);
    }

    /**
     * Returns -1 while no column exists.
     */
    public int lastColumnIndex() {
        return columns.size() - 1;
    }

    /**
     * Returns -1 while no row exists.
     */
    public int lastRowIndex() {
        return rows.size() - 1;
    }

    public int addDefaultColumn() {
        return addColumn(0);
    }

    public int addColumn(int width) {
        return addColumn(width, null);
    }

    public int addColumn(int width, @Nullable ControlRows controlRows) {
        return addRowWithStretch(width, Stretch.NONE, controlRows);
    }

    /**
     * A height of 0 makes the row content-sized: measureTracks measures a track only when its
     * fixed size is not positive.
     */
    public int addDefaultRow() {
        return addRow(0);
    }

    /**
     * The row gets Stretch.ON_RESIZE, so distributeExtra gives it a share of any height left over.
     */
    public int addRow(int height) {
        return addRow(height, null);
    }

    /**
     * With a positive height and ON_RESIZE the height acts as a minimum: measureTracks takes the
     * larger of it and the measured content.
     */
    public int addRow(int height, @Nullable ControlRows controlRows) {
        return addRowWithStretch(height, Stretch.ON_RESIZE, controlRows);
    }

    public int addRowIfRequired(int height) {
        return addRowIfRequired(height, null);
    }

    /**
     * IF_REQUIRED rows get no leftover space from distributeExtra; distributeSpan widens them for
     * a spanning cell only when no ON_RESIZE track lies in the span.
     */
    public int addRowIfRequired(int height, @Nullable ControlRows controlRows) {
        return addRowWithStretch(height, Stretch.IF_REQUIRED, controlRows);
    }

    public int addDefaultRowIfRequired() {
        return addRowIfRequired(0);
    }

    /**
     * With a positive width and Stretch.NONE the column is exactly that wide whatever its content;
     * 0 makes it as wide as its widest single-span cell.
     */
    public int addColumnFixed(int width) {
        return addColumnFixed(width, null);
    }

    public int addColumnFixed(int width, @Nullable ControlRows controlRows) {
        return addColumnWithStretch(width, Stretch.NONE, controlRows);
    }

    public int addDefaultColumnFixed() {
        return addColumnFixed(0);
    }

    /**
     * The column takes an equal share, with the other ON_RESIZE columns, of the width left over at
     * layout time.
     */
    public int addColumnResizable(int width) {
        return addColumnResizable(width, null);
    }

    public int addColumnResizable(int width, @Nullable ControlRows controlRows) {
        return addColumnWithStretch(width, Stretch.ON_RESIZE, controlRows);
    }

    public int addDefaultColumnResizable() {
        return addColumnResizable(0);
    }

    /**
     * The width is a minimum; the column widens for spanning cells only when the span has no
     * ON_RESIZE column, and never takes leftover width.
     */
    public int addColumnIfRequired(int width) {
        return addColumnIfRequired(width, null);
    }

    public int addColumnIfRequired(int width, @Nullable ControlRows controlRows) {
        return addColumnWithStretch(width, Stretch.IF_REQUIRED, controlRows);
    }

    public int addDefaultColumnIfRequired() {
        return addColumnIfRequired(0);
    }

    public int addMinHeightRow() {
        return addColumn(DialogMetrics.getDefaults().getMinHeight() * zoom);
    }

    public int addIconGapRow() {
        return addColumn(DialogMetrics.getDefaults().getIconGap() * zoom);
    }

    /**
     * Fixed column of the metrics' minimum width, scaled by zoom.
     */
    public int addMinWidthColumn() {
        return addColumnFixed(DialogMetrics.getDefaults().getMinWidth() * zoom);
    }

    /**
     * Fixed column as wide as the scaled gap between controls.
     */
    public int addGapColumn() {
        return addColumnFixed(DialogMetrics.getDefaults().getGap() * zoom);
    }

    /**
     * Padding column whose scaled width is a minimum, since IF_REQUIRED columns may still widen
     * for spanning cells.
     */
    public int addPaddingColumn() {
        return addColumnIfRequired(DialogMetrics.getDefaults().getPadding() * zoom);
    }

    /**
     * Goes through the cursor API, so missing tracks are created and the editor's label and field
     * go into their own columns.
     */
    public void addControl(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
    }

    public void addControl(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan) {
        add(editor, row, column, rowSpan, columnSpan);
    }

    public void placeSpanning(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan) {
        add(editor, row, column, rowSpan, columnSpan);
    }

    public void placeSpanning(@NotNull GridBuilder grid, int row, int column, int rowSpan, int columnSpan) {
        add(grid, row, column, rowSpan, columnSpan);
    }

    public void addControl(@NotNull Control control, int row, int column) {
        addControl(control, row, column, 1, 1);
    }

    /**
     * Buttons are centred horizontally and keep their own width; every other control fills its
     * cell both ways.
     */
    public void addControl(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        addControl(control, row, column, rowSpan, columnSpan,
                control instanceof Button ? Alignment.CENTER : Alignment.FILL, Alignment.FILL);
    }

    public void addControl(@NotNull Control control, int row, int column, @NotNull Alignment horizontal, @NotNull Alignment vertical) {
        addControl(control, row, column, 1, 1, horizontal, vertical);
    }

    /**
     * The control must be a direct child of the composite and not yet carry layout data, so a
     * control can be placed only once.
     */
    public void addControl(@NotNull Control control, int row, int column, int rowSpan, int columnSpan, @NotNull Alignment horizontal, @NotNull Alignment vertical) {
        DisplayManager.checkSwtThread();
        Assertions.assertTrue(control.getParent() == composite);
        Assertions.assertTrue(control.getLayoutData() == null);

        // Both span checks throw rather than grow the grid: column 3 with span 2 needs 5 columns,
        // and with 4 defined the message reads available 4, required 5.
        if (column + columnSpan > columns.size()) {
            throw new BugException("Not enough columns defined. Available: "
                + columns.size() + ", required: " + (column + columnSpan));
        }

        if (row + rowSpan > rows.size()) {
            throw new BugException("Not enough rows defined. Available: "
                + rows.size() + ", required: " + (row + rowSpan));
        }

        // In checked builds a check box or radio button must not fill its cell horizontally.
        if (DebugFlags.updateCheckEnabled && control instanceof Button) {
            Button button = (Button) control;
            if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0 && horizontal == Alignment.FILL) {
                throw new LocalizedException("button misaligned");
            }
        }

        // Only single-span controls join a track, so measureTrack sizes tracks from them; cells
        // spanning several tracks are added later through distributeSpan.
        if (columnSpan == 1) {
            getColumn(column).addComponent(control);
        }
        if (rowSpan == 1) {
            getRow(row).addComponent(control);
        }

        // The GridCell stored as layout data is what getLayoutData, measuring and cellBounds read
        // back.
        children.add(control);
        control.setLayoutData(new GridCell(row, column, rowSpan, columnSpan, horizontal, vertical));
    }

    public void addLabelledField(@NotNull LabelledField labelled, int row, int column) {
        // Only the header control is placed here, centred in the label column; the field goes in
        // separately.
        addControl(labelled.getHeaderControl(), row, column, 1, 1, Alignment.CENTER, Alignment.FILL);
    }

    public void addLabelledFieldAt(@NotNull LabelledField labelled, int row, int column) {
        addLabelledFieldSpan(labelled, row, column, 1, 1);
    }

    public void addLabelledFieldSpan(@NotNull LabelledField labelled, int row, int column,
        int rowSpan, int columnSpan
    ) {
        // columnSpan is passed before rowSpan because that is the parameter order of
        // addLabelledFieldAligned.
        addLabelledFieldAligned(labelled, row, column, columnSpan, rowSpan,
            labelled.fillsVertically());
    }

    public void addCheckBoxField(@NotNull CheckBoxField checkBox, int row, int column) {
        addCheckBoxFieldSpan(checkBox, row, column, 1, 1);
    }

    public void addCheckBoxFieldSpan(@NotNull CheckBoxField checkBox,
        int row, int column, int rowSpan, int columnSpan
    ) {
        // The check box sits at the start of its cell vertically instead of stretching to the row
        // height.
        addControl(checkBox.getControl(), row, column, rowSpan, columnSpan,
                Alignment.CENTER, Alignment.BEGIN);
    }

    public void addRadioField(@NotNull RadioField radio, int row, int column) {
        addRadioFieldSpan(radio, row, column, 1, 1);
    }

    public void addRadioFieldSpan(@NotNull RadioField radio, int row,
        int column, int rowSpan, int columnSpan
    ) {
        // Radio buttons are placed like check boxes.
        addControl(radio.getControl(), row, column, rowSpan, columnSpan,
                Alignment.CENTER, Alignment.BEGIN);
    }

    public void addRadioGroup(@NotNull RadioGroup group, int row, int column) {
        addRadioGroupSpan(group, row, column, 1);
    }

    public void addRadioGroupSpan(@NotNull RadioGroup group, int row, int column, int columnSpan) {
        // The header goes in the given column and the options two columns to its right, leaving
        // the column in between for the gap.
        addControl(group.getHeaderControl(), row, column, 1, 1, Alignment.CENTER, Alignment.FILL);
        column += 2;

        // The options are laid out by a nested centred row, which is then nested into this grid as
        // one cell.
        LayoutBuilder2 radioGroupBuilder = LayoutBuilder2.centeredRow(composite);
        radioGroupBuilder.addAllControls(group);
        addGridAlignedSpan(radioGroupBuilder.getLayout(), row, column, 1, columnSpan,
                Alignment.CENTER, Alignment.BEGIN);
    }

    public void addTextLabel(@NotNull String text, int row, int column,
        int rowSpan, int columnSpan
    ) {
        // Uses the dispatcher's header font for the title text.
        addTextLabel(text, row, column, rowSpan, columnSpan, DisplayManager.getDispatcher().getHeaderFont());
    }

    public void addTextLabel(@NotNull String text, int row, int column,
        int rowSpan, int columnSpan, @Nullable Font font
    ) {
        // The label and its line are nested in their own grid: a fixed column for the text, a
        // minimum-width gap column, and a resizable column where the line stretches, all in one
        // row.
        Label textLabel = WidgetFactory.createTextLabel(text, composite);
        // A null font keeps the label's default font.
        if (font != null) {
            textLabel.setFont(font);
        }
        Label colon = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridBuilder builder = new GridBuilder(composite);
        builder.addDefaultColumnFixed();
        builder.addMinWidthColumn();
        builder.addDefaultColumnResizable();
        builder.addDefaultColumn();
        builder.addControl(textLabel, 0, 0);
        builder.addControl(colon, 0, 2, Alignment.CENTER, Alignment.FILL);
        // The nested grid then occupies the requested cells of this grid like any other nested
        // grid.
        addGridSpan(builder, row, column, rowSpan, columnSpan);
    }

    public void addGrid(@NotNull GridBuilder grid, int row, int column) {
        // A nested grid placed this way fills its single cell both ways.
        addGridAlignedSpan(grid, row, column, 1, 1, Alignment.FILL, Alignment.FILL);
    }

    public void addGridSpan(@NotNull GridBuilder grid, int row, int column, int rowSpan, int columnSpan) {
        addGridAlignedSpan(grid, row, column, rowSpan, columnSpan, Alignment.FILL, Alignment.FILL);
    }

    public void addGridAligned(@NotNull GridBuilder grid, int row, int column, @NotNull Alignment horizontal, @NotNull Alignment vertical) {
        addGridAlignedSpan(grid, row, column, 1, 1, horizontal, vertical);
    }

    /**
     * Nested grids need the same composite as this one, and a grid may be nested only once.
     */
    public void addGridAlignedSpan(@NotNull GridBuilder grid, int row, int column,
        int rowSpan, int columnSpan, @NotNull Alignment horizontal, @NotNull Alignment vertical
    ) {
        DisplayManager.checkSwtThread();
        Assertions.assertTrue(grid.composite == composite);
        Assertions.assertTrue(nestedLayouts.get(grid) == null);

        if (column + columnSpan > columns.size()) {
            throw new BugException("Not enough columns defined. Available: "
                + columns.size() + ", required: " + (column + columnSpan));
        }

        if (row + rowSpan > rows.size()) {
            throw new BugException("Not enough rows defined. Available: "
                + rows.size() + ", required: " + (row + rowSpan));
        }

        // As with controls, only single-span grids join a track; spanning grids are handled in
        // distributeSpan.
        if (columnSpan == 1) {
            getColumn(column).addLayout(grid);
        }
        if (rowSpan == 1) {
            getRow(row).addLayout(grid);
        }

        // The shared empty map cannot be written to, so the first nested grid replaces it with a
        // HashMap.
        if (nestedLayouts.isEmpty()) {
            nestedLayouts = new HashMap<>();
        }

        // Nested grids have no layout data of their own, so their cell is kept in this map.
        nestedLayouts.put(grid, new GridCell(row, column, rowSpan, columnSpan, horizontal, vertical));
    }

    public void addActionItem(@NotNull ValueEditorWithButton item, int row, int column) {
        addActionItemSpan(item, row, column, 1);
    }

    public void addActionItemSpan(@NotNull ValueEditorWithButton item, int row, int column, int columnSpan) {
        // The value editor's label goes in the column, and its field and button follow as one
        // nested row two columns to the right.
        addLabelledWithControlSpan(item.getValueEditor(), item.getButton(), row, column, columnSpan);
    }

    public void addLabelledWithControl(final LabelledField component, final Control control,
        final int row, final int column)
    {
        addLabelledWithControlSpan(component, control, row, column, 1);
    }

    /**
     * The field and the extra control are stacked in a nested grid placed two columns right of the
     * label, beside the label in the same row.
     */
    public void addLabelledWithControlSpan(final LabelledField component, final Control control,
        final int row, final int column, final int columnSpan
    ) {
        addLabelledField(component, row, column);
        LayoutBuilder2 rowBuilder = LayoutBuilder2.centeredRow(control.getParent());
        rowBuilder.addCentered(component.getControl());
        rowBuilder.nextRow();
        rowBuilder.add(control);
        addGridSpan(rowBuilder.getLayout(), row, column + 2, 1, columnSpan);
    }

    public void sortTabOrder() {
        // Every focusable child must carry a GridCell, or getLayoutData throws while sorting.
        Control[] focusableChildren = WidgetUtils.getFocusableChildren(composite);
        // Tab order runs left to right within a row and rows top to bottom, e.g. (0,2) before
        // (1,0).
        Arrays.sort(focusableChildren, (controlA, controlB) -> {
            GridCell layoutDataA = getLayoutData(controlA);
            GridCell layoutDataB = getLayoutData(controlB);
            int c = Comparators.compareInts(layoutDataA.getRow(), layoutDataB.getRow());
            if (c != 0) {
                return c;
            }
            return Comparators.compareInts(layoutDataA.getColumn(), layoutDataB.getColumn());
        });
        // The sorted array becomes the composite's tab list, replacing any earlier one.
        composite.setTabList(focusableChildren);
    }

    public void setVisible(boolean visible) {
        // The flag only matters when a parent grid measures with onlyVisible; controls of nested
        // grids are not part of children and keep their visibility.
        this.visible = visible;
        for (Object child : children) {
            Control control = (Control) child;
            control.setVisible(visible);
        }
    }

    /**
     * Each cache is computed only if it is missing or a fresh measurement is enforced.
     */
    private void updateCachedSizes(boolean enforce) {
        if (cachedSize == null || enforce) {
            cachedSize = calculateSize(false);
        }
        if (cachedWrappedSize == null || enforce) {
            cachedWrappedSize = calculateSize(true);
        }
    }

    /**
     * Measures single-span cells per track first, then widens tracks for multi-span controls and
     * nested grids, then adds the insets and applies the minimum size.
     */
    private Point calculateSize(boolean onlyVisible) {
        int[] columnWidths = measureTracks(columns, widthMeasurer, onlyVisible);
        int[] rowHeights = measureTracks(rows, heightMeasurer, onlyVisible);

        // adjust for double+ spanning widgets
        for (Object item : children) {
            Control control = (Control) item;
            GridCell layoutData = getLayoutData(control);
            int width = layoutData.getWidth();
            if (width > 1) {
                int col = layoutData.getColumn();
                int preferredWidth = widthMeasurer.extract(getPreferredSize(control));
                distributeSpan(preferredWidth, columns, col, width, columnWidths);
            }
            int height = layoutData.getHeight();
            if (height > 1) {
                int row = layoutData.getRow();
                int preferredHeight = heightMeasurer.extract(getPreferredSize(control));
                distributeSpan(preferredHeight, rows, row, height, rowHeights);
            }
        }

        // Nested grids report their own cached size, so it must be up to date; refreshChildren and
        // measureTrack call updateCachedSizes before this runs.
        for (Map.Entry<GridBuilder, GridCell> entry : nestedLayouts.entrySet()) {
            GridBuilder grid = entry.getKey();
            GridCell layoutData = entry.getValue();

            int width = layoutData.getWidth();
            if (width > 1) {
                int col = layoutData.getColumn();
                int preferredWidth = widthMeasurer.extract(grid.cachedSizeFor(onlyVisible));
                distributeSpan(preferredWidth, columns, col, width, columnWidths);
            }
            int height = layoutData.getHeight();
            if (height > 1) {
                int row = layoutData.getRow();
                int preferredHeight = heightMeasurer.extract(grid.cachedSizeFor(onlyVisible));
                distributeSpan(preferredHeight, rows, row, height, rowHeights);
            }
        }

        int totalWidth  = sumSizes(columnWidths);
        int totalHeight = sumSizes(rowHeights);
        // The margins are added only when GridInsets.compute reports true for the measured area.
        GridInsets insets = new GridInsets(this);
        if (insets.compute(0, totalWidth, 0, totalHeight, Alignment.FILL, Alignment.FILL)) {
            totalWidth  += insets.left + insets.right;
            totalHeight += insets.top  + insets.bottom;
        }
        // minWidth and minHeight act as a floor: a grid measured at 80 by 40 with minWidth 120
        // reports 120 by 40.
        return new Point(Math.max(totalWidth, minWidth), Math.max(totalHeight, minHeight));
    }

    private Point cachedSizeFor(boolean onlyVisible) {
        // onlyVisible selects the cache that skips hidden nested grids.
        return onlyVisible ? cachedWrappedSize : cachedSize;
    }

    final Point computeSize(Composite composite, boolean enforce) {
        // Without enforce a cached size is copied and nothing is re-measured.
        if (debug) LOG.info("computeSize");
        if (!enforce && cachedSize != null) {
            return new Point(cachedSize.x, cachedSize.y);
        }

        // prepare data
        refreshChildren(composite, enforce);

        updateCachedSizes(enforce);
        if (debug) LOG.info("computeSize: " + cachedSize);
        return cachedSize;
    }

    final void layout(Composite composite, boolean enforce) {
        // Cells are laid out within the client area, so borders and trims of the composite are
        // excluded.
        Rectangle rect = composite.getClientArea();
        if (debug) LOG.info("layout: " + rect);

        refreshChildren(composite, enforce);
        // With fillAll the last column and row are made ON_RESIZE at each layout, so tracks added
        // after fillAll are covered too.
        if (fillsComposite && !columns.isEmpty() && !rows.isEmpty()) {
            getColumn(columns.size() - 1).setStretch(Stretch.ON_RESIZE);
            getRow(rows.size() - 1).setStretch(Stretch.ON_RESIZE);
        }
        // The outer grid always fills the client area both ways; only nested grids use other
        // alignments.
        layoutWithInsets(rect.x, rect.x + rect.width, rect.y, rect.y + rect.height, Alignment.FILL, Alignment.FILL);
    }

    private void layoutWithInsets(int left, int right, int top, int bottom, Alignment horizontal, Alignment vertical) {
        GridInsets insets = new GridInsets(this);
        // When compute reports false no child gets new bounds.
        if (!insets.compute(left, right, top, bottom, horizontal, vertical)) {
            return;
        }

        // Cells get the area inside the margins, and each rectangle is applied straight to its
        // control.
        layoutCells(left + insets.left, right - insets.right, top + insets.top, bottom - insets.bottom,
            horizontal, vertical, (BiConsumer<Control, Rectangle>) (control, rect) -> {
            Sizes.setBounds(rect.x, rect.y, rect.width, rect.height, control);
        });
    }

    private void layoutCells(int left, int right, int top, int bottom, Alignment horizontal, Alignment vertical, BiConsumer t) {
        // With FILL the whole span is available, so distributeExtra spreads the leftover; any
        // other alignment passes 0, tracks keep their preferred sizes, and alignTracks then shifts
        // them inside the span.
        int totalWidth  = horizontal == Alignment.FILL ? right  - left : 0;
        int totalHeight = vertical   == Alignment.FILL ? bottom - top  : 0;
        // Both arrays hold pixel edges, one more than there are tracks, so a cell's far edge is
        // the entry at its index plus its span.
        int[] columnWidths = computeColumnWidths(totalWidth);
        int[] rowHeights   = computeRowHeights(totalHeight);
        alignTracks(columnWidths, left, right, horizontal);
        alignTracks(rowHeights, top, bottom, vertical);

        // Controls are positioned before nested grids; the callback receives each control with its
        // computed rectangle.
        for (Object item : children) {
            Control control = (Control) item;
            Rectangle rect = cellBounds(control, columnWidths, rowHeights);
            t.accept(control, rect);
        }
        for (Map.Entry<GridBuilder, GridCell> entry : nestedLayouts.entrySet()) {
            layoutNested(entry.getKey(), entry.getValue(), columnWidths, rowHeights, t);
        }
    }

    private void layoutNested(GridBuilder grid, GridCell gridCell, int[] columnWidths, int[] rowHeights, BiConsumer t) {
        // The edge arrays are already shifted to absolute positions, so the nested grid receives
        // the exact pixel span of its cell.
        int left = columnWidths[gridCell.getColumn()];
        int top  = rowHeights[gridCell.getRow()];
        int right = columnWidths[gridCell.getColumn() + gridCell.getWidth()]
              , bottom = rowHeights[gridCell.getRow()   + gridCell.getHeight()];

        // The nested grid lays its own cells inside that span through the same callback.
        grid.layoutCells(left, right, top, bottom,
            gridCell.getVerticalAlignment(), gridCell.getHorizontalAlignment(), t);
    }

    boolean clearLayoutData(Control child) {
        // The cached size is dropped even for controls this grid did not place.
        Sizes.clearCachedSize(child);
        // Returns false for a control without layout data, so callers can tell whether it belonged
        // to a grid.
        if (child.getLayoutData() == null) {
            return false;
        }

        GridCell layoutData = getLayoutData(child);
        // Clearing the measured size makes the next measure call compute it again.
        layoutData.clearSize();
        return true;
    }

    private int addRowWithStretch(int fixedHeight, Stretch stretchValue, ControlRows controlRows) {
        DisplayManager.checkSwtThread();
        // A row without a stretch mode is rejected immediately instead of failing later in
        // distributeExtra or distributeSpan.
        if (stretchValue == null) {
            throw new NullPointerException("stretchValue must not be null");
        }
        // The row index returned is its position in rows.
        rows.add(new Row(fixedHeight, stretchValue, controlRows));
        int index = rows.size() - 1;
        return index;
    }

    private int addColumnWithStretch(int fixedWidth, Stretch stretchValue, ControlRows controlRows) {
        DisplayManager.checkSwtThread();
        // Returns the index of the new column, its position in columns.
        columns.add(new Row(fixedWidth, stretchValue, controlRows));
        int index = columns.size() - 1;
        return index;
    }

    private void addLabelledFieldAligned(@NotNull LabelledField labelled, int row, int column, int columnSpan,
        int rowSpan, boolean fillVertically
    ) {
        addLabelledField(labelled, row, column);
        column += 2;

        // A field spanning several rows fills its cell horizontally; a single-row field is
        // centred.
        Alignment horizontalAlignment = rowSpan > 1 ? Alignment.FILL : Alignment.CENTER;
        // Fields that want vertical fill fill their cell; others keep their height at the top.
        Alignment verticalAlignment = fillVertically ? Alignment.FILL : Alignment.BEGIN;
        addControl(labelled.getControl(), row, column, rowSpan, columnSpan,
                horizontalAlignment, verticalAlignment);
    }

    private void refreshChildren(Composite composite, boolean enforce) {
        // Children that were disposed or moved to another parent are dropped before measuring, so
        // their stale cells no longer size any track.
        children.removeIf((Predicate<Control>) c -> {
            return c.isDisposed() || c.getParent() != composite;
        });

        // Every child of the composite, including controls of nested grids, must carry a GridCell,
        // or getLayoutData throws here.
        for (Control control : composite.getChildren()) {
            GridCell layoutData = getLayoutData(control);
            // With enforce the size is measured again; otherwise a size kept in the cell may be
            // reused.
            layoutData.measure(control, enforce);
            if (debug) LOG.info(" " + DebugFlags.describe(control) + " at column=" + layoutData.getColumn() + "/row=" + layoutData.getRow() + ": " + layoutData.getSize());
        }
        // Nested grids refresh their caches after the children were measured, so they build on
        // fresh sizes.
        for (Map.Entry<GridBuilder, GridCell> entry : nestedLayouts.entrySet()) {
            GridBuilder grid = entry.getKey();
            grid.updateCachedSizes(enforce);
            if (debug) {
                GridCell layoutData = entry.getValue();
                LOG.info(" " + DebugFlags.describe(grid) + " at column=" + layoutData.getColumn() + "/row=" + layoutData.getRow() + ": " + grid.cachedSize);
            }
        }
    }

    private Row getColumn(int index) {
        return (Row) columns.get(index);
    }

    private Row getRow(int index) {
        return (Row) rows.get(index);
    }

    private void distributeExtra(int available, int[] tracks, List rows) {
        // Only ON_RESIZE tracks take leftover space; with none the preferred sizes stay as they
        // are.
        int stretchCount = countResizable(rows);
        if (stretchCount == 0) {
            return;
        }

        // available 300 with tracks [50, 100, 30] leaves 120 pixels of leftover space.
        int extra = available;
        for (int track : tracks) {
            extra -= track;
        }

        // With the second and third tracks ON_RESIZE, 120 over 2 gives 60 each: [50, 160, 90]; 100
        // over 3 gives 33 each after truncation, and the pixel left over stays unused.
        double delta = (double) extra / (double) stretchCount;
        int index = 0;
        for (Object row : rows) {
            boolean stretch = ((Row) row).getStretch() == Stretch.ON_RESIZE;
            // Math.max keeps tracks from shrinking when the leftover is negative, as when
            // layoutCells passes 0 for non-FILL alignments.
            tracks[index] =
                Math.max(tracks[index] + (int) (delta * (stretch ? 1 : 0)), tracks[index]);
            index++;
        }
    }

    /**
     * Gives one preferred size per track, in track order.
     */
    private int[] measureTracks(List tracks, SizeAxis measurer, boolean onlyVisible) {
        int[] result = new int[tracks.size()];

        int index = 0;
        for (Object o : tracks) {
            Row row = (Row) o;
            int fixedSize = row.getSize();
            // A positive size with Stretch.NONE is exact; with another stretch it is a minimum; 0
            // means the size comes from content.
            if (fixedSize > 0) {
                if (row.getStretch() == Stretch.NONE) {
                    result[index] = fixedSize;
                }
                else {
                    result[index] = Math.max(fixedSize, measureTrack(row, measurer, onlyVisible));
                }
            }
            else {
                result[index] = measureTrack(row, measurer, onlyVisible);
            }
            index++;
        }
        return result;
    }

    /**
     * Returns the largest extent among the track's single-span controls and nested grids, or 0 for
     * an empty track.
     */
    private int measureTrack(Row row, SizeAxis measurer, boolean onlyVisible) {
        int size = 0;
        Iterator childIter = row.allComponentIterator();
        while (childIter.hasNext()) {
            Control control = (Control) childIter.next();
            // With ignoreInvisible a hidden control does not size its track.
            if (ignoreInvisible && !control.getVisible()) {
                continue;
            }
            GridCell layoutData = getLayoutData(control);
            // measure runs unforced, so a size already kept in the cell is reused and only a
            // missing one is measured.
            layoutData.measure(control, false);
            size = Math.max(measurer.extract(getPreferredSize(control)), size);
        }
        Iterator gridIter = row.layoutIterator();
        while (gridIter.hasNext()) {
            GridBuilder grid = (GridBuilder) gridIter.next();
            // The nested cache is refreshed before the visibility check, so it is current even
            // while this grid is skipped.
            grid.updateCachedSizes(false);
            if (onlyVisible && !grid.visible) {
                continue;
            }
            size = Math.max(measurer.extract(grid.cachedSizeFor(onlyVisible)), size);
        }
        return size;
    }

    private int[] computeColumnWidths(int totalWidth) {
        // Measured with onlyVisible set, so nested grids hidden through setVisible take no width
        // at layout time.
        int[] sizes = measureTracks(columns, widthMeasurer, true);
        for (Object o : children) {
            Control control = (Control) o;
            GridCell layoutData = getLayoutData(control);
            int w = layoutData.getWidth();
            if (w > 1) {
                int preferredWidth = widthMeasurer.extract(getPreferredSize(control));
                // Multi-span controls widen their columns before leftover width is handed out.
                distributeSpan(preferredWidth, columns, layoutData.getColumn(), w, sizes);
            }
        }
        for (Map.Entry<GridBuilder, GridCell> entry : nestedLayouts.entrySet()) {
            GridBuilder grid = entry.getKey();
            GridCell layoutData = entry.getValue();
            int w = layoutData.getWidth();
            if (w > 1) {
                // Spanning nested grids use the cache that skips hidden grids, matching the
                // measuring above.
                int preferredWidth = widthMeasurer.extract(grid.cachedWrappedSize);
                distributeSpan(preferredWidth, columns, layoutData.getColumn(), w, sizes);
            }
        }

        // The leftover goes to ON_RESIZE columns, then sizes become pixel edges starting at 0.
        distributeExtra(totalWidth, sizes, columns);
        return cumulativeOffsets(sizes);
    }

    private int[] computeRowHeights(int totalHeight) {
        // Row heights follow the same steps as column widths.
        int[] sizes = measureTracks(rows, heightMeasurer, true);
        for (Object o : children) {
            Control control = (Control) o;
            GridCell layoutData = getLayoutData(control);
            int h = layoutData.getHeight();
            if (h > 1) {
                int preferredHeight = heightMeasurer.extract(getPreferredSize(control));
                distributeSpan(preferredHeight, rows, layoutData.getRow(), h, sizes);
            }
        }
        for (Map.Entry<GridBuilder, GridCell> entry : nestedLayouts.entrySet()) {
            GridBuilder grid = entry.getKey();
            GridCell layoutData = entry.getValue();
            int h = layoutData.getHeight();
            if (h > 1) {
                int preferredHeight = heightMeasurer.extract(grid.cachedWrappedSize);
                distributeSpan(preferredHeight, rows, layoutData.getRow(), h, sizes);
            }
        }

        // setWeight only sets lastRowGrows, so the last row becomes ON_RESIZE here at each layout
        // and covers rows added after setWeight.
        if (lastRowGrows && !rows.isEmpty()) {
            getRow(rows.size() - 1).setStretch(Stretch.ON_RESIZE);
        }
        distributeExtra(totalHeight, sizes, rows);
        return cumulativeOffsets(sizes);
    }

    /**
     * Grows the tracks under a cell so that together they reach its preferred size; tracks already
     * large enough stay unchanged.
     */
    private void distributeSpan(int preferredSize, List tracks, int col, int n, int[] sizes) {
        int stretchCount = 0;
        int fillCount = 0;

        int sum = 0;
        for (int i = 0, index = col; i < n; i++, index++) {
            Stretch resizable = ((Row) tracks.get(index)).getStretch();
            if (resizable == Stretch.ON_RESIZE) {
                stretchCount++;
            }
            else if (resizable == Stretch.IF_REQUIRED) {
                fillCount++;
            }
            sum += sizes[index];
        }

        int delta = preferredSize - sum;
        // A cell that already fits, or fits exactly, changes nothing.
        if (delta <= 0) {
            return;
        }

        // ON_RESIZE tracks take the whole shortfall when the span has any; otherwise IF_REQUIRED
        // tracks share it, and NONE tracks never grow.
        if (stretchCount > 0 || fillCount > 0) {
            // Preferred 250 over tracks [50, 100, 40] with stretches NONE, ON_RESIZE, IF_REQUIRED
            // leaves a shortfall of 60, all given to the one ON_RESIZE track: [50, 160, 40].
            int sharedN = stretchCount > 0 ? stretchCount : fillCount;
            int remainder = delta;
            int rest = sharedN;
            for (int i = 0, index = col; i < n; i++, index++) {
                Stretch resizable = ((Row) tracks.get(index)).getStretch();
                if (resizable != Stretch.NONE &&
                    (resizable != Stretch.IF_REQUIRED || stretchCount <= 0)
                ) {
                    // Each share is truncated, so the last one also gets the rest: 61 over 2
                    // tracks gives 30 and 31.
                    int span = delta / sharedN;
                    remainder -= span;
                    rest--;
                    if (rest == 0) {
                        span += remainder; // add remainder on final span
                    }
                    sizes[index] += span;
                }
            }
        }
    }

    /**
     * Gives the control's rectangle from the edge arrays, with its preferred size placed inside
     * the cell by the cell's alignments.
     */
    private Rectangle cellBounds(Control control, int[] columnPositions, int[] rowHeights) {
        GridCell layoutData = getLayoutData(control);
        Point preferredSize = getPreferredSize(control);

        int width, left;
        int x = preferredSize.x;
        left = columnPositions[layoutData.getColumn()];
        // A negative span stands for a fixed extent in pixels; the cell then covers one track.
        if (layoutData.getWidth() < 0) { // negative span: fixed size
            x = - layoutData.getWidth();
            width  = columnPositions[layoutData.getColumn() + 1] - left;
        }
        else {
            width = columnPositions[layoutData.getColumn() + layoutData.getWidth()] - left;
        }

        int height, top;
        int y = preferredSize.y;
        top  = rowHeights[layoutData.getRow()];
        if (layoutData.getHeight() < 0) { // negative span: fixed size
            y = - layoutData.getHeight();
            height  = rowHeights[layoutData.getRow() + 1] - top;
        }
        else {
            height = rowHeights[layoutData.getRow() + layoutData.getHeight()] - top;
        }

        Margins margins = Sizes.marginsOf(control);
        x += margins.top    + margins.bottom;
        y += margins.right  + margins.left;
        // Sizes.alignedBounds fits the preferred extent into the cell area according to the two
        // alignments.
        return Sizes.alignedBounds( // add margins
            x, y,
            left - margins.top,
            top - margins.right,
            width  + margins.top    + margins.bottom,
            height + margins.right  + margins.left,
            layoutData.getHorizontalAlignment(),
            layoutData.getVerticalAlignment());
    }

    private static void installLayout(GridBuilder grid, Composite composite) {
        // In debug builds a composite that already has a layout is an error, so one grid never
        // silently replaces another.
        if (DebugFlags.isDebugBuild && composite.getLayout() != null) {
            throw new BugException();
        }

        // The GridLayout forwards size and layout requests back to this grid.
        composite.setLayout(new GridLayout(grid));
    }

    @NotNull
    private static GridCell getLayoutData(Control control) {
        // Controls reach this only after addControl gave them a GridCell; any other child makes
        // the grid throw.
        Object data = control.getLayoutData();
        if (data == null) {
            // The exception describes the control, its visibility, location and, for composites,
            // its layout.
            throw new BugException(WidgetUtils.describeControl(control, (BiConsumer<Control, StringBuilder>) (c, sb) -> {
                sb.append("visible=").append(c.getVisible());
                sb.append(", xy=").append(c.getLocation());
                if (c instanceof Composite) {
                    sb.append(", layout=").append(((Composite) c).getLayout());
                }
            }));
        }
        return (GridCell) data;
    }

    private static Point getPreferredSize(Control control) {
        // An explicit size set on the control takes precedence over the size measured into its
        // cell.
        Point preferredSize = Sizes.explicitSize(control);
        if (preferredSize == null) {
            preferredSize = getLayoutData(control).getSize();
        }

        // The control's margins are removed from the preferred size, never going below 0.
        Margins margins = Sizes.marginsOf(control);
        return new Point(
            Math.max(preferredSize.x - margins.top - margins.bottom, 0),
            Math.max(preferredSize.y - margins.right - margins.left, 0));
    }

    /**
     * Counts only ON_RESIZE tracks; IF_REQUIRED and NONE tracks do not count as resizable.
     */
    private static int countResizable(List rows) {
        int n = 0;
        for (Object row : rows) {
            if (((Row) row).getStretch() == Stretch.ON_RESIZE) {
                n++;
            }
        }
        return n;
    }

    /**
     * Turns sizes into edges: [50, 100, 30] gives [0, 50, 150, 180], so a cell at column 1
     * spanning 2 runs from 50 to 180.
     */
    private static int[] cumulativeOffsets(int[] tracks) {
        int[] result = new int[tracks.length + 1];
        result[0] = 0;
        for (int i = 1; i < result.length; i++) {
            result[i] = result[i - 1] + tracks[i - 1];
        }
        return result;
    }

    /**
     * The last entry is the total size of the tracks, used to centre or end-align them within min
     * and max.
     */
    private static void alignTracks(int[] tracks, int min, int max, Alignment alignment) {
        int offset;
        if (alignment == Alignment.CENTER) {
            // Centring 120 pixels of tracks between 10 and 210 gives an offset of (200 - 120) / 2
            // + 10 = 50.
            offset = (max - min - tracks[tracks.length - 1]) / 2 + min;
        }
        else if (alignment == Alignment.END) {
            // END alignment puts the far edge of the last track on max.
            offset = max - tracks[tracks.length - 1];
        }
        else {
            // BEGIN and FILL start at min; with FILL the tracks already add up to the whole span.
            offset = min;
        }
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] += offset;
        }
    }

    /**
     * Returns 0 for an empty array.
     */
    private static int sumSizes(int[] spans) {
        int result = 0;
        for (int span : spans) {
            result += span;
        }
        return result;
    }

    // =============================================================================================
    // Cursor API
    //
    // Most panels build their grid row by row instead of adding every track first: the current
    // row is the last row created through the methods below, the row getters create a first row
    // when there is none yet, and cells that refer to rows or columns that do not exist yet get
    // content-sized tracks. Gap rows and gap columns are fixed-size tracks scaled for the display.
    // =============================================================================================

    /** index of the current row, -1 before the first one */
    private int cursorRow = -1;
    /** false while the current row is a gap row or a new row was requested */
    private boolean cursorRowUsable;
    /** next column of the current row, for grids that place controls side by side */
    private int cursorColumn;
    /** width of the empty leading column of the rows of a side-by-side grid */
    private int indent;
    /** gap put between rows (columns) that the cursor API creates, 0 for none */
    private int rowSpacing;
    /**
     * Column spacing is added by column() before each new column except the first.
     */
    private int columnSpacing;
    /** the grid never gets smaller than these */
    private int minWidth;
    /**
     * Floors applied at the end of calculateSize.
     */
    private int minHeight;
    /** set by setWidth: the width of the column added next */
    private int nextColumnWidth;
    /** set by setWeight: the last row takes the height left over */
    private boolean lastRowGrows;
    /** set by fillAll: the last column and row grow when the grid is laid out */
    private boolean fillsComposite;
    /**
     * Alignment used by put when a control is added without one.
     */
    private Alignment defaultHorizontal = Alignment.FILL;
    private Alignment defaultVertical = Alignment.FILL;

    // Factories

    @NotNull
    public static GridBuilder of(@NotNull Composite composite) {
        // Each factory creates the grid and installs its layout at once.
        return create(composite);
    }

    @NotNull
    public static GridBuilder forComposite(@NotNull Composite composite) {
        return create(composite);
    }

    @NotNull
    public static GridBuilder forPanel(@NotNull Composite composite) {
        return create(composite);
    }

    @NotNull
    public static GridBuilder forParent(@NotNull Composite composite) {
        return create(composite);
    }

    @NotNull
    public static GridBuilder forShell(@NotNull Shell shell) {
        return create(shell);
    }

    // Track primitives

    private int scaled(int size) {
        // Multiplies a metric by the composite's DPI factor.
        return size * zoom;
    }

    private int gapSize() {
        // The gap between controls, scaled.
        return scaled(DialogMetrics.getDefaults().getGap());
    }

    private int sectionGapSize() {
        // Section gaps and indent columns use the tab width, scaled.
        return scaled(DialogMetrics.getDefaults().getTabWidth());
    }

    private int largeGapSize() {
        // The large gap uses the icon gap, scaled.
        return scaled(DialogMetrics.getDefaults().getIconGap());
    }

    /**
     * Creates a row and makes it the current one; the row spacing, if any, goes before it.
     */
    private int contentRow(int height, @NotNull Stretch stretch) {
        // Spacing goes only between two content rows: not before the first row, and not after a
        // gap row or a row closed by column(), where cursorRowUsable is false.
        if (rowSpacing > 0 && cursorRow >= 0 && cursorRowUsable) {
            addRowWithStretch(rowSpacing, Stretch.NONE, null);
        }
        // The new row is content-sized when height is 0.
        cursorRow = addRowWithStretch(height, stretch, null);
        cursorRowUsable = true;
        cursorColumn = 0;
        // With an indent set, column 0 stays empty and the row's first cell is column 1.
        if (indent > 0) {
            ensureColumns(1);
            cursorColumn = 1;
        }
        return cursorRow;
    }

    /**
     * Creates a fixed-height row without content; the next row getter starts a new row.
     */
    private int gapRow(int height) {
        // A gap row is never reused: cursorRowUsable false makes the next row getter start a fresh
        // row after it.
        cursorRow = addRowWithStretch(height, Stretch.NONE, null);
        cursorRowUsable = false;
        cursorColumn = 0;
        return cursorRow;
    }

    private int column(int width, @NotNull Stretch stretch) {
        // The spacing column goes before the new column, never before the first.
        if (columnSpacing > 0 && !columns.isEmpty()) {
            addColumnWithStretch(columnSpacing, Stretch.NONE, null);
        }
        // A width from setWidth raises this column's width once and is then reset.
        int column = addColumnWithStretch(Math.max(width, nextColumnWidth), stretch, null);
        nextColumnWidth = 0;
        return column;
    }

    /**
     * Adds columns until there are count of them.
     */
    private void ensureColumns(int count) {
        while (columns.size() < count) {
            // A column sized by its content also widens for the cells spanning it (distributeSpan).
            int width = columns.isEmpty() && indent > 0 ? indent : 0;
            addColumnWithStretch(width, width > 0 ? Stretch.NONE : Stretch.IF_REQUIRED, null);
        }
    }

    /**
     * Creates any missing rows and columns so that the addControl range checks pass.
     */
    private void ensureTracks(int row, int column, int rowSpan, int columnSpan) {
        while (rows.size() < row + rowSpan) {
            // Missing rows are content-sized and do not stretch.
            addRowWithStretch(0, Stretch.NONE, null);
        }
        ensureColumns(column + columnSpan);
    }

    /**
     * Moves the cursor down to the last row a cell touched and makes it usable, so the next
     * currentRow returns it instead of starting a new one.
     */
    private void advanceTo(int lastRow) {
        if (lastRow > cursorRow) {
            cursorRow = lastRow;
            cursorRowUsable = true;
        }
    }

    /**
     * Adds the control, creating missing tracks; a null alignment takes the default (buttons keep
     * their natural width).
     */
    private void put(@NotNull Control control, int row, int column, int rowSpan, int columnSpan,
        @Nullable Alignment horizontal, @Nullable Alignment vertical
    ) {
        ensureTracks(row, column, rowSpan, columnSpan);
        // A cell's first alignment is the vertical one (see Sizes.alignedBounds); buttons keep their height.
        Alignment v = horizontal != null ? horizontal : control instanceof Button ? Alignment.CENTER : defaultVertical;
        Alignment h = vertical != null ? vertical : defaultHorizontal;
        addControl(control, row, column, rowSpan, columnSpan, v, h);
        // A cell at row 3 spanning 2 rows leaves the cursor on row 4.
        advanceTo(row + rowSpan - 1);
    }

    /**
     * A labelled editor takes its column for the label and the column two further right for its
     * field; check boxes, radio buttons and unlabelled editors take the column itself.
     */
    private void putEditor(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan) {
        // Tracks are created before each delegate call because addControl and addGridAlignedSpan
        // throw on missing tracks.
        if (editor instanceof CheckBoxField) {
            ensureTracks(row, column, rowSpan, columnSpan);
            addCheckBoxFieldSpan((CheckBoxField) editor, row, column, rowSpan, columnSpan);
        }
        else if (editor instanceof RadioField) {
            ensureTracks(row, column, rowSpan, columnSpan);
            addRadioFieldSpan((RadioField) editor, row, column, rowSpan, columnSpan);
        }
        else if (editor instanceof RadioGroup && ((RadioGroup) editor).label != null) {
            // A labelled radio group takes one row, its header column, the gap column and its
            // option columns.
            ensureTracks(row, column, 1, 2 + columnSpan);
            addRadioGroupSpan((RadioGroup) editor, row, column, columnSpan);
        }
        else if (editor instanceof LabelledField && editor.getHeaderControl() != null) {
            // Label in column, gap in column + 1, field from column + 2; a single-span field at
            // column 0 needs columns 0 to 2.
            ensureTracks(row, column, rowSpan, 2 + columnSpan);
            // in a grid that has no growing column, the field's column takes the width left over
            if (countResizable(columns) == 0) {
                getColumn(column + 2 + columnSpan - 1).setStretch(Stretch.ON_RESIZE);
            }
            addLabelledFieldSpan((LabelledField) editor, row, column, rowSpan, columnSpan);
        }
        else if (editor instanceof ChooserField chooser) {
            // its label, and two columns further right its path editor with the chooser button
            ensureTracks(row, column, rowSpan, 2 + columnSpan);
            // A chooser without a header gets no label, but its field still starts two columns
            // right.
            if (chooser.getHeaderControl() != null) {
                addControl(chooser.getHeaderControl(), row, column, 1, 1, Alignment.CENTER, Alignment.FILL);
            }
            // fieldRow is the index returned by addDefaultColumn, the nested grid's only row; the
            // other column calls give a resizable column for the path editor, a gap and a fixed
            // column for the button.
            GridBuilder field = new GridBuilder(composite);
            int fieldRow = field.addDefaultColumn();
            field.addDefaultColumnResizable();
            field.addGapColumn();
            field.addDefaultColumnFixed();
            field.addControl(chooser.getControl(), fieldRow, 0);
            field.addControl(chooser.getButton(), fieldRow, 2);
            addGridSpan(field, row, column + 2, rowSpan, columnSpan);
        }
        else if (editor instanceof RadioGroup) {
            // A radio group without a label becomes a nested centred row filling the given cells.
            LayoutBuilder2 options = LayoutBuilder2.centeredRow(composite);
            options.addAllControls((RadioGroup) editor);
            putGrid(options.getLayout(), row, column, rowSpan, columnSpan, Alignment.FILL, Alignment.FILL);
        }
        else {
            // Any other editor is placed as its control alone, with default alignments.
            put(editor.getControl(), row, column, rowSpan, columnSpan, null, null);
        }
        // The cursor also moves for editors placed by the delegate methods, which do not move it
        // themselves.
        advanceTo(row + rowSpan - 1);
    }

    private void putGrid(@NotNull GridBuilder grid, int row, int column, int rowSpan, int columnSpan,
        @NotNull Alignment horizontal, @NotNull Alignment vertical
    ) {
        // Creates missing tracks, nests the grid, then moves the cursor to its last row.
        ensureTracks(row, column, rowSpan, columnSpan);
        addGridAlignedSpan(grid, row, column, rowSpan, columnSpan, horizontal, vertical);
        advanceTo(row + rowSpan - 1);
    }

    // The current row

    /**
     * The current row; creates one if there is none or a new row was requested.
     */
    public int currentRow() {
        // Calling this can add a row: one is created when none exists yet or the current one was
        // closed.
        if (cursorRow < 0 || !cursorRowUsable) {
            return contentRow(0, Stretch.NONE);
        }
        return cursorRow;
    }

    /**
     * This getter and the ones below that return currentRow may create a row as a side effect.
     */
    public int getRow() {
        return currentRow();
    }

    public int getCurrentRow() {
        return currentRow();
    }

    public int currentRowIndex() {
        return currentRow();
    }

    public int getLastRow() {
        return currentRow();
    }

    public int lastRow() {
        return currentRow();
    }

    public int sameRow() {
        return currentRow();
    }

    public int columnIndex() {
        return currentRow();
    }

    /**
     * The current row for one cell; the next cell goes into a new row below it.
     */
    public int column() {
        int row = currentRow();
        // The next row getter then starts a new row below this one.
        cursorRowUsable = false;
        return row;
    }

    public int currentColumn() {
        return currentRow();
    }

    public int labelColumn() {
        return currentRow();
    }

    public int fieldColumn() {
        return currentRow();
    }

    public int leftColumn() {
        return currentRow();
    }

    public int rightColumn() {
        return currentRow();
    }

    public int centerColumn() {
        return currentRow();
    }

    public int linkColumn() {
        return currentRow();
    }

    public int wideColumn() {
        return currentRow();
    }

    public int getIconColumn() {
        return currentRow();
    }

    public int getTextColumn() {
        return currentRow();
    }

    public int getFullWidth() {
        return currentRow();
    }

    public int fullWidth() {
        return currentRow();
    }

    public int defaultData() {
        return currentRow();
    }

    public int createData() {
        return currentRow();
    }

    public int defaultSize() {
        return currentRow();
    }

    public int getFillConstraint() {
        return currentRow();
    }

    public int getRightConstraint() {
        return currentRow();
    }

    public int getStretchConstraint() {
        return currentRow();
    }

    public int growing() {
        return currentRow();
    }

    public int leading() {
        return currentRow();
    }

    public int trailing() {
        return currentRow();
    }

    public int headerRow() {
        return currentRow();
    }

    public int contentRow() {
        return currentRow();
    }

    public int currentY() {
        return currentRow();
    }

    public int measureHeight() {
        return currentRow();
    }

    /**
     * The current row given a preferred height.
     */
    public int size(int height) {
        // Always starts a new IF_REQUIRED row; a positive height is its minimum, and 0 makes it
        // content-sized.
        int row = contentRow(height, Stretch.IF_REQUIRED);
        return row;
    }

    public int getLastRowIndex() {
        return lastRowIndex();
    }

    public int getLastColumnIndex() {
        return lastColumnIndex();
    }

    /**
     * Index of the last column, so that "+ 1" spans every column.
     */
    public int getColumnCount() {
        return lastColumnIndex();
    }

    public int columnCount() {
        return lastColumnIndex();
    }

    /**
     * Returns the number of rows, gap and spacing rows included.
     */
    public int rowCount() {
        return rows.size();
    }

    public int getRowCount() {
        return rows.size();
    }

    // New rows

    /**
     * Starts a new row and returns it.
     */
    public int nextRow() {
        // Always creates a row, even if the current one is still empty; two calls in a row leave
        // one content row with nothing in it.
        return contentRow(0, Stretch.NONE);
    }

    public int newRow() {
        return nextRow();
    }

    public int endRow() {
        return nextRow();
    }

    public int finishRow() {
        return nextRow();
    }

    public int startRow() {
        return nextRow();
    }

    public int beginRow() {
        return nextRow();
    }

    public int nextLine() {
        return nextRow();
    }

    public int nextCell() {
        return nextRow();
    }

    public int skipRow() {
        return nextRow();
    }

    public int nextRowIndex() {
        return nextRow();
    }

    public int nextRowY() {
        return nextRow();
    }

    /**
     * Starts a new row that takes the space left over when the window grows.
     */
    public int addFillRow() {
        // The row gets a share of any height left over at layout time.
        return contentRow(0, Stretch.ON_RESIZE);
    }

    public int addGrowingRow() {
        return addFillRow();
    }

    public int addGrowRow() {
        return addFillRow();
    }

    public int fillRow() {
        return addFillRow();
    }

    public int grabRow() {
        return addFillRow();
    }

    public int getGrowingRow() {
        return addFillRow();
    }

    public int addGrowingCell() {
        return addFillRow();
    }

    public int addRow() {
        return nextRow();
    }

    public int addPreferredRow() {
        return nextRow();
    }

    /**
     * A content row that also grows for a cell spanning it and fixed rows.
     */
    public int addCompactRow() {
        // The row is content-sized and may grow for a spanning cell, but takes no leftover height.
        return contentRow(0, Stretch.IF_REQUIRED);
    }

    public int addTrailingRow() {
        return nextRow();
    }

    public int addHeaderRow() {
        return nextRow();
    }

    public int addDetailRow() {
        return nextRow();
    }

    public int addFixedRow() {
        return nextRow();
    }

    public int addPreferredCell() {
        return nextRow();
    }

    /**
     * A row of the given fixed height, e.g. for margins; the next row getter starts a new row.
     */
    public int addFixedRow(int height) {
        // Unlike nextRow, the row has the given exact height and no spacing before it.
        return gapRow(height);
    }

    public void addRows(int height, @Nullable ControlRows controlRows) {
        // Unlike nextRow, no spacing row is inserted before this row and the indent is not
        // applied.
        cursorRow = addRowWithStretch(height, Stretch.NONE, controlRows);
        cursorRowUsable = true;
        cursorColumn = 0;
    }

    public void addRows() {
        nextRow();
    }

    // Gap rows

    public int addGap() {
        // A fixed gap row of the scaled control gap; the row after it gets no extra spacing.
        return gapRow(gapSize());
    }

    public int addGapRow() {
        return addGap();
    }

    public int gapRow() {
        return addGap();
    }

    public int addSpacing() {
        return addGap();
    }

    public int addSpacer() {
        return addGap();
    }

    public int spacerRow() {
        return addGap();
    }

    public int addSmallGap() {
        return addGap();
    }

    public int addSmallGapRow() {
        return addGap();
    }

    public int addRowGap() {
        return addGap();
    }

    public int addSpacingRow() {
        return addGap();
    }

    public int addVerticalGap() {
        return addGap();
    }

    public int addVerticalSpace() {
        return addGap();
    }

    public int newRowSpacing() {
        return addGap();
    }

    /**
     * A gap row of the given height, not scaled.
     */
    public int addRowGap(int height) {
        return gapRow(height);
    }

    /**
     * A gap row of the scaled icon gap.
     */
    public int addLargeGap() {
        return gapRow(largeGapSize());
    }

    public int wideGapRow() {
        return addLargeGap();
    }

    /**
     * The gap between sections of a panel; a section break right at the top adds nothing.
     */
    public int endSection() {
        // Returns -1 and adds nothing while no row exists yet; otherwise adds a scaled tab-width
        // gap row.
        return cursorRow < 0 ? -1 : gapRow(sectionGapSize());
    }

    public int startSection() {
        return endSection();
    }

    public int beginSection() {
        return endSection();
    }

    public int nextSection() {
        return endSection();
    }

    public int newSection() {
        return endSection();
    }

    public int sectionBreak() {
        return endSection();
    }

    public int addSectionGapRow() {
        return endSection();
    }

    public int separatorRow() {
        return endSection();
    }

    public int startGroup() {
        return endSection();
    }

    public int beginGroup() {
        return endSection();
    }

    public int endGroup() {
        return endSection();
    }

    public int beginBlock() {
        return endSection();
    }

    public int endBlock() {
        return endSection();
    }

    public int startFirstSection() {
        // Creates nothing and returns -1 before the first row.
        return cursorRow;
    }

    public int endRowWithGap() {
        // Spacing is not added before the new row, because the gap row left the cursor unusable.
        addGap();
        return nextRow();
    }

    public int nextRowWithGap() {
        return endRowWithGap();
    }

    // Columns

    /**
     * A column that takes the space left over when the window grows.
     */
    public int addFillColumn() {
        // The column gets a share of any width left over at layout time.
        return column(0, Stretch.ON_RESIZE);
    }

    public int addGrowingColumn() {
        return addFillColumn();
    }

    public int growColumn() {
        return addFillColumn();
    }

    public int fillColumn() {
        return addFillColumn();
    }

    public int addMiddleColumn() {
        return addColumnGap();
    }

    public int addStretch() {
        return addFillColumn();
    }

    public int addFill() {
        return addFillColumn();
    }

    /**
     * A column as wide as its widest cell.
     */
    public int addPreferredColumn() {
        // Content-sized, unless setWidth set a width, which makes this a fixed column of that
        // width.
        return column(0, Stretch.NONE);
    }

    public int packedColumn() {
        return addPreferredColumn();
    }

    public int addLeftColumn() {
        return addPreferredColumn();
    }

    public int addRightColumn() {
        return addPreferredColumn();
    }

    public int addFixedColumn() {
        return addPreferredColumn();
    }

    public int addColumn() {
        return addPreferredColumn();
    }

    public int addColumns() {
        return addPreferredColumn();
    }

    public int columns() {
        return addPreferredColumn();
    }

    public int addFixedColumn(int width) {
        // Adds the column directly, so neither column spacing nor a width from setWidth applies.
        return addColumnWithStretch(width, Stretch.NONE, null);
    }

    /**
     * A gap of that height between the rows, as the sash width between a header and its content.
     */
    public int add(int height) {
        // Adds a gap row, not a column, of the given unscaled height.
        return gapRow(height);
    }

    public int addColumnGap(int width) {
        // The width is used as given, not scaled.
        return addFixedColumn(width);
    }

    /**
     * A column as wide as the gap between controls.
     */
    public int addColumnGap() {
        // Fixed column of the scaled gap; no spacing column is put before it.
        return addColumnWithStretch(gapSize(), Stretch.NONE, null);
    }

    public int addSpacerColumn() {
        return addColumnGap();
    }

    public int gapColumn() {
        return addColumnGap();
    }

    public int addSpacingColumn() {
        return addColumnGap();
    }

    public int addColumnSpacing() {
        return addColumnGap();
    }

    public int addLabelGapColumn() {
        return addColumnGap();
    }

    public int addNarrowGapColumn() {
        return addColumnGap();
    }

    public int addHorizontalGap() {
        return addColumnGap();
    }

    /**
     * A column as wide as an indentation step.
     */
    public int addIndentColumn() {
        // Fixed column of the scaled tab width.
        return addColumnWithStretch(sectionGapSize(), Stretch.NONE, null);
    }

    public int indentColumn() {
        return addIndentColumn();
    }

    public int addIndent() {
        return addIndentColumn();
    }

    public int indent() {
        return addIndentColumn();
    }

    public int addSpace(int width) {
        // Fixed column of the given unscaled width.
        return addFixedColumn(width);
    }

    /**
     * Makes sure the grid has two (three) columns, the last one growing with the window.
     */
    public void twoColumns() {
        // Columns already present are kept; only column 1 is made to grow.
        ensureColumns(2);
        getColumn(1).setStretch(Stretch.ON_RESIZE);
    }

    public void threeColumns() {
        // Only column 2 is made to grow.
        ensureColumns(3);
        getColumn(2).setStretch(Stretch.ON_RESIZE);
    }

    public void setupColumns() {
        twoColumns();
    }

    public void setColumns() {
        twoColumns();
    }

    public void singleRow() {
        // Column 0 takes the leftover width.
        ensureColumns(1);
        getColumn(0).setStretch(Stretch.ON_RESIZE);
    }

    // Side by side: the next column of the current row

    public void setIndent(int indent) {
        // Affects only rows and columns created afterwards.
        this.indent = indent;
    }

    /**
     * Starts the grid (the first row comes with the first cell).
     */
    public void start() {
        // Resets only the cursor; tracks, placed controls, margins and spacing stay, so the next
        // row getter adds a row after the existing ones.
        cursorRow = -1;
        cursorRowUsable = false;
        cursorColumn = 0;
    }

    public void begin() {
        start();
    }

    public void reset() {
        // Like start, this keeps every track and control.
        start();
    }

    public void resetLayout() {
        start();
    }

    public void clear() {
        // Like start, this keeps every track and control.
        start();
    }

    public void startLayout() {
        start();
    }

    public void beginLayout() {
        start();
    }

    public void beginGrid() {
        start();
    }

    public void startGrid() {
        start();
    }

    public void beginRows() {
        start();
    }

    public void startRows() {
        start();
    }

    public void beginColumns() {
        start();
    }

    public void startColumns() {
        start();
    }

    public void setUp() {
        start();
    }

    public void setup() {
        start();
    }

    public void configure() {
        start();
    }

    public void dialogLayout() {
        start();
    }

    /**
     * The column for the next control of the current row.
     */
    public int nextColumn() {
        // Makes sure a row exists, hands out the cursor column and creates it if needed.
        currentRow();
        int column = cursorColumn++;
        ensureColumns(column + 1);
        // With an indent the first call returns 1, as column 0 is the empty indent column.
        return column;
    }

    /**
     * The grid's last column.
     */
    public int lastColumn() {
        // Returns -1 while no column exists.
        return lastColumnIndex();
    }

    public int firstColumn() {
        // The first column that takes content when an indent is set is 1.
        return indent > 0 ? 1 : 0;
    }

    public int skipColumn() {
        return nextColumn();
    }

    public int finishColumn() {
        return nextColumn();
    }

    /**
     * The next column of the current row, at least indent wide.
     */
    public int columnWithIndent(int indent) {
        return columnFor(indent, null);
    }

    /**
     * A column at least indent wide that takes the space left over when the window grows: for
     * the growing control of a row, or as the empty filler that ends it.
     */
    public int endRowAt(int indent) {
        int column = columnWithIndent(indent);
        // The returned column also grows with the window.
        getColumn(column).setStretch(Stretch.ON_RESIZE);
        return column;
    }

    public int columnWithRows(int indent, @Nullable ControlRows rows) {
        return columnFor(indent, rows);
    }

    /**
     * As endRowAt, for a column aligned by the rows object.
     */
    public int endRowFor(int indent, @Nullable ControlRows rows) {
        // Same as endRowAt, with the rows object attached to any column it creates.
        int column = columnFor(indent, rows);
        getColumn(column).setStretch(Stretch.ON_RESIZE);
        return column;
    }

    public int rowOffset(int indent, @Nullable ControlRows rows) {
        return columnFor(indent, rows);
    }

    /**
     * The next column of the current row; a positive indent is its minimum width. The rows object,
     * if any, aligns the column with those of other grids.
     */
    public int columnFor(int indent, @Nullable ControlRows rows) {
        currentRow();
        int column = cursorColumn++;
        // Only the column at the cursor gets the indent width; columns skipped on the way are
        // content-sized, and every created column gets the rows object.
        while (columns.size() <= column) {
            // With one column and the cursor at 3, indent 40 adds columns 1 and 2 content-sized
            // and column 3 with a 40-pixel minimum.
            int width = columns.size() == column ? indent : 0;
            // An indent on a column that already exists is ignored.
            addColumnWithStretch(width, width > 0 ? Stretch.IF_REQUIRED : Stretch.NONE, rows);
        }
        return column;
    }

    public int offset(int indent) {
        return columnFor(indent, null);
    }

    /**
     * The next column, growing with the window.
     */
    public int filledColumn() {
        int column = nextColumn();
        // The returned column takes leftover width.
        getColumn(column).setStretch(Stretch.ON_RESIZE);
        return column;
    }

    public int fillWidth() {
        return filledColumn();
    }

    public int getGrowingColumn() {
        return filledColumn();
    }

    public int defaultSpan() {
        return nextColumn();
    }

    public int fullSpan() {
        return nextColumn();
    }

    public int preferredWidth() {
        return nextColumn();
    }

    public int resetColumns() {
        // Goes back to column 0 of the current row, even with an indent, and returns 0 with the
        // cursor then at 1.
        cursorColumn = 0;
        return nextColumn();
    }

    public int resetColumn() {
        return resetColumns();
    }

    public int spanWidth(int width) {
        int column = nextColumn();
        Row track = getColumn(column);
        // A column narrower than width is replaced by one with that size and the same stretch.
        if (track.getSize() < width) {
            // The wider track keeps the controls and grids already placed in the column.
            Row wider = new Row(width, track.getStretch(), null);
            // Controls and grids already in the column move to the replacement track, so they
            // still size it.
            track.componentIterator().forEachRemaining(control -> wider.addComponent((Control) control));
            track.layoutIterator().forEachRemaining(grid -> wider.addLayout((GridBuilder) grid));
            columns.set(column, wider);
        }
        return column;
    }

    /**
     * The next column spanning what is left of the row.
     */
    public int fullWidthColumn() {
        return filledColumn();
    }

    /**
     * Ends the grid; the next control starts a new grid from the top.
     */
    public void finish() {
        // Resets the cursor, then asks for a new layout if the composite is alive and has a
        // layout.
        start();
        if (!composite.isDisposed() && composite.getLayout() != null) {
            composite.requestLayout();
        }
    }

    public void finishBuild() {
        finish();
    }

    public void finishSetup() {
        finish();
    }

    public void endLayout() {
        finish();
    }

    public void layoutGrid() {
        finish();
    }

    public void applyLayout() {
        finish();
    }

    public void pack() {
        finish();
    }

    public void open() {
        finish();
    }

    // Placing controls

    public void add(@NotNull Control control, int row, int column) {
        // A null alignment makes put choose the default, and buttons keep their natural size.
        put(control, row, column, 1, 1, null, null);
    }

    public void add(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        put(control, row, column, rowSpan, columnSpan, null, null);
    }

    public void add(@NotNull Control control, int row, int column, @NotNull Alignment horizontal, @NotNull Alignment vertical) {
        put(control, row, column, 1, 1, horizontal, vertical);
    }

    public void add(@NotNull Control control, int row, int column, int rowSpan, int columnSpan, @NotNull Alignment horizontal, @NotNull Alignment vertical) {
        put(control, row, column, rowSpan, columnSpan, horizontal, vertical);
    }

    public void add(@NotNull Editor editor, int row, int column) {
        putEditor(editor, row, column, 1, 1);
    }

    public void add(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan) {
        putEditor(editor, row, column, rowSpan, columnSpan);
    }

    public void add(@NotNull GridBuilder grid, int row, int column) {
        putGrid(grid, row, column, 1, 1, Alignment.FILL, Alignment.FILL);
    }

    public void add(@NotNull GridBuilder grid, int row, int column, int rowSpan, int columnSpan) {
        putGrid(grid, row, column, rowSpan, columnSpan, Alignment.FILL, Alignment.FILL);
    }

    public void add(@NotNull GridBuilder grid, int row, int column, @NotNull Alignment horizontal, @NotNull Alignment vertical) {
        putGrid(grid, row, column, 1, 1, horizontal, vertical);
    }

    /**
     * The builder's layout is nested as a grid.
     */
    public void add(@NotNull LayoutBuilder2 builder, int row, int column) {
        add(builder.getLayout(), row, column);
    }

    public void add(@NotNull LayoutBuilder2 builder, int row, int column, int rowSpan, int columnSpan) {
        add(builder.getLayout(), row, column, rowSpan, columnSpan);
    }

    public void place(@NotNull Control control, int row, int column) {
        add(control, row, column);
    }

    public void place(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan);
    }

    public void place(@NotNull Control control, int row, int column, @NotNull Alignment horizontal, @NotNull Alignment vertical) {
        add(control, row, column, horizontal, vertical);
    }

    public void place(@NotNull Control control, int row, int column, int rowSpan, int columnSpan, @NotNull Alignment horizontal, @NotNull Alignment vertical) {
        add(control, row, column, rowSpan, columnSpan, horizontal, vertical);
    }

    public void place(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
    }

    public void place(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan) {
        add(editor, row, column, rowSpan, columnSpan);
    }

    public void place(@NotNull GridBuilder grid, int row, int column) {
        add(grid, row, column);
    }

    public void place(@NotNull GridBuilder grid, int row, int column, @NotNull Alignment horizontal, @NotNull Alignment vertical) {
        add(grid, row, column, horizontal, vertical);
    }

    @NotNull
    public Composite getComposite() {
        return composite;
    }

    public void clearRows() {
        start();
    }

    public void placeControl(@NotNull Control control, int row, int column) {
        add(control, row, column);
    }

    public void placeControl(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
    }

    public void placeAt(@NotNull Control control, int row, int column) {
        add(control, row, column);
    }

    /**
     * Places the editor as add does; the column of its field (two right of its label) takes the
     * space left over, so that the field spans the rest of the row.
     */
    public void placeAt(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
        // With a header the field column is two right of column; without one the control sits in
        // column itself.
        getColumn(editor.getHeaderControl() != null ? column + 2 : column).setStretch(Stretch.ON_RESIZE);
    }

    public void attach(@NotNull Control control, int row, int column) {
        add(control, row, column);
    }

    public void attach(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
    }

    public void attach(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan);
    }

    public void addLabel(@NotNull Control label, int row, int column) {
        add(label, row, column);
    }

    public void placeSpan(@NotNull Control control, int row, int column) {
        add(control, row, column);
    }

    public void addWrapped(@NotNull Control control, int row, int column) {
        add(control, row, column);
    }

    public void addChild(@NotNull GridBuilder grid, int row, int column) {
        add(grid, row, column);
    }

    public void placeControlSpan(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan);
    }

    public void placeSpanned(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan);
    }

    public void placeSpanned(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan) {
        add(editor, row, column, rowSpan, columnSpan);
    }

    public void placeSpanned(@NotNull GridBuilder grid, int row, int column, int rowSpan, int columnSpan) {
        add(grid, row, column, rowSpan, columnSpan);
    }

    public void addWidget(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan);
    }

    public void addWidget(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan) {
        add(editor, row, column, rowSpan, columnSpan);
    }

    public void addAt(@NotNull Control control, int row, int column) {
        add(control, row, column);
    }

    public void addCell(@NotNull Control control, int row, int column) {
        add(control, row, column);
    }

    public void addCell(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
    }

    public void addField(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
    }

    public void placeEditor(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
    }

    public void addRowControl(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
    }

    public void addSimple(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
    }

    public void addLabeled(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
    }

    public void addSpanned(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan);
    }

    public void addSpanned(@NotNull Control control, int row, int column, int rowSpan, int columnSpan, @NotNull Alignment horizontal, @NotNull Alignment vertical) {
        add(control, row, column, rowSpan, columnSpan, horizontal, vertical);
    }

    public void addSpanned(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan) {
        add(editor, row, column, rowSpan, columnSpan);
    }

    public void addSpanning(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
    }

    public void addSpanning(@NotNull GridBuilder grid, int row, int column, int rowSpan, int columnSpan) {
        add(grid, row, column, rowSpan, columnSpan);
    }

    public void addField(@NotNull Control control, int row, int column) {
        add(control, row, column);
    }

    public void addRow(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
    }

    public void addRow(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan) {
        add(editor, row, column, rowSpan, columnSpan);
    }

    public void addRadioField(@NotNull RadioField radio, int row, int column, int rowSpan, int columnSpan) {
        add(radio, row, column, rowSpan, columnSpan);
    }

    public void addSpanning(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan);
    }

    public void addSpanning(@NotNull Editor editor, int row, int column, int rowSpan, int columnSpan) {
        add(editor, row, column, rowSpan, columnSpan);
    }

    public void addSpanningCell(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan);
    }

    public void placeSpanning(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan);
    }

    public void addSpan(@NotNull Control control, int row, int column, int rowSpan, int columnSpan) {
        add(control, row, column, rowSpan, columnSpan);
    }

    public void addAligned(@NotNull Control control, int row, int column, @NotNull Alignment horizontal, @NotNull Alignment vertical) {
        add(control, row, column, horizontal, vertical);
    }

    public void addAligned(@NotNull Control control, int row, int column, int rowSpan, int columnSpan, @NotNull Alignment horizontal, @NotNull Alignment vertical) {
        add(control, row, column, rowSpan, columnSpan, horizontal, vertical);
    }

    public void placeAligned(@NotNull Control control, int row, int column, @NotNull Alignment horizontal, @NotNull Alignment vertical) {
        add(control, row, column, horizontal, vertical);
    }

    public void placeSpanningAligned(@NotNull Control control, int row, int column, int rowSpan, int columnSpan, @NotNull Alignment horizontal, @NotNull Alignment vertical) {
        add(control, row, column, rowSpan, columnSpan, horizontal, vertical);
    }

    public void addFilling(@NotNull Control control, int row, int column) {
        add(control, row, column, Alignment.FILL, Alignment.FILL);
    }

    public void addFilling(@NotNull Editor editor, int row, int column) {
        add(editor, row, column);
    }

    public void addFullWidth(@NotNull Control control, int row, int column) {
        // Spans from column to the last existing column, at least 1: with 5 columns, column 1
        // spans 4.
        add(control, row, column, 1, Math.max(1, columns.size() - column), Alignment.FILL, Alignment.FILL);
    }

    /**
     * The editor and a button right of its field, e.g. to clear it.
     */
    public void addWithButton(@NotNull Editor editor, @NotNull Control button, int row, int column) {
        add(editor, row, column);
        // A labelled editor with a header uses the label column, gap and field column, so the
        // button goes at column + 3; otherwise right after the control.
        int buttonColumn = editor instanceof LabelledField && editor.getHeaderControl() != null ? column + 3 : column + 1;
        add(button, row, buttonColumn);
    }

    /**
     * A title label followed by a line, spanning the given cells.
     */
    public void addTitle(@NotNull String text, int row, int column, int rowSpan, int columnSpan) {
        // Tracks are created first, because addTextLabel nests through addGridSpan, which throws
        // on missing tracks.
        ensureTracks(row, column, rowSpan, columnSpan);
        addTextLabel(text, row, column, rowSpan, columnSpan);
        advanceTo(row + rowSpan - 1);
    }

    public void addLabelRow(@NotNull String text, int row, int column, int rowSpan, int columnSpan) {
        addTitle(text, row, column, rowSpan, columnSpan);
    }

    public void addRow(@NotNull GridBuilder grid, int row, int column) {
        add(grid, row, column);
    }

    /**
     * A horizontal line over every column of a new row.
     */
    public void addSeparator() {
        // The line is a horizontal separator label of the composite.
        Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        int row = nextRow();
        // Starts at column 0 even with an indent, and covers every column that exists now.
        add(separator, row, 0, 1, Math.max(1, columns.size()), Alignment.CENTER, Alignment.FILL);
        // A fresh row follows so the next control does not share the separator's row.
        nextRow();
    }

    // Margins and spacing

    public void setMargins(int top, int left, int bottom, int right) {
        // Order is top, left, bottom, right; the values are used unscaled.
        marginTop = top;
        marginLeft = left;
        marginBottom = bottom;
        marginRight = right;
    }

    /**
     * The margins of a dialog's content, scaled for the display.
     */
    public void setMargins() {
        // The metrics return insets already scaled for the composite.
        Margins insets = DialogMetrics.getDefaults().getScaledDialogInsets(composite);
        setMargins(insets.top, insets.left, insets.bottom, insets.right);
    }

    public void useDialogMargins() {
        setMargins();
    }

    public void defaultMargins() {
        setMargins();
    }

    public void setOuterMargins() {
        setMargins();
    }

    public void margins() {
        setMargins();
    }

    public void setPadding() {
        setMargins();
    }

    public void noMargins() {
        // All four margins become 0.
        setMargins(0, 0, 0, 0);
    }

    public void withoutMargins() {
        noMargins();
    }

    public void removeMargins() {
        noMargins();
    }

    public void setMargin(int margin) {
        // The same unscaled margin on every side.
        setMargins(margin, margin, margin, margin);
    }

    public void setTopMargin(int margin) {
        marginTop = margin;
    }

    public void setTopInset(int margin) {
        marginTop = margin;
    }

    public void setBottomMargin(int margin) {
        marginBottom = margin;
    }

    public void setVerticalMargin(int margin) {
        // Top and bottom change; left and right stay.
        marginTop = margin;
        marginBottom = margin;
    }

    public void setHorizontalMargin(int margin) {
        // Left and right change; top and bottom stay.
        marginLeft = margin;
        marginRight = margin;
    }

    public int getMargin() {
        // Returns only the top margin.
        return marginTop;
    }

    /**
     * Adds a row that takes the space left over when the window grows, and returns it.
     */
    public int getMarginWidth() {
        return addRowWithStretch(0, Stretch.ON_RESIZE, null);
    }

    /**
     * Adds a column that takes the space left over when the window grows, and returns it.
     */
    public int getMarginHeight() {
        return addColumnWithStretch(0, Stretch.ON_RESIZE, null);
    }

    public void setSpacing(int spacing) {
        // Affects only rows and columns the cursor API creates afterwards; 0 turns spacing off.
        rowSpacing = spacing;
        columnSpacing = spacing;
    }

    /**
     * The gap between controls, scaled for the display.
     */
    public void setSpacing() {
        // Sets both spacings to the scaled control gap.
        setSpacing(gapSize());
    }

    public void useDefaultSpacing() {
        setSpacing();
    }

    public void setDefaultSpacing() {
        setSpacing();
    }

    public void spacing() {
        setSpacing();
    }

    public void setSpacious() {
        // Both spacings become the scaled icon gap.
        setSpacing(largeGapSize());
    }

    public void setTight() {
        setSpacing(0);
    }

    public void withoutSpacing() {
        setSpacing(0);
    }

    public void compactLayout() {
        setSpacing(0);
    }

    public void setHorizontalSpacing() {
        // Only the column spacing becomes the scaled gap.
        columnSpacing = gapSize();
    }

    public void setColumnSpacing() {
        columnSpacing = gapSize();
    }

    public void hgap(int gap) {
        // Unscaled column spacing; 0 turns it off.
        columnSpacing = gap;
    }

    public void vgap(int gap) {
        // Unscaled row spacing; 0 turns it off.
        rowSpacing = gap;
    }

    public void setVerticalSpacing() {
        rowSpacing = gapSize();
    }

    public void setRowSpacing() {
        rowSpacing = gapSize();
    }

    public void setRowSpacing(int spacing) {
        rowSpacing = spacing;
    }

    public void setGap(int gap) {
        // Sets only the row spacing.
        rowSpacing = gap;
    }

    /**
     * Adds a column as wide as its widest cell, and returns it.
     */
    public int getSpacing() {
        return addColumnWithStretch(0, Stretch.NONE, null);
    }

    // Sizes, alignment and stretching

    public void setMinWidth(int width) {
        // Only the grid's reported minimum width; no column changes.
        minWidth = width;
    }

    /**
     * The grid, and the column added next, are at least this wide.
     */
    public void setWidth(int width) {
        // nextColumnWidth is read only by column(), so only the next column created through the
        // cursor API is widened.
        minWidth = width;
        nextColumnWidth = width;
    }

    public void setWidthHint(int width) {
        // Sets the minimum width only, unlike setWidth.
        minWidth = width;
    }

    public void setMinHeight(int height) {
        // The grid reports at least this height.
        minHeight = height;
    }

    /**
     * Controls placed without an alignment fill their cells (the default).
     */
    public void setDefaults() {
        // Affects controls placed afterwards without alignments.
        defaultHorizontal = Alignment.FILL;
        defaultVertical = Alignment.FILL;
    }

    public void applyDefaults() {
        setDefaults();
    }

    public void useDefaults() {
        setDefaults();
    }

    public void withDefaults() {
        setDefaults();
    }

    public void setFill() {
        setDefaults();
    }

    public void setFillDefault() {
        setDefaults();
    }

    public void setGrabDefault() {
        setDefaults();
    }

    public void setWrapDefault() {
        setDefaults();
    }

    public void setAlignment() {
        setDefaults();
    }

    public void setDefaultAlignment() {
        setDefaults();
    }

    /**
     * Controls fill their cells, and the grid fills its composite: its last column and last row
     * take the space left over.
     */
    public void fillAll() {
        // fillsComposite is read by layout, which then makes the last column and row grow.
        setDefaults();
        fillsComposite = true;
    }

    public void fillGrid() {
        // Sets the default alignments only; the last tracks do not grow.
        setDefaults();
    }

    public void fillRows() {
        setDefaults();
    }

    public void fillHorizontally() {
        defaultHorizontal = Alignment.FILL;
    }

    public int fillHorizontal() {
        // Returns the current row, which may create one.
        fillHorizontally();
        return currentRow();
    }

    public void grabHorizontally() {
        fillHorizontally();
    }

    public void fillVertically() {
        defaultVertical = Alignment.FILL;
    }

    public void fillHeight() {
        fillVertically();
    }

    public int fillBoth() {
        setDefaults();
        return currentRow();
    }

    public int fill() {
        setDefaults();
        return currentRow();
    }

    /**
     * Controls placed without an alignment keep their preferred height, at the top of their cells.
     */
    public void alignTop() {
        // Only the vertical default changes.
        defaultVertical = Alignment.BEGIN;
    }

    public void packRows() {
        alignTop();
    }

    public void sizeToContent() {
        // Both defaults become BEGIN for controls placed afterwards.
        defaultHorizontal = Alignment.BEGIN;
        defaultVertical = Alignment.BEGIN;
    }

    public void useBoundsSize() {
        sizeToContent();
    }

    public void wrapText() {
        fillHorizontally();
    }

    public void centerColumns() {
        // Controls placed afterwards without an alignment are centred horizontally.
        defaultHorizontal = Alignment.CENTER;
    }

    public void adjustForMac() {
        // Centres only on macOS; elsewhere nothing changes.
        if (Platform2.isMacOs()) {
            centerColumns();
        }
    }

    /**
     * Lets the last column (row) take the space left over when the window grows.
     */
    public void expandHorizontal() {
        // Creates a column if there is none, then makes the last column grow.
        ensureColumns(1);
        getColumn(columns.size() - 1).setStretch(Stretch.ON_RESIZE);
    }

    public void expandColumns() {
        expandHorizontal();
    }

    public void expand() {
        expandHorizontal();
    }

    public void grow() {
        expandHorizontal();
    }

    public void growColumns() {
        expandHorizontal();
    }

    public void expandVertical() {
        // currentRow creates a row if needed, so there is always a last row to grow.
        currentRow();
        getRow(rows.size() - 1).setStretch(Stretch.ON_RESIZE);
    }

    public void growRows() {
        expandVertical();
    }

    /**
     * Every column takes an equal share of the space left over.
     */
    public void equalWidths() {
        // Gap and indent columns grow too, and columns keep their different base widths; only the
        // leftover is split equally.
        for (Object column : columns) {
            ((Row) column).setStretch(Stretch.ON_RESIZE);
        }
    }

    public void makeColumnsEqual() {
        equalWidths();
    }

    /**
     * With a positive weight the grid takes the space left over when the window grows: its last
     * column widens and its last row grows.
     */
    public void setWeight(int weight) {
        // A weight of 0 or less changes nothing; the value of a positive weight is not used.
        if (weight > 0) {
            expandHorizontal();
            lastRowGrows = true;
        }
    }

    // Enabling

    /**
     * Enables or disables every control of the grid.
     */
    public void setGroupEnabled(boolean enabled) {
        // Disposed controls are skipped, and nested grids are handled recursively.
        for (Object child : children) {
            Control control = (Control) child;
            if (!control.isDisposed()) {
                control.setEnabled(enabled);
            }
        }
        for (GridBuilder nested : nestedLayouts.keySet()) {
            nested.setGroupEnabled(enabled);
        }
    }

    public void setEnabledRow(boolean enabled) {
        // Affects the whole grid, not only one row.
        setGroupEnabled(enabled);
    }
}
