package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies the icon and the styled text of the nodes of a tree view from its node renderer.
 */
final class TreeCellModel implements CellIconProvider {
  private final AbstractNodeTree view;
  private final NodeRenderer renderer;

  TreeCellModel(@NotNull AbstractNodeTree view, @NotNull NodeRenderer renderer) {
    this.view = view;
    this.renderer = renderer;
  }

  @Override
  @Nullable
  public PaintableImage getIcon(@NotNull Object element) {
    TreeNode node = (TreeNode) element;
    // Each call gets a new DualCheck for this node, so no state is carried from one row to the
    // next.
    return renderer.createNodeView(node, new DualCheck(view, node));
  }

  /**
   * The text does not depend on the selection.
   */
  @Override
  public void collectText(@NotNull Object obj, boolean selected, @NotNull StyledTextSink sink) {
    TreeNode node = (TreeNode) obj;
    // Same renderer and state as the icon, so icon and text stay consistent.
    renderer.render(node, new DualCheck(view, node), sink);
  }

  @Override
  public boolean isMirrored() {
    // The style bit is read on every call, so it follows the tree's current style.
    return (view.getTree().getStyle() & SWT.RIGHT_TO_LEFT) != 0;
  }
}
