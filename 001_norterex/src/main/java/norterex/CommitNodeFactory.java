/*
 * Creates a commit node for a commit id; a factory is handed to CommitVisitor.start.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitNodeFactory {
    CommitNode createNode(@NotNull Sha1Digest id);
}
