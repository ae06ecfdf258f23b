package norterex;

/**
 * Equality is by identity of both cells, not by their equals, while the hash combines their
 * hashCode values.
 */
public class NodePair2 {
  private final GraphLayoutNode source;
  private final GraphLayoutNode target;

  protected NodePair2(GraphLayoutNode source, GraphLayoutNode target) {
    this.source = source;
    this.target = target;
  }

  @Override
  public boolean equals(Object o) {
    // Exact class match, so subclasses never equal a NodePair2.
    if(o != null && o.getClass() == NodePair2.class) {
      NodePair2 other = (NodePair2)o;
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
