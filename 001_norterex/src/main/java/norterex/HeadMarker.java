/*
 * Draws the selection's image, moved 4 pixels right when hovered, and ends 4 pixels past it.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

class HeadMarker extends Drawer {
  public HeadMarker(@NotNull GraphLayoutNode context) {
    // An unbounded maxWidth means this drawer's text helpers never truncate.
    super(context, Integer.MAX_VALUE);
  }

  @Override
  public int layout(int x, int y, int height, boolean isHovered, RefDecoration selection, GC gc) {
    if (isHovered) {
      x += 4;
    }

    this.setSize(x, height);
    PaintableImage img = selection.first;
    img.paint(x, y, height, gc);
    int end = x + img.getWidth() + 4;
    this.setEnd(end);
    return end;
  }
}
