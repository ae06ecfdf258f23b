/*
 * Presents LogCommitEntry objects to a LayoutContext: layout info, a sort key as position, and as
 * parents a fresh list of the entry's getChildren elements, each cast to LogCommitEntry, so any
 * other element type fails the cast.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class TreeNodeAdapter implements LayoutContext {
  @NotNull
  public LayoutInfo infoOf(Object v) {
    GraphLayoutNode node = ((LogCommitEntry) v).getLayoutInfo();
    return node;
  }

  public List<LogCommitEntry> parentsOf(final Object v) {
    List<LogCommitEntry> nodes = new ArrayList<>();
    for (AbstractCommitNode child : (List<AbstractCommitNode>)((LogCommitEntry) v).getChildren()) {
      nodes.add((LogCommitEntry)child);
    }
    return new ArrayList<>(nodes);
  }

  public Long positionOf(final Object v) {
    return ((LogCommitEntry) v).getSortKey();
  }
}
