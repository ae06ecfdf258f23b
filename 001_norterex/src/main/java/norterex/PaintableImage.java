/*
 * Drawable image of fixed size; anchorHeight is the line height it may be centered in, as
 * SpriteSheetCell does.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

public interface PaintableImage
{
  void paint( int x, int y, int anchorHeight, @NotNull GC gc );

  int getWidth();

  int getHeight();
}
