package norterex;

/**
 * Moves the selection one page up: a page is one row less than the visible rows, and the
 * selection stops at the first row.
 */
final class PageUpAction extends Action {
  private final ControlState owner;

  PageUpAction(ControlState owner) {
    this.owner = owner;
  }

  @Override
  protected void execute() {
    // -1 when nothing is selected, so the move starts from row 0.
    final int current = Math.max(0, this.owner.getFirstSelectedIndex());
    final int page = Math.max(1, this.owner.getVisibleRowCount() - 1);
    // Never below row 0. With 10 visible rows, row 12 goes to 3 and row 5 to 0.
    this.owner.selectRow(Math.max(0, current - page));
  }
}
