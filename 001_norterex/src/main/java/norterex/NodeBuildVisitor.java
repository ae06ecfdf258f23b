package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walk of the cached commit net for LogGraphBuilder: each visited commit becomes a graph node with
 * its commit info, stash and lineage state and its refs, is handed to the filter together with its parent ids,
 * and an intermediate graph is offered to the graph builder. The walk stops early when the limit
 * condition or the maximum of filtered commits is reached, or when the graph builder asks for it;
 * buildCache is then cleared so the graph is marked incomplete.
 */
final class NodeBuildVisitor implements NetProcessor
{
	private final LogGraphBuilder builder;
	private final NodeOrderTracker graphOrderTracker;
	@Nullable
	private final CommitInfoLoader traceLoader;
	@Nullable
	private final LimitCondition mode;
	private final StashIndex stashes;
	private final SyncStatusTable syncStatuses;
	private final LogItemFactory itemFactory;
	private final Set<Sha1Digest> stashIds;
	private final HashMap<Sha1Digest, GraphNode> uniqueNodes;
	private final AtomicReference<CommitInfoLoader> commitProvider;
	private final Flag abortFlag;
	private final boolean isFiltered;
	private final MultiMap<Sha1Digest, CommitRef3> refIndex;
	private final Map<CommitRef3, Sha1Digest> commitRefs;
	private final Map<CommitRef3, SignedCommit> refInfo;
	@Nullable
	private final CommitRef3 currentRef;
	@Nullable
	private final Sha1Digest headId;
	private final CommitVisitor filterApplier;
	private final IntCounter limit;
	private final GraphBuilder graphBuilder;
	private final RepoPaths fsPaths;
	private final CollectingConsumer collectingConsumer;
	@Nullable
	private final ConfigEntry finalFilter;
	@Nullable
	private final RepoContext4 refSet;
	private final DeferredRebaseResult deferredUpdater;
	private final ConnectorHints linkInfo;
	private final IssueLinkResult refs;
	private final TagGroupingConfig tagGroups;
	private final BranchState2 relatedBranches;
	private final StashSnapshot stashSnapshot;
	private final int maxFilteredCommits;
	private final boolean[] buildCache;

	NodeBuildVisitor( @NotNull LogGraphBuilder builder, @NotNull NodeOrderTracker graphOrderTracker, @Nullable CommitInfoLoader traceLoader, @NotNull ParentRewriter ancestorMapping, @Nullable LimitCondition mode, @NotNull StashIndex stashes, @NotNull SyncStatusTable syncStatuses, @NotNull LogItemFactory itemFactory, @NotNull Set<Sha1Digest> stashIds, @NotNull HashMap<Sha1Digest, GraphNode> uniqueNodes, boolean useCache, @NotNull AtomicReference<CommitInfoLoader> commitProvider, @NotNull CommitInfoLoader loader, @NotNull Flag abortFlag, boolean isFiltered, @NotNull MultiMap<Sha1Digest, CommitRef3> refIndex, @NotNull Map<CommitRef3, Sha1Digest> commitRefs, @NotNull Map<CommitRef3, SignedCommit> refInfo, @Nullable CommitRef3 currentRef, @NotNull CommitVisitor filterApplier, @NotNull IntCounter limit, @NotNull GraphBuilder graphBuilder, @NotNull RepoPaths fsPaths, @NotNull CollectingConsumer collectingConsumer, @Nullable ConfigEntry finalFilter, @Nullable RepoContext4 refSet, @NotNull DeferredRebaseResult deferredUpdater, @NotNull ConnectorHints linkInfo, @NotNull IssueLinkResult refs, @NotNull TagGroupingConfig tagGroups, @NotNull BranchState2 relatedBranches, @NotNull StashSnapshot stashSnapshot, int maxFilteredCommits, @NotNull boolean[] buildCache )
	{
		this.builder = builder;
		this.graphOrderTracker = graphOrderTracker;
		this.traceLoader = traceLoader;
		this.mode = mode;
		this.stashes = stashes;
		this.syncStatuses = syncStatuses;
		this.itemFactory = itemFactory;
		this.stashIds = stashIds;
		this.uniqueNodes = uniqueNodes;
		this.commitProvider = commitProvider;
		this.abortFlag = abortFlag;
		this.isFiltered = isFiltered;
		this.refIndex = refIndex;
		this.commitRefs = commitRefs;
		this.refInfo = refInfo;
		this.currentRef = currentRef;
		// The commit the current ref points to is the head node.
		this.headId = currentRef != null ? commitRefs.get( currentRef ) : null;
		this.filterApplier = filterApplier;
		this.limit = limit;
		this.graphBuilder = graphBuilder;
		this.fsPaths = fsPaths;
		this.collectingConsumer = collectingConsumer;
		this.finalFilter = finalFilter;
		this.refSet = refSet;
		this.deferredUpdater = deferredUpdater;
		this.linkInfo = linkInfo;
		this.refs = refs;
		this.tagGroups = tagGroups;
		this.relatedBranches = relatedBranches;
		this.stashSnapshot = stashSnapshot;
		this.maxFilteredCommits = maxFilteredCommits;
		this.buildCache = buildCache;
	}

	@Override
	public boolean process( @NotNull CommitHandle entry, @NotNull RepositoryView view ) throws GitException
	{
		if( abortFlag.isRaised() )
		{
			throw new Cancellation();
		}

		final Sha1Digest id = entry.getId();
		final int index = view.getIndex( entry );
		final boolean visible = graphOrderTracker.visit( index, id );

		final List<Sha1Digest> parentIds = new ArrayList<>();
		view.walk( entry, parent -> {
			parentIds.add( parent );
			graphOrderTracker.link( index, view.getIndex( view.findCommit( parent, true ) ) );
			return true;
		} );
		final Sha1Digest[] parents = parentIds.toArray( new Sha1Digest[0] );

		GraphNode node = uniqueNodes.get( id );
		if( node == null )
		{
			node = itemFactory.createCommit( id, index, visible, view.getPushState( entry ), syncStatuses.getStatus( id ), stashIds.contains( id ), Objects.equals( id, headId ) );
			uniqueNodes.put( id, node );
		}

		final Commit2 info = commitProvider.get().loadCommit( id );
		if( traceLoader != null )
		{
			final Commit2 uncached = traceLoader.loadCommit( id );
			if( !Objects.equals( info, uncached ) )
			{
				LogGraphBuilder.graphLog.trace( "Cached commit info of " + id + " differs from the repository's" );
			}
		}
		final BranchState2 lineage = view.getLineageOf( entry );
		node.initState( info, stashes.findCommit( id ), stashes.getStashForChild( id ), lineage, !lineage.isLocalEmpty() );
		node.clearFresh();
		// The node shows its own refs; a filtered graph moves them onto the visible commits later.
		CommitRefSnapshot.assignRefsToRow( node, refIndex, commitRefs, refInfo, currentRef, view.getRefStore(), view );

		final boolean added = filterApplier.visit( node, parents, abortFlag );
		if( added )
		{
			limit.increment();
		}

		if( mode != null && mode.isLimitReached( id, parents, added ) )
		{
			buildCache[0] = false;
			return false;
		}
		if( isFiltered && limit.getValue() >= maxFilteredCommits )
		{
			LogGraphBuilder.graphLog.info( "Maximum of " + maxFilteredCommits + " filtered commits reached" );
			buildCache[0] = false;
			return false;
		}

		// Intermediate graphs get copies of the nodes consumed so far; the builder returns true to
		// stop the walk.
		if( graphBuilder.buildGraph( limit.getValue(), builder.taskExecutor, () -> builder.createGraph( fsPaths, collectingConsumer.getConsumed(), false, false, finalFilter, null, filterApplier.isSingleUse(), refSet, stashIds, true, deferredUpdater, linkInfo, refs, tagGroups, relatedBranches, null, graphOrderTracker.build(), stashSnapshot, itemFactory, abortFlag ) ) )
		{
			buildCache[0] = false;
			return false;
		}
		return true;
	}
}
