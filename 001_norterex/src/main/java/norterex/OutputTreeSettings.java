package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders the nodes of the output tree, each of which draws its own image and text.
 */
final class OutputTreeSettings extends NodeRenderer
{
    @Nullable
    @Override
    public PaintableImage createNodeView(@NotNull TreeNode node, @NotNull NodeStateQuery state)
    {
        // Every node in this tree must be an OutputNode; any other node fails the cast.
        return ((OutputNode) node).getImage();
    }

    @Override
    public void render(@NotNull TreeNode node, @NotNull NodeStateQuery state, @NotNull StyledTextSink sink)
    {
        ((OutputNode) node).render(sink);
    }
}
