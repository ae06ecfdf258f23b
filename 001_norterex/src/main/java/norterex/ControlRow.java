package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out the editors and controls of a composite as a form on a GridBuilder: every row has a
 * label cell and a field cell with a gap column between them; titles, separators and spanning
 * controls take the whole width. A row ends with nextRow (or one of its aliases), and a cell that is
 * already taken starts a new row by itself.
 * <p>
 * createAligned instead places everything side by side in one row, one column after the other;
 * build returns the grid so it can be nested into another grid on the same composite.
 */
public final class ControlRow {
	/**
	 * Column 1 is the gap between label and field cell; full-width rows span all three columns.
	 */
	private static final int LABEL_COLUMN = 0;
	private static final int FIELD_COLUMN = 2;
	private static final int COLUMN_COUNT = 3;

	private final Composite composite;
	private final GridBuilder grid;
	private final boolean horizontal;
	/**
	 * -1 until the first row is created; startRow creates it on demand.
	 */
	private int row = -1;
	/**
	 * Which cells of the current row are claimed; a request for a claimed cell starts a new row.
	 */
	private boolean labelTaken;
	private boolean fieldTaken;
	/** set by nextRow: the next control goes into a fresh row */
	private boolean rowEnded;

	/**
	 * Creates a form and installs its grid as the composite's layout.
	 */
	@NotNull
	public static ControlRow create(@NotNull Composite composite) {
		return new ControlRow(composite, GridBuilder.create(composite), false);
	}

	/**
	 * Like create, but the label column takes the width of the widest label of all grids sharing
	 * the rows object, so that their fields line up.
	 */
	@NotNull
	public static ControlRow create(@NotNull ControlRows rows, @NotNull Composite composite) {
		return new ControlRow(composite, GridBuilder.create(composite), rows);
	}

	@NotNull
	public static ControlRow createRow(@NotNull Composite composite) {
		return create(composite);
	}

	@NotNull
	public static ControlRow of(@NotNull Composite composite) {
		return create(composite);
	}

	/**
	 * Creates a form whose grid is not installed, to be nested into another grid of the composite
	 * through build().
	 */
	@NotNull
	public static ControlRow createFilled(@NotNull Composite composite) {
		// Unlike create, the grid is built with new GridBuilder and not installed; build hands it
		// to the outer grid.
		return new ControlRow(composite, new GridBuilder(composite), false);
	}

	/**
	 * Creates a form of label and field cells, to be nested into another grid of the composite
	 * through build(); a control appended after a gap goes into the field cell below.
	 */
	@NotNull
	public static ControlRow createAligned(@NotNull Composite composite) {
		return new ControlRow(composite, new GridBuilder(composite), false);
	}

	private ControlRow(@NotNull Composite composite, @NotNull GridBuilder grid, boolean horizontal) {
		this.composite = composite;
		this.grid = grid;
		this.horizontal = horizontal;
		// In a single-row layout the controls go into this one row, each in a new column.
		if (horizontal) {
			// The single row; GridBuilder.addDefaultColumn adds a row sized by its content.
			row = grid.addDefaultColumn();
		}
		else {
			grid.addDefaultColumnFixed();
			grid.addGapColumn();
			grid.addDefaultColumnResizable();
		}
	}

	private ControlRow(@NotNull Composite composite, @NotNull GridBuilder grid, @NotNull ControlRows rows) {
		this.composite = composite;
		this.grid = grid;
		this.horizontal = false;
		grid.addColumnFixed(0, rows);
		grid.addGapColumn();
		grid.addDefaultColumnResizable();
	}

	@NotNull
	public Composite getComposite() {
		return composite;
	}

	@NotNull
	public GridBuilder build() {
		return grid;
	}

	// Rows

	/**
	 * Ends the current row; the next control starts a new one. Does nothing in a single-row
	 * layout.
	 */
	@NotNull
	public ControlRow nextRow() {
		// Before the first row there is nothing to end; startRow creates that row anyway.
		if (row >= 0) {
			rowEnded = true;
		}
		return this;
	}

	/**
	 * newRow, endRow, finishRow, newLine and skip are aliases of nextRow; skip ends the row and
	 * leaves no empty cell.
	 */
	@NotNull
	public ControlRow newRow() {
		return nextRow();
	}

	@NotNull
	public ControlRow endRow() {
		return nextRow();
	}

	@NotNull
	public ControlRow finishRow() {
		return nextRow();
	}

	@NotNull
	public ControlRow newLine() {
		return nextRow();
	}

	@NotNull
	public ControlRow skip() {
		return nextRow();
	}

	/**
	 * Adds a gap: a gap row in a form, a gap column in a single row.
	 */
	@NotNull
	public ControlRow addGap() {
		if (horizontal) {
			grid.addGapColumn();
		}
		else {
			// GridBuilder.addColumn adds a row of the given fixed height.
			grid.addColumn(DialogMetrics.getDefaults().getGap() * WidgetUtils.getDpiFactorOf(composite));
			// The gap row, whose height is scaled by the composite's DPI factor, is not stored in
			// row, so without this flag the next control would join the row above the gap.
			rowEnded = true;
		}
		return this;
	}

	/**
	 * addSpacing, addSpacer and addFiller add the same fixed gap as addGap.
	 */
	@NotNull
	public ControlRow addSpacing() {
		return addGap();
	}

	@NotNull
	public ControlRow addSpacer() {
		return addGap();
	}

	@NotNull
	public ControlRow addFiller() {
		return addGap();
	}

	@NotNull
	public ControlRow addSeparator() {
		final Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		if (horizontal) {
			grid.addControl(separator, row, grid.addDefaultColumnFixed());
		}
		else {
			// startFullRow claims both cells, and the separator spans one row and all three
			// columns.
			grid.addControl(separator, startFullRow(), LABEL_COLUMN, 1, COLUMN_COUNT);
			rowEnded = true;
		}
		return this;
	}

	@NotNull
	public ControlRow separate() {
		return addSeparator();
	}

	@NotNull
	public ControlRow addTitle(@NotNull String title) {
		return addTitle(title, DisplayManager.getDispatcher().getHeaderFont());
	}

	/**
	 * A title label followed by a line over the whole width; a null font keeps the default one.
	 */
	@NotNull
	public ControlRow addTitle(@NotNull String title, @Nullable Font font) {
		grid.addTextLabel(title, startFullRow(), LABEL_COLUMN, 1, COLUMN_COUNT, font);
		rowEnded = true;
		return this;
	}

	// Cells

	/**
	 * A labelled editor takes the label cell for its label and the field cell for its control;
	 * an editor without label takes the field cell.
	 */
	@NotNull
	public ControlRow add(@NotNull Editor editor) {
		if (horizontal) {
			return appendEditor(editor);
		}
		if (editor instanceof RadioGroup) {
			RadioGroup group = (RadioGroup) editor;
			// A group without label claims only the field cell, so after addLabel it shares that
			// label's row.
			int r = startRow(group.label != null, true);
			if (group.label != null) {
				grid.addRadioGroup(group, r, LABEL_COLUMN);
			}
			else {
				LayoutBuilder2 options = LayoutBuilder2.centeredRow(composite);
				options.addAllControls(group);
				grid.addGrid(options.getLayout(), r, FIELD_COLUMN);
			}
			return this;
		}
		Control header = editor.getHeaderControl();
		int r = startRow(header != null, true);
		if (header != null) {
			grid.addControl(header, r, LABEL_COLUMN, Alignment.CENTER, Alignment.FILL);
		}
		placeField(editor, r, FIELD_COLUMN, 1);
		return this;
	}

	/**
	 * Same as {@link #add(Editor)} for a radio group: its label, if any, in the label cell and its
	 * options beside it.
	 */
	@NotNull
	public ControlRow addRadioGroup(@NotNull RadioGroup group) {
		return add(group);
	}

	@NotNull
	public ControlRow add(@NotNull Editor editor, @NotNull Alignment alignment) {
		// These kinds have their own placement in add(Editor), which ignores the alignment.
		if (horizontal || editor instanceof RadioGroup || editor instanceof CheckBoxField || editor instanceof RadioField) {
			return add(editor);
		}
		Control header = editor.getHeaderControl();
		int r = startRow(header != null, true);
		if (header != null) {
			grid.addControl(header, r, LABEL_COLUMN, Alignment.CENTER, Alignment.FILL);
		}
		grid.addControl(editor.getControl(), r, FIELD_COLUMN, Alignment.FILL, alignment);
		return this;
	}

	/**
	 * An option (radio button or check box) goes into the label cell and the control it enables
	 * into the field cell.
	 */
	@NotNull
	public ControlRow add(@NotNull Editor option, @NotNull Control field) {
		int r = startRow(true, true);
		grid.addControl(option.getControl(), r, LABEL_COLUMN, Alignment.CENTER, Alignment.FILL);
		grid.addControl(field, r, FIELD_COLUMN);
		return this;
	}

	/**
	 * The label goes into the label cell and the nested row of controls into the field cell.
	 */
	@NotNull
	public ControlRow add(@NotNull Control label, @NotNull LayoutBuilder2 field) {
		int r = startRow(true, true);
		grid.addControl(label, r, LABEL_COLUMN, Alignment.CENTER, Alignment.FILL);
		grid.addGrid(field.getLayout(), r, FIELD_COLUMN);
		return this;
	}

	/**
	 * A control in the field cell with the given horizontal alignment.
	 */
	@NotNull
	public ControlRow add(@NotNull Control control, @NotNull Alignment alignment) {
		if (horizontal) {
			return add(control);
		}
		grid.addControl(control, startRow(false, true), FIELD_COLUMN, Alignment.FILL, alignment);
		return this;
	}

	@NotNull
	public ControlRow add(@NotNull Control control) {
		if (horizontal) {
			grid.addControl(control, row, grid.addDefaultColumnFixed());
		}
		else {
			// Claims only the field cell, so a row whose label cell alone is taken is reused.
			grid.addControl(control, startRow(false, true), FIELD_COLUMN);
		}
		return this;
	}

	@NotNull
	public ControlRow add(@NotNull GridBuilder nested) {
		if (horizontal) {
			grid.addGrid(nested, row, grid.addDefaultColumnFixed());
		}
		else {
			grid.addGrid(nested, startRow(false, true), FIELD_COLUMN);
		}
		return this;
	}

	@NotNull
	public ControlRow add(@NotNull LayoutBuilder2 nested) {
		return add(nested.getLayout());
	}

	@NotNull
	public ControlRow add(@NotNull LayoutBuilder nested) {
		return add(nested.getGridBuilder());
	}

	@NotNull
	public ControlRow addControl(@NotNull Editor editor) {
		return add(editor);
	}

	@NotNull
	public ControlRow addControl(@NotNull Control control) {
		return add(control);
	}

	@NotNull
	public ControlRow addControl(@NotNull Control control, @NotNull Alignment alignment) {
		// Same placement as add(Control, Alignment).
		return addAligned(control, alignment);
	}

	@NotNull
	public ControlRow appendControl(@NotNull Editor editor) {
		return add(editor);
	}

	@NotNull
	public ControlRow appendControl(@NotNull Control control) {
		return add(control);
	}

	@NotNull
	public ControlRow addField(@NotNull Editor editor) {
		return add(editor);
	}

	@NotNull
	public ControlRow addEditor(@NotNull Editor editor) {
		return add(editor);
	}

	@NotNull
	public ControlRow addEditorAtEnd(@NotNull Editor editor) {
		return add(editor);
	}

	@NotNull
	public ControlRow addCheckBox(@NotNull Editor editor) {
		return add(editor);
	}

	@NotNull
	public ControlRow addItem(@NotNull Editor editor) {
		return add(editor);
	}

	@NotNull
	public ControlRow addSameLine(@NotNull Editor editor) {
		// addSameLine places the editor exactly as add(Editor) does and starts a new row when its
		// cells are taken.
		return add(editor);
	}

	@NotNull
	public ControlRow addElement(@NotNull Editor editor) {
		return add(editor);
	}

	@NotNull
	public ControlRow addElement(@NotNull Control control) {
		return add(control);
	}

	@NotNull
	public ControlRow addLayout(@NotNull GridBuilder nested) {
		return add(nested);
	}

	/**
	 * Fills the label cell and the field cell of one row; a null leaves its cell empty.
	 */
	@NotNull
	public ControlRow addControls(@Nullable Editor first, @Nullable Editor second) {
		if (horizontal) {
			if (first != null) {
				appendEditor(first);
			}
			if (second != null) {
				appendEditor(second);
			}
			return this;
		}
		// A null editor leaves its cell unclaimed; with both null, a row is only created if none
		// is open or the last one was ended.
		int r = startRow(first != null, second != null);
		if (first != null) {
			placeField(first, r, LABEL_COLUMN, 1);
		}
		if (second != null) {
			placeField(second, r, FIELD_COLUMN, 1);
		}
		return this;
	}

	/**
	 * The item (a check box or radio button) goes into the label cell and the control it enables
	 * into the field cell.
	 */
	@NotNull
	public ControlRow addItemWithControl(@NotNull Editor item, @NotNull Control control) {
		int r = startRow(true, true);
		placeField(item, r, LABEL_COLUMN, 1);
		grid.addControl(control, r, FIELD_COLUMN);
		return this;
	}

	@NotNull
	public ControlRow addPair(@NotNull Editor item, @NotNull Editor editor) {
		return addControls(item, editor);
	}

	@NotNull
	public ControlRow addLabel(@NotNull String text) {
		// Only the label cell is claimed, so a following field-only control, such as add(Control),
		// fills the field cell of this row.
		grid.addControl(WidgetFactory.createTextLabel(text, composite), startRow(true, false), LABEL_COLUMN,
				Alignment.CENTER, Alignment.FILL);
		return this;
	}

	/**
	 * A text label in the label cell and the editor's control in the field cell.
	 */
	@NotNull
	public ControlRow addLabeled(@NotNull String text, @NotNull Editor editor) {
		int r = startRow(true, true);
		grid.addControl(WidgetFactory.createTextLabel(text, composite), r, LABEL_COLUMN, Alignment.CENTER, Alignment.FILL);
		placeField(editor, r, FIELD_COLUMN, 1);
		return this;
	}

	@NotNull
	public ControlRow addAligned(@NotNull Control control, @NotNull Alignment alignment) {
		if (horizontal) {
			grid.addControl(control, row, grid.addDefaultColumnFixed(), Alignment.FILL, alignment);
		}
		else {
			grid.addControl(control, startRow(false, true), FIELD_COLUMN, Alignment.FILL, alignment);
		}
		return this;
	}

	@NotNull
	public ControlRow addButton(@NotNull Button button, @NotNull Alignment alignment) {
		return addAligned(button, alignment);
	}

	/**
	 * The control takes a row of its own over the whole width.
	 */
	@NotNull
	public ControlRow addSpanning(@NotNull Control control) {
		// Spans one row and all three columns.
		grid.addControl(control, startFullRow(), LABEL_COLUMN, 1, COLUMN_COUNT);
		rowEnded = true;
		return this;
	}

	@NotNull
	public ControlRow addSpanning(@NotNull Editor editor) {
		placeField(editor, startFullRow(), LABEL_COLUMN, COLUMN_COUNT);
		rowEnded = true;
		return this;
	}

	@NotNull
	public ControlRow addFilled(@NotNull Control control) {
		return addSpanning(control);
	}

	@NotNull
	public ControlRow addFilled(@NotNull Editor editor) {
		return addSpanning(editor);
	}

	@NotNull
	public ControlRow addFilling(@NotNull Control control) {
		return addSpanning(control);
	}

	@NotNull
	public ControlRow addFullWidth(@NotNull Editor editor) {
		return addSpanning(editor);
	}

	/**
	 * The label, if any, takes a row of its own above the control; both span the whole width.
	 */
	@NotNull
	public ControlRow addWrapped(@NotNull Editor editor) {
		Control header = editor.getHeaderControl();
		if (header != null) {
			// The header takes its own full row; the editor then starts the row below it.
			grid.addControl(header, startFullRow(), LABEL_COLUMN, 1, COLUMN_COUNT, Alignment.CENTER, Alignment.FILL);
			rowEnded = true;
		}
		return addSpanning(editor);
	}

	@NotNull
	public ControlRow addRowWrapped(@NotNull Editor editor) {
		return addWrapped(editor);
	}

	// Internals

	private ControlRow appendEditor(@NotNull Editor editor) {
		if (editor instanceof RadioGroup) {
			RadioGroup group = (RadioGroup) editor;
			if (group.label != null) {
				// Each part gets a new column; a gap column separates the label from the options.
				grid.addControl(group.label, row, grid.addDefaultColumnFixed(), Alignment.CENTER, Alignment.FILL);
				grid.addGapColumn();
			}
			LayoutBuilder2 options = LayoutBuilder2.centeredRow(composite);
			options.addAllControls(group);
			grid.addGrid(options.getLayout(), row, grid.addDefaultColumnFixed());
			return this;
		}
		Control header = editor.getHeaderControl();
		if (header != null) {
			grid.addControl(header, row, grid.addDefaultColumnFixed(), Alignment.CENTER, Alignment.FILL);
			grid.addGapColumn();
		}
		// Every appended editor gets a new fixed column; a header is followed by a gap column.
		placeField(editor, row, grid.addDefaultColumnFixed(), 1);
		return this;
	}

	/**
	 * Check boxes and radio buttons keep their natural width; other controls fill the cell. A
	 * chooser's button sits right of its path editor.
	 */
	private void placeField(@NotNull Editor editor, int r, int column, int columnSpan) {
		if (editor instanceof CheckBoxField) {
			grid.addCheckBoxFieldSpan((CheckBoxField) editor, r, column, 1, columnSpan);
		}
		else if (editor instanceof RadioField) {
			grid.addRadioFieldSpan((RadioField) editor, r, column, 1, columnSpan);
		}
		else if (editor instanceof ChooserField) {
			// A nested grid holds the path editor in resizable column 0, the gap in column 1 and
			// the button in fixed column 2.
			GridBuilder field = new GridBuilder(composite);
			int fieldRow = field.addDefaultColumn();
			field.addDefaultColumnResizable();
			field.addGapColumn();
			field.addDefaultColumnFixed();
			field.addControl(editor.getControl(), fieldRow, 0);
			field.addControl(((ChooserField) editor).getButton(), fieldRow, 2);
			// The nested grid spans the same cells a plain control would.
			grid.addGridSpan(field, r, column, 1, columnSpan);
		}
		else {
			grid.addControl(editor.getControl(), r, column, 1, columnSpan);
		}
	}

	/**
	 * Returns the row for the cells about to be filled, starting a new one when the current row
	 * was ended or one of those cells is already taken.
	 */
	private int startRow(boolean needsLabel, boolean needsField) {
		// A new row is needed before the first row, after nextRow, a gap, title or separator, or
		// when a wanted cell is already claimed.
		if (row < 0 || rowEnded || (needsLabel && labelTaken) || (needsField && fieldTaken)) {
			row = grid.addDefaultColumn();
			rowEnded = false;
			labelTaken = false;
			fieldTaken = false;
		}
		// Claims accumulate: after startRow(true, false) and then startRow(false, true), both
		// cells of one row are taken and the next request starts a new row.
		labelTaken |= needsLabel;
		fieldTaken |= needsField;
		return row;
	}

	private int startFullRow() {
		// Claiming both cells keeps any later control out of a full-width row.
		return startRow(true, true);
	}
}
