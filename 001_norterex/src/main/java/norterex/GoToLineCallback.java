/*
 * Forwards the line entered in GoToLineEditor to an IntConsumer when resetCache runs, converting
 * one-based to zero-based.
 */
package norterex;

import java.util.function.IntConsumer;

class GoToLineCallback extends OptionHandler2 {

  final IntConsumer target;
  final GoToLineEditor dialog;

  /**
   * Passes the entered line, zero-based, to the target.
   */
  GoToLineCallback(IntConsumer target, GoToLineEditor dialog) {
    this.target = target;
    this.dialog = dialog;
  }

  @Override
  protected void resetCache() {
    target.accept(dialog.getLineNumber() - 1);
  }
}
