package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provides side-by-side lines and filtered comparisons.
 *
 * @see TwoSidedLines
 * @see LineComparison2
 */
public interface TwoSidedLinesFactory extends TwoSidedLines {

  /**
   * Creates a comparison for the normalizer.
   *
   * @param normalizer the normalizer
   * @return the comparison
   */
  @NotNull
  LineComparison2 createComparison(@NotNull WhitespaceNormalizer normalizer);

}
