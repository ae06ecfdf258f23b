/*
 * Adapts a root-set spec and a layout mapper into a GraphPlugin for one refresh. createFilter
 * builds the node set for a source and lets the presenter add its selected refs to it, and
 * createLayout hands the source to the mapper.
 */
package norterex;

import java.util.Set;
import java.util.function.Function;

class FilteredRefreshState
extends GraphPlugin {
    final LogGraphPresenter source;
    final RootSetManager spec;
    final Function<? super GraphSource, RenameFollowMode> mapper;

    FilteredRefreshState(Set<RefName> active, boolean parentModeUnchanged, Set<Sha1Digest> kinds, LogGraphPresenter source, RootSetManager spec, Function<? super GraphSource, RenameFollowMode> mapper) {
        this.source = source;
        this.spec = spec;
        this.mapper = mapper;
        // The fields are assigned before the superclass constructor runs, so they are already set
        // while GraphPlugin's constructor executes.
        super(active, parentModeUnchanged, kinds);
    }

    @Override
    public RefSets createFilter(GraphSource source) {
        // A source whose repository RepositoryLog reports as not openable is replaced with null,
        // so buildNodeSet receives null instead.
        if (source != null && !RepositoryLog.isOpenable(source.getRepository())) {
            source = null;
        }
        return this.source.addSelectedRefs(this.spec.buildNodeSet(source));
    }

    @Override
    public RenameFollowMode createLayout(GraphSource source) {
        return this.mapper.apply(source);
    }
}
