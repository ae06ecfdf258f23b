/*
 * Holds a repository path source with a depth asserted non-negative at construction, plus an
 * optional mutable label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IndexedRef
{
  protected IndexedRef( final @NotNull RepoPaths source, int depth )
  {
    Assertions.assertTrue( depth>=0 );
    this.source = source;
    this.depth = depth;
  }

  @NotNull final RepoPaths source;
  final int depth;

  @Nullable
  String label;
}
