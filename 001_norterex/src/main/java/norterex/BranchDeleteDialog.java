package norterex;

import java.util.List;

/**
 * Confirmation for deleting local branches that track remote branches; its check box decides
 * whether the tracked branches are deleted from the remote repository as well. Like
 * LocalBranchDeleteDialog it drops the headline and further-information items, and it runs the
 * deletion itself once affirmed.
 */
class BranchDeleteDialog extends CheckBoxDialog {
  private final List<CommitRef3> localBranches;
  private final List<CommitRef3> trackedBranches;
  private final RepoPaths repository;
  private final ActionContext3 ctx;

  BranchDeleteDialog(MessageIcon icon, String name, String headline, String action, String furtherInformation, String label, String text, boolean def, ShellScope scope,
                     String checkBoxText, List<CommitRef3> localBranches, List<CommitRef3> trackedBranches, RepoPaths repository, ActionContext3 ctx) {
    super(icon, name, headline, action, furtherInformation, checkBoxText, BranchPanelDeleteAction.preselectDeleteFromRemoteProp.getValueSynchronized(), label, text, def, scope);
    this.localBranches = localBranches;
    this.trackedBranches = trackedBranches;
    this.repository = repository;
    this.ctx = ctx;
    updateUniqueItem(ComponentKind.dialogHeadline, ListenerChange.remove);
    updateUniqueItem(ComponentKind.dialogFutherInformation, ListenerChange.remove);
  }

  @Override
  protected void disposeShell(int option) {
    // The check box state is read by the superclass before the widgets go.
    super.disposeShell(option);
    // 2 is the affirmation.
    if (option == 2) {
      BranchPanelDeleteAction.showStatus(new DeleteLocalBranchesOperation(repository, localBranches), "Delete", ctx.getCommandContext());
      if (isCheckBoxChecked2()) {
        BranchPanelDeleteAction.showStatus(new RemoveBranchesOperation(repository, trackedBranches), "Delete", ctx.getCommandContext());
      }
    }
  }
}
