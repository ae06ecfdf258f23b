/*
 * Immutable bundle of six SWT colors for drawing: normal and selected foreground and background, a
 * focus border and a shadow.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public final class ColorScheme
{
  public final Color foreground;
  public final Color background;
  public final Color selectionForeground;
  public final Color selectionBackground;
  public final Color focusBorder;
  public final Color shadow;

  /**
   * All six arguments are marked not-null, and the fields are final, so swapping any color means
   * building a new scheme.
   */
  public ColorScheme(@NotNull Color foreground, @NotNull Color background, @NotNull Color selectionForeground, @NotNull Color selectionBackground, @NotNull Color focusBorder, @NotNull Color shadow)
  {
    this.foreground = foreground;
    this.background = background;
    this.selectionForeground = selectionForeground;
    this.selectionBackground = selectionBackground;
    this.focusBorder = focusBorder;
    this.shadow = shadow;
  }
}
