/*
 * Base class for double-buffered SWT canvases. The constructor tags the widget with the "own" skin
 * class and routes Paint events to onPaint, skipping events whose graphics context is already
 * disposed.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class ListCanvas extends Canvas {

  public abstract void updateLayout();

  public abstract int getRowHeight();

  protected abstract void onPaint(@NotNull Event event);

  protected ListCanvas(@NotNull Composite parent) {
    super(parent, SWT.DOUBLE_BUFFERED);

    ThemeUtils.setSkinClass("own", this);
    addListener(
      SWT.Paint,
      event -> {
        if (event.gc.isDisposed()) {
          return;
        }
        onPaint(event);
      }
    );
  }
}
