/*
 * Holds a tab's label, optional control, painter and menu, plus its measured text extent and its
 * offset along the bar. TabBar calls measure before painting. paint and paintFrame use x as the
 * vertical coordinate, so tabs stack top to bottom.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

public final class Tab
{
  final String title;
  final Control control;
  @Nullable
  private final TabPainter painter;
  final MenuFiller menuProvider;
  private int textHeight;
  private int textWidth;
  private int x;
  boolean visible = true;

  public Tab(String title, @Nullable Control control, @Nullable TabPainter painter, @Nullable MenuFiller menuProvider)
  {
    // The title is padded with one space on each side, so the measured width includes the padding.
    this.title = " " + title + " ";
    this.control = control;
    this.painter = painter;
    this.menuProvider = menuProvider;
  }

  public void measure(GC gc)
  {
    Point size = gc.stringExtent(this.title);
    this.textHeight = size.y;
    this.textWidth = size.x;
  }

  public int getTextWidth()
  {
    return this.textWidth;
  }

  public int getX()
  {
    return this.x;
  }

  public void setX(int i)
  {
    this.x = i;
  }

  public void paint(GC gc, int width, int height, boolean selected)
  {
    // Centers the text vertically; for example, height 30 and text height 17 give (30-17+1)/2 = 7.
    int offset = (height - this.textHeight + 1) / 2;
    gc.drawString(this.title, 0, this.x + offset);
    if (this.painter != null)
    {
      // The painter gets the same top offset, with the width reduced by the centering offset.
      this.painter.paintContent(0, this.x, width - offset, height, gc, selected);
    }

  }

  public void paintFrame(GC gc, int width, int height)
  {
    // Width minus 1 keeps the right border inside the bar; the height is not reduced.
    gc.drawRectangle(0, this.x, width - 1, height);
  }
}
