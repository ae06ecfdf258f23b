package norterex;

/**
 * Simple abstraction to get back model nodes from tree nodes.
 */
public interface ModelNodeProvider {

  /** May return null for tree nodes that do not represent model nodes. */
  Object getModelNode(TreeNode treeNode);
}
