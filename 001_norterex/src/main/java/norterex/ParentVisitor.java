/*
 * Callback given one parent, its index and the parent count; returns a flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ParentVisitor {
    boolean consume(@NotNull CommitNode3 parent, int parentIndex, int parentCount) throws GitException;
}
