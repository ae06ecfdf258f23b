/*
 * Renderer for the ignore-file tree: every node gets the same image, and only IgnoreEntry nodes
 * write text, through describe, so a composite root shows no text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IgnoreTreeProvider extends NodeRenderer {
    final PaintableImage paintable;

    IgnoreTreeProvider(IgnoreEditDialog dialog, PaintableImage paintable) {
        this.paintable = paintable;
    }

    @Override
    public PaintableImage createNodeView(@NotNull TreeNode node, @NotNull NodeStateQuery getter) {
        return this.paintable;
    }

    @Override
    public void render(@NotNull TreeNode node, @NotNull NodeStateQuery getter, @NotNull StyledTextSink sink) {
        if (node instanceof IgnoreEntry) {
            ((IgnoreEntry)node).describe(sink);
        }

    }
}
