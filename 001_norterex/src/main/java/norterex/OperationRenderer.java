package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders output-view nodes using each node's own icon and text.
 */
public final class OperationRenderer extends NodeRenderer {
  @Nullable
  public PaintableImage getIcon(@NotNull OutputNode node, @NotNull NodeStateQuery state) {
    if (node == null)
      nullArgument(0);
    if (state == null)
      nullArgument(1);
    return node.getImage();
  }

  public void describe(@NotNull OutputNode node, @NotNull NodeStateQuery state, @NotNull StyledTextSink sink) {
    if (node == null)
      nullArgument(2);
    if (state == null)
      nullArgument(3);
    if (sink == null)
      nullArgument(4);
    node.render(sink);
  }

  /**
   * Any node that is not an OutputNode throws ClassCastException here and in createNodeView.
   */
  @Override
  public void render(@NotNull TreeNode node, @NotNull NodeStateQuery state, @NotNull StyledTextSink sink) {
    describe((OutputNode)node, state, sink);
  }

  @Override
  @Nullable
  public PaintableImage createNodeView(@NotNull TreeNode node, @NotNull NodeStateQuery state) {
    return getIcon((OutputNode)node, state);
  }

  /**
   * Indexes 2 to 4 from describe map to argument positions 0 to 2.
   */
  private static void nullArgument(int i) {
    Object[] os = new Object[1];
    switch (i) {
      default:
        os[0] = "0";
        break;
      case 1:
      case 3:
        os[0] = "1";
        break;
      case 4:
        os[0] = "2";
        break;
    }
    String s = String.format("Argument %s for @NotNull parameter must not be null", os);
    throw new IllegalArgumentException(s);
  }
}
