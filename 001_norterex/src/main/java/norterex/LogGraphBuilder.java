/*
 * Builds the commit graph that the log shows, in two stages. The static factory gathers repository
 * state first: the head, extra tips for an ongoing rebase, bisect or merge, and refreshed
 * node-cache and commit-net data, timing each step. It then returns a builder that keeps that
 * state. build() then takes one of three routes: a path-restricted subtree log, a filter operation
 * computed up front, or a traversal of the repository view through the node cache. Each route ends
 * in createGraph, which can copy the nodes, resolves the refs that apply to them and wraps
 * everything in a CommitGraph. The shared stopwatch's laps give the per-phase milliseconds that
 * build logs.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.StringProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogGraphBuilder
{
	public static final BooleanProperty stopAtAdditionsProp = new StopAtAdditionsProperty();
	public static final BooleanProperty iterateRenamesProp = new IterateRenamesUpwardsProperty();
	public static final BooleanProperty preserveParentOrderProp = new PreserveParentOrderProperty();

	static final Logger2 graphLog = Log.getLogger( "norterex.log.graph.builder" );
	static final Logger2 modelLog = Log.getLogger( "norterex.log.model" );
	/**
	 * Read only by useCommitCache; "always" and "never" force the choice, and any other text falls
	 * back to the automatic size check, with a warning unless the text is "auto".
	 */
	private static final StringProperty filterCacheMode = new CommitCacheModeProperty();
	/**
	 * Supplies the default for build's graphLimitOverride when the caller passes null; that value
	 * then reaches buildWithCache as maxFilteredCommits.
	 */
	private static final IntegerProperty cacheLimitProp = new MaxFilteredCommitsProperty();
	/**
	 * Read by createPerformanceLimit each time it is called, so a changed value applies to the
	 * next limit created.
	 */
	public static final IntegerProperty graphLimitProp = new CommitLimitProperty();

	/**
	 * The effective root sets from create, which can include rebase, bisect or merge tips added
	 * there; every build route starts from these.
	 */
	private final RefSets roots;
	private final GraphRefSnapshot commitSource;
	/**
	 * The constructor asserts that filterResult is set only when this is set, and build takes the
	 * precomputed filter route only when both are non-null.
	 */
	@Nullable
	private final RebaseStrategy commitFilter;
	@Nullable
	private final RebaseOperation filterResult;
	@NotNull
	private final RewriteStrategy ancestors;
	private final TopoCommitCache nodeCache;
	final GitRepository repository;
	@NotNull
	private final RepoContext4 refSet;
	@Nullable
	private final HeadReader workingTree;
	final NodeCacheDelegate taskExecutor;
	final Sha1Digest head;
	private final RebaseTodoListener nodeSink;
	@NotNull
	private final Stopwatch stopwatch;
	/**
	 * These four durations are measured once in create and are repeated in the summary that every
	 * build logs; a zero duration is left out of that summary.
	 */
	private final long initTime;
	private final long nodeCacheTime;
	private final long commitCacheTime;
	private final long commitNetTime;
	/**
	 * When non-null, this decides whether buildWithCache caches filtered commits, and the
	 * node-count check in useCommitCache is skipped.
	 */
	private final Boolean filterCacheOverride;
	/**
	 * buildTime and worktreeTime are overwritten by each build call, so the getters report the
	 * most recent build.
	 */
	private long buildTime;
	private long worktreeTime;

	public static LogGraphBuilder create( @NotNull RefSets filterSets, @NotNull GraphRefSnapshot commitSource, @Nullable RebaseStrategy commitFilter, @NotNull RepoContext4 refSet, @NotNull TopoCommitCache nodeCache, @NotNull GitRepository repository, boolean buildForBranchSwitch, @NotNull NodeCacheDelegate taskExecutor, @NotNull SubtreeCache subtreeCache, @NotNull CommitNet commitNet, @NotNull RewriteStrategy ancestors, @NotNull TextSink textSink, @Nullable Boolean filterCacheOverride ) throws GitException
	{
		// Copied so that the branch-switch tips added below grow this set and not the caller's ref
		// set.
		final Set<Sha1Digest> graphIds = new HashSet<>( filterSets.getRefs() );
		final Set<Sha1Digest> auxIds = filterSets.getTags();

		if( graphLog.isDebugEnabled() )
		{
			graphLog.debug( "Init" );
			graphLog.debug( "  root refs: " + filterSets.getOthers() );
			graphLog.debug( "  root ids graph: " + graphIds );
			graphLog.debug( "  root ids aux: " + auxIds );
		}

		final Stopwatch stopwatch = new Stopwatch();

		Sha1Digest head = repository.resolveHead();
		final GitRepository repoRef = repository;
		final HeadReader workingTree = HeadReader.load( repoRef );
		final BisectState bisectState = BisectState.load( repoRef );
		final List<Sha1Digest> mergeHeads = repoRef.getMergeHeads( true );
		final List<Sha1Digest> rebaseTips = new ArrayList<>();
		RebaseTodoListener nodeSink = NoOpStep.INSTANCE;

		// Only the first matching state contributes tips: a rebase needs both a head and a
		// working-tree reader, then bisect is tried, then pending merge heads. Whatever tips were
		// collected join graphIds, so they become graph roots.
		if( buildForBranchSwitch )
		{
			if( workingTree != null && head != null )
			{
				// For a rebase the current head and, if present, the original head are both added
				// as roots; for example a head and an orig head give two extra tips.
				rebaseTips.add( head );
				final Sha1Digest orig = workingTree.getOrigHead();
				if( orig != null )
				{
					rebaseTips.add( orig );
				}
				final RebaseTodoBuilder planHandler = new RebaseTodoBuilder( workingTree, head );
				nodeSink = planHandler;
			}
			else if( bisectState != null )
			{
				try
				{
					final ObjectHolder<MarkSet> holder = new ObjectHolder<>();
					// The mark set is computed in a task on the executor and handed over through
					// holder; the bisecting step reads it back with getNonNullValue after the
					// start ref has been resolved.
					taskExecutor.submit( task -> {
						final MarkSet result = MarkSet.compute( bisectState, taskExecutor, repoRef );
						holder.swapValue( result );
					} );

					final Sha1Digest bisectStart = repoRef.resolveRevisionOrFail( bisectState.getStartRef() );
					rebaseTips.add( bisectStart );
					nodeSink = new BisectingStep( holder.getNonNullValue() );
				}
				catch( GitException e )
				{
					graphLog.warn( e.getMessage(), e );
				}
			}
			else if( mergeHeads.size() > 0 )
			{
				rebaseTips.addAll( mergeHeads );
				nodeSink = new MergingStep( rebaseTips );
			}

			graphIds.addAll( rebaseTips );
		}

		// Keeps the caller's tags and other refs but uses the enlarged graph id set; this object
		// becomes the builder's roots.
		final RefSets effectiveFilters = new RefSets( graphIds, auxIds, filterSets.getOthers() );

		final long initTime = stopwatch.lap();
		// The node cache must cover every ref target, every graph and aux root, and any ids the
		// filter operation requires, so all of them are gathered into one set for buildNet.
		final Set<Sha1Digest> nodeCacheIds = new HashSet<>( commitSource.getRefIndex().keys() );
		nodeCacheIds.addAll( graphIds );
		nodeCacheIds.addAll( auxIds );

		final RebaseOperation filter = commitFilter != null ? commitFilter.createOperation( repository ) : null;
		if( filter != null )
		{
			nodeCacheIds.addAll( filter.getRequiredOptions() );
		}

		final BooleanFlag flag = new BooleanFlag();
		// buildNet reports through flag, and the synchronized read of that flag is passed on to
		// the node cache update that follows.
		CommitNet.buildNet( taskExecutor, nodeCacheIds, () -> repoRef, flag, CommitProgressListener.NOOP, textSink );
		final long nodeCacheTime = stopwatch.lap();

		nodeCache.update( repoRef, flag.getValueSynchronized() );
		final long commitCacheTime = stopwatch.lap();

		// The commit net is updated only from graphIds, so aux roots are not passed to this
		// update.
		commitNet.update( refSet, graphIds, false, taskExecutor, () -> repoRef, subtreeCache, CommitProgressListener.NOOP, textSink );
		final long commitNetTime = stopwatch.lap();

		// filter is non-null only when commitFilter is, which keeps the constructor's assertion
		// true.
		return new LogGraphBuilder( effectiveFilters, commitSource, commitFilter, filter, ancestors, nodeCache, repository, refSet, workingTree, taskExecutor, head, nodeSink, stopwatch, initTime, nodeCacheTime, commitCacheTime, commitNetTime, filterCacheOverride );
	}

	/**
	 * A node counts as hidden when alwaysHide is set or the node has a label source. Otherwise it
	 * is hidden only when its extra marker exists and is enabled; for example alwaysHide false, no
	 * label source and an enabled marker give true.
	 */
	public static boolean isHidden( @NotNull CommitNode node, boolean alwaysHide )
	{
		if( !alwaysHide && !node.hasLabelSource() )
		{
			final BranchFilter marker = node.getExtra();
			return marker != null && marker.isEnabled();
		}
		return true;
	}

	/**
	 * Creates a counting limit from the current graphLimitProp value. Its message reports the
	 * count reached, and the given cancelled flag is handed to the limit.
	 */
	@NotNull
	public static CountingLimit createPerformanceLimit( final AtomicBoolean cancelled )
	{
		final int maxCount = graphLimitProp.getValue();

		return new CountingLimit( maxCount, true, count -> "Log graph performance limit has been reached (" + count + ")", cancelled );
	}

	private LogGraphBuilder( @NotNull RefSets roots, @NotNull GraphRefSnapshot commitSource, @Nullable RebaseStrategy commitFilter, @Nullable RebaseOperation filterResult, @NotNull RewriteStrategy ancestors, @NotNull TopoCommitCache nodeCache, @NotNull GitRepository repository, @NotNull RepoContext4 refSet, @Nullable HeadReader workingTree, @NotNull NodeCacheDelegate taskExecutor, @Nullable Sha1Digest head, @NotNull RebaseTodoListener nodeSink, @NotNull Stopwatch stopwatch, long initTime, long nodeCacheTime, long commitCacheTime, long commitNetTime, @Nullable Boolean filterCacheOverride )
	{
		// filterResult comes from commitFilter.createOperation, so a result without a strategy
		// breaks that pairing.
		Assertions.assertTrue( filterResult == null || commitFilter != null );

		this.roots = roots;
		this.commitSource = commitSource;
		this.commitFilter = commitFilter;
		this.filterResult = filterResult;
		this.ancestors = ancestors;
		this.nodeCache = nodeCache;
		this.repository = repository;
		this.refSet = refSet;
		this.workingTree = workingTree;
		this.taskExecutor = taskExecutor;
		this.head = head;
		this.nodeSink = nodeSink;
		this.stopwatch = stopwatch;
		this.initTime = initTime;
		this.nodeCacheTime = nodeCacheTime;
		this.commitCacheTime = commitCacheTime;
		this.commitNetTime = commitNetTime;
		this.filterCacheOverride = filterCacheOverride;
	}

	/**
	 * Routes to one of three builders, throws Cancellation if the abort flag was raised, and
	 * records build and working-tree times. It then asserts at most one head node and logs a
	 * timing summary. A non-root path requires subtree options; the caller's limit, or the
	 * property default when null, is used only by the cached route.
	 */
	public CommitGraph build( @NotNull RepoPaths fsPaths, @NotNull FsPath path, @Nullable LimitCondition mode, @Nullable Integer graphLimitOverride, @Nullable RenameTrackingOptions subtreeOptions, @NotNull RepositoryView repositoryView, @Nullable GitFlowConfig gitFlowConfig, @Nullable LogUpdateInput logUpdateInput, @NotNull StashSnapshot stashSnapshot, @NotNull LogUpdater modelUpdater, @NotNull ConnectorHints connectorHints, @NotNull GraphBuilder graphBuilder, @NotNull TextSink errorSink, @NotNull Flag abortFlag ) throws GitException
	{
		if( graphLog.isDebugEnabled() )
		{
			graphLog.debug( "Build" );
			graphLog.debug( "  path=" + path );
			graphLog.debug( "  ancestors=" + ancestors );
			graphLog.debug( "  filter=" + commitFilter );
			graphLog.debug( "  limit=" + mode );
			graphLog.debug( "  subtree=" + subtreeOptions );
		}

		if( graphLimitOverride == null )
		{
			graphLimitOverride = cacheLimitProp.getValue();
		}

		Assertions.assertTrue( path.isRoot() || subtreeOptions != null );

		// Taken before any building, so this lap covers the time since the previous lap and is
		// reported as waiting for the commit-net lock.
		final long startLap = stopwatch.lap();

		errorSink.setText( UiStrings.ellipsize( "Running log" ) );
		final int[] stepCount = new int[1];
		final long[] netTime = new long[1];
		final CommitGraph result;
		// The route order matters: a non-root path always goes to the subtree log, even with a
		// filter. The cached route with a filter but no precomputed result runs with
		// LimitCondition.NEVER in place of the caller's mode.
		if( !path.isRoot() )
		{
			result = buildSubtree( fsPaths, path, Assertions.requireNotNull( subtreeOptions ), logUpdateInput, stashSnapshot, modelUpdater, connectorHints, graphBuilder, abortFlag );
		}
		else if( commitFilter != null && filterResult != null )
		{
			result = buildFiltered( fsPaths, commitFilter, filterResult, repositoryView, gitFlowConfig, logUpdateInput, stashSnapshot, modelUpdater, connectorHints, abortFlag );
		}
		else
		{
			result = buildWithCache( fsPaths, commitFilter != null ? LimitCondition.NEVER : mode, graphLimitOverride, repositoryView, gitFlowConfig, logUpdateInput, stashSnapshot, modelUpdater, connectorHints, graphBuilder, netTime, stepCount, abortFlag );
		}

		// Checked after building and before any timing is stored, so an aborted build leaves the
		// previous build's times in place.
		if( abortFlag.isRaised() )
		{
			throw new Cancellation();
		}

		// Only the cached route fills netTime; the other routes use their own arrays, so there
		// worktreeTime becomes 0. With a 500 ms lap and 120 ms in netTime, buildTime is 380 and
		// worktreeTime is 120.
		buildTime = stopwatch.lap() - netTime[0];
		worktreeTime = netTime[0];

		final StringBuilder infoBuilder = new StringBuilder();
		infoBuilder.append( "Log graph built in " ).append( stopwatch.elapsed() ).append( "ms (" );
		if( initTime > 0 )
		{
			infoBuilder.append( initTime ).append( "ms init, " );
		}
		if( nodeCacheTime > 0 )
		{
			infoBuilder.append( nodeCacheTime ).append( "ms nodecache update, " );
		}
		if( commitCacheTime > 0 )
		{
			infoBuilder.append( commitCacheTime ).append( "ms commitcache update, " );
		}
		if( commitNetTime > 0 )
		{
			infoBuilder.append( commitNetTime ).append( "ms commitnet update, " );
		}
		if( startLap > 0 )
		{
			infoBuilder.append( startLap ).append( "ms waiting for commitnet lock, " );
		}
		if( buildTime > 0 )
		{
			infoBuilder.append( buildTime ).append( "ms building graph, " );
		}
		if( worktreeTime > 0 )
		{
			infoBuilder.append( worktreeTime ).append( "ms updating WT state, " );
		}
		infoBuilder.append( result.getNodes().size() ).append( " nodes" );
		if( stepCount[0] > 0 )
		{
			infoBuilder.append( ", " ).append( stepCount[0] ).append( " computation steps" );
		}

		infoBuilder.append( ")" );

		checkHeadMarkers( result );

		graphLog.info( infoBuilder.toString() );

		if( graphLog.isDebugEnabled() )
		{
			final Set<FsPath> rootRefs = roots.getOthers();
			final Set<Sha1Digest> rootGraphIds = roots.getRefs();
			final Set<Sha1Digest> rootAuxIds = roots.getTags();
			// Sets with more than ten entries are logged as a count, so large repositories do not
			// flood the log.
			graphLog.info( "  root refs: " + ( rootRefs.size() <= 10 ? rootRefs : rootRefs.size() + " refs" ) );
			graphLog.info( "  root ids graph: " + ( rootGraphIds.size() <= 10 ? rootGraphIds : rootGraphIds.size() + " commits" ) );
			graphLog.info( "  root ids aux: " + ( rootAuxIds.size() <= 10 ? rootAuxIds : rootAuxIds.size() + " commits" ) );
		}

		return result;
	}

	public long getNodeCacheTime()
	{
		return nodeCacheTime;
	}

	public long getCommitNetTime()
	{
		return commitNetTime;
	}

	public long getBuildTime()
	{
		return buildTime;
	}

	public long getWorktreeTime()
	{
		return worktreeTime;
	}

	/**
	 * Walks the repository view from all roots with a NodeBuildVisitor and passes each node
	 * through the filter applier or a pending resolver. Nodes end in a collector after their
	 * parents are rewritten. The visitor's buildCache flag decides whether the result counts as
	 * complete; node states are updated before the final graph is created.
	 */
	private CommitGraph buildWithCache( @NotNull RepoPaths fsPaths, @Nullable LimitCondition mode, int maxFilteredCommits, @NotNull RepositoryView view, @Nullable GitFlowConfig gitFlowConfig, @Nullable LogUpdateInput updaterInput, @NotNull StashSnapshot stashSnapshot, @NotNull LogUpdater updater, @NotNull ConnectorHints linkInfo, @NotNull GraphBuilder graphBuilder, long[] netTime, int[] stepCount, @NotNull Flag abortFlag ) throws GitException
	{
		final LogItemFactory itemFactory = new LogItemFactory();
		final MultiMap<Sha1Digest, CommitRef3> refIndex = commitSource.getRefIndex();
		final Map<CommitRef3, Sha1Digest> commitRefs = commitSource.getTargets();
		final Map<CommitRef3, SignedCommit> refInfo = commitSource.getMetadata();
		final CommitRef3 currentRef = commitSource.getCurrentRef();
		final StashIndex stashes = stashSnapshot.getStashes();
		final Set<Sha1Digest> stashIds = stashSnapshot.getStashIds();
		final IssueLinkResult refs = getRefs( repository, refSet.getGraph() );
		final TagGroupingConfig tagGroups = TagGroupingConfig.fromRepository( repository );
		final BranchState2 relatedBranches = head != null ? view.getLineage( head ) : BranchState2.EMPTY;
		final ConfigEntry finalFilter = commitFilter != null ? commitFilter.getOptions() : null;
		final boolean isFiltered = finalFilter != null;
		final CollectingConsumer collectingConsumer = new CollectingConsumer();
		final Set<Sha1Digest> rootGraph = roots.getRefs();
		final Set<Sha1Digest> rootAux = roots.getTags();
		// Each node collected here has its parents rewritten by the projection of the ancestor
		// strategy over the graph roots first.
		final ParentRewriter ancestorMapping = ancestors.project( rootGraph );
		final CommitConsumer nodeSink2 = node -> {
			ancestorMapping.rewrite( node );
			collectingConsumer.consume( node );
		};
		final CommitVisitor filterApplier;
		// With filter options the strategy builds a filter graph that copies nodes with a flag and
		// asks the strategy whether each commit applies, using the full ref index. Without options
		// a PendingResolver forwards nodes to the same sink.
		if( isFiltered )
		{
			final CommitNodeCopier commitFactory = ( commit, flag ) -> GraphNode.copyWithFlag( (GraphNode)commit, flag );
			filterApplier = commitFilter.createGraph( commitFactory, ( commit, cancelFlag ) -> commitFilter.isApplicable( commit, refIndex, repository, cancelFlag ), nodeSink2 );
		}
		else
		{
			filterApplier = new PendingResolver( nodeSink2 );
		}
		final boolean[] buildCache = new boolean[]{true};
		// Unfiltered builds always load through the node cache. Filtered builds do so only when
		// the override or useCommitCache allows it; otherwise commit info is read straight from
		// the repository.
		final boolean cacheFilteredCommits = filterCacheOverride != null ? filterCacheOverride : useCommitCache( view.getCount() );
		graphLog.debug( "cacheFilteredCommits=" + cacheFilteredCommits );
		final boolean useCache = !isFiltered || cacheFilteredCommits;
		final CommitInfoLoader initialLoader = useCache ? new CommitInfoLoader( nodeCache, repository ) : new CommitInfoLoader( repository );
		// The visitor receives both this reference and the initial loader.
		AtomicReference<CommitInfoLoader> commitProvider = new AtomicReference<>( initialLoader );
		final CommitInfoLoader loader = commitProvider.get();
		// A second, uncached loader exists only while trace logging is on; otherwise the visitor
		// gets null.
		final CommitInfoLoader commitInfoLoader = graphLog.isTraceEnabled() ? new CommitInfoLoader( repository ) : null;
		final WorkingTreeCommitInserter worktreeInserter = new WorkingTreeCommitInserter( head, nodeSink, itemFactory );
		final IntCounter limit = new IntCounter( 0 );
		final DeferredRebaseResult deferredUpdater = new DeferredRebaseResult( worktreeInserter, updater, updaterInput, isFiltered, netTime );
		final NodeOrderTracker graphOrderTracker = new NodeOrderTracker( rootGraph, rootAux );
		final NodeIndexRange config = view.getNodeIndexRange();
		// The order tracker starts cleared over the view's full node index range, so any earlier
		// row links in that range are discarded.
		graphOrderTracker.clearRange( config.getFirstIndex(), config.getLastIndex() );
		Assertions.assertTrue( collectingConsumer.getConsumed().isEmpty() );
		// Shadows the field: ref context is used only for filtered builds, and createGraph
		// computes unused refs only when it is non-null.
		final RepoContext4 refSet = isFiltered ? view.getRefStore() : null;
		// Builds an early graph from an empty node list, with node copying on, through the graph
		// builder before the traversal starts; limit is still 0 at this point.
		graphBuilder.buildGraph( limit.getValue(), taskExecutor, () -> createGraph( fsPaths, Collections.emptyList(), false, false, finalFilter, null, filterApplier.isSingleUse(), refSet, stashIds, true, deferredUpdater, linkInfo, refs, tagGroups, relatedBranches, null, graphOrderTracker.build(), stashSnapshot, itemFactory, abortFlag ) );
		final SyncStatusTable syncStatuses = SyncStatusTable.fromSnapshot( view );
		final HashMap<Sha1Digest, GraphNode> uniqueNodes = new HashMap<>();
		// The visitor shares uniqueNodes, limit, the collector and buildCache with this method;
		// after visitAll, buildCache[0] is read as whether the graph is complete.
		final NodeBuildVisitor nodeVisitor = new NodeBuildVisitor( this, graphOrderTracker, commitInfoLoader, ancestorMapping, mode, stashes, syncStatuses, itemFactory, stashIds, uniqueNodes, useCache, commitProvider, loader, abortFlag, isFiltered, refIndex, commitRefs, refInfo, currentRef, filterApplier, limit, graphBuilder, fsPaths, collectingConsumer, finalFilter, refSet, deferredUpdater, linkInfo, refs, tagGroups, relatedBranches, stashSnapshot, maxFilteredCommits, buildCache );
		view.visitAll( CollectionUtils.union( rootGraph, rootAux ), nodeVisitor );
		final boolean complete = buildCache[0];
		// The resolver returns the node already made for an id, or makes one from the view's
		// commit and row index and stores it. Later lookups of the same id therefore return the
		// same node.
		filterApplier.start( complete, cid -> {
			GraphNode result = uniqueNodes.get( cid );
			if( result == null )
			{
				final CommitHandle commitState = view.findCommit( cid, true );
				final int row = view.getIndex( commitState );
				result = itemFactory.createCommit( cid, row, true, PushState.unknown, null, false, false );
				uniqueNodes.put( cid, result );
			}
			return result;
		} );

		// Only a TopoFilterProcessor reports work; its steps plus rewrites become the computation
		// steps in build's summary, which stays at 0 otherwise.
		if( filterApplier instanceof TopoFilterProcessor )
		{
			final TopoFilterProcessor filter1 = (TopoFilterProcessor)filterApplier;
			stepCount[0] = filter1.getStepCount() + filter1.getRewriteCount();
		}

		final List<GraphNode> result = collectingConsumer.getConsumed();
		updateNodeStates( result, head, currentRef, gitFlowConfig, isFiltered, view );

		// The final graph uses the collected nodes directly, without copying, and is marked
		// complete only if the visitor left buildCache[0] true.
		return createGraph( fsPaths, result, false, complete, finalFilter, null, filterApplier.isSingleUse(), refSet, stashIds, false, deferredUpdater, linkInfo, refs, tagGroups, relatedBranches, null, graphOrderTracker.build(), stashSnapshot, itemFactory, abortFlag );
	}

	/**
	 * Runs a path-restricted log from the roots, then turns the reported rows into linked graph
	 * nodes. Only rows that are visible in the order tracker and have an ancestor processor become
	 * nodes. The nodes are then either run through the commit filter or passed straight to the
	 * collecting sink.
	 */
	private CommitGraph buildSubtree( @NotNull RepoPaths fsPaths, @NotNull FsPath path, @NotNull RenameTrackingOptions subtreeOptions, @Nullable LogUpdateInput updaterInput, @NotNull StashSnapshot stashSnapshot, @NotNull LogUpdater updater, @NotNull ConnectorHints connectorHints, @NotNull GraphBuilder graphBuilder, @NotNull Flag abortFlag ) throws GitException
	{
		final GraphItemFactory itemFactory = new GraphItemFactory();
		final long[] netTime = new long[1];
		final Set<Sha1Digest> stashIds = stashSnapshot.getStashIds();
		final IssueLinkResult refs = getRefs( repository, refSet.getGraph() );
		final TagGroupingConfig tagGroups = TagGroupingConfig.fromRepository( repository );
		final BranchState2 relatedBranches = BranchState2.EMPTY;
		final SubtreeLogger subtreeLog = new SubtreeLogger( t -> taskExecutor.submit( t ) );
		final Map<Sha1Digest, GraphCommitNode> uniqueNodes = new HashMap<>();
		final Map<Sha1Digest, CommitNode> tipNodes = new HashMap<>();
		final ArrayList<GraphCommitNode> result = new ArrayList<>();
		final Set<Sha1Digest> rootGraph = roots.getRefs();
		final Set<Sha1Digest> rootAux = roots.getTags();
		final ParentRewriter ancestorMapping = ancestors.project( rootGraph );
		final List<SubtreeGraphRow> subtreeNodes = new ArrayList<>();
		final HashSet<Sha1Digest> graphTargets = new HashSet<>();
		final HashSet<Sha1Digest> auxTargets = new HashSet<>();
		final RenameFollowMode renameMode = subtreeOptions.followRenames;
		// Each reported row is kept in order. A row's commit becomes a graph target when any of
		// its tracked commits is a graph root, and an aux target when any is an aux root; it can
		// be both.
		final SubtreeLogResult subtreeResult = subtreeLog.runSubtreeLog( CollectionUtils.union( rootGraph, rootAux ), path, renameMode, subtreeOptions.stopAtAdditions, 0, subtreeOptions.mergeFollowMode, subtreeOptions.iterateRenamesUpwards, null, repository, row -> {
			subtreeNodes.add( row );

			for( Sha1Digest tracked : (Set<Sha1Digest>)row.getTrackedCommits() )
			{
				if( rootGraph.contains( tracked ) )
				{
					graphTargets.add( row.getCommit() );
				}
				if( rootAux.contains( tracked ) )
				{
					auxTargets.add( row.getCommit() );
				}
			}
		}, new FlagCancellationChecker( abortFlag ) );
		// Indexes rows by commit and finds the lowest and highest row numbers so the order tracker
		// can be cleared over exactly that range.
		final HashMap<Sha1Digest, SubtreeGraphRow> byCommit = new HashMap<>();
		final IntCounter maxRow = new IntCounter( Integer.MIN_VALUE );
		final IntCounter minRow = new IntCounter( Integer.MAX_VALUE );
		subtreeNodes.forEach( rowData -> {
			byCommit.put( rowData.getCommit(), rowData );
			maxRow.setValue( Math.max( rowData.getRow(), maxRow.getValue() ) );
			minRow.setValue( Math.min( rowData.getRow(), minRow.getValue() ) );
		} );
		// Both sentinels unchanged means the log returned no rows; the range then becomes 0 to 0.
		if( minRow.getValue() == Integer.MAX_VALUE )
		{
			Assertions.assertTrue( maxRow.getValue() == Integer.MIN_VALUE );
			minRow.setValue( 0 );
			maxRow.setValue( 0 );
		}
		final NodeOrderTracker orderTracker = new NodeOrderTracker( graphTargets, auxTargets );
		orderTracker.clearRange( minRow.getValue(), maxRow.getValue() );
		// Row links to parents are recorded for every row, even invisible ones, before the
		// visibility check. Parents are looked up in byCommit, so each parent id must have its own
		// row.
		subtreeNodes.forEach( row -> {
			final int order = row.getRow();
			boolean visible = orderTracker.visit( order, row.getCommit() );
			final Sha1Digest[] parents = row.getParents();
			for( Sha1Digest parent : parents )
			{
				final SubtreeGraphRow commitState = byCommit.get( parent );
				orderTracker.link( order, commitState.getRow() );
			}

			if( !visible )
			{
				return;
			}

			final Set<Sha1Digest> refs1 = row.getTrackedCommits();
			final Sha1Digest id = row.getCommit();
			AncestorProcessor mapper = null;
			// The first tracked commit that has an ancestor processor decides the mapping; a row
			// that tracks nothing is looked up by its own commit id.
			if( !refs1.isEmpty() )
			{
				for( Sha1Digest ref : refs1 )
				{
					mapper = ancestorMapping.processorFor( ref );
					if( mapper != null )
					{
						break;
					}
				}
			}
			else
			{
				mapper = ancestorMapping.processorFor( id );
			}

			// Without a processor the row is outside every projected root and produces no node.
			if( mapper == null )
			{
				return;
			}

			final Sha1Digest[] commitParents = row.getParents();
			final Commit2 dag = row.getLayout();
			// getOrCreateNode keeps one node per id, so a commit already created as some row's
			// parent is reused and initialized here.
			final GraphCommitNode commit = getOrCreateNode( id, order, head, stashIds, uniqueNodes, itemFactory );
			final List<GraphParent> parentInfo = new ArrayList<>();
			for( Connector info : row.getConnectors() )
			{
				parentInfo.add( new GraphParent( info.getPrimaryRef(), info.getStats() != null, info.getSecondaryRef(), info.getStatus() ) );
			}

			commit.initialize( dag, parentInfo.toArray( new GraphParent[0] ), null, null, BranchState2.EMPTY, false );
			commit.clearFresh();
			result.add( commit );

			// Only the parents that the processor keeps are attached, each as a node created on
			// demand at its own row.
			final Sha1Digest[] processedParents = mapper.processAncestors( commit, commitParents );
			for( Sha1Digest parent : processedParents )
			{
				final SubtreeGraphRow commitState = byCommit.get( parent );
				final GraphCommitNode parentNode = getOrCreateNode( parent, commitState.getRow(), head, stashIds, uniqueNodes, itemFactory );
				commit.attachChild( parentNode );
			}

			// When several rows track the same ref, the later row overwrites the entry, so
			// tipNodes holds the last row seen for each ref.
			if( refs1.size() > 0 )
			{
				for( Sha1Digest ref : refs1 )
				{
					tipNodes.put( ref, commit );
				}
			}
		} );
		final Set<Sha1Digest> commits = new HashSet<>();
		for( Sha1Digest ref : tipNodes.keySet() )
		{
			commits.add( tipNodes.get( ref ).getCommitId() );
		}

		final CollectingConsumer collector = new CollectingConsumer();
		final CommitConsumer nodeSink = node -> {
			ancestorMapping.rewrite( node );
			collector.consume( node );
		};
		// A working-tree inserter is made only when the head is tracked by some row, and it is
		// keyed by that row's commit id.
		final CommitNode node = head != null ? tipNodes.get( head ) : null;
		final WorkingTreeCommitInserter worktreeInserter = node != null ? new WorkingTreeCommitInserter( (Sha1Digest)Assertions.requireNotNull( node.getId() ), this.nodeSink, itemFactory ) : null;
		final DeferredRebaseResult deferredRepoUpdater = new DeferredRebaseResult( worktreeInserter, updater, updaterInput, commitFilter != null, netTime );
		if( commitFilter != null )
		{
			final ConfigEntry finalFilter = commitFilter.getOptions();
			final CommitNodeCopier commitFactory = ( commit1, flag ) -> GraphCommitNode.copyWithFlag( (GraphCommitNode)commit1, flag );
			final MultiMap<Sha1Digest, CommitRef3> refIndex = commitSource.getRefIndex();
			// The ref snapshot covers only the ids of the nodes built here, so the applicability
			// check sees refs on those commits alone.
			final CommitRefSnapshot snapshot = CommitRefSnapshot.createSnapshot( result.stream().map( n -> n.getId() ).filter( Objects::nonNull ).collect( Collectors.toUnmodifiableSet() ), refIndex, taskExecutor );
			final CommitVisitor filterApplier = commitFilter.createGraph( commitFactory, ( node1, cancelFlag ) -> commitFilter.isApplicable( node1, snapshot.getFirstParentSet(), repository, cancelFlag ), nodeSink );

			// Each node is visited with the ids from its getChildren list, and after each visit an
			// intermediate graph is built from the nodes collected so far.
			for( GraphCommitNode commit1 : result )
			{
				final List<CommitNode> parentList = commit1.getChildren();
				final Sha1Digest[] ids = new Sha1Digest[parentList.size()];
				for( int i = 0; i < parentList.size(); i++ )
				{
					ids[i] = parentList.get( i ).getCommitId();
				}
				filterApplier.visit( commit1, ids, abortFlag );
				graphBuilder.buildGraph( 0, taskExecutor, () -> createGraph( fsPaths, collector.getConsumed(), true, false, finalFilter, null, filterApplier.isSingleUse(), refSet, stashIds, true, deferredRepoUpdater, connectorHints, refs, tagGroups, relatedBranches, subtreeResult, orderTracker.build(), stashSnapshot, itemFactory, abortFlag ) );
			}
			// Ids the filter asks for are resolved through byCommit rows, so they must belong to
			// commits the subtree log reported.
			filterApplier.start( true, cid -> getOrCreateNode( cid, byCommit.get( cid ).getRow(), head, stashIds, uniqueNodes, itemFactory ) );
			return createGraph( fsPaths, collector.getConsumed(), true, true, finalFilter, null, filterApplier.isSingleUse(), refSet, stashIds, false, deferredRepoUpdater, connectorHints, refs, tagGroups, relatedBranches, subtreeResult, orderTracker.build(), stashSnapshot, itemFactory, abortFlag );
		}
		else
		{
			// Without a filter every node goes through the rewriting sink, and the step listener
			// then receives the tip map.
			for( GraphCommitNode commit2 : result )
			{
				nodeSink.consume( commit2 );
			}
			this.nodeSink.remapCommits( tipNodes );
			return createGraph( fsPaths, collector.getConsumed(), true, true, null, null, true, refSet, stashIds, false, deferredRepoUpdater, connectorHints, refs, tagGroups, relatedBranches, subtreeResult, orderTracker.build(), stashSnapshot, itemFactory, abortFlag );
		}
	}

	/**
	 * Lets the precomputed filter operation produce the nodes. It is given, for each ref target,
	 * ordered branch rows built from the commit source. It also receives an uncached loader, the
	 * view's sync statuses and the stash snapshot.
	 */
	private CommitGraph buildFiltered( @NotNull RepoPaths fsPaths, @NotNull RebaseStrategy commitFilter, @NotNull RebaseOperation filterResult, @NotNull RepositoryView view, @Nullable GitFlowConfig gitFlowConfig, @Nullable LogUpdateInput updaterInput, @NotNull StashSnapshot stashSnapshot, @NotNull LogUpdater updater, @NotNull ConnectorHints linkInfo, @NotNull Flag abortFlag ) throws GitException
	{
		final LogItemFactory itemFactory = new LogItemFactory();
		final CommitRef3 currentRef = commitSource.getCurrentRef();
		final BranchState2 relatedBranches = head != null ? view.getLineage( head ) : BranchState2.EMPTY;
		final Set<Sha1Digest> stashIds = stashSnapshot.getStashIds();
		final IssueLinkResult refs = getRefs( repository, refSet.getGraph() );
		final TagGroupingConfig tagGroups = TagGroupingConfig.fromRepository( repository );
		final MultiMap<Sha1Digest, BranchRow> refIndex1 = MultiMap.newOrderedMultimap();
		for( Sha1Digest id : commitSource.getRefIndex().keys() )
		{
			final List<BranchRow> entries = CommitRefSnapshot.buildRowEntries( id, commitSource.getRefIndex(), commitSource.getTargets(), commitSource.getMetadata(), currentRef, view.getRefStore(), null, view );
			refIndex1.putAll( id, entries );
		}

		final CommitInfoLoader loader = new CommitInfoLoader( repository );
		final DeferredRebaseResult deferredUpdater = new DeferredRebaseResult( null, updater, updaterInput, true, new long[0] );
		SyncStatusTable syncStatuses = SyncStatusTable.fromSnapshot( view );
		// The returned key carries the node list first, the commit order index second and the
		// filter summary third, which is why each part is cast.
		final CacheKey cacheKey = filterResult.execute( roots, head, refIndex1, view, loader, stashSnapshot, syncStatuses, itemFactory );
		final List<GraphNode> result0 = (List<GraphNode>)cacheKey.first;
		final CommitNetIndex orderedCommits = (CommitNetIndex)cacheKey.second;
		final String summary0 = (String)cacheKey.third;
		updateNodeStates( result0, head, currentRef, gitFlowConfig, true, view );
		return createGraph( fsPaths, result0, false, true, commitFilter.getOptions(), summary0, filterResult.isEnabled(), view.getRefStore(), stashIds, false, deferredUpdater, linkInfo, refs, tagGroups, relatedBranches, null, orderedCommits, stashSnapshot, itemFactory, abortFlag );
	}

	/**
	 * Turns a node list into a CommitGraph. It copies the nodes when asked, resolves which refs
	 * apply and which are unused, and loads the deferred working-tree prepender and log updater.
	 */
	final CommitGraph createGraph( @NotNull RepoPaths fsPaths, @NotNull List<? extends CommitNode> nodeList, boolean isSubtree, boolean isComplete, @Nullable ConfigEntry filterOptions, @Nullable String graphSummary, boolean buildForCurrentFilter, @Nullable RepoContext4 refSet2, @NotNull Set<Sha1Digest> stashIds, boolean copyNodes, @NotNull DeferredRebaseResult deferredUpdater, @NotNull ConnectorHints linkInfo, @NotNull IssueLinkResult refs, @NotNull TagGroupingConfig tagGroups, @NotNull BranchState2 relatedBranches, @Nullable SubtreeLogResult subtreeInfo, @NotNull CommitNetIndex orderedCommits, @NotNull StashSnapshot stashSnapshot, @NotNull CommitFactory itemFactory, @NotNull Flag abortFlag ) throws GitException
	{
		List<CommitNode> nodes;
		if( copyNodes )
		{
			// copy every node and its direct parents, then relink the copies among each other
			final Map<CommitNode, CommitNode> mapping = new HashMap<>();
			// The first sighting of a node creates its copy and records the original in userNodes.
			// Nodes seen only in a getChildren list are copied too, but not added to nodes, so the
			// result keeps the input's order and length.
			final List<CommitNode> source = new ArrayList<>( nodeList );

			nodes = new ArrayList<>();
			final List<CommitNode> userNodes = new ArrayList<>();
			for( CommitNode graphNode : source )
			{
				CommitNode copy = mapping.get( graphNode );
				if( copy == null )
				{
					copy = itemFactory.copyCommit( graphNode );
					mapping.put( graphNode, copy );
					userNodes.add( graphNode );
				}

				nodes.add( copy );
				final List<CommitNode> parents = graphNode.getChildren();
				for( CommitNode parent : parents )
				{
					if( mapping.get( parent ) == null )
					{
						mapping.put( parent, itemFactory.copyCommit( parent ) );
						userNodes.add( parent );
					}
				}
			}

			// Relinking runs after every copy exists, so linkCommits can map each original's links
			// to copies through the mapping.
			for( CommitNode node : userNodes )
			{
				final CommitNode copy = Assertions.requireNotNull( mapping.get( node ) );
				itemFactory.linkCommits( node, copy, mapping );
			}
		}
		else
		{
			nodes = (List<CommitNode>)nodeList;
		}
		final Set<CommitRef3> unusedRefs;
		final MultiMap<Sha1Digest, CommitRef3> refIndex;
		// With a ref context the ref index is narrowed to the ids of these nodes and unused refs
		// are computed. Without one the full index is used and no ref is reported unused.
		if( refSet2 != null )
		{
			final Set<Sha1Digest> ids = nodes.stream().map( node -> node.getCommitId() ).filter( Objects::nonNull ).collect( Collectors.toUnmodifiableSet() );
			final CommitRefSnapshot snapshot = CommitRefSnapshot.createSnapshot( ids, commitSource.getRefIndex(), taskExecutor );
			unusedRefs = CommitRefSnapshot.findUnusedRefs( commitSource, nodes, refSet2, taskExecutor, tagGroups, snapshot, isSubtree );
			refIndex = snapshot.getFirstParentSet();
		}
		else
		{
			unusedRefs = Collections.emptySet();
			refIndex = commitSource.getRefIndex();
		}

		CommitGraph.assertDistinct( nodes );

		if( graphLog.isTraceEnabled() )
		{
			graphLog.trace( "Nodes:" );
			for( CommitNode node : nodes )
			{
				graphLog.trace( "  " + node.getId() );
			}
		}

		final Pair<WorkingTreePrepender, LogUpdater> updates = deferredUpdater.load( abortFlag );
		// A filter key exists only when filter options were given; the summary is null on every
		// route except the precomputed filter.
		final TargetLabelKey filterKey = filterOptions != null ? new TargetLabelKey( filterOptions, graphSummary ) : null;
		final CommentContext commentContext = CommentContext.of( commitSource.getRefIndex(), tagGroups, LimitSettings.ofGroupedLimit( Integer.MAX_VALUE ) );
		return new CommitGraph( fsPaths, nodes, roots, isComplete, filterKey, buildForCurrentFilter, refIndex, unusedRefs, commitSource, updates.first, updates.second, linkInfo, stashIds, refs, commentContext, relatedBranches, subtreeInfo, orderedCommits, stashSnapshot.getRepository(), this.workingTree );
	}

	/**
	 * Returns true when the configured value differs from the given path. A null value is compared
	 * with the root path and a set with a one-element set of the path. Any other type throws
	 * BugException; for example a set holding just path p with path p gives false.
	 */
	private static boolean matchesRef( @Nullable Object configText, @Nullable FsPath path )
	{
		if( configText == null )
		{
			return !FsPath.ROOT.equals( path );
		}
		if( configText instanceof FsPath )
		{
			final FsPath other = (FsPath)configText;
			return !Objects.equals( path, other );
		}
		if( configText instanceof Set<?> )
		{
			return !Objects.equals( configText, Collections.singleton( path ) );
		}
		throw new BugException();
	}

	@NotNull
	private static IssueLinkResult getRefs( GitRepository repository, RemoteConfig cfg )
	{
		return IssueLinkResult.fromRevision( repository, cfg, graphLog );
	}

	/**
	 * Returns the cached node for an id or creates one, marking the stash and head flags from the
	 * id. On a cache hit the order argument is ignored, so the first caller fixes the node's row.
	 */
	@NotNull
	private static GraphCommitNode getOrCreateNode( @NotNull Sha1Digest parent, int order, @Nullable Sha1Digest headCommit, @NotNull Set<Sha1Digest> stashIds, @NotNull Map<Sha1Digest, GraphCommitNode> uniqueNodes, @NotNull CommitFactory itemFactory )
	{
		GraphCommitNode parentNode = uniqueNodes.get( parent );
		if( parentNode == null )
		{
			parentNode = (GraphCommitNode)itemFactory.createCommit( parent, order, true, PushState.unknown, null, stashIds.contains( parent ), Objects.equals( headCommit, parent ) );
			uniqueNodes.put( parent, parentNode );
		}
		return parentNode;
	}

	/**
	 * Tags nodes with a ModifyBlocker, and only for unfiltered builds with a known head. The walk
	 * starts at the head node and follows the first entry of each node's getChildren list. Any
	 * node still untagged afterwards, with a non-null id, gets NOT_MAIN_LINE.
	 */
	private static void updateNodeStates( @NotNull List<GraphNode> result, @Nullable Sha1Digest head, @Nullable CommitRef3 fromRef, @Nullable GitFlowConfig gitFlowConfig, boolean isFiltered, @NotNull RepositoryView view ) throws GitException
	{
		if( head != null && !isFiltered )
		{
			CommitNode headNode = null;
			for( GraphNode commit : result )
			{
				// No break: if several nodes carry the head id, the last one in the list is used.
				if( Objects.equals( head, commit.getId() ) )
				{
					headNode = commit;
				}
			}

			final CommitRef3 ref = BranchTracking.findTrackingBranch( fromRef, view, gitFlowConfig );
			final Sha1Digest id = ref != null ? view.getBranchCommit( ref ) : null;
			Set<Sha1Digest> reachable = null;
			// With a tracking branch, reachable holds the commits the comparison of head with that
			// branch's commit collects; without one no commit is checked against it.
			if( id != null )
			{
				final CommitComparator differencer = view.getStatus();
				differencer.addLeftCommit( head );
				differencer.addRightCommit( id );
				final ArrayList<Sha1Digest> diffNodes = new ArrayList<>();
				differencer.collectComparison( diffNodes, null, null, false );
				reachable = new HashSet<>( diffNodes );
			}

			ModifyBlocker blocker = ModifyBlocker.OK;
			CommitNode commit = headNode;
			while( commit != null )
			{
				// A fresh node counts as having no info entries. A count of 2 or more marks the
				// first merge, and from there blocker stays MERGE_COMMIT_OR_BELOW unless a commit
				// outside reachable switches it to NOT_GIT_FLOW_BRANCH. That state never reverts:
				// head A with one entry, merge B, then C gives OK, MERGE, MERGE.
				final int size = commit.isFresh() ? 0 : commit.countInfoEntries();
				final Sha1Digest commitId = commit.getCommitId();
				if( reachable != null && commitId != null && !reachable.contains( commitId ) )
				{
					blocker = ModifyBlocker.NOT_GIT_FLOW_BRANCH;
				}
				else if( size >= 2 && blocker == ModifyBlocker.OK )
				{
					blocker = ModifyBlocker.MERGE_COMMIT_OR_BELOW;
				}

				commit.setTagging( blocker );
				final List<CommitNode> parents = commit.getChildren();
				// The walk ends at a node with no info entries or no linked node; List.getFirst
				// needs Java 21.
				commit = size >= 1 && parents.size() >= 1 ? parents.getFirst() : null;
			}

			for( GraphNode graphNode : result )
			{
				if( graphNode.getId() != null && graphNode.getTagging() == null )
				{
					graphNode.setTagging( ModifyBlocker.NOT_MAIN_LINE );
				}
			}
		}
	}

	/**
	 * Asserts that at most one node in the graph carries the head marker.
	 */
	private static void checkHeadMarkers( @NotNull CommitGraph result )
	{
		int markerCount = 0;
		for( CommitNode node : (List<CommitNode>)result.getNodes() )
		{
			if( node.isHead() )
			{
				Assertions.assertTrue( markerCount == 0 );
				markerCount = 1;
			}
		}
	}

	/**
	 * Records newParent as pending only if it is not already linked and child cannot be reached
	 * from it. That reachability check keeps pending edges from closing a cycle.
	 */
	static void addEdgeIfAcyclic( CommitNode child, CommitNode newParent, Set<CommitNode> reachableTargets )
	{
		if( child.getChildren().contains( newParent ) )
		{
			return;
		}

		if( isReachable( newParent, child, reachableTargets ) )
		{
			return;
		}

		child.addPending( newParent );
	}

	/**
	 * Breadth-first search over linked and pending nodes. The target is tested before the include
	 * check, so it may lie outside includeSet, but a node outside the set is never expanded. The
	 * visited set keeps shared ancestors from being queued twice.
	 */
	private static boolean isReachable( CommitNode start, CommitNode target, Set<CommitNode> includeSet )
	{
		final List<CommitNode> queue = new LinkedList<>();
		queue.add( start );
		final Set<CommitNode> visited = new HashSet<>();

		while( queue.size() > 0 )
		{
			final CommitNode node = queue.removeFirst();
			if( !visited.add( node ) )
			{
				continue;
			}
			if( node == target )
			{
				return true;
			}

			if( !includeSet.contains( node ) )
			{
				continue;
			}

			queue.addAll( node.getChildren() );
			final List<CommitNode> pending = node.getPending();
			if( pending != null )
			{
				queue.addAll( pending );
			}
		}
		return false;
	}

	private static boolean useCommitCache( int nodeCount )
	{
		final String modeText = filterCacheMode.getValue();
		if( "always".equals( modeText ) )
		{
			return true;
		}
		if( "never".equals( modeText ) )
		{
			return false;
		}
		if( !"auto".equals( modeText ) )
		{
			graphLog.warn( "Invalid value '" + modeText + "' for property 'log.graph.filterCommitCache'." );
		}
		// In automatic mode, 99,999 nodes still use the cache, while 100,000 or more do not.
		final int autoLimit = 100000;
		return nodeCount < autoLimit;
	}
}
