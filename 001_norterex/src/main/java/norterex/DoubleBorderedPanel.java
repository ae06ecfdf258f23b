/*
 * Adds a second rectangle, one pixel inside the outer line, in the child's background color. With
 * a two-pixel margin, the inner ring then matches the content rather than the panel.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class DoubleBorderedPanel extends BorderedPanel {

  DoubleBorderedPanel(Composite parent, int borderWidth, boolean padded) {
    super(parent, borderWidth, padded);
  }

  @Override
  protected void paintBorder(GC gc, Point size, Control child) {
    super.paintBorder(gc, size, child);
    gc.setForeground(child.getBackground());
    gc.drawRectangle(1, 1, size.x - 3, size.y - 3);
  }
}
