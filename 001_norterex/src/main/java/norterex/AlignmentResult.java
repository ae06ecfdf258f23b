/*
 * Immutable pair of an alignment score and the chunk slice that earned it.
 */
package norterex;

public class AlignmentResult {
  public final double score;

  public final DiffChunk range;

  public AlignmentResult(final double score_, final DiffChunk range_) {
    this.score = score_;
    this.range = range_;
  }
}
