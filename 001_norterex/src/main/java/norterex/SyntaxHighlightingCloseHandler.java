/*
 * Close callback for the syntax dialog; its resetCache hook passes the dialog's settings, updated
 * from the selected row, to the action.
 */
package norterex;

class SyntaxHighlightingCloseHandler extends OptionHandler2 {
  final SyntaxHighlightingDialog dialog;
  final AbstractSyntaxHighlightingAction action;

  SyntaxHighlightingCloseHandler(AbstractSyntaxHighlightingAction action, SyntaxHighlightingDialog dialog) {
    this.action = action;
    this.dialog = dialog;
  }

  @Override
  protected void resetCache() {
    this.action.applySyntaxSettings(this.dialog.settings);
  }
}
