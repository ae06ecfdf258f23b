/*
 * Iterates the nodes that walk last stored; each iterator call snapshots them as TreePathEntry
 * path and revision pairs, so later resets do not affect it, and a null list yields an empty
 * iterator.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TreeNodeIterable implements Iterable {
  @Nullable
  List nodes;

  @Override
  @NotNull
  public Iterator iterator() {
    List refNodes = new ArrayList();
    if (nodes != null) {
      for (Object node : nodes) {
        DirTreeNode n = (DirTreeNode)node;
        refNodes.add(new TreePathEntry(n.path, n.getRevision()));
      }
    }
    Iterator iterator = refNodes.iterator();
    return iterator;
  }
}
