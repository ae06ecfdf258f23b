/*
 * Base for small vector icons in graph rows. Subclasses give an unscaled size and draw their
 * shape. paint centers the icon vertically in the row, uses the foreground color as the fill
 * color, and restores the background and antialias setting afterward.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Icon for vector-based commit graph.
 */
abstract class GraphIcon implements PaintableImage {
  // Original width and height are multiplied by scale to get the scaled width and height
  protected final int width;
  protected final int height;
  protected final int scale;

  protected final Display display;

  protected GraphIcon(int width, int height, int scale, @NotNull Display display) {
    this.width = width;
    this.height = height;
    this.scale = scale;
    this.display = display;
  }

  @Override
  public void paint(int x, int y, int rowHeight, @NotNull GC gc) {
    // Alignment uses scaled height
    y += (rowHeight - getHeight() + 1) / 2;

    final Color saveBackground = gc.getBackground();
    try {
      gc.setBackground(gc.getForeground());

      // In debug mode a faint magenta box marks the icon's bounds. Background and alpha are reset
      // before the shape is drawn.
      if (CommitGraphIcons.debug) {
        gc.setBackground(display.getSystemColor(SWT.COLOR_MAGENTA));
        gc.setAlpha(40);
        gc.fillRectangle(x, y, getWidth(), getHeight());
        gc.setBackground(saveBackground);
        gc.setAlpha(255);
      }

      final int antialias = WidgetUtils.enableAntialias(gc);
      try {
        paintShape(x, y, gc, display);
      }
      finally {
        WidgetUtils.setAntialiasSafe(gc, antialias);
      }
    }
    finally {
      gc.setBackground(saveBackground);
    }
  }

  protected abstract void paintShape(int x, int y, GC gc, Display display);

  @Override
  public int getWidth() {
    return width * scale;
  }

  @Override
  public int getHeight() {
    return height * scale;
  }
}
