package norterex;

/**
 * Moves the selection one page down: a page is one row less than the visible rows, and the
 * selection stops at the last row.
 */
final class PageDownAction extends Action {
  private final ControlState owner;

  PageDownAction(ControlState owner) {
    this.owner = owner;
  }

  @Override
  protected void execute() {
    // Stays -1 when nothing is selected, so the move starts from row 0.
    int current = -1;
    for (final int index : this.owner.getSelectedIndices()) {
      // Starts from the last selected row.
      current = Math.max(current, index);
    }
    // At least one row, so a view showing one row still moves. With 10 visible rows, row 5 goes to
    // 14.
    final int page = Math.max(1, this.owner.getVisibleRowCount() - 1);
    // selectRow stops at the last row.
    this.owner.selectRow(Math.max(0, current) + page);
  }
}
