/*
 * Adapts an SWT Combo to the completion target contract. It reads the text before the caret as the
 * prefix, anchors the popup just under the caret and splices a chosen value into the combo text.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class ComboTarget implements CompletionTarget {

  final Combo combo;

  ComboTarget(CompletionSupport completionSupport, Combo combo) {
    this.combo = combo;
  }

  @Override
  @NotNull
  public Control getControl() {
    Combo combo = this.combo;
    if (combo == null) {
      nullCheckFailed(0);
    }

    return combo;
  }

  @Override
  @NotNull
  public CaretContext getCaretContext() {
    // The prefix is everything before the caret, and lineStart is 0 because the combo text is one
    // line; with "abcde" and caret 3 the prefix is "abc".
    int caretOffset = combo.getCaretPosition();
    String text = combo.getText().substring(0, caretOffset);
    return new CaretContext(caretOffset, text, 0);
  }

  @Override
  @NotNull
  public Point getCaretPoint(int caretOffset) {
    Point point = combo.getCaretLocation();
    int lineHeight = combo.getTextHeight();
    // Moves the anchor one text height below the caret, clamped to the combo height so it never
    // falls below the widget.
    point.y = Math.min(point.y + lineHeight, combo.getSize().y);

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

    String text = combo.getText();
    // Nothing changes unless both offsets lie within the text; "foo.ba" with start 4, end 6, value
    // "bar" and caret 3 becomes "foo.bar" with selection 7..7.
    if (start <= text.length() && end <= text.length()) {
      String newText = text.substring(0, start) + value + text.substring(end);
      combo.setText(newText);
      combo.setSelection(new Point(start + caret, start + value.length()));
    }
  }

  /**
   * Numbers 0 and 1 report a null return value, and 2 reports a null value argument.
   */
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
