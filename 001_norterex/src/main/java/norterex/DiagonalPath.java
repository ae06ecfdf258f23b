/*
 * Shared driver for one direction of the diagonal search. A subclass supplies how the start x on a
 * diagonal is chosen from its neighbours, how a snake of equal items is followed, and how the
 * history is seeded. extend must run for each new window before advance, which updates one
 * diagonal per call. getX and getY read the stored end point, with y = x - diagonal.
 */
package norterex;

abstract class DiagonalPath
{

  private final DiagonalHistory history;

  /**
   * Only the most recent advance is remembered, so recordSnake must read these right after the
   * matching call.
   */
  private int position;
  private int snakeStartY;


  protected abstract int choosePrevious( DiagonalHistory history, int k, int maxCost );

  protected abstract int followSnake( Sequence sequence, int x, int y );

  protected abstract void initialize( Sequence sequence, DiagonalHistory history );

  public abstract int remaining( int diagonal );

  protected DiagonalPath( DiagonalHistory history )
  {
    this.history = history;
  }

  public final int getX( int diagonal )
  {
    return history.get( diagonal );
  }

  public final int getY( int diagonal )
  {
    return history.get( diagonal ) - diagonal;
  }

  public final int getPosition()
  {
    return position;
  }

  public final int getSnakeStartY()
  {
    return snakeStartY;
  }


  /**
   * Saves the point reached before the snake is followed. recordSnake needs it to recover the
   * snake's extent.
   */
  public final void advance( Sequence sequence, int maxCost, int diagonal )
  {
    // Forward example: for diagonal 2 with chosen x 5, the snake starts at y 3; if items (6,4) and
    // (7,5) match, x 7 is stored.
    int x = choosePrevious( history, diagonal, maxCost );
    int y = x - diagonal;

    this.position = x;
    this.snakeStartY = y;

    x = followSnake( sequence, x, y );

    history.set( diagonal, x );
  }

  public final void extend( Sequence sequence )
  {
    initialize( sequence, history );
  }


  /**
   * Draws a (length2+1) by (length1+1) character grid and writes each reached point as its
   * diagonal number mod 9, skipping points outside the grid.
   */
  public final void render( Sequence sequence, int start, int end )
  {
    StringBuilder[] b = new StringBuilder[ sequence.getLength2() + 1 ];

    for ( int y = 0; y < b.length; y++ )
    {
      b[ y ] = new StringBuilder( sequence.getLength1() + 1 );
      b[ y ].append( '.' );
      for ( int x = 0; x < sequence.getLength1(); x++ )
      {

        b[ y ].append( y >= 1 && y <= sequence.getLength2() ? '*' : '.' );
      }
    }

    for ( int diagonal = start; diagonal <= end; diagonal++ )
    {
      int x = getX( diagonal );
      int y = getY( diagonal );

      if ( x < 0 || y < 0 || y >= b.length || x >= b[ y ].length() )
      {
        continue;
      }

      b[ y ].setCharAt( x, String.valueOf( Math.abs( diagonal % 9 ) ).charAt( 0 ) );
    }

  }
}
