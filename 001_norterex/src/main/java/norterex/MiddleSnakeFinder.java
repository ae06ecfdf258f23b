/*
 * Finds a middle snake for a window by growing forward and backward paths one cost step at a time
 * until they overlap on a diagonal, then records that snake and returns the edit cost. If the cost
 * reaches maxCost first, it returns a zero-length snake at the furthest point either side reached.
 * Both paths and the Snake are owned by the finder and overwritten on every call, so getRange must
 * be read before the next search.
 */
package norterex;

class MiddleSnakeFinder
{
  private final ForwardPath forward;
  private final BackwardPath backward;

  private final Snake snake;
  private final int maxCost;
  private final CancellationChecker canceller;

  public MiddleSnakeFinder( int maxCost1, int maxCost2, int maxCost, CancellationChecker canceller )
  {
    this.maxCost = maxCost;
    this.canceller = canceller;

    this.forward = new ForwardPath( maxCost1, maxCost2 );
    this.backward = new BackwardPath( maxCost1, maxCost2 );
    this.snake = new Snake();
  }

  public Snake getRange()
  {
    return snake;
  }

  public int findMiddleSnake( Sequence sequence ) throws DiffCancelledException
  {
    snake.reset();

    forward.extend( sequence );
    backward.extend( sequence );

    int limit1 = sequence.getLength1();
    int limit2 = sequence.getLength2();
    int delta = limit1 - limit2;

    // A full path needs at most length1 + length2 steps, so the halves meet by half of that,
    // rounded up; e.g. 3 and 4 give 4.
    int halfCost = (int) Math.ceil( ( (double) sequence.getLength1() + (double) sequence.getLength2() ) / 2 );

    for ( int cost = 0; cost <= halfCost; cost++ )
    {
      int minK = Integer.MAX_VALUE;
      int maxK = Integer.MIN_VALUE;

      // extend forward paths
      for ( int diagonal = delta >= 0 ? cost : -cost; delta >= 0 ? diagonal >= -cost : diagonal <= cost; diagonal += delta >= 0 ? -2 : 2 )
      {
        // These track only the diagonals actually visited before any break, for
        // finishWithBestSnake.
        minK = Math.min( minK, diagonal );
        maxK = Math.max( maxK, diagonal );

        canceller.checkCancelled();


        forward.advance( sequence, cost, diagonal );
        // Overlap is possible only on diagonals the backward search reached at cost - 1, delta ±
        // (cost - 1).
        if ( withinBand( delta, diagonal, cost ) )
        {
          if ( forwardDominates( diagonal ) )
          {
            recordSnake( snake, forward, diagonal );
            // Forward finishing at this cost gives an odd total of 2 * cost - 1 edits.
            return 2 * cost - 1;
          }
        }

        // end of grid, won't change anymore
        if ( forward.getY( diagonal ) > limit2 || forward.getX( diagonal ) > limit1 )
        {
          break;
        }
      }

      int minK2 = Integer.MAX_VALUE;
      int maxK2 = Integer.MIN_VALUE;

      // extend backward paths
      for ( int diagonal = ( delta >= 0 ? -cost : cost ) + delta; delta >= 0 ? diagonal <= cost + delta : diagonal >= -cost + delta; diagonal += delta >= 0 ? 2 : -2 )
      {
        minK2 = Math.min( minK2, diagonal );
        maxK2 = Math.max( maxK2, diagonal );

        canceller.checkCancelled();

        backward.advance( sequence, cost, diagonal );
        // Forward already covers -cost..cost at this cost, so these are the diagonals where
        // overlap can occur.
        if ( withinBounds( diagonal, cost ) )
        {
          if ( forwardDominates( diagonal ) )
          {
            recordSnake( snake, backward, diagonal );
            return 2 * cost;
          }
        }


        // end of grid, won't change anymore
        if ( backward.getY( diagonal ) < 0 || backward.getX( diagonal ) < 0 )
        {
          break;
        }
      }

      // At the limit the search settles for the best partial path instead of continuing.
      if ( cost >= maxCost )
      {
        return finishWithBestSnake( sequence, cost, delta, minK, maxK, minK2, maxK2 );
      }
    }

    Assert.check( false );

    return 0;
  }

  private boolean forwardDominates( int diagonal )
  {
    return forward.getX( diagonal ) >= backward.getX( diagonal );
  }

  /**
   * Uses the forward and the backward diagonal that covered the most distance and places a
   * zero-length snake at whichever got further; ties go to the backward path.
   */
  private int finishWithBestSnake( Sequence sequence, int cost, int delta, int minK, int maxK, int minK2, int maxK2 )
  {
    int bestK = bestDiagonal( minK, maxK, delta >= 0 ? -1 : +1, forward );
    int bestK2 = bestDiagonal( minK2, maxK2, delta >= 0 ? +1 : -1, backward );

    int bestForward = forward.remaining( bestK );
    int bestBackward = backward.remaining( bestK2 );

    if ( bestForward > bestBackward )
    {
      // forward path got further
      int x = forward.getX( bestK );
      int y = forward.getY( bestK );

      snake.set( x, y, x, y );
      return 2 * cost - 1;
    }
    else
    {
      int x = backward.getX( bestK2 );
      int y = backward.getY( bestK2 );

      if ( x < 0 || y < 0 )
      {
        backward.render( sequence, -cost + delta, cost + delta );
      }

      snake.set( x, y, x, y );
      return 2 * cost;
    }
  }

  /**
   * Scans from one end in steps of 2 and keeps the first diagonal with the strictly largest
   * remaining, so ties favour the starting end. If none exceeds 0, it returns minK.
   */
  private static int bestDiagonal( int minK, int maxK, int direction, DiagonalPath path )
  {
    int best = minK;
    int bestLen = 0;

    for ( int diagonal = direction > 0 ? minK : maxK; direction > 0 ? diagonal <= maxK : diagonal >= minK; diagonal += direction > 0 ? 2 : -2 )
    {
      int remaining = path.remaining( diagonal );
      if ( remaining > bestLen )
      {
        best = diagonal;
        bestLen = remaining;
      }
    }
    return best;
  }

  /**
   * The saved start and the stored point differ only by the snake, and min/max orders them for
   * both directions, since the backward snake runs toward lower x.
   */
  private static void recordSnake( final Snake snake, final DiagonalPath path, final int diagonal )
  {
    int startX = Math.min( path.getX( diagonal ), path.getPosition() );
    int startY = Math.min( path.getY( diagonal ), path.getSnakeStartY() );

    int endX = Math.max( path.getX( diagonal ), path.getPosition() );
    int endY = Math.max( path.getY( diagonal ), path.getSnakeStartY() );

    snake.set( startX, startY, endX, endY );
  }


  private static boolean withinBand( final int delta, final int diagonal, final int cost )
  {
    return diagonal >= delta - ( cost - 1 ) && diagonal <= delta + ( cost - 1 );
  }

  private static boolean withinBounds( final int diagonal, final int cost )
  {
    if ( diagonal < -cost || diagonal > cost )
    {
      return false;
    }

    return true;
  }
}
