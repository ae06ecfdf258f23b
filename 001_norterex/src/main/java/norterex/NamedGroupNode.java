/*
 * Fixed top-level category node, such as local branches, tags or others, placed at depth 0 under
 * the root. The kind passed by the caller decides where it sorts among its siblings, and RefTree
 * leaves it out of the flattened list when it has no children.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class NamedGroupNode
extends RefTreeNode {
    public final String name;

    public NamedGroupNode(@NotNull String name, int kind, @NotNull RefTreeNode parent) {
        if (name == null) {
            NamedGroupNode.nullCheckFailed(0);
        }
        if (parent == null) {
            NamedGroupNode.nullCheckFailed(1);
        }
        super(parent, 0, kind);
        this.name = name;
    }

    @Override
    public String toString() {
        return "Local";
    }

    private static void nullCheckFailed(int n) {
        String fmt = String.format("Argument %s for @NotNull parameter must not be null", n == 1 ? "2" : "0");
        throw new IllegalArgumentException(fmt);
    }

}
