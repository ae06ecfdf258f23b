/*
 * Normalizes a list of change chunks by trimming, merging and sliding them along their neighbours.
 * optimize trims index pairs at chunk edges for which the EditQuery's isInsertion holds, then
 * merges touching chunks. It then slides each chunk toward lower indexes and lets the preference
 * pick its position, repeats the slide toward higher indexes over a reversed list, and trims once
 * more. Sliding can absorb a neighbour, so each pass builds a fresh list whose last element serves
 * as the previous chunk.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ChunkOptimizer
{
  private final ChunkPreference preference;
  private final EditQuery sequence;
  private final CancellationChecker canceller;

  /**
   * Input must be ordered and disjoint on both sides. Chunks touching on both sides are joined and
   * keep the first one's text; e.g. [2-4 : 5-6] and [5-7 : 7-9] become [2-7 : 5-9].
   */
  public static List mergeAdjacent( List chunks )
  {
    List result = new ArrayList();

    Iterator it = chunks.iterator();
    while ( it.hasNext() )
    {
      Chunk chunk = (Chunk) it.next();

      if ( result.isEmpty() )
      {
        result.add( chunk );
      }
      else
      {
        Chunk lastChunk = (Chunk) result.get( result.size() - 1 );
        Assert.check( lastChunk.getEnd1() < chunk.getStart1() );
        Assert.check( lastChunk.getEnd2() < chunk.getStart2() );

        if ( lastChunk.getEnd1() + 1 == chunk.getStart1() && lastChunk.getEnd2() + 1 == chunk.getStart2() )
        {
          result.remove( result.size() - 1 );
          result.add( new Chunk( lastChunk.getText(), lastChunk.getStart1(), chunk.getEnd1(), lastChunk.getStart2(), chunk.getEnd2() ) );
        }
        else
        {
          result.add( chunk );
        }
      }
    }
    return result;
  }


  public ChunkOptimizer( EditQuery sequence, ChunkPreference preference )
  {
    this( sequence, preference, CancellationChecker.NONE );
  }


  public ChunkOptimizer( EditQuery sequence, ChunkPreference preference, CancellationChecker canceller )
  {
    Assert.checkNotNull( sequence );

    this.sequence = sequence;
    this.preference = preference;

    this.canceller = canceller;
  }

  public List optimize( List changes ) throws DiffCancelledException
  {
    if ( changes.isEmpty() )
    {
      // Returns an immutable empty list, so callers must not add to the result in this case.
      return Collections.emptyList();
    }

    changes = trimCommon( changes );
    changes = mergeAdjacent( changes );

    List sliding = new ArrayList( changes.size() );

    for ( int i = 0; i < changes.size(); i++ )
    {
      Chunk chunk = this.get( changes, i );

      Chunk next = null;

      if ( i < changes.size() - 1 )
      {
        next = this.get( changes, i + 1 );
      }

      // next is the unslid following chunk, while previous is read from sliding, so it may already
      // have moved or merged.
      slideForward( chunk, next, sliding );
    }

    changes = sliding;
    sliding = new ArrayList( changes.size() );

    // Walking the reversed list makes slideBackward build its output last-to-first; reversing
    // again at the end restores ascending order.
    List slidingRev = CollectionUtils.reversedCopy( changes );

    for ( int i = 0; i < slidingRev.size(); i++ )
    {
      Chunk chunk = this.get( slidingRev, i );

      Chunk next = null;
      if ( i < slidingRev.size() - 1 )
      {
        next = this.get( slidingRev, i + 1 );
      }

      slideBackward( chunk, next, sliding );
    }

    changes = trimCommon( CollectionUtils.reversedCopy( sliding ) );
    return changes;
  }

  /**
   * Shifts chunk toward lower indexes while the EditQuery checks on the item before and the last
   * item of each non-empty side pass, and keeps the position the preference favours. If the slide
   * reaches the previous chunk on both sides, the merged chunk is offered; when accepted, previous
   * is removed and the slide restarts with the merged chunk. Exactly one chunk is appended to
   * list.
   */
  private void slideForward( Chunk chunk, @Nullable Chunk next, List list ) throws DiffCancelledException
  {
    Chunk best;
    while ( true )
    {
      Chunk previous = getLast( list );
      // -1 without a previous chunk lets the slide reach index 0.
      int prevEnd1 = previous != null ? previous.getEnd1() : -1;
      int prevEnd2 = previous != null ? previous.getEnd2() : -1;

      best = chunk;
      Chunk candidate = Chunk.copy( best );

      Assert.check( candidate.getStart1() > prevEnd1 );
      Assert.check( candidate.getStart2() > prevEnd2 );
      Assert.check( candidate.getStart1() <= candidate.getEnd1() || candidate.getStart2() <= candidate.getEnd2() );

      // Neighbours must be separated by gaps of equal length on both sides.
      Assertions.assertTrue( previous == null || chunk.getStart1() - previous.getEnd1() == chunk.getStart2() - previous.getEnd2() );
      Assertions.assertTrue( next == null || next.getStart1() - chunk.getEnd1() == next.getStart2() - chunk.getEnd2() );

      // Stops once the candidate touches previous on either side; e.g. with prevEnd1 3 and start1
      // 6 it shifts to 5 and then 4.
      while ( candidate.getStart1() > prevEnd1 + 1 && candidate.getStart2() > prevEnd2 + 1 )
      {
        canceller.checkCancelled();

        if ( candidate.getStart1() <= candidate.getEnd1() && !sequence.isDeletion( candidate.getStart1() - 1, candidate.getEnd1() )
          || candidate.getStart2() <= candidate.getEnd2() && !sequence.isChange( candidate.getStart2() - 1, candidate.getEnd2() ) )
        {
          break;
        }

        Chunk.shift( candidate, -1 );
        // best changes only on a strict win, so on ties the position nearest the original start is
        // kept.
        if ( preference.isBetter( best, candidate, previous, next ) )
        {
          best = Chunk.copy( candidate );
        }
      }

      // The merged chunk keeps previous's text and spans from previous's start to the slid
      // candidate's end.
      if ( previous != null && candidate.getStart1() == prevEnd1 + 1 && candidate.getStart2() == prevEnd2 + 1 )
      {
        Chunk merged = new Chunk( previous.getText(), previous.getStart1(), candidate.getEnd1(), previous.getStart2(), candidate.getEnd2() );
        if ( preference.isBetter( chunk, merged, previous, next ) )
        {
          list.remove( list.size() - 1 );
          chunk = merged;
        }
        else
        {
          break;
        }
      }
      else
      {
        break;
      }
    }

    // Appends the original instance, which may be a merged chunk, when the best position did not
    // move.
    if ( best == chunk || Chunk.sameAs( best, chunk ) )
    {
      list.add( chunk );
    }
    else
    {
      list.add( best );
    }
  }

  private Chunk get( List sliding, int i )
  {
    return (Chunk) sliding.get( i );
  }

  /**
   * Mirror of slideForward for the reversed list: shifts toward higher indexes, bounded by the
   * start of the last added chunk, which lies later in the sequence. Without one, the bound is
   * getLeftCount and getRightCount. The preference receives next and previous swapped, so its
   * context arguments stay in sequence order.
   */
  private void slideBackward( Chunk chunk, @Nullable Chunk next, List list ) throws DiffCancelledException
  {
    Chunk best;
    while ( true )
    {
      canceller.checkCancelled();

      Chunk previous = getLast( list );
      int prevStart1 = previous != null ? previous.getStart1() : sequence.getLeftCount();
      int prevStart2 = previous != null ? previous.getStart2() : sequence.getRightCount();

      best = chunk;
      Chunk candidate = Chunk.copy( best );

      Assert.check( candidate.getEnd1() < prevStart1 );
      Assert.check( candidate.getEnd2() < prevStart2 );
      Assert.check( candidate.getStart1() <= candidate.getEnd1() || candidate.getStart2() <= candidate.getEnd2() );
      Assertions.assertTrue( next == null || chunk.getStart1() - next.getEnd1() == chunk.getStart2() - next.getEnd2() );
      Assertions.assertTrue( previous == null || previous.getStart1() - chunk.getEnd1() == previous.getStart2() - chunk.getEnd2() );

      while ( candidate.getEnd1() < prevStart1 - 1 && candidate.getEnd2() < prevStart2 + 1 )
      {
        canceller.checkCancelled();

        if ( candidate.getStart1() <= candidate.getEnd1() && !sequence.isDeletion( candidate.getStart1(), candidate.getEnd1() + 1 )
          || candidate.getStart2() <= candidate.getEnd2() && !sequence.isChange( candidate.getStart2(), candidate.getEnd2() + 1 ) )
        {
          break;
        }

        Chunk.shift( candidate, 1 );

        if ( preference.isBetter( best, candidate, next, previous ) )
        {
          best = Chunk.copy( candidate );
        }
      }

      if ( previous != null && candidate.getEnd1() + 1 == prevStart1 && candidate.getEnd2() + 1 == prevStart2 )
      {
        // previous lies later in the sequence here, so the merged chunk runs from the candidate's
        // start to previous's end.
        Chunk merged = new Chunk( previous.getText(), candidate.getStart1(), previous.getEnd1(), candidate.getStart2(), previous.getEnd2() );
        if ( preference.isBetter( chunk, merged, next, previous ) )
        {
          list.remove( list.size() - 1 );
          chunk = merged;
        }
        else
        {
          break;
        }
      }
      else
      {
        break;
      }
    }

    if ( best == chunk || Chunk.sameAs( best, chunk ) )
    {
      list.add( chunk );
    }
    else
    {
      list.add( best );
    }
  }

  private Chunk getLast( List chunks )
  {
    return chunks.size() > 0 ? (Chunk) chunks.get( chunks.size() - 1 ) : null;
  }

  /**
   * Shrinks each chunk from both ends while both sides are non-empty and isInsertion holds for the
   * paired indexes. Unchanged chunks are reused as they are. E.g. [2-5 : 3-6], where only the pair
   * (2,3) passes, becomes [3-5 : 4-6].
   */
  private List trimCommon( List chunks ) throws DiffCancelledException
  {
    List result = new ArrayList();

    for ( Object o : chunks )
    {
      Chunk chunk = (Chunk) o;
      int startX = chunk.getStart1();
      int endX = chunk.getEnd1();

      int startY = chunk.getStart2();
      int endY = chunk.getEnd2();

      while ( startX <= endX && startY <= endY )
      {
        canceller.checkCancelled();
        if ( !sequence.isInsertion( startX, startY ) )
        {
          break;
        }

        startX += 1;
        startY += 1;
        canceller.checkCancelled();
      }

      while ( startX <= endX && startY <= endY )
      {
        canceller.checkCancelled();
        if ( !sequence.isInsertion( endX, endY ) )
        {
          break;
        }

        endX -= 1;
        endY -= 1;
        canceller.checkCancelled();
      }

      // Both sides empty means every pair was trimmed; the Chunk constructor would reject such a
      // range.
      if ( startX > endX && startY > endY )
      {
        continue;
      }

      if ( startX == chunk.getStart1() && endX == chunk.getEnd1() && startY == chunk.getStart2() && endY == chunk.getEnd2() )
      {
        result.add( chunk );
      }
      else
      {
        result.add( new Chunk( chunk.getText(), startX, endX, startY, endY ) );
      }
    }

    return result;
  }
}
