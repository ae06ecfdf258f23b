package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when a walk reaches a parent whose commit data is missing; the node is kept for callers.
 */
public final class MissingNodeException extends GitException {

    private final @NotNull GraphNode node;

    public MissingNodeException(@NotNull GraphNode node) {
        super("Missing node '" + node.getId() + "'");
        this.node = node;
    }

    public @NotNull GraphNode getNode() {
        return node;
    }
}
