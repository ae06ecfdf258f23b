/*
 * Filter with a painter source and an enabled flag; by default accepts rejects every commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface BranchFilter {
  DotPainter getSource();

  boolean isEnabled();

  default boolean accepts(@NotNull Commit2 twig, ValueSink sink) {
    return false;
  }
}
