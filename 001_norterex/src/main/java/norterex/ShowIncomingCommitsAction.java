package norterex;

/**
 * Check-box action for showing incoming commits; stored in the preferences and applied by
 * reloading the journal. The action for rewritten behind commits is only enabled while incoming
 * commits are shown.
 */
class ShowIncomingCommitsAction extends Action {
  final JournalPanel journal;
  final Action rewrittenBehindAction;

  ShowIncomingCommitsAction(JournalPanel journal, String title, Action rewrittenBehindAction) {
    super(title);
    this.journal = journal;
    this.rewrittenBehindAction = rewrittenBehindAction;
  }

  @Override
  protected void execute() {
    // The new state is the opposite of the shown one; it is stored before the journal reloads.
    boolean show = !isSelected();
    setSelected(show);
    this.journal.preferences.putBoolean("journal.graph.showIncomingCommits", show);
    // Behind commits that were rewritten can only be chosen while incoming commits are shown.
    this.rewrittenBehindAction.setEnabled(show);
    // A null range reloads the journal with the new setting.
    this.journal.view.setRange(null);
  }
}
