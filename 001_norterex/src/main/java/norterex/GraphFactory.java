/*
 * Contract for creating a commit graph, which may throw GitException.
 */
package norterex;

public interface GraphFactory
{
  CommitGraph createGraph() throws GitException;
}
