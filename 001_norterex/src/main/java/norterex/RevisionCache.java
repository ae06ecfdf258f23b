/*
 * Lookup and store of view snapshots per repository path set; create returns the null
 * implementation, so nothing is kept.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RevisionCache
{
  @Nullable
  ViewSnapshot findRevision( final @NotNull RepoPaths repositories );

  void storeRevision( final @NotNull RepoPaths repositories, @Nullable final ViewSnapshot view );

  static RevisionCache create() { return new NullRevisionCache(); }
}
