/*
 * Adapts an SWT Text to the completion target, taking everything before the caret as the prefix
 * and anchoring the popup one line below the caret.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

class TextWidgetTarget implements CompletionTarget {

  final Text text;

  TextWidgetTarget(CompletionSupport completionSupport, Text text) {
    this.text = text;
  }

  @Override
  @NotNull
  public Control getControl() {
    Text text = this.text;
    if (text == null) {
      nullCheckFailed(0);
    }

    return text;
  }

  @Override
  @NotNull
  public CaretContext getCaretContext() {
    int caret = text.getCaretPosition();
    // Text.getText uses an inclusive end, so caret - 1 stops just before the caret; lineStart is
    // always 0.
    String line = text.getText(0, caret - 1);
    return new CaretContext(caret, line, 0);
  }

  @Override
  @NotNull
  public Point getCaretPoint(int caretOffset) {
    Point point = text.getCaretLocation();
    point.y += text.getLineHeight();
    // Single-line fields on macOS get 4 more pixels below the line height, scaled by the widget's
    // DPI factor.
    if (Platform2.isMacOs() && (text.getStyle() & SWT.SINGLE) != 0) {
      point.y += 4 * WidgetUtils.getDpiFactorOf(text);
    }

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

    // The inserted text replaces start..end, and then the range from start + caret to the end of
    // the value is selected.
    text.setSelection(start, end);
    text.insert(value);
    text.setSelection(start + caret, start + value.length());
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
