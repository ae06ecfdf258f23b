/*
 * Filters plain and Shift arrow left/right: when the cursor-limit setting is on, a caret at line
 * start ignores left and one at line end ignores right; otherwise the key's own StyledText action
 * runs.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class SmartHomeAction extends KeyAction {
  private final int key;
  private final FontSettings state;

  public static void register(@NotNull SpacedStyledText textControl, @NotNull FontSettings settings) {
    textControl.bindKey(SWT.ARROW_LEFT, new SmartHomeAction(SWT.ARROW_LEFT, settings));
    textControl.bindKey(SWT.ARROW_RIGHT, new SmartHomeAction(SWT.ARROW_RIGHT, settings));
    // Shift variants store SHIFT|arrow as the key, which is also the action passed to
    // invokeAction.
    textControl.bindKey(SWT.ARROW_LEFT | SWT.MOD2, new SmartHomeAction(SWT.SHIFT | SWT.ARROW_LEFT, settings));
    textControl.bindKey(SWT.ARROW_RIGHT | SWT.MOD2, new SmartHomeAction(SWT.SHIFT | SWT.ARROW_RIGHT, settings));
  }

  private SmartHomeAction(int key, FontSettings state) {
    this.key = key;
    this.state = state;
  }

  @Override
  protected boolean requiresEditable() {
    return false;
  }

  @Override
  protected void apply(StyledText text) {
    switch (this.key) {
      case SWT.ARROW_LEFT: {
        Point selection = text.getSelection();
        // With a selection, the plain arrow always runs its normal action, so the selection
        // collapses even at a line boundary.
        if (selection.x != selection.y) {
          break;
        }
      }
      // without a selection, falls through to the line-start check
      case SWT.SHIFT | SWT.ARROW_LEFT:
        // Returning without invoking swallows the key, so the caret does not wrap to the previous
        // line.
        if (this.state.isCursorLeftRightLimited()) {
          int caretOffset = text.getCaretOffset();
          if (caretOffset == text.getOffsetAtLine(text.getLineAtOffset(caretOffset))) {
            return;
          }
        }
        break;
      case SWT.ARROW_RIGHT: {
        Point selection = text.getSelection();
        if (selection.x != selection.y) {
          break;
        }
      }
      // without a selection, falls through to the line-end check
      case SWT.SHIFT | SWT.ARROW_RIGHT:
        if (this.state.isCursorLeftRightLimited()) {
          int lineEndUnderCursor = text.getCaretOffset();
          int line = text.getLineAtOffset(lineEndUnderCursor);
          // The line end is the line's start plus its text length, which excludes the delimiter.
          if (lineEndUnderCursor == text.getOffsetAtLine(line) + text.getLine(line).length()) {
            return;
          }
        }
        break;
      default:
        break;
    }
    // Reached on every path that did not return early.
    text.invokeAction(this.key);
  }
}
