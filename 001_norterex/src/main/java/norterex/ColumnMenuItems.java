package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The check menu items of a table header menu that show or hide a column.
 */
final class ColumnMenuItems {
  private ColumnMenuItems() {
  }

  /**
   * A check item titled with the column name, checked while the column is visible; choosing it
   * passes the toggled state to the runner.
   */
  @NotNull
  static Action create(@NotNull String title, boolean checked, @NotNull ItemRunner runner) {
    final Action action = new Action(title) {
      @Override
      protected void execute() {
        // checked is the state at creation; the runner always gets its inverse, whatever the item
        // shows later.
        runner.run(!checked);
      }
    };
    action.setSelectable(true);
    action.setSelected(checked);
    return action;
  }
}
