/*
 * Callbacks that let working tree insertion remap commit ids, get a rebase label, and attach the
 * moved commit.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

interface RebaseTodoListener {
    void remapCommits(Map<Sha1Digest, CommitNode> idMap);

    @Nullable Pair<String, Boolean> describeRebase(List<CommitNode> nodes);

    void attachMovedCommit(CommitNode commit);
}
