package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Adapts a tree of values to the tree sync: each tree node is a {@link ValueNode} holding one
 * value, and the children and their order come from the provider.
 */
final class NodeModel implements TreeModelAdapter {
  private final NodeChildrenProvider provider;

  NodeModel(@NotNull NodeChildrenProvider provider) {
    this.provider = provider;
  }

  @Override
  @NotNull
  public List getChildren(@NotNull TreeNode node) {
    // Children are sorted with the provider's own comparator, the same one compare uses, so the
    // order and the matching agree.
    Object value = ((ValueNode) node).getValue();
    // A node without a value has no children.
    return value != null ? CollectionUtils.sortedCopy(provider.getChildren(value), provider) : List.of();
  }

  @Override
  @NotNull
  public TreeNode createNode(@NotNull Object model) {
    return new ValueNode(model);
  }

  /**
   * Values are compared by identity; an unchanged value is not set again.
   */
  @Override
  public boolean needsUpdate(@NotNull TreeNode node, @NotNull Object model) {
    ValueNode valueNode = (ValueNode) node;
    // Compared by identity, not equals: an equal but distinct object replaces the stored value and
    // counts as an update.
    if (valueNode.getValue() == model) {
      return false;
    }
    valueNode.setValue(model);
    return true;
  }

  @Override
  public int compare(@NotNull TreeNode node, @NotNull Object value) {
    // requireValue means that nodes compared here must hold a value.
    return provider.compare(((ValueNode) node).requireValue(), value);
  }
}
