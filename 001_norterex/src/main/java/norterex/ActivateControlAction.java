package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Copies the text of a message dialog, including the texts of the given control, to the clipboard.
 */
final class ActivateControlAction extends Action {
  private final MessageDialog dialog;
  private final Control control;

  ActivateControlAction(@NotNull MessageDialog dialog, @NotNull Control control) {
    this.dialog = dialog;
    this.control = control;
  }

  @Override
  protected void execute() {
    // The dialog does the copying; the control only tells which extra texts are included.
    dialog.copyText(control);
  }
}
