/*
 * Per-node callback; CommitWalker stops walking once it returns false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface CommitWalkCallback {
    boolean process(@NotNull CommitNode3 node) throws GitException;
}
