/*
 * With no selection on a non-empty caret line, selects the current line and invokes action 127,
 * then invokes 127 once more in every case; on an empty line or with a selection, only the second
 * call runs.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

final class SmartDeleteAction extends KeyAction {
  public static void register(@NotNull SpacedStyledText textControl) {
    textControl.bindKey('y' | SWT.MOD1, new SmartDeleteAction());
  }

  private SmartDeleteAction() {
  }

  @Override
  protected boolean requiresEditable() {
    return true;
  }

  @Override
  protected void apply(StyledText text) {
    if (LineUtils.getCurrentLine(text).y > 0 && text.getSelectionCount() == 0) {
      LineUtils.selectCurrentLine(text);
      text.invokeAction(127);
    }
    text.invokeAction(127);
  }
}
