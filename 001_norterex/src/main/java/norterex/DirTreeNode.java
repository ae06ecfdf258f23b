/*
 * Abstract directory-tree node keyed by an FsPath, whose subclasses supply an optional revision, a
 * list of file entries and a list of child nodes. Name lookups binary-search those lists, so each
 * list must be sorted by name in the order of itemOrder or childOrder, and verifySorted checks
 * this across the subtree. walk visits the subtree relative to a root and hands each processed
 * node's entries and children to a TreeWalker. Children go through one shared TreeNodeIterable,
 * whose nodes field is reset before every process call.
 */
package norterex;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DirTreeNode {
  /**
   * Orders entries by the name of getPath2, with Comparators.compareNullable handling null names;
   * findEntry's binary search is only correct on lists kept in this order.
   */
  static final Comparator itemOrder =
      (Comparator<DirTreeFileEntry>)(o1, o2) -> Comparators.compareNullable(o1.getPath2().getName(), o2.getPath2().getName());
  /**
   * Orders child nodes by path name, the order findChild's binary search needs.
   */
  static final Comparator childOrder =
      Comparator.comparing((DirTreeNode o) -> o.path.getName());

  final FsPath path;

  @Nullable
  protected abstract DirEntry getRevision();

  @Nullable
  protected abstract List getEntries();

  @Nullable
  protected abstract List getChildren();

  protected DirTreeNode(@NotNull FsPath path) {
    this.path = path;
  }

  @Override
  public String toString() {
    DirEntry r = getRevision();
    return path.toString() + (r != null ? ": " + r : "");
  }

  public final FsPath getPath() {
    return path;
  }

  @Nullable
  final DirTreeFileEntry findEntry(@NotNull String name) {
    List nodes = getEntries();
    if (nodes == null) {
      return null;
    }
    int p = CollectionUtils.binarySearchBy(nodes, (ToIntFunction<DirTreeFileEntry>)o -> o.getPath2().getName().compareTo(name));
    return p >= 0 ? (DirTreeFileEntry)nodes.get(p) : null;
  }

  @Nullable
  final DirTreeNode findChild(@NotNull String name) {
    List children = getChildren();
    if (children == null) {
      return null;
    }
    // The key function returns the sign of child name versus target, so the search moves left on a
    // positive value and right on a negative one.
    int p = CollectionUtils.binarySearchBy(children, (ToIntFunction<DirTreeNode>)o -> o.path.getName().compareTo(name));
    return p >= 0 ? (DirTreeNode)children.get(p) : null;
  }

  /**
   * Skips with continu any node that is neither strictly under root nor satisfies
   * root.isUnderOrSame(path). For the latter, the walker sees the node pre-order together with its
   * parent's revision r, and any result other than continu ends this node there. Children are
   * walked with this node's revision as their r. Only terminate from a child stops the remaining
   * siblings.
   */
  final WalkResult walk(@NotNull FsPath root, TreeWalker o, @Nullable DirEntry r, @NotNull TreeNodeIterable modifiedNodes, @NotNull WalkOrder order) {
    boolean isAtRoot = root.isUnderOrSame(path);
    if (!path.isStrictlyUnder(root) && !isAtRoot) {
      return WalkResult.continu;
    }

    List entries = getEntries();
    // The walker gets a read-only view, so it cannot reorder the list the binary searches depend
    // on; a missing list becomes an empty one.
    List entries2 = entries != null ? Collections.unmodifiableList(entries) : Collections.emptyList();
    List children = getChildren();
    DirEntry nodeRevision = getRevision();

    if (isAtRoot) {
      // Set right before the call because child walks overwrite the same shared object.
      modifiedNodes.nodes = children;
      WalkResult q = o.process(path, nodeRevision, r, entries2, modifiedNodes, WalkOrder.preOrder);
      if (q != WalkResult.continu) {
        return q;
      }
    }

    if (children != null) {
      for (Object aChildren : children) {
        DirTreeNode child = (DirTreeNode)aChildren;
        WalkResult q = child.walk(root, o, nodeRevision, modifiedNodes, order);
        if (q == WalkResult.terminate) {
          return q;
        }
      }
    }

    // The post-order call runs for every node that passed the filter, and its result is ignored.
    if (order == WalkOrder.preAndPostOrder) {
      modifiedNodes.nodes = children;
      o.process(path, nodeRevision, r, entries2, modifiedNodes, WalkOrder.preAndPostOrder);
    }

    return WalkResult.continu;
  }

  /**
   * Each adjacent pair must compare strictly less, so a duplicate name fails the assertion as well
   * as a misordered one.
   */
  void verifySorted() {
    List entries = getEntries();
    if (entries != null) {
      for (int i = 0; i < entries.size() - 1; i++) {
        DirTreeFileEntry a = (DirTreeFileEntry)entries.get(i);
        DirTreeFileEntry b = (DirTreeFileEntry)entries.get(i + 1);
        Assertions.assertTrue(itemOrder.compare(a, b) < 0);
      }
    }

    List children = getChildren();
    if (children != null) {
      for (int i = 0; i < children.size() - 1; i++) {
        DirTreeNode a = (DirTreeNode)children.get(i);
        DirTreeNode b = (DirTreeNode)children.get(i + 1);
        Assertions.assertTrue(childOrder.compare(a, b) < 0);
      }
      for (Object aChildren : children) {
        DirTreeNode child = (DirTreeNode)aChildren;
        child.verifySorted();
      }
    }
  }
}
