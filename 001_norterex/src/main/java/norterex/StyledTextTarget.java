/*
 * Adapts an SWT StyledText to the completion target. The prefix is the current line up to the
 * caret, and ranges are replaced by selecting them and inserting.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class StyledTextTarget implements CompletionTarget {

  final StyledText styledText;

  StyledTextTarget(CompletionSupport completionSupport, StyledText styledText) {
    this.styledText = styledText;
  }

  @Override
  @NotNull
  public Control getControl() {
    StyledText styledText = this.styledText;
    if (styledText == null) {
      nullCheckFailed(0);
    }

    return styledText;
  }

  @Override
  @NotNull
  public CaretContext getCaretContext() {
    int caretOffset = styledText.getCaretOffset();
    int lineIndex = styledText.getLineAtOffset(caretOffset);
    int lineStart = styledText.getOffsetAtLine(lineIndex);
    // getText takes an inclusive end, hence caretOffset - 1; with the line starting at 10 and the
    // caret at 14 the prefix is characters 10..13, and a caret at line start gives an empty
    // prefix.
    String line = lineStart == caretOffset ? "" : styledText.getText(lineStart, caretOffset - 1);
    return new CaretContext(caretOffset, line, lineStart);
  }

  @Override
  @NotNull
  public Point getCaretPoint(int caretOffset) {
    Point oldSelection = styledText.getSelection();
    // The caret only reports its real position, so the selection is moved to the offset for the
    // reading and restored afterwards; the caret height is added to place the point below it.
    styledText.setSelection(caretOffset);
    Caret caret = styledText.getCaret();
    Point point = caret.getLocation();
    Point size = caret.getSize();
    point.y += size.y;
    styledText.setSelection(oldSelection);

    if (point == null) {
      nullCheckFailed(1);
    }

    return point;
  }

  @Override
  public void replaceRange(@NotNull String value, int caret, int end, int start) {
    if (value == null) {
      nullCheckFailed(2);
    }

    // insert replaces the selected start..end range, and the new selection runs from start + caret
    // to the end of the inserted value.
    styledText.setSelection(start, end);
    styledText.insert(value);
    styledText.setSelection(start + caret, start + value.length());
  }

  private static void nullCheckFailed(int argNo) {
    switch( argNo ) {
    default:
    case 0:
    case 1:
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    case 2:
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
  }
}
