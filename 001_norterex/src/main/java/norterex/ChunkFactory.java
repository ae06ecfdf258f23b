package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns runs of line states into chunks; see {@link ChunkBuilder}.
 */
public interface ChunkFactory
{
  /**
   * True for a state that pairs the two sides instead of starting a chunk.
   */
  boolean isEqual( @NotNull String flag );

  /**
   * Bounds are inclusive; null for a run that is no change.
   */
  @Nullable
  Chunk createChunk( int start1, int end1, int start2, int end2, @NotNull String flag );
}
