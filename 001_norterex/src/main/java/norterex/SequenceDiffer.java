/*
 * Diffs two line sequences. DiffSplitter reports equal runs through markRange, which sets the
 * matching entries of oldStates and newStates to "equal" via the LineSource index mapping. diff
 * then hands both state arrays to ChunkBuilder, with this object as the ChunkFactory. createStates
 * makes a fresh array filled with "different".
 */
package norterex;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SequenceDiffer
  implements ChunkFactory, RangeSink
{
  private final Sequence hashes;
  private final LineSource sequences;

  /**
   * markRange updates these arrays in place.
   */
  private final String[] oldStates;
  private final String[] newStates;

  private final int costLimit;


  private final CancellationChecker canceller;

  public static String[] createStates( int size )
  {
    String[] r = new String[ size ];
    Arrays.fill( r, "different" );
    return r;
  }

  public SequenceDiffer( Sequence hashes, LineSource sequences, CancellationChecker canceller )
  {
    // With no cost limit, the finder never settles for a partial snake.
    this( hashes, sequences, Integer.MAX_VALUE, canceller );
  }


  public SequenceDiffer( Sequence hashes, LineSource sequences, int costLimit, CancellationChecker canceller )
  {
    Assert.checkNotNull( hashes );
    Assert.checkNotNull( sequences );

    this.hashes = hashes;
    this.sequences = sequences;
    this.oldStates = checkStates( sequences.getFirstLines() );
    this.newStates = checkStates( sequences.getSecondLines() );
    this.costLimit = costLimit;
    this.canceller = canceller;
  }


  @Override
  public void markRange( int startX, int endX, int startY, int endY )
  {
    for ( int i = startX; i <= endX; i++ )
    {
      // Each index may be marked only once; a second mark fails this check.
      Assert.check( !isEqual( oldStates[ sequences.mapFirstIndex( i ) ] ) );
      oldStates[ sequences.mapFirstIndex( i ) ] = "equal";
    }

    for ( int i = startY; i <= endY; i++ )
    {
      Assert.check( !isEqual( newStates[ sequences.mapSecondIndex( i ) ] ) );
      newStates[ sequences.mapSecondIndex( i ) ] = "equal";
    }
  }

  @Override
  public boolean isEqual( @NotNull String flag )
  {
    return "equal".equals( flag );
  }

  /**
   * Returns null for an equal flag; otherwise the four ints become start1, end1, start2, end2 of
   * the chunk, in that order.
   */
  @Override
  public Chunk createChunk( int l1start, int l1end2, int l2end2, int l2Start, @NotNull String flag )
  {
    if ( isEqual( flag ) )
    {
      return null;
    }
    return new Chunk( flag, l1start, l1end2, l2end2, l2Start );
  }


  public List diff() throws DiffCancelledException
  {
    // run must complete first because it fills the state arrays. A second call would re-mark
    // indexes that are already equal and fail the check in markRange.
    new DiffSplitter( hashes, this, costLimit, canceller ).run();

    return ChunkBuilder.buildChunks( oldStates, newStates, this );
  }

  /**
   * Rejecting null entries here means isEqual and markRange never see null.
   */
  private static String[] checkStates( String[] states )
  {
    for ( String state : states )
    {
      Assertions.requireNotNull( state );
    }
    return states;
  }
}
