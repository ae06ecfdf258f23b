package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of the disjoint-set data-structure.
 */
public final class DisjointSetNode {
  @NotNull
  private final DisjointSetNodeFactory factory;
  private final Object value;
  /** Link to this node, used by nodes which are united into this node's set. */
  private final SetLink link;
  /** Set size, only maintained on the representative node. */
  private int size;
  /** If null, this node is the representative of its set. */
  private SetLink parent;

  /**
   * Merges both sets. Both input nodes must be representatives of their sets.
   */
  public static DisjointSetNode union(@NotNull DisjointSetNode a, @NotNull DisjointSetNode b) {
    // Only representatives may be united; call findRoot first for other nodes.
    Assertions.assertTrue(a.parent == null);
    Assertions.assertTrue(b.parent == null);
    // The larger set becomes the representative.
    DisjointSetNode pa;
    DisjointSetNode pb;
    if (a.size >= b.size) {
      pa = a;
      pb = b;
    } else {
      pa = b;
      pb = a;
    }
    // Union by size keeps the trees shallow; on a tie a stays the representative.
    pb.parent = pa.link;
    pa.size += pb.size;
    return pa;
  }

  public DisjointSetNode(int set, @NotNull Object object, @NotNull DisjointSetNodeFactory factory) {
    this.value = object;
    this.link = new SetLink(set, this);
    this.factory = factory;
  }

  /**
   * Nodes must not be hashed or compared by value; using them as keys fails fast.
   */
  @Override
  public int hashCode() {
    throw new BugException();
  }

  @Override
  public boolean equals(Object obj) {
    throw new BugException();
  }

  @Override
  public String toString() {
    if (parent != null) {
      return parent.node.value + "<=" + value;
    } else {
      return value.toString();
    }
  }

  /**
   * The index of the set's representative, used as the identity of the set.
   */
  public int getRootIndex() {
    SetLink root = findRoot();
    return root != null ? root.index : link.index;
  }

  @NotNull
  public DisjointSetNodeFactory getFactory() {
    return factory;
  }

  /**
   * Returns the link to the representative node of this set, or null if this node is the representative.
   */
  @Nullable
  private SetLink findRoot() {
    if (parent == null) {
      return null;
    }
    if (parent.node.parent != null) {
      /* We compress non-direct child-node references. */
      parent = Assertions.assertNotNull(parent.node.findRoot());
    }
    return parent;
  }
}
