/*
 * Draws a 2-pixel line along the middle of a sash while it is pressed and for 200 ms after
 * release. Event type 3 starts the highlight, type 4 schedules run to end it, and while dragging
 * is set each paint draws the line with the event's GC.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

class SashPainter implements Runnable, Listener {
  private final Sash sash;
  private boolean dragging;
  private boolean pendingEnd;

  protected SashPainter(Sash sash) {
    this.sash = sash;
    sash.addListener(3, this);
    sash.addListener(4, this);
    sash.addListener(9, this);
  }

  @Override
  public void handleEvent(Event event) {
    if (event.type == 3) {
      dragging = true;
      pendingEnd = false;
      sash.redraw();
    } else if (event.type == 4) {
      pendingEnd = true;
      // The timer clears the highlight only if no new press arrived in the meantime, because a
      // press resets pendingEnd.
      event.display.timerExec(200, this);
    } else if (event.type == 9 && dragging) {
      event.gc.setBackground(event.display.getSystemColor(18));
      Point size = sash.getSize();
      // The line runs along the longer side, centred across the shorter one.
      if (size.x > size.y) {
        event.gc.fillRectangle(0, size.y / 2, size.x, 2);
      } else {
        event.gc.fillRectangle(size.x / 2, 0, 2, size.y);
      }
    }
  }

  @Override
  public void run() {
    if (sash.isDisposed()) return;
    if (!pendingEnd) return;
    dragging = false;
    pendingEnd = false;
    sash.redraw();
  }
}
