/*
 * Receives each parent with its position and the total count; returning false stops
 * forEachParent's loop over a parent array.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ParentNodeVisitor {
    boolean consume(@NotNull CommitNode3 node, int idx, int total) throws GitException;
}
