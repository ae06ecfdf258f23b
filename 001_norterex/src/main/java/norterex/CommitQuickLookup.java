/*
 * Looks up one commit by id. It walks the repository view from the filter refs plus the commit
 * itself and records every visited range and its links in a NodeOrderTracker. It builds a commit
 * node only for the range whose id equals the commit. The returned CacheKey pairs the collected
 * nodes with the tracker's graph and a description that names the query. isEnabled returns false,
 * and the commit is the only required option.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitQuickLookup implements RebaseOperation {
    private final Sha1Digest commit;
    @NotNull
    private final String query;

    public CommitQuickLookup(@NotNull Sha1Digest commit, @NotNull String query) {
        this.commit = commit;
        this.query = query;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public CacheKey execute(@NotNull RefSets filterSets, @Nullable Sha1Digest selectedCommit, MultiMap viewOptionsMap, @NotNull RepositoryView repositoryView, CommitInfoLoader infoLoader, @NotNull StashSnapshot stashSnapshot, @NotNull SyncStatusTable syncStatusTable, @NotNull CommitFactory factory) throws GitException {
        List commitNodes = new ArrayList();
        // The commit is added to the refs so that the walk also starts from it, not only from refs
        // the filter already holds.
        Set refs = CollectionUtils.union(new Collection[]{filterSets.getRefs(), Collections.singleton(this.commit)});
        Set stashes = filterSets.getTags();
        final NodeOrderTracker graphBuilder = new NodeOrderTracker(refs, stashes);
        NodeIndexRange source = repositoryView.getNodeIndexRange();
        // Resets the tracker over the view's whole index range before any range is visited.
        graphBuilder.clearRange(source.getFirstIndex(), source.getLastIndex());
        repositoryView.visitAll(refs, (range, messageWalk) -> {
            int index = repositoryView.getIndex(range);
            graphBuilder.visit(index, range.getId());
            // The array is sized by countCommits and filled through the counter as the walk
            // proceeds; the walk callback returns true for every item.
            final Sha1Digest[] ids = new Sha1Digest[repositoryView.countCommits(range)];
            final IntCounter counter = new IntCounter(0);
            repositoryView.walk(range, (item) -> {
                ids[counter.getValue()] = item;
                // Each walked commit is linked from this range's index to the index that
                // messageWalk finds for it.
                graphBuilder.link(index, messageWalk.getIndex(messageWalk.findCommit(item, true)));
                counter.increment();
                return true;
            });
            // Stop visiting once the looked-up commit has been found
            if (!Objects.equals(range.getId(), this.commit)) {
                return true;
            } else {
                boolean isStash = stashSnapshot.getStashIds().contains(this.commit);
                boolean isHead = Objects.equals(selectedCommit, this.commit);
                CommitSyncStatus syncStatus = syncStatusTable.getStatus(this.commit);
                // The push state is set to unknown here; the stash and head flags come from
                // comparing the commit with the stash snapshot and the selected commit.
                CommitNode commitNode = factory.createCommit(this.commit, index, true, PushState.unknown, syncStatus, isStash, isHead);
                BranchState2 lineage = repositoryView.getLineageOf(range);
                // The last argument is true when the lineage is not locally empty.
                commitNode.initState(infoLoader.loadCommit(this.commit), null, null, lineage, !lineage.isLocalEmpty());
                commitNode.clearFresh();
                commitNodes.add(commitNode);
                return false;
            }
        });
        // The description places the query between asterisks.
        return new CacheKey(commitNodes, graphBuilder.build(), "Quick lookup of commit '*" + this.query + "*'");
    }

    @Override
    @NotNull
    public Set getRequiredOptions() {
        return Collections.singleton(this.commit);
    }
}
