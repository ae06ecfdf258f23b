package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Alters the parent relationships of commits, together with an {@link AncestorProcessor}.
 */
public interface ParentRewriter {

  /**
   * Returns the {@link AncestorProcessor} to use to process the specified
   * commit ID. If {@code null} is returned, no {@link AncestorProcessor}
   * should be used on this ID.
   *
   * @param id the commit ID
   * @return the {@link AncestorProcessor} to use for the specified commit
   */
  @Nullable
  AncestorProcessor processorFor(@NotNull Sha1Digest id);

  /**
   * Rewrites the parents of the specified commit.
   *
   * @param commit the commit to rewrite
   */
  void rewrite(@NotNull CommitNode commit);
}
