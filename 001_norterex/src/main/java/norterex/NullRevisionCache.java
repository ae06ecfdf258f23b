/*
 * Revision cache that stores nothing and always reports no snapshot, whatever paths are given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NullRevisionCache implements RevisionCache
{
  @Nullable
  @Override
  public ViewSnapshot findRevision( @NotNull RepoPaths paths ) { return null; }

  @Override
  public void storeRevision( @NotNull RepoPaths paths, @Nullable ViewSnapshot view ) {}
}
