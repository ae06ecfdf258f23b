/*
 * Lays out a composite with exactly one child, insetting it by a fixed margin on every side. With
 * any other number of children it reports only the margins and positions nothing.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

final class MarginLayout extends Layout {
   private final int margin;

   public MarginLayout(int margin) {
      this.margin = margin;
   }

   protected Point computeSize(Composite composite, int wHint, int hHint, boolean changed) {
      // For example, margin 5 and a child preferring 100x40 give 110x50; with no child the result
      // is 10x10.
      int width = 2 * this.margin;
      int maxHeight = 2 * this.margin;
      Control[] children = composite.getChildren();
      if(children.length == 1) {
         Control child = children[0];
         Point cs = Sizes.computeSize(child, changed);
         width += cs.x;
         maxHeight += cs.y;
      }

      return new Point(width, maxHeight);
   }

   protected void layout(Composite composite, boolean changed) {
      Control[] children = composite.getChildren();
      if(children.length == 1) {
         Control child = children[0];
         Point cs = Sizes.computeSize(child, changed);
         Point size = composite.getSize();
         // The child grows to fill the inner area but never shrinks below its preferred size, so a
         // composite that is too small clips it. For example, size 80x30 with margin 5 and
         // preferred 100x40 gives 100x40.
         int width = Math.max(cs.x, size.x - 2 * this.margin);
         int height = Math.max(cs.y, size.y - 2 * this.margin);
         Sizes.placeControl(this.margin, this.margin, width, height, child);
      }

   }
}
