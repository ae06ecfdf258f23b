/*
 * One cell of a SpriteSheet, located by pixel offsets into the shared image and drawn at the
 * sheet's cell size.
 */
package norterex;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

class SpriteSheetCell implements PaintableImage
{
  final int offsetX;
  final int offsetY;
  final SpriteSheet sheet;

  SpriteSheetCell( SpriteSheet sheet, int offset, int row )
  {
    this.sheet = sheet;
    this.offsetX = offset;
    this.offsetY = row;
  }

  @Override
  public void paint( int x, int y, int anchorHeight, @NotNull GC gc )
  {
    // Centers the cell vertically within anchorHeight. Example: with a 16-pixel cell, anchor 20
    // gives adjustment 2 and draws at y + 2, anchor 21 draws at y + 3, and anchor 10 draws at y -
    // 3.
    final int yCenterAdjustment = ( anchorHeight - sheet.cellHeight ) / 2;
    final int adjustedY = y + anchorHeight - sheet.cellHeight - yCenterAdjustment;
    // An SWTError from drawing is logged and dispatched instead of reaching the paint caller.
    try
    {
      gc.drawImage( sheet.image, offsetX, offsetY, sheet.cellWidth, sheet.cellHeight, x, adjustedY, sheet.cellWidth, sheet.cellHeight );
    }
    catch ( SWTError swtError )
    {
      SpriteSheet.LOG.error( "Failed to draw", swtError );
      UncaughtErrorLogger.dispatch( swtError );
    }
  }

  @Override
  public int getWidth()
  {
    return sheet.cellWidth;
  }

  @Override
  public int getHeight()
  {
    return sheet.cellHeight;
  }
}
