/*
 * Node acceptor that rejects everything and contributes nothing. Both accepts overloads return
 * false, no refs are collected, and the label and decoration lookups return null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NoOpNodeAcceptor implements NodeAcceptor {
  @Override
  public boolean accepts(final @NotNull CommitGraph source, final boolean submodulesOnly) {
    return false;
  }

  @Override
  public boolean accepts(final @NotNull GraphSource source, final @NotNull Repository6 repository, final boolean submodulesOnly, final boolean stashes) {
    return false;
  }

  /**
   * Adds nothing to the consumer, so callers get no refs from this acceptor.
   */
  @Override
  public void collectRefs(final @NotNull GraphSource source, final @NotNull NodeRegistry consumer) {
  }

  @Override
  @Nullable
  public Titled getRefLabel(final @NotNull RepoPaths repositoryPaths, final @NotNull ExtendedRefListener refListener) {
    return null;
  }

  @Nullable
  @Override
  public RefRootKind getRefDecoration(final @NotNull RepoPaths repositoryPaths, final @NotNull NodeRef ref) {
    return null;
  }
}
