/*
 * Strategies that decide whether one placement of a chunk beats another. ChunkOptimizer passes the
 * neighbouring chunks as context, which the strategies shown here ignore.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChunkPreference
{
  // checks whether 'relChunk' is better than 'chunk'.
  boolean isBetter( @NotNull Chunk chunk, @NotNull Chunk relChunk, @Nullable Chunk prevChunk, @Nullable Chunk nextChunk );

  ChunkPreference startsLater = ( chunk, relChunk, l2start, l2end ) -> relChunk.getStart1() > chunk.getStart1() || relChunk.getStart2() > chunk.getStart2();

  ChunkPreference longerChunks = ( chunk, relChunk, l2start, l2end ) -> relChunk.getLength1() > chunk.getLength1() || relChunk.getLength2() > chunk.getLength2();

  ChunkPreference lengthThenStart = combine( longerChunks, startsLater );

  /**
   * If relChunk is longer on either side it wins; if chunk is longer on either side, relChunk
   * loses; otherwise the later start decides.
   */
  static ChunkPreference combine( ChunkPreference first, ChunkPreference second )
  {
    return ( chunk, relChunk, l2start, l2end ) ->
    {
      if ( first.isBetter( chunk, relChunk, l2start, l2end ) )
      {
        return true;
      }

      if ( first.isBetter( relChunk, chunk, l2start, l2end ) )
      {
        return false;
      }

      return second.isBetter( chunk, relChunk, l2start, l2end );
    };
  }
}
