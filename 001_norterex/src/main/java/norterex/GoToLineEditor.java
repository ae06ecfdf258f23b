package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog to input a line to navigate respecting the current selection.
 */
final class GoToLineEditor extends DialogBase implements EditorListener {

  //
  // Members
  //

  /** Maximum line number */
  private final int maxLine;

  /** UI element to input the line number */
  private RangedIntegerField lineField;

  /** Line number to navigate */
  private int lineNumber;

  //
  // Construction
  //

  /**
   * Create dialog
   */
  public GoToLineEditor(final int maxLine, @NotNull final ShellScope shellScope) {
    super(SWT.SHEET | SWT.DIALOG_TRIM, "scTextMultiComponentGoToLine", shellScope);
    this.maxLine = maxLine;
    setTitle(EditorStrings.goToLine());
  }

  //
  // EditorListener interface
  //

  @Override
  public void editorChanged(@NotNull final Editor source) {
    updateOkState();
  }

  //
  // DialogBase
  //

  @Override
  @NotNull
  protected Control createMainControl(@NotNull final Composite parent) {

    // create layout components
    final Composite composite = WidgetFactory.createPanel(parent);
    // Accepted range is 1 to maxLine inclusive; with maxLine 0 no value is valid and OK stays
    // disabled.
    lineField = new RangedIntegerField(EditorStrings.lineNumber(), composite, 1, maxLine);

    // listen to changes on line field
    final TextField field = lineField.getField();
    // A finished field reports each edit, which updates the OK state.
    field.finish();
    field.selectAll();
    field.addEditorListener(this);
    // Sets the initial OK state before the user types anything.
    updateOkState();

    // add editors to the layout
    LayoutBuilder2.centered(composite).addFilled(field);
    return composite;
  }

  @Override
  protected void hasChildShells() {
    // OK is enabled only for a valid value, so a validation failure here is treated as a program
    // error.
    try {
      lineNumber = lineField.getValidatedValue();
    } catch (FormValidationException invalidLine) {
      throw new BugException(invalidLine);
    }
    super.hasChildShells();
  }

  //
  // Getters and Setters
  //

  public int getLineNumber() {
    return lineNumber;
  }

  //
  // Helpers
  //

  /**
   * Enables the OK state only for a valid line.
   */
  private void updateOkState() {
    boolean validLine;
    try {
      lineField.getValidatedValue();
      validLine = true;
    } catch (FormValidationException ignored) {
      validLine = false;
    }
    // OK stays disabled while the field is empty or out of range.
    getLogger().setEnabled(validLine);
  }
}
