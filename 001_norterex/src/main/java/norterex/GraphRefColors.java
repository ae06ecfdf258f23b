/*
 * Chooses colors for reference labels and dot painters for commit nodes, reading five theme colors
 * once in the constructor. getColorFor and styleFor each walk an ordered list of cases and return
 * the first match. create is the SymbolFactory entry point and simply hands a graph node to
 * styleFor.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Maps references and commit nodes to properties.
 */
public final
class GraphRefColors implements NodeColorSource, SymbolFactory {
  private final Color tagColor;
  private final Color localBranchColor;
  private final Color remoteBranchColor;
  private final Color otherBranchColor;
  private final Color refBorderColor;

  public GraphRefColors(final @NotNull ThemeColorProvider colors) {
    tagColor = colors.getColor("graph.tag");
    localBranchColor = colors.getColor("graph.branch.local");
    remoteBranchColor = colors.getColor("graph.branch.remote");
    otherBranchColor = colors.getColor("graph.branch.other");
    refBorderColor = colors.getColor("graph.ref.border");
  }

  @Override
  public Color getColorFor(final GraphRefLabel ref) {
    // File version items always take the tag color. Every other label must be a BranchRow, or the
    // cast throws ClassCastException.
    if (ref instanceof FileVersionItem) {
      return tagColor;
    }

    final BranchRow branched = (BranchRow)ref;
    if (branched.isTag()) {
      return tagColor;
    }

    // Checked after tags, so a remote tag still gets the tag color. Non-tag refs are colored
    // remote first, then local branch, then other.
    if (branched.isRemote()) {
      return remoteBranchColor;
    }

    if (branched.getRef().isBranch()) {
      return localBranchColor;
    }

    return otherBranchColor;
  }

  @Override
  public Color getDefaultColor() {
    return refBorderColor;
  }

  /**
   * Precedence is commit ref, then work item, then the extra filter's painter; only a node with
   * none of these falls back to the hollow (merge) or plain dot. Example: a merge node with a
   * commit ref gets CROSS_DOT even if it also has a work item.
   */
  @NotNull
  public DotPainter styleFor(final @NotNull CommitNode node) {
    final boolean merge = node.isMerge();

    if (node.getCommitRef() != null) {
      final DotPainter painter = merge
        ? DotPainter.CROSS_DOT
        : DotPainter.SQUARE_DOT;
      assert painter != null;
      return painter;
    }

    if (node.getWorkItem() != null) {
      final DotPainter painter = DotPainter.ARROW_DOT;
      assert painter != null;
      return painter;
    }

    final BranchFilter filter = node.getExtra();
    if (filter != null) {
      final DotPainter borderStyle = filter.getSource();
      assert borderStyle != null;
      return borderStyle;
    }

    final DotPainter painter = merge
      ? DotPainter.HOLLOW_DOT
      : DotPainter.PLAIN_DOT;
    assert painter != null;
    return painter;
  }

  @Override
  @NotNull
  public DotPainter create(@NotNull final GraphNode3 node) {
    // Throws ClassCastException for nodes that are not a CommitNode.
    return styleFor((CommitNode)node);
  }
}
