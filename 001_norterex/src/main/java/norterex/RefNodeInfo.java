/*
 * Describes one ref node of the graph, and collects commit ids from a list of such nodes.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefNodeInfo extends CommitNodeInfo, GraphItem {
  @Nullable
  String getLabel();

  @NotNull
  List getBranchRows();

  @Nullable
  Sha1Digest getTarget();

  /**
   * True for the node of the commit HEAD points to.
   */
  boolean isHead();

  /**
   * Every element must be a RefNodeInfo. Null ids are skipped and duplicates collapse, so the set
   * can be smaller than the list.
   */
  static Set collectRefs(List nodes) {
    Set refs = new HashSet();
    Iterator iter = nodes.iterator();

    while(iter.hasNext()) {
      RefNodeInfo node = (RefNodeInfo)iter.next();
      Sha1Digest id = node.getCommitId();
      if (id != null) {
        refs.add(id);
      }
    }

    return refs;
  }
}
