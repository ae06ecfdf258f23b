/*
 * Signals a commit node that is marked missing, keeping the node and naming its id in the message.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MissingNodeException extends GitException {

    private final @NotNull CommitNode3 node;

    public MissingNodeException(@NotNull CommitNode3 node) {
        super("Missing node '" + node.getId() + "'");
        this.node = node;
    }

    public @NotNull CommitNode3 getNode() {
        return node;
    }
}
