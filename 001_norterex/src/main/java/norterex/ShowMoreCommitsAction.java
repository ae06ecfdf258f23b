/*
 * Menu action that temporarily raises all four journal commit limits by 10 each; resetLimits
 * restores the defaults when the upstream target changes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ShowMoreCommitsAction extends FilterBase<ListModelBase> {
  final JournalPanel journal;

  ShowMoreCommitsAction(JournalPanel journalPanel, ListModelBase model) {
    super(model);
    this.journal = journalPanel;
    this.setText("Show More Commits (Temporarily)");
    this.refreshState();
  }

  @Override
  protected boolean accepts(@NotNull ListModelBase model) {
    return this.journal.commits.size() > 0;
  }

  @Override
  protected void execute(@NotNull ListModelBase model) {
    // With defaults, ahead and behind go from 20 to 30 and auxiliary and common go from 50 to 60.
    this.journal.aheadLimit += 10;
    this.journal.auxiliaryLimit += 10;
    this.journal.behindLimit += 10;
    this.journal.commonLimit += 10;
    this.journal.view.setCommitLimit(this.journal.commonLimit);
    this.journal.view.setRange(null);
  }
}
