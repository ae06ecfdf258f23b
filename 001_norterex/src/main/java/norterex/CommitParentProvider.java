/*
 * Lets callers count a commit's parents and visit each parent with its index.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitParentProvider {
    int countParents(@NotNull CommitNode3 node);

    void forEachParent(@NotNull CommitNode3 node, @NotNull ParentVisitor consumer) throws GitException;
}
