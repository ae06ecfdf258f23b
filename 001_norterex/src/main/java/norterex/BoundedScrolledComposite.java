/*
 * A scrolled composite whose computed size is capped at half the display's width and height, so
 * long detail text scrolls instead of enlarging the dialog.
 */
package norterex;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

class BoundedScrolledComposite extends ScrolledComposite {

  BoundedScrolledComposite(MessageDialog dialog, Composite parent, int style) {
    super(parent, style);
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean flush) {
    Point size = super.computeSize(wHint, hHint, flush);

    // For example, on a 1920x1080 display a 1200x300 size becomes 960x300.
    Rectangle bounds = getDisplay().getBounds();
    if (size.x > bounds.width / 2)
      size.x = bounds.width / 2;
    if (size.y > bounds.height / 2)
      size.y = bounds.height / 2;

    return size;
  }
}
