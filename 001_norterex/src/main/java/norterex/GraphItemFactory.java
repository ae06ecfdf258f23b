/*
 * CommitFactory that creates, copies and relinks GraphCommitNode objects by passing each request
 * to GraphCommitNode's static methods. Ref commits come from createMissing with the given label
 * and reset mode. The generic linkCommits and copyCommit overrides cast their arguments to
 * GraphCommitNode, so nodes made by another factory raise a ClassCastException.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphItemFactory implements CommitFactory {
    @Override
    public GraphCommitNode createCommit(@NotNull Sha1Digest id, int parentCount, boolean active, PushState pushState, @Nullable CommitSyncStatus reachable, boolean stopped, boolean showAllLines) {
        return GraphCommitNode.create(id, parentCount, active, pushState, reachable, stopped, showAllLines);
    }

    @Override
    public GraphCommitNode createRefCommit(@NotNull String label, @NotNull ResetMode mode) {
        return GraphCommitNode.createMissing(label, mode);
    }

    public GraphCommitNode copyGraphItem(GraphCommitNode item) {
        return GraphCommitNode.copy(item);
    }

    public void linkGraphItems(GraphCommitNode item, GraphCommitNode copy, Map<Sha1Digest, CommitNode> itemRemap) {
        GraphCommitNode.copyInto(item, copy, itemRemap);
    }

    @Override
    public void linkCommits(CommitNode item, CommitNode copy, Map itemRemap) {
        // The raw Map is handed to the typed overload without a check.
        this.linkGraphItems((GraphCommitNode) item, (GraphCommitNode) copy, itemRemap);
    }

    @Override
    public CommitNode copyCommit(CommitNode item) {
        return this.copyGraphItem((GraphCommitNode) item);
    }
}
