/*
 * Forward half of the middle-snake search: starts at the origin and records, per diagonal, the
 * largest x reached, following runs of equal items toward the bottom-right corner.
 */
package norterex;

class ForwardPath extends DiagonalPath
{
  public ForwardPath( int maxCost1, int maxCost2 )
  {
    super( new DiagonalHistory( maxCost1 + maxCost2 ) );
  }

  @Override
  protected int choosePrevious( DiagonalHistory history, int k, int maxCost )
  {
    // Moves down from diagonal k+1 (same x) at the lower band edge or when k+1 got further;
    // otherwise moves right from k-1 (x plus one).
    if ( k == -maxCost || k != maxCost && history.get( k - 1 ) < history.get( k + 1 ) )
    {
      // down
      return history.get( k + 1 );
    }
    else
    {
      // right
      return history.get( k - 1 ) + 1;
    }
  }

  @Override
  protected int followSnake( Sequence sequence, int x, int y )
  {
    while ( x < sequence.getLength1() && y < sequence.getLength2() && sequence.equalAt( x + 1, y + 1 ) )
    {
      x += 1;
      y += 1;
    }

    return x;
  }

  @Override
  protected final void initialize( Sequence sequence, DiagonalHistory history )
  {
    // With diagonal 1 holding x 0, the cost-0 step on diagonal 0 takes the down branch and starts
    // at (0,0).
    history.set( 1, 0 );
  }

  @Override
  public int remaining( int diagonal )
  {
    // Counts the x and y steps taken from the origin.
    return getX( diagonal ) + getY( diagonal );
  }
}
