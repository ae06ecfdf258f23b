package norterex;

import java.util.List;

/**
 * Runs after the remote branch deletion was confirmed: with the dialog's check box checked the
 * branches are deleted from the remote repository, otherwise only their local remote-tracking
 * refs are removed.
 */
class RemoteDeleteCallback extends OptionHandler2 {
  final CheckBoxDialog dialog;
  final RepoPaths repository;
  final List<CommitRef3> branches;
  final CommandContext callback;

  RemoteDeleteCallback(CheckBoxDialog dialog, RepoPaths repository, List<CommitRef3> branches, CommandContext callback) {
    this.dialog = dialog;
    this.repository = repository;
    this.branches = branches;
    this.callback = callback;
  }

  @Override
  protected void resetCache() {
    if (dialog.isCheckBoxChecked2()) {
      BranchPanelDeleteAction.showStatus(new RemoveBranchesOperation(repository, branches), "Delete", callback);
    } else {
      BranchPanelDeleteAction.showStatus(new DeleteBranchesOperation(repository, branches), "Delete", callback);
    }
  }
}
