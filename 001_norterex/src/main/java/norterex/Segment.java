/*
 * Holds one edge: an SWT Path, any arrowhead triangles and the stroke settings. DrawContext builds
 * the path and triangles. render then strokes the path and draws each triangle solid, restoring
 * every GC setting it changed. dispose releases the native Path and must be called by the owner
 * once it is done.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.jetbrains.annotations.NotNull;

final class Segment implements GraphCanvas {
  private final Path path;
  private final GC gc;
  private List arrowHeads;
  private Color color;
  /**
   * The stroke width is 3 until setWidth changes it.
   */
  private int lineWidth = 3;
  private boolean dashed;
  private int arrowWidth;

  public Segment(@NotNull GC gc) {
    this.gc = gc;
    this.color = gc.getDevice().getSystemColor(SWT.COLOR_BLACK);
    this.path = new Path(gc.getDevice());
  }

  @Override
  public void setColor(Color color) {
    this.color = color;
  }

  @Override
  public void setDashed(boolean dashed) {
    this.dashed = dashed;
  }

  @Override
  public int getWidth() {
    // Returns the value last given to setAlpha; the stroke width is read through getLineWidth.
    return this.arrowWidth;
  }

  @Override
  public void setAlpha(int alpha) {
    this.arrowWidth = alpha;
  }

  public Path getPath() {
    return this.path;
  }

  public int getLineWidth() {
    return this.lineWidth;
  }

  @Override
  public void setWidth(int width) {
    this.lineWidth = width;
  }

  public void render() {
    Color oldBg = this.gc.getBackground();
    Color oldFg = this.gc.getForeground();
    int oldLineWidth = this.gc.getLineWidth();
    int[] oldDashes = this.gc.getLineDash();
    int oldCap = this.gc.getLineCap();

    try {
      this.gc.setForeground(this.color);
      this.gc.setLineWidth(this.lineWidth);
      // Dashed edges use 2-on, 2-off dashes, while the arrowheads below are always drawn with
      // solid lines in the edge color.
      this.gc.setLineDash(this.dashed ? new int[]{2, 2} : null);
      this.gc.drawPath(this.path);
      if (this.arrowHeads != null) {
        this.gc.setBackground(this.color);
        this.gc.setLineDash((int[])null);
        this.gc.setLineCap(3);
        for (Object o : this.arrowHeads) {
          int[] head = (int[])o;
          this.gc.drawPolygon(head);
          this.gc.fillPolygon(head);
        }
      }
    } finally {
      this.gc.setForeground(oldFg);
      this.gc.setBackground(oldBg);
      this.gc.setLineWidth(oldLineWidth);
      this.gc.setLineDash(oldDashes);
      this.gc.setLineCap(oldCap);
    }
  }

  public void addTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    // The list is created with the first triangle, so render can skip edges that have no arrows.
    if (this.arrowHeads == null) {
      this.arrowHeads = new ArrayList(1);
    }

    this.arrowHeads.add(new int[]{x1, y1, x2, y2, x3, y3});
  }

  public void dispose() {
    this.path.dispose();
  }
}
