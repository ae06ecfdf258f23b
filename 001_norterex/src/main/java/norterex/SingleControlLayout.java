/*
 * Layout for a composite showing the single child given at construction. The composite's preferred
 * size is the child's, and the child is placed at 0,0 with at least the composite's size.
 */
package norterex;

import java.util.Arrays;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public final class SingleControlLayout extends Layout {
  private final Control control;

  public SingleControlLayout(Control control) {
    this.control = control;
  }

  @Override
  protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
    // The control must be a child of the composite being sized or laid out.
    Assertions.assertTrue(Arrays.asList(composite.getChildren()).contains(control));
    return Sizes.computePreferredSize(control, flushCache);
  }

  @Override
  protected void layout(Composite composite, boolean flushCache) {
    Assertions.assertTrue(Arrays.asList(composite.getChildren()).contains(control));
    Point childPrefSize = Sizes.computePreferredSize(control, flushCache);
    Point size = composite.getSize();
    // Each axis takes the larger of the preferred and available size, so a child bigger than the
    // composite extends past its edges instead of shrinking.
    Sizes.setBounds(0, 0,
            Math.max(childPrefSize.x, size.x), Math.max(childPrefSize.y, size.y),
            control);
  }
}
