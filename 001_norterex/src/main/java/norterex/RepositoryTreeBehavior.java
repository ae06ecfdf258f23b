/*
 * Renders repository tree nodes. Repository nodes get the repository image, and group nodes get an
 * enabled or disabled group image depending on the node state. Every node is labelled with its
 * name. render and createNodeView are the framework entry points; they cast the item to ValueNode
 * and delegate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepositoryTreeBehavior extends NodeRenderer {
    RepositoryTreeBehavior(RepositorySelector owner) {
    }

    public PaintableImage getItemStyle(@NotNull ValueNode item, @NotNull NodeStateQuery v) {
        return ((RepositoryTreeNode) item.requireValue()).repository != null ? TreeImages.REPOSITORY : v.isEnabled() ? TreeImages.GROUP_ENABLED : TreeImages.GROUP_DISABLED;
    }

    public void fillLabel(@NotNull ValueNode item, @NotNull NodeStateQuery v, @NotNull StyledTextSink out) {
        out.getLogger(((RepositoryTreeNode) item.requireValue()).getName());
    }

    @Override
    public void render(@NotNull TreeNode item, @NotNull NodeStateQuery v, @NotNull StyledTextSink out) {
        fillLabel((ValueNode) item, v, out);
    }

    @Override
    public PaintableImage createNodeView(@NotNull TreeNode item, @NotNull NodeStateQuery v) {
        return getItemStyle((ValueNode) item, v);
    }
}
