package norterex;

/**
 * Shows the branch picked in the dialog as the journal's auxiliary branch once the dialog is
 * confirmed.
 */
class OtherBranchResultHandler extends OptionHandler2 {
  final OtherBranchAction action;
  final BranchSelectDialog dialog;

  OtherBranchResultHandler(OtherBranchAction action, BranchSelectDialog dialog) {
    this.action = action;
    this.dialog = dialog;
  }

  @Override
  protected void resetCache() {
    // Reads the selection when the hook runs, not when the handler was built.
    this.action.journal.selectBranch(this.dialog.getSelectedBranch());
  }
}
