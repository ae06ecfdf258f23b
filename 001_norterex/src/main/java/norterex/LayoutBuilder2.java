/*
 * Places controls and editors into a GridBuilder on a composite, row by row, with a default
 * alignment chosen at creation. The factory methods differ in how the grid starts. The add methods
 * put each item in the current row at a column chosen by the GridBuilder, while nextRow, endRow
 * and endGrid move on or finish. Editors are routed to the matching add method by their type.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LayoutBuilder2 {
    private final GridBuilder layout;
    /**
     * Default alignment for controls added without their own. In the add methods that pass two
     * alignments, the second one is FILL.
     */
    private final Alignment alignment;

    /**
     * Same as withAlignmentAndIndent with CENTER and an indent of 0.
     */
    public static LayoutBuilder2 centered(Composite parent) {
        return withAlignmentAndIndent(Alignment.CENTER, 0, parent);
    }

    public static LayoutBuilder2 filled(Composite parent) {
        return filledWithIndent(0, parent);
    }

    public static LayoutBuilder2 filledWithIndent(int indent, Composite parent) {
        return withAlignmentAndIndent(Alignment.FILL, indent, parent);
    }

    /**
     * The grid becomes the parent's layout. The indent is set before its row, so the grid begins
     * with that indent already in effect; the row takes the parent's height.
     */
    public static LayoutBuilder2 withAlignmentAndIndent(Alignment alignment, int indent, Composite parent) {
        GridBuilder layout = GridBuilder.create(parent);
        layout.setIndent(indent);
        layout.addFillRow();
        return new LayoutBuilder2(alignment, layout);
    }

    public static LayoutBuilder2 centeredRow(Composite parent) {
        return withAlignment(Alignment.CENTER, parent);
    }

    public static LayoutBuilder2 filledRow(Composite parent) {
        return withAlignment(Alignment.FILL, parent);
    }

    /**
     * Unlike withAlignmentAndIndent, this builds the GridBuilder with its constructor rather than
     * create, sets no indent, and opens a row with startRow instead of adding a fill row.
     */
    public static LayoutBuilder2 withAlignment(Alignment alignment, Composite parent) {
        GridBuilder layout = new GridBuilder(parent);
        layout.startRow();
        return new LayoutBuilder2(alignment, layout);
    }

    /**
     * Same as {@link #filled(Composite)}: controls fill their cells, rows are started with endRow().
     */
    public static LayoutBuilder2 create(Composite parent) {
        return filled(parent);
    }

    public static LayoutBuilder2 of(Composite parent) {
        return filled(parent);
    }

    private LayoutBuilder2(Alignment alignment, GridBuilder layout) {
        this.layout = layout;
        this.alignment = alignment;
    }

    public int getNextRow() {
        // One past the last row index, e.g. 3 when rows 0 to 2 exist.
        return this.layout.lastRowIndex() + 1;
    }

    public GridBuilder getLayout() {
        return this.layout;
    }

    public LayoutBuilder2 add(Control control) {
        return this.addWithAlignment(control, this.alignment);
    }

    public LayoutBuilder2 addWithAlignment(Control control, Alignment alignment) {
        // Takes the next free column of the current row.
        return this.placeControl(control, this.layout.nextColumn(), alignment);
    }

    public LayoutBuilder2 addWithIndent(Control control, int indent) {
        // The column comes from columnWithIndent for the given indent.
        return this.placeControl(control, this.layout.columnWithIndent(indent), this.alignment);
    }

    public LayoutBuilder2 addWithIndentAndAlignment(Control control, int indent, Alignment alignment) {
        // The column comes from endRowAt(indent), so the control is placed where the GridBuilder
        // ends the row.
        return this.placeControl(control, this.layout.endRowAt(indent), alignment);
    }

    public LayoutBuilder2 addWithRows(Control control, int indent, ControlRows rows, Alignment alignment) {
        // columnWithRows chooses the column from the indent and the row group.
        return this.placeControl(control, this.layout.columnWithRows(indent, rows), alignment);
    }

    public LayoutBuilder2 addNx(CheckBoxField field) {
        // Hands the field itself to the grid, not one of its controls, at the next column; no
        // alignment is given.
        this.layout.add(field, this.layout.currentRow(), this.layout.nextColumn());
        return this;
    }

    public LayoutBuilder2 addNz(@NotNull ValueEditorWithButton item) {
        // A null item throws IllegalArgumentException before anything is added. Otherwise the
        // editor goes in the current row and its button goes on the following row, centered.
        if (item == null) {
            reportNullViolation(1);
        }

        this.add(item.getValueEditor());
        this.nextRow();
        return this.addWithAlignment(item.getButton(), Alignment.CENTER);
    }

    public LayoutBuilder2 addOA(RadioField field) {
        this.layout.add(field, this.layout.currentRow(), this.layout.nextColumn());
        return this;
    }

    public LayoutBuilder2 addButton(RadioField field) {
        return this.addOA(field);
    }

    public LayoutBuilder2 add(GridBuilder builder) {
        return this.addPL(builder);
    }

    /**
     * An empty column of the default gap width before the next control.
     */
    public LayoutBuilder2 addSpace() {
        // The width is the default gap scaled by the composite's DPI factor; e.g. a gap of 6 at
        // factor 2 spans 12.
        this.layout.spanWidth(DialogMetrics.getDefaults().getGap() * WidgetUtils.getDpiFactorOf(this.layout.getComposite()));
        return this;
    }

    /**
     * An empty column of the given width before the next control of the row, as getColumnCount
     * leaves.
     */
    public LayoutBuilder2 column(int gap) {
        // The returned column is not used here.
        this.layout.columnWithIndent(gap);
        return this;
    }

    public LayoutBuilder2 addOh(LabelledField field) {
        return this.addOhWithRows(null, field);
    }

    public LayoutBuilder2 addOhWithRows(@Nullable ControlRows rows, LabelledField field) {
        // The header goes in the current row at columnFor(0, rows). The control follows on the
        // next row at the next column. rows may be null, as addOh passes it.
        this.layout.add(field.getHeaderControl(), this.layout.currentRow(), this.layout.columnFor(0, rows));
        this.layout.nextRow();
        this.layout.add(field.getControl(), this.layout.currentRow(), this.layout.nextColumn(), this.alignment, Alignment.FILL);
        return this;
    }

    public LayoutBuilder2 addOhToRow(LabelledField field, @Nullable ControlRows rows) {
        // Mirror of addOhWithRows: the header takes the next column, and the control on the next
        // row takes endRowFor(0, rows).
        this.layout.add(field.getHeaderControl(), this.layout.currentRow(), this.layout.nextColumn());
        this.layout.nextRow();
        this.layout.add(field.getControl(), this.layout.currentRow(), this.layout.endRowFor(0, rows), this.alignment, Alignment.FILL);
        return this;
    }

    public LayoutBuilder2 addOq(RadioGroup group) {
        // The header is centered in the current row, then each option gets its own row below it.
        this.addWithAlignment(group.getHeaderControl(), Alignment.CENTER);
        this.layout.nextRow();
        this.addAllControls(group);
        return this;
    }

    public LayoutBuilder2 addPH(LayoutBuilder builder) {
        return this.addPHWithAlignment(builder, this.alignment);
    }

    public LayoutBuilder2 addPHWithAlignment(LayoutBuilder builder, Alignment alignment) {
        // Only the GridBuilder wrapped by the LayoutBuilder is added.
        return this.addPLWithAlignment(builder.getGridBuilder(), alignment);
    }

    public LayoutBuilder2 addPL(GridBuilder builder) {
        return this.addPLWithAlignment(builder, this.alignment);
    }

    public LayoutBuilder2 addPLWithAlignment(GridBuilder builder, Alignment alignment) {
        this.layout.add(builder, this.layout.currentRow(), this.layout.nextColumn(), alignment, Alignment.FILL);
        return this;
    }

    public int getColumnCount(int indent) {
        // Reports what columnWithIndent gives for the indent; column(int) makes the same call and
        // drops the result.
        return this.layout.columnWithIndent(indent);
    }

    /**
     * Adds a field: a labelled field as its label and, below it, its control filling the row; a
     * check box, radio button or group as such; any other editor by its control.
     */
    public LayoutBuilder2 addFilled(Editor editor) {
        // A labelled field whose header is null skips the label path and is placed like any other
        // editor.
        if (editor instanceof LabelledField labelled && labelled.getHeaderControl() != null) {
            return this.addOhFilled(labelled);
        }
        return this.addEditorControl(editor, true);
    }

    public LayoutBuilder2 add(Editor editor) {
        if (editor instanceof LabelledField labelled && labelled.getHeaderControl() != null) {
            return this.addOh(labelled);
        }
        return this.addEditorControl(editor, false);
    }

    private LayoutBuilder2 addEditorControl(Editor editor, boolean filled) {
        // Checks run in order: check box, radio field, radio group, then the plain control. The
        // filled flag changes only check boxes and plain controls; radio fields and groups are
        // placed the same way either way.
        if (editor instanceof CheckBoxField checkBox) {
            return filled ? this.addNxFilled(checkBox) : this.addNx(checkBox);
        }
        if (editor instanceof RadioField radio) {
            return this.addOA(radio);
        }
        if (editor instanceof RadioGroup group) {
            return this.addOq(group);
        }
        return filled ? this.addFilled(editor.getControl()) : this.add(editor.getControl());
    }

    public LayoutBuilder2 addFilled(Control control) {
        return this.addFilledWithAlignment(control, this.alignment);
    }

    public LayoutBuilder2 addFilled(GridBuilder builder) {
        // filledColumn supplies the column, as in addFilledWithAlignment.
        this.layout.add(builder, this.layout.currentRow(), this.layout.filledColumn(), this.alignment, Alignment.FILL);
        return this;
    }

    public LayoutBuilder2 addFilledWithAlignment(Control control, Alignment alignment) {
        return this.placeControl(control, this.layout.filledColumn(), alignment);
    }

    public LayoutBuilder2 addNxFilled(CheckBoxField field) {
        // A filled check box takes fullWidthColumn instead of the next column.
        this.layout.add(field, this.layout.currentRow(), this.layout.fullWidthColumn());
        return this;
    }

    public LayoutBuilder2 addOhFilled(LabelledField field) {
        // Goes through addOhToRow with a null row group.
        this.addOhToRow(field, null);
        return this;
    }

    public LayoutBuilder2 addAllControls(@NotNull RadioGroup group) {
        // A null group throws IllegalArgumentException. Otherwise the first option goes in the
        // current row and each later one starts a new row; an empty group adds nothing.
        if (group == null) {
            reportNullViolation(0);
        }

        boolean first = true;

        for (Control control : (List<Control>) group.getOptionControls()) {
            if (first) {
                first = false;
            } else {
                this.nextRow();
            }

            this.addWithAlignment(control, Alignment.CENTER);
        }

        return this;
    }

    public LayoutBuilder2 addCentered(Control control) {
        return this.addWithIndentAndAlignment(control, 0, this.alignment);
    }

    public LayoutBuilder2 addCenteredWithAlignment(Control control, Alignment alignment) {
        return this.addWithIndentAndAlignment(control, 0, alignment);
    }

    private LayoutBuilder2 placeControl(Control control, int column, Alignment alignment) {
        // Each single control spans one row and one column of the current row.
        this.layout.add(control, this.layout.currentRow(), column, 1, 1, alignment, Alignment.FILL);
        return this;
    }

    public LayoutBuilder2 endRow() {
        this.layout.endRow();
        return this;
    }

    public LayoutBuilder2 endRowDefault() {
        // Ends the row at indent 0.
        return this.endRowWithIndent(0);
    }

    public LayoutBuilder2 endRowWithIndent(int indent) {
        // endRowAt returns a column, which addWithIndentAndAlignment uses; here it is dropped.
        this.layout.endRowAt(indent);
        return this;
    }

    public LayoutBuilder2 nextRow() {
        this.layout.nextRow();
        return this;
    }

    public LayoutBuilder2 endGrid() {
        // Delegates to GridBuilder.finish and returns this builder, like the other methods.
        this.layout.finish();
        return this;
    }

    private static void reportNullViolation(int n) {
        // The message always names argument 0, whatever n is.
        String fmt = "Argument %s for @NotNull parameter must not be null";
        Object[] args = new Object[]{"0"};
        String msg = String.format(fmt, args);
        IllegalArgumentException ex = new IllegalArgumentException(msg);
        throw ex;
    }
}
