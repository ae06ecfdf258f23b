/*
 * Toolbar item that acts as a separator, a fixed gap or a stretchable spacer for style 0, 1 or 2.
 * Only style 0 paints anything: a vertical line centred in the item. In a menu, every style
 * becomes a separator.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

final class ConnectorLine extends ToolbarItem {
  private final int style;
  final Toolbar parent;

  ConnectorLine(final Toolbar parent, final int style) {
    this.parent = parent;
    this.style = style;
  }

  @Override
  public String toString() {
    return (style == 2) ? "<-->" : ((style == 0) ? "|" : "[ ]");
  }

  @Override
  public void measure(@NotNull final GC gc, final int zoomPercents) {
    if (style == 1) {
      // Sizes are multiplied by zoomPercents; style 1 is 25 by 10 on a horizontal toolbar and 10
      // by 25 otherwise.
      preferredWidth = ((parent.horizontal ? 25 : 10) * zoomPercents);
      preferredHeight = ((parent.horizontal ? 10 : 25) * zoomPercents);
    }
    else {
      preferredWidth = 10 * zoomPercents;
      preferredHeight = 10 * zoomPercents;
    }
  }

  @Override
  public boolean isStretchable() {
    return style == 2;
  }

  @Override
  public void paint(@NotNull final GC gc, final boolean hover, final boolean pressed, final int borderWidth, final
      Color borderColor, final Color startColor, final Color endColor) {
    if (style != 0) {
      return;
    }
    final int x = this.left + this.width / 2;
    // Both line ends are inset by the item padding times the border width.
    final int vMargin = this.parent.getItemPadding() * borderWidth;
    final Color foreground = gc.getForeground();
    gc.setForeground(borderColor);
    Toolbar.drawVerticalLine(gc, x, this.top + vMargin, this.top + this.height - vMargin);
    // Restores the caller's foreground colour.
    gc.setForeground(foreground);
  }

  @Override
  public void apply(final MenuBuilder menu) {
    menu.markSeparatorNeeded();
  }
}
