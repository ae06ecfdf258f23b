/*
 * Immutable four-sided insets; the two-argument form repeats vertical for top and bottom and
 * horizontal for right and left, so Margins(4, 8) is 4, 8, 4, 8.
 */
package norterex;

public final class Margins
{
  public static final Margins EMPTY = new Margins( 0, 0, 0, 0 );

  public final int top;
  public final int right;
  public final int bottom;
  public final int left;

  public Margins( int vertical, int horizontal )
  {
    this( vertical, horizontal, vertical, horizontal );
  }

  public Margins( int top, int right, int bottom, int left )
  {
    this.top = top;
    this.right = right;
    this.bottom = bottom;
    this.left = left;
  }
}
