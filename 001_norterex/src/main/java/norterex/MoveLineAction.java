/*
 * Moves the caret line up or down one line by cutting it, delimiter included, and inserting it at
 * the start of the target line, keeping the caret's column.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class MoveLineAction extends KeyAction {
  private final int direction;

  public static void register(@NotNull SpacedStyledText textControl) {
    textControl.bindKey(SWT.MOD1 | SWT.MOD2 | SWT.ARROW_UP, new MoveLineAction(-1));
    textControl.bindKey(SWT.MOD1 | SWT.MOD2 | SWT.ARROW_DOWN, new MoveLineAction(1));
  }

  private MoveLineAction(int direction) {
    this.direction = direction;
  }

  @Override
  protected boolean requiresEditable() {
    return true;
  }

  @Override
  protected void apply(StyledText text) {
    Point selection = text.getSelection();
    // Acts only on a caret with no selection.
    if (selection.x != selection.y) {
      return;
    }

    int caret = selection.x;
    int line = text.getLineAtOffset(caret);
    String removedLine;
    if (this.direction < 0) {
      // Up needs a line above, and the caret line may not be the last line, since the line after
      // it must exist for getOffsetAtLine(line + 1).
      if (line < 1 || line > text.getLineCount() - 2) {
        return;
      }

      int from = text.getOffsetAtLine(line);
      int to = text.getOffsetAtLine(line + 1);
      removedLine = this.cutRange(from, to, text);
      // After the cut, the old line - 1 still starts at the same offset, so inserting there puts
      // the line above its former upper neighbour.
      this.pasteAt(removedLine, line - 1, caret - from, text);
    }
    else {
      if (line > text.getLineCount() - 3) {
        return;
      }

      int from = text.getOffsetAtLine(line);
      int to = text.getOffsetAtLine(line + 1);
      removedLine = this.cutRange(from, to, text);
      this.pasteAt(removedLine, line + 1, caret - from, text);
    }
  }

  /**
   * Returns the removed text, from one line start up to the next, so it includes the line
   * delimiter.
   */
  private String cutRange(int from, int to, StyledText text) {
    int length = to - from;
    String removedLine = text.getTextRange(from, length);
    text.replaceTextRange(from, length, "");
    return removedLine;
  }

  private void pasteAt(String line, int lineNum, int caretOffset, StyledText text) {
    int insertOffset = text.getOffsetAtLine(lineNum);
    text.replaceTextRange(insertOffset, 0, line);
    // The caret is put back at the same distance from the line start, now measured from the new
    // position.
    text.setCaretOffset(caretOffset + insertOffset);
  }
}
