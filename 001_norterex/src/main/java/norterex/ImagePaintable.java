/*
 * PaintableImage over a single SWT image. paint draws it at x, y and ignores anchorHeight, and the
 * size is read from the image bounds on each call. wrap returns null for a null image instead of a
 * wrapper.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImagePaintable implements PaintableImage
{
  private final Image image;

  @Nullable
  public static PaintableImage wrap( @Nullable Image image )
  {
    if ( image != null )
      return new ImagePaintable( image );

    return null;
  }

  public ImagePaintable( @NotNull Image image )
  {
    this.image = image;
  }

  @Override
  public void paint( int x, int y, int anchorHeight, @NotNull GC gc )
  {
    gc.drawImage( image, x, y );
  }

  @Override
  public int getWidth()
  {
    return image.getBounds().width;
  }

  @Override
  public int getHeight()
  {
    return image.getBounds().height;
  }
}
