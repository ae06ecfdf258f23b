/*
 * Abstracts one widget kind for completion: its control, the caret context, a popup anchor below a
 * caret offset, and replacing a text range.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

interface CompletionTarget {

  @NotNull
  Control getControl();

  @NotNull
  CaretContext getCaretContext();

  @NotNull
  Point getCaretPoint(int caret);

  void replaceRange(@NotNull String value, int caret, int end, int start);
}
