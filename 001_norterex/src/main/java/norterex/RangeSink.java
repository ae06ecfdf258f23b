package norterex;

/**
 * Bounds are inclusive, 0-based line indices.
 */
public interface RangeSink
{
  // receives a run of items that are equal in both sequences
  void markRange( int localStart1, int localEnd1, int localStart2, int localEnd2 );
}
