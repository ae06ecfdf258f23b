package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Layout of a gutter's container: the gutter itself computes the preferred size and places the
 * children.
 */
class GutterLayout extends Layout {
  final AbstractGutter gutter;

  GutterLayout(AbstractGutter gutter) {
    this.gutter = gutter;
  }

  @Override
  protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
    // SWT's flushCache means "discard caches", so the gutter receives the inverse, meaning that
    // cached values may be used.
    Point size = gutter.computePreferredSize(!flushCache);
    // A given hint wins over the preferred size.
    if (wHint != SWT.DEFAULT) size.x = wHint;
    if (hHint != SWT.DEFAULT) size.y = hHint;
    return size;
  }

  @Override
  protected void layout(Composite composite, boolean flushCache) {
    // As in computeSize, the flag is inverted into "cached values may be used".
    gutter.layoutContainer(!flushCache);
  }
}
