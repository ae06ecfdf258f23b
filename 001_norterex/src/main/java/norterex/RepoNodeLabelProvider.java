/*
 * Adapts a NodeTextRenderer to the tree's label-provider interface for RepoNode rows. Images,
 * styled labels, tooltips and plain text all come from the renderer, and styled labels also
 * receive the panel's itemsByKey map. The panel builds one of these as its nodeRenderer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepoNodeLabelProvider implements TreeLabelProvider<RepoNode> {

    final NodeTextRenderer textRenderer;
    final RepoTreePanel owner;

    RepoNodeLabelProvider(RepoTreePanel owner, NodeTextRenderer textRenderer) {
        this.owner = owner;
        this.textRenderer = textRenderer;
    }

    @Nullable
    public PaintableImage getImage(RepoNode node, NodeStateQuery state)
    {
        return textRenderer.getImage(node, state);
    }

    public void renderTooltip(RepoNode node, NodeStateQuery state, StyledTextSink sink)
    {
        textRenderer.render(node, state, sink, this.owner.itemsByKey);
    }

    public void showTooltip(RepoNode node, StyledTextSink sink)
    {
        // Wraps the renderer's tooltip output in a tooltip-kind styled writer tagged
        // "repositories". The cast assumes the writer hands a ValueSink to the callback.
        StyledTextWriter.render(
            ComponentKind.tooltip,
            null, "repositories",
            sink, target -> textRenderer.renderTooltip(node, (ValueSink) target));
    }

    @NotNull
    public String describe(RepoNode node)
    {
        // Returns the text the renderer appends to an empty builder; NodeTree and accessibility
        // descriptions rely on this.
        StringBuilder stringbuilder = new StringBuilder();
        textRenderer.getText(node, stringbuilder);
        String text = stringbuilder.toString();
        return text;
    }

}
