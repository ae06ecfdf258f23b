/*
 * Adapts RepositoryTreeNode values to the TreeSync call in buildTree. Children come from each
 * node's own list, and nodes are matched to values by name through compareNullable. needsUpdate
 * swaps in the value only when it is a different object and reports whether it did. The generic
 * overrides cast and delegate to the typed methods.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class RepositoryTreeContent implements TreeModelAdapter {
    RepositoryTreeContent(RepositorySelector owner) {
    }

    @Override
    @NotNull
    public List getChildren(@NotNull TreeNode parent) {
        RepositoryTreeNode node = (RepositoryTreeNode) ((ValueNode) parent).getValue();
        // A node without a value is given no children.
        List result = node != null ? node.getChildren() : List.of();
        return result;
    }

    @NotNull
    public TreeNode createNode(@NotNull RepositoryTreeNode value) {
        return new ValueNode(value);
    }

    public boolean setNodeValue(@NotNull TreeNode item, @NotNull RepositoryTreeNode value) {
        ValueNode node = (ValueNode) item;
        if (node.getValue() == value) {
            return false;
        }
        node.setValue(value);
        return true;
    }

    public int compareNodes(@NotNull TreeNode item, @NotNull RepositoryTreeNode key) {
        return Comparators.compareNullable(((RepositoryTreeNode) ((ValueNode) item).requireValue()).name, key.name);
    }

    @Override
    public int compare(@NotNull TreeNode item, @NotNull Object key) {
        return compareNodes(item, (RepositoryTreeNode) key);
    }

    @Override
    public boolean needsUpdate(@NotNull TreeNode item, @NotNull Object value) {
        return setNodeValue(item, (RepositoryTreeNode) value);
    }

    @Override
    @NotNull
    public TreeNode createNode(@NotNull Object value) {
        return createNode((RepositoryTreeNode) value);
    }
}
