/*
 * A single-column list of all SyntaxHighlighter languages, with the current one preselected; the
 * chosen row is stored in settings, where the close handler reads it.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class SyntaxHighlightingDialog extends DialogBase {
  @NotNull
  Language settings;

  private ControlState editor;

  protected SyntaxHighlightingDialog(@NotNull Language settings, @NotNull ShellScope conflictHandler) {
    // shell style bits
    super(268437616, "scTextMultiComponentSyntaxHighlightingSelection",
          conflictHandler);
    this.settings = settings;
    this.setTitle("Select Syntax-Highlighting");
  }

  @NotNull
  @Override
  protected Control createMainControl(@NotNull Composite composite) {
    // The field is kept so hasChildShells can read the selection later.
    this.editor = new ControlState(false, composite);
    this.editor.setHeaderVisible(false);
    this.editor.useSingleColumnResize();
    this.editor.setSingleSelection();
    this.editor.addColumn(new SyntaxHighlightingLabelProvider(this, ""));
    this.editor.setVisibleSize(5, 200);
    this.editor.addDoubleClickListener((Runnable) this.getLogger());
    this.editor.setRows(SyntaxHighlighter.getLanguages());

    Control control = this.editor.getControl();
    // The preselection runs later on the display thread, after the rows are set and the control
    // has been returned.
    DisplayManager.asyncExec(() -> this.editor.selectObject(this.settings), control);
    return control;
  }

  @Override
  protected void hasChildShells() {
    // The single selected row replaces settings, and requireNotNull rejects an empty selection;
    // this happens before the base handling runs.
    this.settings = Assertions.requireNotNull((Language) this.editor.getSingleSelectedRow());
    super.hasChildShells();
  }
}
