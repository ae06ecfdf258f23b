/*
 * Graph node with a sort key and two-way child and parent links that are kept in step. Adding or
 * removing a child updates both this node's child list and the child's parent list, and readers
 * only get unmodifiable views. copyLinks rebuilds a copy's two lists by mapping each linked vertex
 * through a map of originals to copies.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class GraphVertex extends AbstractCommitNode {
  public abstract long getSortKey();

  /**
   * The old links in dst are dropped, and each link in src is replaced by its mapped copy, in the
   * same order. Only dst's own lists change, so links stay two-way only if every mapped vertex is
   * copied this way.
   */
  protected static void copyLinks(GraphVertex src, GraphVertex dst, Map<GraphVertex, GraphVertex> map) {
    copyMapped(src.children2, dst.children2, map);
    copyMapped(src.parents, dst.parents, map);
  }

  /**
   * <b>Not designed to be modified directly</b>:
   * <ul>
   *   <li>Read access: use {@link #getChildren()}</li>
   *   <li>Write access: use {@link #addChild(GraphVertex)} and {@link #removeChild(GraphVertex)}</li>
   * </ul>
   */
  private final List children2 = new ArrayList<>(1);
  private final List parents = new ArrayList<>(1);

  protected GraphVertex(@Nullable Object value) {
    super(value);
  }

  public final List getChildren() {
    return Collections.unmodifiableList(children2);
  }

  public final List getParents() {
    return Collections.unmodifiableList(parents);
  }

  @SuppressWarnings({"WeakerAccess", "unchecked"})
  protected void addChild(GraphVertex child) {
    // Adding the same child twice throws, so each child appears once and the parent list matches.
    if (children2.contains(child)) {
      throw new BugException(getId() + " " + child);
    }

    children2.add(child);
    child.parents.add(this);
  }

  @SuppressWarnings("unchecked")
  protected void removeChild(GraphVertex child) {
    Assertions.assertTrue(children2.contains(child));
    Assertions.assertTrue(child.parents.contains(this));

    // Both sides are removed together, so a parent and its child always agree about the link.
    children2.remove(child);
    child.parents.remove(this);
  }

  private static void copyMapped(Collection src, Collection dst, Map map) {
    dst.clear();
    for (Iterator it = src.iterator(); it.hasNext(); ) {
      GraphVertex srcChild = (GraphVertex)it.next();
      GraphVertex dstChild = (GraphVertex)Assertions.requireNotNull(map.get(srcChild));
      dst.add(dstChild);
    }
  }
}
