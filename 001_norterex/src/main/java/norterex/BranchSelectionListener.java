/*
 * Turns the dialog's branch table on or off with the enabled flag it receives, and always reports
 * itself visible.
 */
package norterex;

import java.util.List;

class BranchSelectionListener implements Enablable {
  final FetchMoreDialog dialog;

  BranchSelectionListener(FetchMoreDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void apply(boolean enabled, List selectedBranches) {
    this.dialog.branchTable.setEnabled(enabled);
  }

  @Override
  public boolean isVisible() {
    return true;
  }
}
