package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provides side-by-side lines and filtered comparisons.
 *
 * @see TwoSidedLines
 * @see NormalizedLineComparison
 */
public interface TwoSidedLinesFactory extends TwoSidedLines {

  /**
   * Creates a comparison for the normalizer.
   *
   * @param normalizer the normalizer
   * @return the comparison
   */
  @NotNull
  NormalizedLineComparison createComparison(@NotNull WhitespaceNormalizer normalizer);

}
