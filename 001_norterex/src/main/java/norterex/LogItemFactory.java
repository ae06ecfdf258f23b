/*
 * CommitFactory for GraphNode objects that delegates creation, copying and relinking to
 * GraphNode's static methods, and builds ref commits with createNamed. linkCommits and copyCommit
 * cast their CommitNode arguments to GraphNode, so nodes of another kind raise ClassCastException.
 * The raw map reaches linkLogItems unchecked.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogItemFactory implements CommitFactory {
    @Override
    public GraphNode createCommit(@NotNull Sha1Digest id, int parentCount, boolean active, PushState pushState, @Nullable CommitSyncStatus reachable, boolean stopped, boolean showAllLines) {
        return GraphNode.create(id, parentCount, active, pushState, reachable, stopped, showAllLines);
    }

    @Override
    public GraphNode createRefCommit(@NotNull String label, @NotNull ResetMode mode) {
        return GraphNode.createNamed(label, mode);
    }

    public GraphNode copyLogItem(GraphNode item) {
        return GraphNode.copy(item);
    }

    public void linkLogItems(GraphNode item, GraphNode copy, Map<Sha1Digest, CommitNode> itemRemap) {
        GraphNode.copyInto(item, copy, itemRemap);
    }

    @Override
    public void linkCommits(CommitNode item, CommitNode copy, Map itemRemap) {
        this.linkLogItems((GraphNode) item, (GraphNode) copy, itemRemap);
    }

    @Override
    public CommitNode copyCommit(CommitNode item) {
        return this.copyLogItem((GraphNode) item);
    }
}
