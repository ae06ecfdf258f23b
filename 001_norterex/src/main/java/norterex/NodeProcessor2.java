package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * CommitWalker stops the walk when process returns false.
 */
interface NodeProcessor2 {
    boolean process(@NotNull CommitNode3 node) throws GitException;
}
