/*
 * Callback run on each node a walk visits; walkTree returns its boolean result to the walker.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeProcessor {
    boolean process(@NotNull CommitNode3 node, @NotNull CommitParentProvider visitor) throws GitException;
}
