/*
 * Base for sync operations. Its static helpers file existing pull request relations and comments
 * by repository, then reduce the relations to one per commit sequence key. Instances hold a data
 * cache and a refresher, and refreshAll replays the cache's state into a refresh.
 * reconcileExisting fills the multimaps that mergeDirections later reads, and both helpers drop
 * any repository missing from reposet.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractSyncPanel implements ProviderOperation {

    /**
     * Source of the four values that refreshAll hands to the refresher.
     */
    private final HostingDataCache cache;

    /** Used to trigger content updates. */
    private final PullRequestRefresher refresher;

    /**
     * Sorts existing pull requests and comments by repository, skipping those whose repository is no longer listed.
     */
    protected static void reconcileExisting(@NotNull List reposet,
                                            @Nullable Set existingRequests,
                                            @Nullable Set existingComments,
                                            @NotNull MultiMap alreadyFound,
                                            @NotNull MultiMap alreadyCommenterRepositories,
                                            @NotNull MultiMap alreadyCommented,
                                            Logger2 logger)
    {
        // A null set is skipped, so the multimaps stay as they were.
        if (existingRequests != null) {
            for (Object request : existingRequests) {
                final DirectedRelation edge = (DirectedRelation) request;
                RepositoryId repository = edge.getRepository();

                // Only relations whose repository is in reposet are kept; any other relation is
                // logged and dropped.
                if (reposet.contains(repository)) {
                    alreadyFound.put(repository, edge);
                } else {
                    logger.warn("Ignoring obsolete existing pull request #" + edge.getEdge().getCommitSequenceKey() + " (repository=" + repository + ")");
                }
            }
        }

        if (existingComments != null) {
            for (Object existingComment : existingComments) {
                final AbstractPullRequestActivity comment = (AbstractPullRequestActivity) existingComment;
                RepositoryId repository = comment.getRemote();

                if (reposet.contains(repository)) {
                    // An accepted comment is filed under its repository in both multimaps.
                    alreadyCommented.put(repository, comment);
                    alreadyCommenterRepositories.put(repository, comment);
                } else {
                    logger.warn("Ignoring obsolete existing comment #" + comment.getId() + " (repository=" + repository + ")");
                }
            }
        }
    }

    /**
     * Keeps one relation per key; an incoming and an outgoing relation for the same key are merged into an in/out relation.
     */
    protected static @NotNull Set mergeDirections(@NotNull MultiMap alreadyFound,@NotNull List reposet, BiFunction mergeBiDirections)
    {
        // Keyed by commit sequence key, so at most one relation per key reaches the result.
        Map mergeEntries = new HashMap();
        for(Iterator keys = alreadyFound.keys().iterator(); keys.hasNext();) {
            RepositoryId key = (RepositoryId)keys.next();
            // Repositories that are not in reposet contribute nothing.
            if(!reposet.contains(key)) {
                continue;
            }
            for(Iterator relations = alreadyFound.get(key).iterator(); relations.hasNext();) {
                DirectedRelation relation = (DirectedRelation)relations.next();
                CommitSequenceKey sequenceKey = relation.getEdge().getCommitSequenceKey();
                DirectedRelation existing = (DirectedRelation)mergeEntries.get(sequenceKey);
                if(existing != null) {
                    // If out is stored first and in or inout comes next, the result is built from
                    // the newer relation; if in is stored first and out comes next, it is built
                    // from the stored one. Either way the direction becomes inout.
                    if(existing.getDirection() == Direction.out && (relation.getDirection() == Direction.in || relation.getDirection() == Direction.inout)) {
                        relation = (DirectedRelation)mergeBiDirections.apply(relation, Direction.inout);
                    }else if(existing.getDirection() == Direction.in && relation.getDirection() == Direction.out) {
                        relation = (DirectedRelation)mergeBiDirections.apply(existing, Direction.inout);
                    }else {
                        // Any other pair, such as out followed by out or anything following inout,
                        // keeps the relation already stored, so the iteration order decides which
                        // one survives.
                        continue;
                    }
                }

                mergeEntries.put(sequenceKey, relation);
            }
        }

        // Duplicates collapse according to DirectedRelation's equals and hashCode.
        return new HashSet(mergeEntries.values());
    }

    protected AbstractSyncPanel(@NotNull HostingDataCache cache,
                                @NotNull PullRequestRefresher refresher)
    {
        this.refresher = refresher;
        this.cache = cache;
    }

    /**
     * Take the cached state and trigger a refresh with it.
     */
    protected final void refreshAll() {
        // Passes the cache's four values to refreshWith in this order.
        refresher.refreshWith(cache.getSelectedBranch(), cache.isShowClosed(), cache.isAllRefs(), cache.getSearchText());
    }
}
