/*
 * A composite whose computed size is always the width and height of the given rectangle, whatever
 * the hints or children.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

class SizedComposite extends Composite {

  final Rectangle size;

  SizedComposite(
    MessageIcon type, Composite parent, int style, Rectangle box) {
    super(parent, style);
    size = box;
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    return new Point(size.width, size.height);
  }
}
