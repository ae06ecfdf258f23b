/*
 * Window over a base Sequence with 1-based inclusive bounds in base terms. equalAt takes 1-based
 * positions within the window and translates them to 0-based base indexes. An empty side has end =
 * start - 1.
 */
package norterex;

class SubSequence implements Sequence
{
  private final Sequence base;

  private int startX;
  private int startY;
  private int endX;
  private int endY;

  public SubSequence( Sequence base )
  {
    this.base = base;
    setWindow( 1, base.getLength1(), 1, base.getLength2() );
  }

  @Override
  public int getLength1()
  {
    return endX - startX + 1;
  }

  @Override
  public int getLength2()
  {
    return endY - startY + 1;
  }

  @Override
  public boolean equalAt( int one, int two )
  {
    if ( DiffSplitter.checksEnabled )
    {
      Assert.check( 1 <= one && one <= endX - startX + 1 );
    }
    if ( DiffSplitter.checksEnabled )
    {
      Assert.check( 1 <= two && two <= endY - startY + 1 );
    }

    // Window item 1 is base item startX, at 0-based index startX - 1; e.g. startX 4 and one 2 give
    // base index 4.
    return base.equalAt( startX + one - 2, startY + two - 2 );
  }

  /**
   * DiffSplitter moves this one object during recursion, so each caller must restore the window it
   * found.
   */
  public void setWindow( int startX, int endX, int startY, int endY )
  {
    if ( DiffSplitter.checksEnabled )
    {
      Assert.check( 0 <= startX && startX <= endX + 1 );
      Assert.check( endX <= base.getLength1() );

      Assert.check( 0 <= startY && startY <= endY + 1 );
      Assert.check( endY <= base.getLength2() );
    }

    this.startX = startX;
    this.endX = endX;
    this.startY = startY;
    this.endY = endY;
  }

  public int getStartX()
  {
    return startX;
  }

  public int getEndX()
  {
    return endX;
  }

  public int getStartY()
  {
    return startY;
  }

  public int getEndY()
  {
    return endY;
  }
}
