package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Graph filter that starts from the manager's filter sets and, when an anchor commit is given,
 * makes it a ref so the graph always includes it.
 */
class LogRefsFilter extends GraphPlugin {
    final RootSetManager rootSetManager;
    final Sha1Digest anchorId;
    LogRefsFilter(Object owner, Set roots, boolean initialRootFilter, Set specialHashes, RootSetManager rootSetManager, Sha1Digest anchorId) {
        super(roots, initialRootFilter, specialHashes);
        this.rootSetManager = rootSetManager;
        this.anchorId = anchorId;
    }

    @Override
    public FilterSets2 createFilter(GraphSource state) {
        FilterSets2 filterSets2 = rootSetManager.buildNodeSet(state);
        // adds the anchor commit to the refs of the filter
        if (this.anchorId != null) {
            Set unified = CollectionUtils.union(new Collection[]{filterSets2.getRefs(), Collections.singleton(this.anchorId)});
            // With an anchor, the second set is replaced by the current HEAD alone, and the set
            // returned by the manager for that slot is dropped.
            Set tags = CollectionUtils.newNonNullSet(state.getHeadId());
            filterSets2 = new FilterSets2(unified, tags, filterSets2.getOthers());
        }
        return filterSets2;
    }

    @Override
    public RenameDetectionMode2 createLayout(GraphSource graphSource) {
        // Rename detection is always off for this graph, matching the options used when building
        // it.
        return RenameDetectionMode2.NONE;
    }
}
