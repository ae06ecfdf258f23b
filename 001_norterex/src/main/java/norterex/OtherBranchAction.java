/*
 * Menu action that opens a branch selection dialog over the journal's current ref list and passes
 * the dialog's result to OtherBranchResultHandler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class OtherBranchAction extends FilterBase<ListModelBase> {
  final JournalPanel journal;

  OtherBranchAction(JournalPanel journalPanel, ListModelBase model) {
    super(model);
    this.journal = journalPanel;
    this.setText(UiStrings.ellipsize("Other Branch"));
    this.refreshState();
  }

  /**
   * Returns true only while the journal holds at least one ref; loadCommits leaves the list empty
   * when there is no repository snapshot.
   */
  protected boolean accepts(@NotNull ListModelBase model) {
    return this.journal.commits.size() > 0;
  }

  protected void execute(@NotNull ListModelBase model) {
    BranchSelectDialog dialog = new BranchSelectDialog(null, this.journal.commits, "Select Auxiliary Branch", "Select auxiliary branch to show", "Select which auxiliary branch should be shown in addition to the current branch.", "Auxiliary Branch", this.journal.graphContext);
    dialog.show(new OtherBranchResultHandler(this, dialog));
  }
}
