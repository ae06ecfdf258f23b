/*
 * Contract for building a graph from a cache delegate and factory.
 */
package norterex;

public interface GraphBuilder
{
  /**
  * Builds the graph.
  */
  boolean buildGraph( final int dlg, final NodeCacheDelegate callback, final GraphFactory graphFactory ) throws GitException;
}
