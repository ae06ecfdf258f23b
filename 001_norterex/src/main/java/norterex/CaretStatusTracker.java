/*
 * Shows a caret position in a label that attach adds to a dialog; the listener from
 * getCaretListener rewrites that label's text on every callback. attach must run before any
 * callback fires, because until then the label field is null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CaretStatusTracker {
  private LabelHandle label;

  public CaretStatusTracker() {
  }

  public CaretStatusTracker(@NotNull DialogBuilder builder) {
    attach(builder);
  }

  public void attach(@NotNull DialogBuilder builder) {
    // Initial text reserves room for a wide position.
    label = builder.addLabel(formatPosition(99999, 999, 999999));
  }

  @NotNull
  public CaretListener getCaretListener() {
    CaretListener listener = (line, column, dot) -> label.setText(formatPosition(line + 1, column + 1, dot));
    return listener;
  }

  private String formatPosition(int line, int column, int dot) {
    // With the debug flag on, the dot value is appended, e.g. 1:5 [42].
    if (DebugFlags.updateCheckEnabled) {
      return line + ":" + column + " [" + dot + "]";
    }
    return line + ":" + column;
  }
}
