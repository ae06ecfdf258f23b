/*
 * Row-based text view contract covering selection, caret placement, character counts, conversion
 * between lines and offsets, and access to the underlying SWT control.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public interface TextView extends NamedRowSource {
  void selectAll();

  void setCaretLine(int lineno);

  String getSelectedText();

  int getCharCount();

  Point getSelection();

  void setSelection(int start, int end);

  int getLineAtOffset(int offset);

  int getOffsetAtLine(int lineno);

  @NotNull Control getControl();
}
