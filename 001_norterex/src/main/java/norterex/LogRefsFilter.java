package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Function;

/**
 * Graph filter that starts from the manager's filter sets and, when an anchor commit is given,
 * makes it a ref so the graph always includes it. The rename detection comes from the log that
 * builds it.
 */
class LogRefsFilter extends GraphPlugin {
    final RootSetManager rootSetManager;
    final Sha1Digest anchorId;
    final Function<? super GraphSource, RenameFollowMode> layout;
    LogRefsFilter(Function<? super GraphSource, RenameFollowMode> layout, Set roots, boolean initialRootFilter, Set specialHashes, RootSetManager rootSetManager, Sha1Digest anchorId) {
        super(roots, initialRootFilter, specialHashes);
        this.rootSetManager = rootSetManager;
        this.anchorId = anchorId;
        this.layout = layout;
    }

    @Override
    public RefSets createFilter(GraphSource state) {
        RefSets filterSets2 = rootSetManager.buildNodeSet(state);
        // adds the anchor commit to the refs of the filter
        if (this.anchorId != null) {
            Set unified = CollectionUtils.union(new Collection[]{filterSets2.getRefs(), Collections.singleton(this.anchorId)});
            // With an anchor, the second set is replaced by the current HEAD alone, and the set
            // returned by the manager for that slot is dropped.
            Set tags = CollectionUtils.newNonNullSet(state.getHeadId());
            filterSets2 = new RefSets(unified, tags, filterSets2.getOthers());
        }
        return filterSets2;
    }

    @Override
    public RenameFollowMode createLayout(GraphSource graphSource) {
        // The repository log has rename detection off; a file log follows renames as its window
        // resolves them.
        return this.layout.apply(graphSource);
    }
}
