/*
 * Base for renderers of one node type. createNodeView may return an image or null, render writes a
 * node's styled text into a sink based on its state, and the presenter is null unless a subclass
 * overrides getPresenter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NodeRenderer<T extends TreeNode> {
    protected NodeRenderer() {
    }

    @Nullable
    public abstract PaintableImage createNodeView(@NotNull T node, @NotNull NodeStateQuery state);

    public abstract void render(@NotNull T node, @NotNull NodeStateQuery state, @NotNull StyledTextSink sink);

    protected void checkNodeArgs(@NotNull TreeNode node, @NotNull StyledTextSink sink) {
    }

    @Nullable
    public SelectionState getPresenter() {
        return null;
    }
}
