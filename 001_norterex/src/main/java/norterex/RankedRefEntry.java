/*
 * Candidate ref together with its optional disjoint-set origin and an order rank that RankedRefSet
 * compares.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RankedRefEntry {

  @NotNull final CommitRef3 handle;
  @Nullable final DisjointSetNode origin;
  final int order;

  /**
   * Scratch flag that RankedRefSet.prune resets and sets.
   */
  boolean marked;

  RankedRefEntry(@NotNull CommitRef3 handle, @Nullable DisjointSetNode origin, int order) {
    this.handle = handle;
    this.origin = origin;
    this.order = order;
  }

  @Override
  public String toString() {
    return handle.getFullName();
  }

}
