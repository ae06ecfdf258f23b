/*
 * Reverse half of the middle-snake search. It walks from the bottom-right corner of the edit grid
 * toward the origin and stores, per diagonal, the smallest x reached. Diagonals are centred on
 * length1 - length2, the diagonal through the end corner.
 */
package norterex;

final class BackwardPath extends DiagonalPath
{
  private int diagonal2;
  private int length1;
  private int length2;


  public BackwardPath( int maxCost1, int maxCost2 )
  {
    super( new DiagonalHistory( maxCost1 + maxCost2 ) );
  }


  @Override
  protected int choosePrevious( DiagonalHistory history, int k, int maxCost )
  {
    // Moves up from diagonal k+1 (x one less) at the lower band edge or when k+1 is nearer the
    // origin; at the upper edge, or otherwise, it keeps x from k-1.
    if ( k - diagonal2 != maxCost && ( k - diagonal2 == -maxCost || history.get( k + 1 ) <= history.get( k - 1 ) ) )
    {
      return history.get( k + 1 ) - 1;
    }
    else
    {
      return history.get( k - 1 );
    }

  }

  @Override
  protected int followSnake( Sequence sequence, int x, int y )
  {
    while ( x > 0 && y > 0 && sequence.equalAt( x, y ) )
    {
      x -= 1;
      y -= 1;
    }

    return x;
  }

  @Override
  protected void initialize( Sequence sequence, DiagonalHistory history )
  {
    this.length1 = sequence.getLength1();
    this.length2 = sequence.getLength2();
    this.diagonal2 = length1 - length2;

    history.setBase( diagonal2 );
    // At cost 0 the upper-edge branch reads this slot, so the first advance starts exactly at the
    // corner (length1, length2).
    history.set( diagonal2 - 1, length1 );
  }

  @Override
  public int remaining( int diagonal )
  {
    // Counts the x and y steps already covered from the end corner.
    return length1 - getX( diagonal ) + length2 - getY( diagonal );
  }
}
