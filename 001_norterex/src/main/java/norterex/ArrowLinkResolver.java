/*
 * Resolves what sits under a point in a graph row. An arrow segment in the given lane yields the
 * node at its far end if that node is selected, and null otherwise. Any other lane position falls
 * back to the text renderer's link lookup.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/**
 * Resolves links in graph rows; an arrow resolves to the node it points to if that node is selected.
 */
public class ArrowLinkResolver implements LinkIdResolver {

  public Object resolveArrowLink(AbstractCommitNode node, int x, int y,
      ItemTextRenderer linkProvider, @NotNull GraphView view, @NotNull LinkSelectionModel selectionModel, int index) {
    // Check if it's an Arrow
    final Pair edge = node.getLayoutInfo().findAtLane(index);
    // An up arrow resolves to the edge's source node and a down arrow to its target. Segments that
    // are not arrows fall through to the text-link lookup below.
    if (edge != null) {
      final SegmentType segmentType = (SegmentType)edge.second;
      final GraphEdge arrowEdge = (GraphEdge)edge.first;
      if (segmentType == SegmentType.ARROW_UP) {
        final AbstractCommitNode arrowNode = (AbstractCommitNode)arrowEdge.getFrom().getValue();
        if (selectionModel.isSelected(arrowNode)) {
          return arrowNode;
        }
        else {
          return null;
        }
      }
      else if (segmentType == SegmentType.ARROW_DOWN) {
        final AbstractCommitNode arrowNode = (AbstractCommitNode)arrowEdge.getTo().getValue();
        if (selectionModel.isSelected((arrowNode))) {
          return arrowNode;
        }
        else {
          return null;
        }
      }
    }

    // The y argument is ignored and the lookup is made at the row's vertical middle, so a row
    // height of 20 gives y = 10.
    final int rowHeight = view.getRowHeight();
    return linkProvider.getLinkAt(node, new Point(x, rowHeight / 2));
  }

  @Override
  public Object getLinkId(GraphItem item, int x, int y, ItemTextRenderer provider, @NotNull GraphView view,
      @NotNull LinkSelectionModel selection, int index) {
    return resolveArrowLink((AbstractCommitNode)item, x, y, provider, view, selection, index);
  }

}
