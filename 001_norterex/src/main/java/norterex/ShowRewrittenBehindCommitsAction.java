package norterex;

/**
 * Check-box action for also showing the behind commits that are not incoming, such as commits
 * rewritten on the remote; stored in the preferences and applied by reloading the journal.
 */
class ShowRewrittenBehindCommitsAction extends Action {
  final JournalPanel journal;

  ShowRewrittenBehindCommitsAction(JournalPanel journal, String title) {
    super(title);
    this.journal = journal;
  }

  @Override
  protected void execute() {
    // Toggles the shown state and stores it in the preferences.
    boolean show = !isSelected();
    setSelected(show);
    this.journal.preferences.putBoolean("journal.graph.showBehindNotIncomingCommits", show);
    // A null range reloads the journal with the new setting.
    this.journal.view.setRange(null);
  }
}
