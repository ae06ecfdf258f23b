package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Builds chunks from the line states of both sides. Lines in equal state pair up in order; the
 * lines between them form chunks, one per run of lines with the same flag, e.g. states
 * equal, different, different, equal on the left and equal, different, equal on the right give
 * the chunk 1-2 : 1-1.
 */
final class ChunkBuilder
{
  private ChunkBuilder()
  {
  }

  @NotNull
  static List buildChunks( @NotNull String[] states1, @NotNull String[] states2, @NotNull ChunkFactory factory )
  {
    List chunks = new ArrayList();
    int i = 0;
    int j = 0;
    while ( i < states1.length || j < states2.length )
    {
      // Past the end of a side its state counts as not equal, so the lines left on the other side
      // still form a chunk.
      boolean equal1 = i < states1.length && factory.isEqual( states1[ i ] );
      boolean equal2 = j < states2.length && factory.isEqual( states2[ j ] );
      if ( equal1 && equal2 )
      {
        i++;
        j++;
        continue;
      }

      // Equal lines pair up one to one, so an equal line on one side never faces the end of the
      // other.
      Assert.check( !equal1 || j < states2.length );
      Assert.check( !equal2 || i < states1.length );

      // The run takes the flag of the first side that has a changed line here.
      String flag = i < states1.length && !equal1 ? states1[ i ] : states2[ j ];
      // Both sides skip the same flag, so a run can be empty on one side; its end is then start -
      // 1, e.g. start2 3 gives 3 : 2.
      int start1 = i;
      while ( i < states1.length && flag.equals( states1[ i ] ) )
      {
        i++;
      }
      int start2 = j;
      while ( j < states2.length && flag.equals( states2[ j ] ) )
      {
        j++;
      }

      Chunk chunk = factory.createChunk( start1, i - 1, start2, j - 1, flag );
      // A null from the factory drops the run and the loop goes on after it.
      if ( chunk != null )
      {
        chunks.add( chunk );
      }
    }
    return chunks;
  }
}
