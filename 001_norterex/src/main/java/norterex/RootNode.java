/*
 * Top of the ref tree, with no parent, depth -1 and kind 0, so that children at depth 0 pass the
 * depth check.
 */
package norterex;

final class RootNode
extends RefTreeNode {
    public RootNode() {
        super(null, -1, 0);
    }

    @Override
    public String toString() {
        return "Root";
    }

}
