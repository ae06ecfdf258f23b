/*
 * Supplies graph colors and dot styles by wrapping a GraphRefColors scheme. The default color and
 * every dot style come from the scheme. The tag and other-branch colors are read once from the
 * theme at construction. create and styleFor both route to the scheme's styleFor.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Colors graph refs: LogBranchRow gets the scheme color, FileVersionItem the tag color, and
 * everything else the other-branch color.
 */
class GraphColorProvider implements NodeColorSource, SymbolFactory {

  @NotNull
  private final GraphRefColors source;
  private final Color tagColor;
  private final Color otherBranchColor;

  public GraphColorProvider(@NotNull GraphRefColors source, @NotNull ThemeColorProvider colorProvider) {
    this.source = source;

    tagColor = colorProvider.getColor("graph.tag");
    otherBranchColor = colorProvider.getColor("graph.branch.other");
  }

  @Override
  public Color getDefaultColor() {
    return source.getDefaultColor();
  }

  @Override
  public Color getColorFor(GraphRefLabel item) {
    // Only LogBranchRow refs are delegated to the source scheme.
    if (item instanceof LogBranchRow) {
      return source.getColorFor(item);
    }
    else if (item instanceof FileVersionItem) {
      return tagColor;
    }
    else {
      if (item == LogBuilder.NO_OP) {
        return otherBranchColor;
      }
      else {
        return otherBranchColor;
      }
    }
  }

  @NotNull
  public DotPainter styleFor(@NotNull AbstractCommitNode obj) {
    // The cast needs every node passed in to be a CommitNode; any other AbstractCommitNode fails
    // with a ClassCastException.
    final DotPainter style = source.styleFor((CommitNode) obj);
    return style;
  }

  @Override
  @NotNull
  public DotPainter create(@NotNull GraphNode3 obj) {
    return styleFor((AbstractCommitNode) obj);
  }
}
