/*
 * Contract for deciding whether a commit graph, or a graph source backed by a repository, is
 * accepted, with a shared instance that accepts nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeAcceptor extends RefLabelProvider {
  /**
   * Acceptor that accepts nothing.
   */
  NodeAcceptor DEFAULT = new NoOpNodeAcceptor();

  boolean accepts(@NotNull CommitGraph source, boolean submodulesOnly);

  boolean accepts(@NotNull GraphSource source, @NotNull Repository6 repository, boolean submodulesOnly, boolean stashes) throws SourceException, RepositoryException;
}
