package norterex;

/**
 * Selects the last row of the table and scrolls it into view.
 */
final class EndAction extends Action {
  private final ControlState owner;

  EndAction(ControlState owner) {
    this.owner = owner;
  }

  /**
   * For an empty table the row index passed is -1.
   */
  @Override
  protected void execute() {
    // selectRow does nothing for an empty table.
    this.owner.selectRow(this.owner.getRows().size() - 1);
  }
}
