package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Processes the ancestors of commits, so that only the wanted ancestors are followed.
 */
public interface AncestorProcessor {

  /**
   * Processes the ancestors of the specified commit.
   * <p/>
   * Implementations may cache information for later use in rewriting.
   *
   * @param node the node to rewrite with
   * @param ancestors the ancestors of the node
   * @return the new ancestors of the commit
   */
  Sha1Digest[] processAncestors(@NotNull CommitNode node, @NotNull Sha1Digest[] ancestors);
}
