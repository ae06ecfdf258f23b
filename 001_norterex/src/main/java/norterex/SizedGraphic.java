/*
 * Blank image whose width and height come from IconSize for the given size and are fixed at
 * construction. Subclasses override paint to draw, and the dimension getters cannot be overridden.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

public class SizedGraphic implements PaintableImage {

  protected final int width;
  protected final int height;
  protected final int size;

  public SizedGraphic(int size) {
    this.width = IconSize.getWidth(size);
    this.height = IconSize.getHeight(size);
    this.size = size;
  }

  @Override
  public void paint(int x, int y, int z, @NotNull GC gc) {
    // Nothing to draw by default.
  }

  @Override
  public final int getWidth() {
    return this.width;
  }

  @Override
  public final int getHeight() {
    return this.height;
  }
}
