package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provides two line sources for side-by-side display.
 *
 * @see TextLines
 */
public interface TwoSidedLines {

  /**
   * Returns the left lines.
   *
   * @return the left lines
   */
  @NotNull
  TextLines getLeftLines();

  /**
   * Returns the right lines.
   *
   * @return the right lines
   */
  @NotNull
  TextLines getRightLines();

}
