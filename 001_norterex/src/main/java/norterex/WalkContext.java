package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The node source handed to a query of a commit-graph cache; nodes are filled from the graph as
 * they are looked up.
 */
class WalkContext implements NodeSource {
    @NotNull
    private final NodeCache cache;
    @NotNull
    private final NodeLookup lookup;
    @NotNull
    private final SubtreeWalker walker;

    WalkContext(@NotNull NodeCache cache, @NotNull NodeLookup lookup, @NotNull SubtreeWalker walker) {
        this.cache = cache;
        this.lookup = lookup;
        this.walker = walker;
    }

    @Override
    @Nullable
    public CommitNode3 findNode(@NotNull Sha1Digest id) throws GitException {
        return walker.mapNode(lookup.get(id));
    }

    @Override
    @Nullable
    public CommitNode3 peekNode(@NotNull Sha1Digest id) {
        return lookup.peek(id);
    }

    @Override
    @NotNull
    public CommitParentProvider getRefs() {
        return lookup;
    }

    @Override
    @NotNull
    public NodeIndexRange getNodeIndexRange() {
        return cache.getGraphData();
    }

    @Override
    @NotNull
    public UpdateCounts walk(@NotNull Collection<Sha1Digest> ids, @NotNull NodeProcessor processor) throws GitException {
        return cache.walkTree(ids, processor, walker);
    }
}
