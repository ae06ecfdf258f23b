package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Adapter to provide tree nodes (so root nodes and their direct children)
 * to the {@link TreeSync} update algorithm.
 */
public interface TreeModelAdapter {

  /**
   * Returns the sorted list of model values of a direct tree child.
   *
   * @param node  the parent node, not null.
   * @return direct model children of the given node; the order is equal to the
   *         returned tree nodes order.
   */
  @NotNull List getChildren(@NotNull TreeNode node);

  /**
   * Returns a tree node containing the given model value. The returned node
   * has no children; the node has to {@link TreeNode#insertChild} them explicitly.
   *
   * @return new tree node, not null.
   */
  @NotNull TreeNode createNode(@NotNull Object model);

  /**
   * Updates a node with the given model value. If this method returns true,
   * the caller has to fire node changed events; usually by calling
   * {@link TreeNode#fireChanged()}.
   */
  boolean needsUpdate(@NotNull TreeNode node, @NotNull Object model);

  /**
   * Compares a tree node with a given model value (like
   * {@link java.util.Comparator#compare}).
   * Simple implementations may compare like <br>
   * {@code node.getText().compareTo(((SomeType) value).getName())}
   */
  int compare(@NotNull TreeNode node, @NotNull Object value);
}
