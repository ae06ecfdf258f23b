package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders the rows of a tree of {@link ValueNode}s by handing their values to a
 * {@link TreeLabelProvider}.
 */
final class TreeTableTooltipProvider extends NodeRenderer {
  private final TreeLabelProvider renderer;
  private final TooltipSettings tooltipSettings;

  TreeTableTooltipProvider(@NotNull TreeLabelProvider renderer, @NotNull TooltipSettings tooltipSettings) {
    this.renderer = renderer;
    this.tooltipSettings = tooltipSettings;
  }

  @Override
  @Nullable
  public PaintableImage createNodeView(@NotNull TreeNode node, @NotNull NodeStateQuery state) {
    return renderer.getImage(((ValueNode) node).getValue(), state);
  }

  @Override
  public void render(@NotNull TreeNode node, @NotNull NodeStateQuery state, @NotNull StyledTextSink sink) {
    renderer.renderTooltip(((ValueNode) node).getValue(), state, sink);
  }

  @Override
  protected void checkNodeArgs(@NotNull TreeNode node, @NotNull StyledTextSink sink) {
    if (tooltipSettings == TooltipSettings.ALWAYS) {
      renderer.showTooltip(((ValueNode) node).getValue(), sink);
    }
  }
}
