package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Exposes log commit entries and their nodes to a layout, sized by each entry's size.
 */
class TreeNodeAdapter implements LayoutContext<LogCommitEntry, Long, LayoutInfo> {
  @NotNull
  public LayoutInfo getRootNode(LogCommitEntry v) {
    BranchNode4 node = v.getNode();
    return node;
  }

  public List<LogCommitEntry> getChildren(final LogCommitEntry v) {
    // Every child node is cast to LogCommitEntry, so a child of another type fails with
    // ClassCastException.
    List<LogCommitEntry> nodes = new ArrayList<>();
    for (AbstractCommitNode child : (List<AbstractCommitNode>)v.getChildNodes()) {
      nodes.add((LogCommitEntry)child);
    }
    return new ArrayList<>(nodes);
  }

  public Long getSize(final LogCommitEntry v) {
    return v.getSize();
  }
}
