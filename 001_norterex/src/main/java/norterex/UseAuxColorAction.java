package norterex;

/**
 * Check-box action for drawing the auxiliary branch in its own colour; stored in the preferences
 * and applied by redrawing the graph.
 */
class UseAuxColorAction extends Action {
  final JournalPanel journal;

  UseAuxColorAction(JournalPanel journal, String title) {
    super(title);
    this.journal = journal;
  }

  @Override
  protected void execute() {
    // The new state is the inverse of the current one and is applied before the preference and the
    // graph.
    boolean ownColor = !isSelected();
    setSelected(ownColor);
    this.journal.preferences.putBoolean("journal.graph.showAuxRefWithOwnColor", ownColor);
    this.journal.auxRefOption.setHighlightAuxiliary(ownColor);
    // The redraw comes last, so the new option is in effect when the graph is drawn.
    this.journal.refreshGraph();
  }
}
