package norterex;

/**
 * Selects the first row of the table and scrolls it into view.
 */
final class HomeAction extends Action {
  private final ControlState owner;

  HomeAction(ControlState owner) {
    this.owner = owner;
  }

  @Override
  protected void execute() {
    // The owner decides both the selection and the scrolling.
    this.owner.selectFirst();
  }
}
