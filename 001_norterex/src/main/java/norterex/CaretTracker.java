/*
 * Turns caret-move and focus-in events from the editor's text widget into caretMoved calls on each
 * listener in the owner's decorators list, passing line, column and offset. A caret move also
 * schedules an asynchronous refresh of all the owner's lines; focus-in only notifies.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class CaretTracker implements Listener {
  final LineTextEditor owner;

  CaretTracker(LineTextEditor owner) {
    this.owner = owner;
  }

  @Override
  public void handleEvent(Event event) {
    // 3011: StyledText caret moved event
    if (event.type == 3011) {
      notifyCaretMoved();
      DisplayManager.asyncExec(() -> owner.refreshAllLines(), owner);
    } else if (event.type == SWT.FocusIn)
      notifyCaretMoved();
  }

  private void notifyCaretMoved() {
    int offset = owner.textWidget.getCaretOffset();
    int lineno = owner.textWidget.getLineAtOffset(offset);
    // Column is the distance from the line start: caret offset 15 on a line starting at offset 10
    // gives column 5.
    int column = offset - owner.textWidget.getOffsetAtLine(lineno);

    for (CaretListener listener : (List<CaretListener>) owner.decorators)
      listener.caretMoved(lineno, column, offset);
  }
}
