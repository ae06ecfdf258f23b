package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The nodes of a commit-graph cache by id. Commits of the commit-graph keep their position in the
 * graph as index, so the first {@link #size} indices belong to the graph; commits read from
 * commit objects get the following indices.
 */
class NodeTable {
    /**
     * The number of commits in the commit-graph the table was built for; -1 before the first
     * update.
     */
    final int size;
    /**
     * Ids that turned out not to be commits (submodule ids, unknown ids).
     */
    final Set<Sha1Digest> skipped = new HashSet<>();
    /**
     * Every tip that was ever passed to an update.
     */
    final Set<Sha1Digest> roots = new HashSet<>();
    private final Map<Sha1Digest, CommitNode3> nodesById = new HashMap<>();
    private int nextIndex;

    NodeTable(int size) {
        this.size = size;
        // With size -1 (before the first update) extra indices start at 0; otherwise they start
        // right after the graph, e.g. size 100 gives 100 as the first extra index.
        this.nextIndex = Math.max(size, 0);
    }

    @Nullable
    CommitNode3 get(@NotNull Sha1Digest id) {
        return nodesById.get(id);
    }

    /**
     * Returns the node for the id, creating an uninitialized one if there is none yet.
     */
    @NotNull
    CommitNode3 getOrCreate(@NotNull Sha1Digest id) {
        // The same node object is returned for an id from then on, so references to it stay valid.
        return nodesById.computeIfAbsent(id, CommitNode3::of);
    }

    /**
     * Hands out the next index after the graph's positions and the indices handed out before.
     */
    int getNextIndex() {
        // Returns the current value and then advances it.
        return nextIndex++;
    }

    int getCount() {
        return nodesById.size();
    }

    int getMinIndex() {
        return 0;
    }

    int getMaxIndex() {
        // For example, size 100 with two indices handed out gives 101; with none handed out it
        // gives size - 1.
        return nextIndex - 1;
    }

    @NotNull
    Collection<CommitNode3> allNodes() {
        // A read-only view backed by the map, so it changes as nodes are added.
        return Collections.unmodifiableCollection(nodesById.values());
    }
}
