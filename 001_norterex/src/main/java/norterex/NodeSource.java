/*
 * Read access to commit nodes: lookup by id, where findNode may throw GitException and peekNode
 * does not, plus the parent provider, the node index range and a processor-driven walk from given
 * ids.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NodeSource {
    @Nullable
    CommitNode3 findNode(@NotNull Sha1Digest id) throws GitException;

    @Nullable
    CommitNode3 peekNode(@NotNull Sha1Digest id);

    @NotNull
    CommitParentProvider getRefs();

    @NotNull
    NodeIndexRange getNodeIndexRange();

    @NotNull
    UpdateCounts walk(@NotNull Collection<Sha1Digest> sha1Digests, @NotNull NodeProcessor node) throws GitException;
}
