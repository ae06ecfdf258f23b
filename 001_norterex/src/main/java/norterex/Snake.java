/*
 * Holds the grid corners of the last snake found, with start no greater than end on each axis;
 * reset zeroes it, and set checks ranges only when checks are enabled.
 */
package norterex;

class Snake
{
  private int startX;
  private int startY;
  private int endX;
  private int endY;

  public int getStartX()
  {
    return startX;
  }

  public int getStartY()
  {
    return startY;
  }

  public int getEndX()
  {
    return endX;
  }

  public int getEndY()
  {
    return endY;
  }

  public void reset()
  {
    startX = 0;
    startY = 0;

    endX = 0;
    endY = 0;
  }

  public void set( int startX, int startY, int endX, int endY )
  {
    if ( DiffSplitter.checksEnabled )
    {
      Assert.check( 0 <= startX && startX <= endX );
      Assert.check( 0 <= startY && startY <= endY );
    }

    this.startX = startX;
    this.startY = startY;
    this.endX = endX;
    this.endY = endY;
  }
}
