/*
 * Wraps the actions in copyAction and cutAction so that, with nothing selected, they act on the
 * whole caret line; with a selection the action runs unchanged.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

final class SelectLineAction extends KeyAction {
  private final int actionId;

  public static void register(@NotNull SpacedStyledText textControl) {
    SelectLineAction copyAction = new SelectLineAction(17039369);
    SelectLineAction cutAction = new SelectLineAction(131199);
    textControl.bindKey('C' | SWT.MOD1, copyAction);
    textControl.bindKey('X' | SWT.MOD1, cutAction);
    // Off macOS the same two actions are also bound to MOD1+Insert and MOD2+Delete.
    if (!Platform2.isMacOs()) {
      textControl.bindKey(SWT.INSERT | SWT.MOD1, copyAction);
      textControl.bindKey(SWT.DEL | SWT.MOD2, cutAction);
    }
  }

  private SelectLineAction(int actionId) {
    this.actionId = actionId;
  }

  @Override
  protected boolean requiresEditable() {
    // Only the id held by cutAction requires an editable control.
    return this.actionId == 131199;
  }

  @Override
  protected void apply(StyledText text) {
    // Selecting the caret line first makes the bound action take that whole line.
    if (text.getSelectionCount() == 0) {
      selectLine(text);
    }
    text.invokeAction(this.actionId);
  }

  private static void selectLine(StyledText text) {
    int line = text.getLineAtOffset(text.getCaretOffset());
    int start = text.getOffsetAtLine(line);
    int end;
    // The last line has no following line start, so the selection ends at the end of the text
    // instead.
    if (line == text.getLineCount() - 1) {
      end = text.getCharCount();
    }
    else {
      end = text.getOffsetAtLine(line + 1);
    }
    text.setSelection(start, end);
  }
}
