package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Builds a {@link GridBuilder} grid by adding controls one after another, with a gap between them.
 * <p>
 * A column builder ({@link #create(Composite)} and its kin) puts every control on a row of its
 * own. A row builder ({@link #rowOn(Composite)}, {@link #centeredRow(Composite)}) puts the
 * controls side by side until {@link #nextRow()} starts the next row; its grid is not installed
 * on the composite but added to another builder of the same composite. Every child of the
 * composite must be added. SWT thread only.
 */
public final class LayoutBuilder {
    private final Composite composite;
    private final GridBuilder grid;
    private final boolean rows;
    private final Alignment alignment;
    private int spacing;
    /**
     * Row of the grid that takes the next control of a row builder, -1 before the first one.
     */
    private int row = -1;
    /**
     * Index of the next control within the current row. Control k of a row sits in grid column
     * 2k; the odd columns are the gaps between them.
     */
    private int column;
    private int gridColumns;
    private int count;

    private LayoutBuilder(@NotNull Composite composite, boolean install, boolean rows, @NotNull Alignment alignment) {
        this.composite = composite;
        this.grid = install ? GridBuilder.create(composite) : new GridBuilder(composite);
        this.rows = rows;
        this.alignment = alignment;
        this.spacing = DialogMetrics.getDefaults().getGap() * WidgetUtils.getDpiFactorOf(composite);
        if (!rows) {
            this.grid.addColumnResizable(0);
            this.gridColumns = 1;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Column builders, installed as the layout of the composite

    @NotNull
    public static LayoutBuilder create(@NotNull Composite composite) {
        return new LayoutBuilder(composite, true, false, Alignment.FILL);
    }

    /**
     * @param width minimum width of the composite, e.g. that of the longest word of its text; 0
     *              for none
     */
    @NotNull
    public static LayoutBuilder create(int width, @NotNull Composite composite) {
        LayoutBuilder builder = create(composite);
        builder.grid.setMinWidth(width);
        return builder;
    }

    @NotNull
    public static LayoutBuilder of(@NotNull Composite composite) {
        return create(composite);
    }

    @NotNull
    public static LayoutBuilder of(int width, @NotNull Composite composite) {
        return create(width, composite);
    }

    @NotNull
    public static LayoutBuilder forComposite(@NotNull Composite composite) {
        return create(composite);
    }

    @NotNull
    public static LayoutBuilder forPanel(@NotNull Composite composite) {
        return create(composite);
    }

    @NotNull
    public static LayoutBuilder on(@NotNull Composite composite) {
        return create(composite);
    }

    @NotNull
    public static LayoutBuilder begin(@NotNull Composite composite) {
        return create(composite);
    }

    @NotNull
    public static LayoutBuilder createVertical(@NotNull Composite composite) {
        // Nested into another builder of the same composite, so it installs no layout.
        return new LayoutBuilder(composite, false, false, Alignment.FILL);
    }

    /**
     * A column builder whose controls keep their preferred width, centered.
     */
    @NotNull
    public static LayoutBuilder centered(@NotNull Composite composite) {
        return new LayoutBuilder(composite, true, false, Alignment.CENTER);
    }

    // ---------------------------------------------------------------------------------------
    // Row builders, nested into another builder of the same composite

    @NotNull
    public static LayoutBuilder rowOn(@NotNull Composite composite) {
        return new LayoutBuilder(composite, false, true, Alignment.FILL);
    }

    /**
     * A row builder whose controls are centered vertically in their row.
     */
    @NotNull
    public static LayoutBuilder centeredRow(@NotNull Composite composite) {
        return new LayoutBuilder(composite, false, true, Alignment.CENTER);
    }

    // ---------------------------------------------------------------------------------------
    // Adding

    @NotNull
    public LayoutBuilder add(@NotNull Control control) {
        return place(control, alignmentOf(control), false);
    }

    @NotNull
    public LayoutBuilder add(@NotNull Control control, @NotNull Alignment horizontal) {
        return place(control, horizontal, false);
    }

    /**
     * Adds the control of a check box, radio button or other field.
     */
    @NotNull
    public LayoutBuilder add(@NotNull Editor field) {
        if (field instanceof RadioGroup group) {
            // a group has no single control: its label and options go in a nested grid
            LayoutBuilder2 options = LayoutBuilder2.centeredRow(composite);
            return placeGrid((group.label != null ? options.addOq(group) : options.addAllControls(group)).getLayout());
        }
        addHeader(field);
        add(field.getControl());
        // a chooser's button goes right of its path editor
        return field instanceof ChooserField chooser ? add(chooser.getButton()) : this;
    }

    @NotNull
    public LayoutBuilder add(@NotNull GridBuilder nested) {
        return placeGrid(nested);
    }

    /**
     * Adds a row builder of the same composite, e.g. one made by centeredRow.
     */
    @NotNull
    public LayoutBuilder add(@NotNull LayoutBuilder nested) {
        return placeGrid(nested.grid);
    }

    @NotNull
    public LayoutBuilder addControl(@NotNull Control control) {
        return add(control);
    }

    @NotNull
    public LayoutBuilder addChild(@NotNull Control control) {
        return add(control);
    }

    @NotNull
    public LayoutBuilder addRow(@NotNull Control control) {
        return add(control);
    }

    @NotNull
    public LayoutBuilder addBelow(@NotNull Control control) {
        return add(control);
    }

    @NotNull
    public LayoutBuilder addBottom(@NotNull Control control) {
        return add(control);
    }

    @NotNull
    public LayoutBuilder addControl(@NotNull Editor field) {
        return add(field);
    }

    @NotNull
    public LayoutBuilder addField(@NotNull Editor field) {
        return add(field);
    }

    @NotNull
    public LayoutBuilder addItem(@NotNull Editor field) {
        return add(field);
    }

    @NotNull
    public LayoutBuilder addCheckBox(@NotNull Editor field) {
        return add(field);
    }

    @NotNull
    public LayoutBuilder addWrapped(@NotNull Editor field) {
        return add(field);
    }

    /**
     * Adds the control centered in its row; a column builder gives it the full width.
     */
    @NotNull
    public LayoutBuilder addCentered(@NotNull Control control) {
        return place(control, rows ? Alignment.CENTER : Alignment.FILL, false);
    }

    /**
     * Adds the control so that it takes the space that the others leave.
     */
    @NotNull
    public LayoutBuilder addFilling(@NotNull Control control) {
        return place(control, Alignment.FILL, true);
    }

    /**
     * Adds the control of a field so that it takes the space that the others leave.
     */
    @NotNull
    public LayoutBuilder addFilled(@NotNull Editor field) {
        addHeader(field);
        addFilling(field.getControl());
        return field instanceof ChooserField chooser ? add(chooser.getButton()) : this;
    }

    /**
     * A labelled field's label goes before its control.
     */
    private void addHeader(@NotNull Editor field) {
        if ((field instanceof LabelledField || field instanceof ChooserField) && field.getHeaderControl() != null) {
            add(field.getHeaderControl(), Alignment.BEGIN);
        }
    }

    @NotNull
    public LayoutBuilder addFill(@NotNull Control control) {
        return addFilling(control);
    }

    @NotNull
    public LayoutBuilder setFill(@NotNull Control control) {
        return addFilling(control);
    }

    @NotNull
    public LayoutBuilder addTrailing(@NotNull Control control) {
        return addFilling(control);
    }

    @NotNull
    public LayoutBuilder addFilledControl(@NotNull Control control) {
        return addFilling(control);
    }

    @NotNull
    public LayoutBuilder fill(@NotNull Control control) {
        return addFilling(control);
    }

    @NotNull
    public LayoutBuilder fillWith(@NotNull Control control) {
        return addFilling(control);
    }

    /**
     * Starts a new row and adds the control at its start, taking the space that the others leave.
     */
    @NotNull
    public LayoutBuilder addControlAtFirstColumn(@NotNull Control control) {
        nextRow();
        return addFilling(control);
    }

    @NotNull
    public LayoutBuilder addGrid(@NotNull GridBuilder nested) {
        return placeGrid(nested);
    }

    @NotNull
    public LayoutBuilder addLayout(@NotNull GridBuilder nested) {
        return placeGrid(nested);
    }

    @NotNull
    public LayoutBuilder apply(@NotNull LayoutBuilder2 nested) {
        return placeGrid(nested.getLayout());
    }

    /**
     * Adds a horizontal line.
     */
    @NotNull
    public LayoutBuilder addSeparator() {
        Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        return place(separator, Alignment.FILL, false);
    }

    // ---------------------------------------------------------------------------------------
    // Gaps and rows

    /**
     * Sets the gap in pixels before the controls added from now on.
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Adds an empty gap of the given size in pixels.
     */
    @NotNull
    public LayoutBuilder addSpace(int size) {
        if (rows) {
            // A row builder's columns are shared by its rows, so the space is an empty label.
            Label space = new Label(composite, SWT.NONE);
            Sizes.setSizeHint(space, new Point(size, 0));
            return place(space, Alignment.FILL, false);
        }
        grid.addRowIfRequired(size);
        return this;
    }

    /**
     * Adds an empty gap of the current spacing, in addition to the one before the next control.
     */
    @NotNull
    public LayoutBuilder addSpacing() {
        return addSpace(spacing);
    }

    @NotNull
    public LayoutBuilder addSpacer() {
        return addSpacing();
    }

    @NotNull
    public LayoutBuilder spacer() {
        return addSpacing();
    }

    @NotNull
    public LayoutBuilder addGap() {
        return addSpacing();
    }

    /**
     * Lets the next control of a row builder start a new row; a column builder starts a row for
     * every control anyway.
     */
    @NotNull
    public LayoutBuilder nextRow() {
        if (rows && row >= 0) {
            row = -1;
            column = 0;
        }
        return this;
    }

    @NotNull
    public LayoutBuilder newRow() {
        return nextRow();
    }

    @NotNull
    public LayoutBuilder nextLine() {
        return nextRow();
    }

    @NotNull
    public LayoutBuilder newLine() {
        return nextRow();
    }

    @NotNull
    public LayoutBuilder endRow() {
        return nextRow();
    }

    @NotNull
    public LayoutBuilder endGrid() {
        return nextRow();
    }

    /**
     * The number of controls and grids added.
     */
    public int size() {
        return count;
    }

    // ---------------------------------------------------------------------------------------
    // Result

    @NotNull
    public GridBuilder getGridBuilder() {
        return grid;
    }

    @NotNull
    public GridBuilder build() {
        return grid;
    }

    /**
     * Lays the composite out again, e.g. after controls were added to a visible composite.
     */
    public void layout() {
        composite.layout(true, true);
    }

    public void update() {
        layout();
    }

    /**
     * Ends the section; its callers go on adding controls, which the composite lays out once all
     * of them are placed.
     */
    public void finish() {
        nextRow();
    }

    public void pack() {
        layout();
    }

    // ---------------------------------------------------------------------------------------

    /**
     * Check boxes and radio buttons keep their width; other controls take the builder's
     * alignment.
     */
    @NotNull
    private Alignment alignmentOf(@NotNull Control control) {
        if (control instanceof Button && (control.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
            return Alignment.BEGIN;
        }
        return rows ? Alignment.FILL : alignment;
    }

    @NotNull
    private LayoutBuilder place(@NotNull Control control, @NotNull Alignment horizontal, boolean fill) {
        Point cell = nextCell(fill);
        grid.addControl(control, cell.y, cell.x, rows ? alignment : Alignment.FILL, horizontal);
        count++;
        return this;
    }

    @NotNull
    private LayoutBuilder placeGrid(@NotNull GridBuilder nested) {
        Point cell = nextCell(false);
        grid.addGridAligned(nested, cell.y, cell.x, Alignment.FILL, Alignment.FILL);
        count++;
        return this;
    }

    /**
     * Adds the gap and tracks for the next cell and returns its column (x) and row (y).
     */
    @NotNull
    private Point nextCell(boolean fill) {
        if (rows) {
            ensureRow();
            int index = 2 * column;
            while (gridColumns <= index) {
                if (gridColumns % 2 == 1) {
                    grid.addColumnFixed(spacing);
                }
                else if (fill && gridColumns == index) {
                    grid.addColumnResizable(0);
                }
                else {
                    grid.addColumnIfRequired(0);
                }
                gridColumns++;
            }
            column++;
            return new Point(index, row);
        }

        if (count > 0) {
            grid.addRowIfRequired(spacing);
        }
        int index = fill ? grid.addRow(0) : grid.addRowIfRequired(0);
        return new Point(0, index);
    }

    private void ensureRow() {
        if (row < 0) {
            if (count > 0) {
                grid.addRowIfRequired(spacing);
            }
            row = grid.addRowIfRequired(0);
            column = 0;
        }
    }
}
