package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Chooses the dot painter for a commit from its lane position, segments and pairs.
 */
final class LaneTypeResolver implements SymbolFactory {
  @NotNull
  public DotPainter resolveLane(@NotNull GraphCommit commit) {
    List pairs = commit.getLinks();
    // Lane position takes precedence: below gives an arrow and above an empty dot, whatever the
    // segment count.
    if(commit.getLanePosition() == LanePosition.below) {
      DotPainter arrowDot = DotPainter.ARROW_DOT;
      return arrowDot;
    } else if(commit.getLanePosition() == LanePosition.above) {
      DotPainter emptyDot = DotPainter.EMPTY_DOT;
      return emptyDot;
    } else {
      // Bold only for a non-merge commit with more lane segments than pairs, such as 3 segments
      // with 2 pairs. The lane segments are the edges that end at the commit's row.
      if(countIncomingEdges(commit.getLayoutInfo()) > pairs.size() && !commit.isMerge()) {
        DotPainter boldDot = DotPainter.BOLD_DOT;
        return boldDot;
      } else {
        DotPainter plainDot = DotPainter.PLAIN_DOT;
        return plainDot;
      }
    }
  }

  private static int countIncomingEdges(@NotNull GraphLayoutNode layout) {
    int count = 0;
    for (Object edge : layout.getActiveView()) {
      if (((GraphEdge) edge).getTo() == layout) {
        count++;
      }
    }
    return count;
  }

  @Override
  @NotNull
  public DotPainter create(@NotNull GraphNode3 graphNode) {
    return resolveLane((GraphCommit) graphNode);
  }
}
