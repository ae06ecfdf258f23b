/*
 * Cuts one image into an equal grid of cells. The first two constructor arguments are the row and
 * column counts, and the image must divide evenly by them. The fields then hold the resulting cell
 * size in pixels. Example: a 64-wide, 32-high image with arguments 2 and 4 gives 16x16 cells, and
 * getCell(1, 3) starts at pixel 48, 16.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

public final class SpriteSheet
{
  static final Logger2 LOG = Log.getLogger( "rasterImageFactory" );

  final Image image;
  final int cellHeight;

  final int cellWidth;

  public SpriteSheet( int cellHeight, int cellWidth, @NotNull Image image )
  {
    Assertions.assertTrue( cellHeight > 0 );
    Assertions.assertTrue( cellWidth > 0 );
    final Rectangle bounds = image.getBounds();
    Assertions.assertTrue( bounds.height % cellHeight == 0 );
    Assertions.assertTrue( bounds.width % cellWidth == 0 );

    this.image = image;
    this.cellHeight = ( bounds.height / cellHeight );
    this.cellWidth = ( bounds.width / cellWidth );
  }

  public PaintableImage getCell( int row, int column )
  {
    final int cellOffsetHorizontal = column * cellWidth;
    final int cellOffsetVertical = row * cellHeight;
    return new SpriteSheetCell( this, cellOffsetHorizontal, cellOffsetVertical );
  }
}
