/*
 * Recursive divide-and-conquer diff. It finds a middle snake in the current window, reports equal
 * runs to the sink, and recurses on the windows before and after the snake. A single SubSequence
 * serves as a moving window over the whole input, so each level saves and restores its bounds.
 * Window positions are 1-based, while sink indexes are 0-based.
 */
package norterex;

public class DiffSplitter
{
  /**
   * Read once when the class loads; gates the costlier checks in DiagonalHistory, Snake and
   * SubSequence.
   */
  public static final boolean checksEnabled = DebugFlags.isExpensiveCheckEnabled();

  private final Sequence sequence;
  private final RangeSink sink;
  private final MiddleSnakeFinder finder;

  public DiffSplitter( Sequence sequence, RangeSink sink, int maxCost, CancellationChecker canceller )
  {
    Assert.check( maxCost >= 2 );

    this.sequence = sequence;
    this.sink = sink;
    // The finder's path arrays are sized for the full input once and reused for every smaller
    // window.
    this.finder = new MiddleSnakeFinder( sequence.getLength1(), sequence.getLength2(), maxCost, canceller );
  }


  public void run() throws DiffCancelledException
  {
    SubSequence data = new SubSequence( sequence );
    diffRecursive( data );
  }

  private void diffRecursive( SubSequence sequence ) throws DiffCancelledException
  {
    int length1 = sequence.getLength1();
    int length2 = sequence.getLength2();

    if ( length1 < 1 || length2 < 1 )
    {
      return;
    }


    int cost = finder.findMiddleSnake( sequence );


    // A cost of -1 comes from an overlap at cost 0, meaning the whole window is one equal run.
    if ( cost <= 0 )
    {
      emitRange( sequence, 1, length1, 1, length2 );
      return;
    }

    int startX = finder.getRange().getStartX();
    int startY = finder.getRange().getStartY();
    int endX = finder.getRange().getEndX();
    int endY = finder.getRange().getEndY();


    // Snake coordinates are grid points, so its items are startX+1..endX. E.g. for sides "ab" and
    // "axb" the snake is (1,2)-(2,3): pairs 1/1 and 2/3 are marked, leaving item 2 of side two
    // unmatched.
    if ( cost == 1 ) // simply one add / remove
    {
      if ( length2 == length1 + 1 )                                     // l1 is not changed
      {
        emitRange( sequence, 1, startX, 1, startY - 1 );                // emit before mid snake
        emitRange( sequence, startX + 1, endX, startY + 1, endY );      // emit after mid snake
      }
      else if ( length1 == length2 + 1 )                                // l2 is not changed
      {
        emitRange( sequence, 1, startX - 1, 1, startY );                // emit before mid snake
        emitRange( sequence, startX + 1, endX, startY + 1, endY );      // emit after mid snake
      }
      else
      {
        Assert.check( false );
      }
      return;
    }


    // The saved bounds let the finally block restore the window even when a recursive call is
    // cancelled; the caller then reads these same bounds.
    int savedStartX = sequence.getStartX();
    int savedStartY = sequence.getStartY();
    int savedEndX = sequence.getEndX();
    int savedEndY = sequence.getEndY();

    try
    {
      // Calculate before Snake
      sequence.setWindow( savedStartX, savedStartX + startX - 1, savedStartY, savedStartY + startY - 1 );
      diffRecursive( sequence );

      sequence.setWindow( savedStartX, savedEndX, savedStartY, savedEndY );
      // The snake's equal items start one past its start point on each side.
      emitRange( sequence, startX + 1, endX, startY + 1, endY );

      // Calculate after Snake
      sequence.setWindow( savedStartX + endX - 1 + 1, savedEndX, savedStartY + endY - 1 + 1, savedEndY );
      diffRecursive( sequence );
    }
    finally
    {
      sequence.setWindow( savedStartX, savedEndX, savedStartY, savedEndY );
    }
  }

  /**
   * Window item p maps to base position windowStart + p - 1, then to 0-based by subtracting 1;
   * e.g. window start 5 with items 2..3 gives indexes 5..6. Both sides must have equal length, and
   * empty ranges are skipped.
   */
  private void emitRange( SubSequence sequence, int startX, int endX, int startY, int endY )
  {
    Assert.check( endX - startX == endY - startY );
    if ( startX > endX || startY > endY )
    {
      return;
    }

    for ( int i = 0; i < endX - startX; i++ )
    {
      Assert.check( sequence.equalAt( startX + i, startY + i ) );
    }

    int l1start = sequence.getStartX() + startX - 1;
    int l1end = sequence.getStartX() + endX - 1;

    int l2start = sequence.getStartY() + startY - 1;
    int l2end = sequence.getStartY() + endY - 1;

    sink.markRange( l1start - 1, l1end - 1, l2start - 1, l2end - 1 );
  }
}
