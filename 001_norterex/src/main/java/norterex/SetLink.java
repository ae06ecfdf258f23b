package norterex;

/**
 * Link to a {@link DisjointSetNode}.
 */
class SetLink {
  /** Creation-index of the node. */
  final int index;
  /** The linked node. */
  final DisjointSetNode node;

  /**
   * The index is the node's creation index and is never changed.
   */
  public SetLink(int set, DisjointSetNode node) {
    this.index = set;
    this.node = node;
  }

  @Override
  public String toString() {
    return node.toString();
  }
}
