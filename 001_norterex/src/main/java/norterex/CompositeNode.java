/*
 * Plain tree node that groups several top-level ignore entries under one root.
 */
package norterex;

class CompositeNode extends TreeNode {
}
