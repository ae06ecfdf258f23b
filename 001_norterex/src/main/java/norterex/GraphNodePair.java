/*
 * Identifies a directed link between two layout cells for set lookups.
 */
package norterex;

public class GraphNodePair {
  private final GraphLayoutNode source;
  private final GraphLayoutNode target;

  protected GraphNodePair(GraphLayoutNode source, GraphLayoutNode target) {
    this.source = source;
    this.target = target;
  }

  @Override
  public boolean equals(Object o) {
    // Exact class match, so subclasses never equal a GraphNodePair.
    if(o != null && o.getClass() == GraphNodePair.class) {
      GraphNodePair other = (GraphNodePair)o;
      // Both cells are compared by reference and order matters, so (a, b) and (b, a) are unequal
      // even though XOR gives them the same hash.
      return other.source == this.source && other.target == this.target;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return this.source.hashCode() ^ this.target.hashCode();
  }
}
