/*
 * Renders line text onto a GC: LineBuffer is set up with tab size, line width and the renderer's
 * space and tab symbols, and emitText treats x as a character offset, maps it to a pixel location
 * and draws transparently.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class CaretDrawer extends LineBuffer {

  private final org.eclipse.swt.graphics.GC gc;
  private final StyledText text;

  public CaretDrawer(org.eclipse.swt.graphics.GC gc, StyledText text, int tabSize, int linesWidth) {
    super(tabSize, linesWidth, StyledTextRenderer.spaceSymbol, StyledTextRenderer.tabSymbol);

    this.gc = gc;
    this.text = text;
  }

  @Override
  protected void emitText(@NotNull String text, int x) {
    Point location = this.text.getLocationAtOffset(x);
    this.gc.drawString(text, location.x, location.y, true);
  }

}
