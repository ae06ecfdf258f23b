package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * {@link LayoutContext} adapter for {@link GraphLayouter} used in commit list builder.
 *
 * @see CommitListBuilder#build
 */
public class CollapseAwareAdapter implements LayoutContext {
  private final Set collapsedNodes;

  public CollapseAwareAdapter(@NotNull Set nodesToCollapse) {
    // Copied, so later changes to the caller's set do not affect the layout.
    collapsedNodes = new HashSet<>(nodesToCollapse);
  }

  @Override
  @NotNull
  public LayoutInfo infoOf(Object vertex) {
    final GraphLayoutNode layoutInfo = ((GraphVertex) vertex).getLayoutInfo();
    return layoutInfo;
  }

  @Override
  public List parentsOf(Object vertex) {
    List children = ((GraphVertex) vertex).getChildren();
    // Single-child nodes are never trimmed.
    if (collapsedNodes.contains(vertex) && children.size() >= 2) {
      // A collapsed node with several children keeps only its first one
      children = children.subList(0, 1);
    }
    return children;
  }

  @Override
  public Long positionOf(Object vertex) {
    return ((GraphVertex) vertex).getSortKey();
  }
}
