/*
 * Keeps the commit graph of one repository path and rebuilds it on request. create() builds the
 * first GraphContext. Each refreshRun(), preceded by a refreshPrepare(), builds a fresh context
 * and swaps it into currentState once its graph is built. prepareLog() and logRun() instead
 * compute a new GraphState and rebuild the graph inside the existing context. refreshRun() and
 * logRun() both run under nodeCacheLock and funnel into runLogRefresh(), which copies what it
 * needs from the context under its monitor, builds the graph inside the node cache and publishes
 * it through updateGraph(). Locks are taken in the order nodeCacheLock, then this instance, then
 * the context.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances come only from create(), since the constructor is private.
 */
public final class RepositoryLog {
  public static final String loadingText = UiStrings.ellipsize("Loading");
  /**
   * Package-visible, unlike the other loggers; it records initialization, refresh durations and
   * the swap of currentState.
   */
  static final Logger2 cacheLog = Log.getLogger("norterex.log.graph.cache");
  private static final Logger2 refreshLog = Log.getLogger("norterex.log.refreshInvocation");
  private static final Logger2 statisticsLog = Log.getLogger("norterex.statistics.log.graph");
  /**
   * Loads the full log even where the number of read commits would otherwise
   * be limited.
   */
  private static final boolean forceEntireRepository =
      SystemProperties.getBoolean("debug.log.forceEntireRepository", false);

  private final RepoPaths repository;
  private final FsPath repoRef;
  /**
   * Optional; when set, createState resolves it to rootTreeId through resolveRoot, otherwise
   * rootTreeId stays null.
   */
  private final Sha1Digest rootCommit;
  private final EntryKind settings;
  @NotNull private final NodeAcceptor graphOptions;
  @NotNull private final LogUpdater defaultOptions;
  private final StatLogger statLogger;
  /**
   * Wraps the NetUpdater given to create(); runLogRefresh builds the graph inside its execute(),
   * and createState updates it for non-root paths unless it is disabled.
   */
  private final CommitNet nodeCache;
  /**
   * Shared by every CommitInfoLoader and LogGraphBuilder this instance creates, so it lives as
   * long as the log does.
   */
  private final TopoCommitCache cacheRegistry;
  private final boolean partialLoad;
  /**
   * Serializes refreshRun and logRun through runLocked and is held across the whole graph build,
   * so a second caller waits for the first to finish.
   */
  private final ReentrantLock nodeCacheLock = new ReentrantLock();
  /**
   * Incremented by each refreshPrepare and passed into every GraphState built here; logRun
   * compares a state against it to discard obsolete ones.
   */
  private final AtomicInteger refreshCounter = new AtomicInteger();
  /**
   * Counts refreshes that were prepared but not yet run; refreshRun decrements it and asserts it
   * never drops below zero.
   */
  private final AtomicInteger pendingRefreshes = new AtomicInteger();

  /**
   * Replaced under this instance's monitor, while its own fields are read and written under the
   * context's monitor; it is null only until create() assigns it.
   */
  GraphContext currentState;

  /**
   * Loads a stash index for the given path straight from the repository handle, without touching
   * any instance state.
   */
  public static StashLookup openLog(FsPath path, Repository6 repo) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException {
    return StashIndex.load(repo.getHandle(), path);
  }

  /**
   * @param checkState
   *          if true we check current state of the repository (VALID or BARE
   *          state is required)
   */
  public static RepositoryLog create(@NotNull RepoPaths ref, boolean partialLoad,
                                     @NotNull EntryKind settings, @NotNull NodeAcceptor graphOptions, @NotNull FsPath repoRef,
                                     @Nullable Sha1Digest rootCommit, boolean checkState, @NotNull RepositoryClient client,
                                     @NotNull GraphOptions uis, @NotNull LogUpdater options, @NotNull StatLogger statLogger,
                                     @NotNull NetUpdater cache, @NotNull Flag abort) throws GitException {
    if (cacheLog.isDebugEnabled()) {
      cacheLog.debug("Initialize");
    }
    // The state is built before currentState is assigned, and the validity check runs on the
    // finished state.
    RepositoryLog log = new RepositoryLog(ref, repoRef, rootCommit, settings,
        partialLoad, graphOptions, options, statLogger, cache);
    GraphContext state = log.createState(true, client.openRepository(), client, uis, abort);
    log.currentState = state;
    // checkRepositoryState throws GitException unless the validity is VALID or BARE; with
    // checkState false, the log is returned whatever the state.
    if (checkState) {
      synchronized (state) {
        checkRepositoryState(state.rootTree);
      }
    }
    return log;
  }

  /**
   * Only VALID and BARE count as openable; every other ValidityStatus gives false.
   */
  public static boolean isOpenable(@NotNull RepositoryInfo repository) {
    ValidityStatus status = repository.getValidity();
    return status == ValidityStatus.VALID || status == ValidityStatus.BARE;
  }

  /**
   * Marks entry into refreshPrepare, refreshRun, prepareLog and logRun; with debug logging off it
   * does nothing.
   */
  public static void traceRefresh(String message) {
    if (refreshLog.isDebugEnabled()) {
      if (refreshLog.isTraceEnabled()) {
        // the caller's stack trace is only logged when tracing is enabled
        refreshLog.debug(message, new Exception());
      } else {
        refreshLog.debug(message);
      }
    }
  }

  private RepositoryLog(@NotNull RepoPaths ref, @NotNull FsPath repoRef, @Nullable Sha1Digest rootCommit, @NotNull EntryKind settings,
                        boolean partialLoad, @NotNull NodeAcceptor graphOptions,
                        @NotNull LogUpdater options, @NotNull StatLogger statLogger,
                        @NotNull NetUpdater cache) {
    this.repository = ref;
    this.repoRef = repoRef;
    this.rootCommit = rootCommit;
    this.settings = settings;
    this.graphOptions = graphOptions;
    this.defaultOptions = options;
    this.statLogger = statLogger;
    this.nodeCache = new CommitNet(cache);
    this.cacheRegistry = TopoCommitCache.create();
    this.partialLoad = partialLoad;
  }

  @NotNull
  public RepoPaths getRepository() {
    return this.repository;
  }

  @NotNull
  public synchronized GraphSource getState() {
    // Fails through requireNotNull if called before create() has assigned currentState.
    return Assertions.requireNotNull(this.currentState);
  }

  @NotNull
  public synchronized CommitGraph getGraph() {
    // Takes this monitor and then the context's, the same order used elsewhere, so the returned
    // graph is the one last published by updateGraph.
    GraphContext state = Assertions.requireNotNull(this.currentState);
    synchronized (state) {
      return state.status;
    }
  }

  @NotNull
  public FsPath getRepoRef() {
    return this.repoRef;
  }

  @NotNull
  public EntryKind getEntryKind() {
    return this.settings;
  }

  public boolean isPartialLoad() {
    return partialLoad;
  }

  public CommitNet getNodeCache() {
    return nodeCache;
  }

  public void refreshPrepare() {
    traceRefresh("refreshPrepare");
    // Both counters move together here; refreshRun later decrements only pendingRefreshes, while
    // refreshCounter keeps growing.
    this.refreshCounter.incrementAndGet();
    this.pendingRefreshes.incrementAndGet();
  }

  public void refreshRun(@NotNull RepositoryClientFactory clientFactory, @NotNull GraphPlugin plugin,
                         @NotNull GraphOptions options, @NotNull LogProcessor processor,
                         @Nullable LogUpdateExtra extra, @NotNull RewriteStrategy rewrite,
                         @NotNull TextSetter sink, @NotNull Flag abort) throws GitException {
    traceRefresh("refreshRun");
    // Expects a matching refreshPrepare before each refreshRun.
    Assertions.assertTrue(this.pendingRefreshes.decrementAndGet() >= 0);
    // Everything below, including the final swap of currentState, runs while nodeCacheLock is
    // held.
    runLocked(() -> {
      sink.setText(this, loadingText);
      GraphContext context;
      try (RepositoryClient client = clientFactory.createClientEnvironment(this.repository)) {
        long time = Clock.currentMillis();
        Repository6 repoHolder = client.openRepository();
        Stopwatch stopwatch = new Stopwatch();
        // A new context is built instead of reusing the current one; currentState keeps serving
        // readers until the swap at the end.
        context = createState(false, repoHolder, client, options, abort);
        RefSets filter = plugin.createFilter(context);

        Set<Sha1Digest> tags = new HashSet<>(plugin.getTags());

        // Mergeable ids come from the graph of the old state, before it is replaced; when the
        // plugin is not mergeable the set stays empty.
        Set<Sha1Digest> mergeable;
        synchronized (this) {
          synchronized (this.currentState) {
            mergeable = plugin.isMergeable() ?
                collectReachable(this.currentState, filter, tags) :
                Collections.emptySet();
          }
        }
        HeadReader headReader = context.getRepository().getHeadReader();
        if (headReader != null) {
          Sha1Digest currentId = headReader.getRewritten();
          Sha1Digest prevId = headReader.getOrigHead();
          // When the head reader reports both a rewritten and an original head, the rename target
          // found between them is added to the tags handed to the new GraphState.
          if (currentId != null && prevId != null) {
            Sha1Digest id = RenamePathWalker.findRenameTarget(prevId, currentId,
                repoHolder.getHandle(), abort);
            if (id != null) {
              tags.add(id);
            }
          }
        }
        RenameFollowMode hints = plugin.createLayout(context);
        // limitCount(1000) gives 1000 for a root repoRef without the force property and
        // Integer.MAX_VALUE otherwise; the refresh counter value is stored with the state.
        context.graphState =
            new GraphState(filter, tags, new HashSet<>(plugin.getRefs()),
                mergeable,
                rewrite, options.getPreferences(), hints, options.isCompact(), options.getTipFilter(), limitCount(1000),
                this.refreshCounter.get());
        // The paused stopwatch is handed to runLogRefresh, whose first lap() becomes the "ms
        // state" figure in the statistics message.
        stopwatch.pause();

        RepositoryLayout layout = repoHolder.getHandle().getLayout();

        runLogRefresh(context, repoHolder, NodeCacheRegistry.getInstance().getCommitIndex(layout), NodeCacheRegistry.getInstance().getRefIndex(layout),
            processor, extra, sink, abort, stopwatch);
        long time2 = Clock.currentMillis();
        cacheLog.info("Refreshing log for " + this.repository + " took " + (time2 - time) + "ms.");
      }
      // When aborted, the new context is dropped with the graph built into it, and currentState
      // keeps the previous graph.
      synchronized (this) {
        if (!abort.isRaised()) {
          cacheLog.debug(() -> "Updating current state for " + this.repository + " to " + context.rootTree + DebugFlags.identityTag(this.currentState));
          this.currentState = context;
        }
      }
    });
  }

  @Nullable
  public GraphState prepareLog(@NotNull RefSets filter, @NotNull Collection<Sha1Digest> others,
                               @NotNull Set<Sha1Digest> direct, @NotNull RewriteStrategy rewrite,
                               @NotNull GraphOptions uis, int incModulo) {
    // Returns null when GraphState.sameAs finds the new state equal to the current one; otherwise
    // the new state is returned without being stored, since only logRun writes a state into the
    // context.
    traceRefresh("logPrepare");
    GraphState oldState;
    Set<Sha1Digest> mergeable;
    synchronized (this) {
      synchronized (this.currentState) {
        oldState = this.currentState.graphState;
        // collectReachable reads the current context's graph, so it runs under the context's
        // monitor, taken after this one as in refreshRun.
        mergeable = collectReachable(this.currentState, filter, direct);
      }
    }
    RebaseStrategy tipFilter = uis.getTipFilter();
    GraphState newState =
        new GraphState(filter, new HashSet<>(others), new HashSet<>(direct), mergeable, rewrite, uis.getPreferences(),
            uis.getLayout(), uis.isCompact(), tipFilter, limitCount(incModulo), this.refreshCounter.get());
    if (GraphState.sameAs(oldState, newState)) {
      return null;
    }
    return newState;
  }

  /**
   * Replaces the repository info of the current context in place, without rebuilding the graph,
   * and returns the new value.
   */
  public synchronized RepositoryInfo updateRepositoryState(@NotNull Repository6 repoHolder) throws GitException {
    synchronized (this.currentState) {
      this.currentState.rootTree = RepositoryInfo.withUpdatedInfo(this.currentState.rootTree, repoHolder);
      return this.currentState.rootTree;
    }
  }

  public void logRun(@NotNull GraphState state, @NotNull LogProcessor processor,
                     @NotNull RepositoryClientFactory clientFactory, TextSetter sink,
                     Flag abort) throws GitException {
    traceRefresh("logRun");
    // The obsolete check runs before nodeCacheLock is taken, so a rejected state never waits
    // behind a running refresh.
    if (state.getLimit() < this.refreshCounter.get()) {
      cacheLog.warn("Ignoring obsolete log for " + this.repository);
      return;
    }
    runLocked(() -> {
      GraphContext context;
      RepositoryInfo repoCtx;
      synchronized (this) {
        // Unlike refreshRun, the existing context is reused: the given GraphState is written into
        // it and the graph is rebuilt in place, with no stopwatch passed, so no "ms state" entry
        // is logged.
        context = Assertions.requireNotNull(this.currentState);
        synchronized (this.currentState) {
          repoCtx = context.rootTree;
          context.graphState = state;
        }
      }
      // The client is created for the context's repository info rather than for this.repository.
      try (RepositoryClient client = clientFactory.createClientEnvironment(repoCtx)) {
        Repository6 snapshotClient = client.openRepository();
        RepositoryLayout layout = snapshotClient.getHandle().getLayout();
        runLogRefresh(context, snapshotClient, NodeCacheRegistry.getInstance().getCommitIndex(layout),
            NodeCacheRegistry.getInstance().getRefIndex(layout), processor, null, sink, abort, null);
      }
    });
  }

  private int limitCount(int incModulo) {
    // Example: a root repoRef with the force property off turns limitCount(1000) into 1000; a
    // non-root repoRef or debug.log.forceEntireRepository set to true gives Integer.MAX_VALUE.
    return this.repoRef.isRoot() && !forceEntireRepository ? incModulo : Integer.MAX_VALUE;
  }

  private void runLocked(ThrowingRunnable task) throws GitException {
    // tryLock is tried first only so a log line appears when another task holds the lock; the
    // thread then blocks in lock(). Being reentrant, the lock does not block a nested call on the
    // same thread, and finally releases it even when the task throws.
    if (!this.nodeCacheLock.tryLock()) {
      cacheLog.info("Waiting for NodeCache-task to complete at " + this.repository.getRootPath());
      this.nodeCacheLock.lock();
    }
    try {
      task.run();
    } finally {
      this.nodeCacheLock.unlock();
    }
  }

  private void runLogRefresh(@NotNull GraphContext context, @NotNull Repository6 snapshotClient,
                             NodeCache index, SubtreeCache nodeMap, LogProcessor processor,
                             @Nullable LogUpdateExtra extra, TextSetter sink, Flag abort,
                             @Nullable Stopwatch lap) throws GitException {
    // Handed to the performance limit and to LogRefreshCallback; its value after the build becomes
    // the loading flag passed to updateGraph.
    AtomicBoolean limit = new AtomicBoolean();
    StashLookup resolver;
    OrLimit limitCommits;
    Set<Sha1Digest> original;
    Set<Sha1Digest> tags;
    HashSet<Sha1Digest> others;
    HashSet<Sha1Digest> remotes;
    GitFlowConfig gitFlow;
    TagGroupingConfig tagConfig;
    Sha1Digest head;
    RepositoryInfo repoCtx;
    RepoContext4 repoContext;
    CommitRef3 headRef;
    RebaseStrategy tipFilter;
    RenameFollowMode sort;
    ParentMode preferences;
    // Every value needed later is copied out under the context's monitor, so the long build below
    // runs without holding it.
    synchronized (context) {
      GraphState state = context.graphState;
      RefSets filter = state.getFilters();
      Set<Sha1Digest> refs = state.getRefs();
      Set<Sha1Digest> otherIds = new HashSet<>(state.getOthers());

      // A null filter means nothing is selected: an empty graph and empty query state are
      // published and no walk happens.
      if (filter == null) {
        updateGraph(context, CommitGraph.create(context.rootTree), false,
            createEmptyState(context.rootTree, context.settings, context.gitFlow, context.tagConfig), null);
        return;
      }

      resolver = context.selection;

      // For each ref whose commit the stash lookup finds, its parents join otherIds; refs that are
      // not found add nothing.
      for (Sha1Digest ref : refs) {
        StashReflogEntry commitRef = resolver.findCommit(ref);
        if (commitRef != null) {
          otherIds.addAll(commitRef.getRef().getParents());
        }
      }
      // The walk is bounded by an OrLimit of the performance limit and partialLimit, which
      // combines a set limit on otherIds with a set limit on refs followed by a count of
      // state.getDepth().
      AndLimit partialLimit = new AndLimit(new CommitSetLimit(otherIds),
          new ConcatLimit(new CommitSetLimit(refs), new CountingLimit(state.getDepth())));
      limitCommits = new OrLimit(LogGraphBuilder.createPerformanceLimit(limit), partialLimit);

      // original unites the filter's refs with the state's refs and feeds both the root test and
      // the builder's RefSets.
      original = CollectionUtils.union(new Collection[]{filter.getRefs(), refs});

      tags = filter.getTags();
      others = new HashSet<>(filter.getOthers());
      remotes = new HashSet<>(state.getRemotes());
      gitFlow = context.gitFlow;
      tagConfig = context.tagConfig;
      head = context.head;
      repoCtx = context.rootTree;
      repoContext = context.settings;
      headRef = context.options.getCurrentRef();
      tipFilter = state.getTipFilter();
      sort = state.getLayout();
      preferences = state.getPreferences();
    }
    long initial;
    Stopwatch watch;
    // Without a stopwatch from the caller, initial is -1 and the "ms state" entry is left out of
    // the statistics message.
    if (lap == null) {
      watch = new Stopwatch();
      initial = -1;
    } else {
      initial = lap.lap();
      watch = lap;
    }
    // Stash ids are read from the context outside its monitor; the node cache view walks subtrees
    // from them.
    Set<Sha1Digest> roots = context.stashes.getStashIds();
    NodeCacheDelegate subtrees =
        this.nodeCache.createView(index, SubtreeWalker.forSubtrees(roots));
    RenameTrackingOptions options =
        new RenameTrackingOptions(sort, LogGraphBuilder.stopAtAdditionsProp.getValueSynchronized(), preferences, LogGraphBuilder.iterateRenamesProp.getValueSynchronized());
    boolean root = isRoot(new RefSets(original, tags, others), context);
    TextSink ys = s -> sink.setText(this, s);
    LogGraphBuilder filterProvider =
        LogGraphBuilder.create(new RefSets(original, tags, others), context.options,
            tipFilter, context.settings, this.cacheRegistry, snapshotClient.getHandle(),
            root, subtrees, nodeMap, this.nodeCache, context.graphState.getSort(), ys,
            null);
    // The graph is built inside nodeCache.execute, which supplies the view; the lambda returns
    // null on every path.
    this.nodeCache.execute(view -> {
      CommitInfoLoader loader = new CommitInfoLoader(this.cacheRegistry, snapshotClient.getHandle());
      CommitRef3 headBranch = context.settings.getHead();
      BranchTracking tracking = headBranch != null ? BranchTracking.get(headBranch, this.nodeCache) : null;
      // Each lap() measures the time since the previous one: this one covers the loader and
      // tracking setup, the next one the query context.
      long trackingMillis = watch.lap();
      LogQueryContext state = createQueryContext(loader, repoContext, this.partialLoad, remotes, gitFlow, tagConfig, headRef,
          head, repoCtx, resolver, view);
      long tagsMillis = watch.lap();
      ConnectorHints hints = createDecorator(context.gitFlow);
      // read-only repositories get the no-op updater instead of the configured one
      LogUpdater updater = !snapshotClient.hasWorkTree() ? LogUpdater.EMPTY : this.defaultOptions;

      CommitGraph graph = filterProvider.build(repoCtx, context.repo, limitCommits, null, options, view, gitFlow,
          new LogUpdateInput(repoCtx, snapshotClient, extra), context.stashes, updater, hints,
          new LogRefreshCallback(this, processor, context, abort, limit, state, tracking, repoCtx), ys, abort);
      // This lap only closes the build interval; its value is not used.
      watch.lap();

      long logMillis = filterProvider.getBuildTime();
      long wtMillis = filterProvider.getWorktreeTime();
      long elapsed = watch.elapsed();
      long nodeMillis = filterProvider.getNodeCacheTime();
      long indexMillis = filterProvider.getCommitNetTime();

      StringBuilder message = new StringBuilder();
      message.append("log refresh for ").append(repoCtx.getRootPath()).append(": ");
      // Only nonzero timings appear; for example 12 ms log and 3 ms WT on a 500-node graph give
      // "log refresh for <root>: 12ms log, 3ms WT, 500 nodes".
      if (initial >= 0) message.append(initial).append("ms state, ");
      if (nodeMillis > 0) message.append(nodeMillis).append("ms node cache, ");
      if (indexMillis > 0) message.append(indexMillis).append("ms commit net, ");
      if (logMillis > 0) message.append(logMillis).append("ms log, ");
      if (wtMillis > 0) message.append(wtMillis).append("ms WT, ");
      if (trackingMillis > 0) message.append(trackingMillis).append("ms tracking state, ");
      if (tagsMillis > 0) message.append(tagsMillis).append("ms branch data, ");
      message.append(graph.getNodeCount()).append(" nodes");
      Stopwatch.logElapsed(elapsed, message.toString(),
          statisticsLog);
      this.statLogger.logStat(elapsed + " ms: " + message);
      // Statistics are logged even for an aborted build, but the graph is then not published.
      if (abort.isRaised()) {
        return null;
      }
      // limit.get() becomes the loading flag, true only if the performance limit flag was set
      // during the build.
      updateGraph(context, graph, limit.get(), state, tracking);
      return null;
    });
  }

  private GraphContext createState(boolean initial, @NotNull Repository6 holder, @NotNull RepositoryClient client,
                                     @NotNull GraphOptions uis, @NotNull Flag abort) throws GitException {
    // Builds a complete GraphContext from the repository on disk (ref database, head, stashes,
    // resolved tree ids, git-flow and tag config) with an empty graph and empty query state for
    // runLogRefresh to fill later.
    final ParentMode preferences = uis.getPreferences();
    // Sorting is used only for FILE entries; other kinds always get RenameFollowMode.NONE.
    final RenameFollowMode sort = this.settings == EntryKind.FILE ? uis.getLayout() : RenameFollowMode.NONE;

    RepositoryInfo tree = RepositoryInfo.openWithDefaults(holder.getDirectory(), holder, client.getGitExecutable().getExecutablePath());

    RepoContext4 context = tree.getRefDatabase();

    Sha1Digest head = tree.getHeadId();
    StashIndex refs = StashIndex.load(holder.getHandle(), this.repoRef);
    StashSnapshot stashes = StashSnapshot.create(refs, tree.getRepoState(), holder.getHandle());
    // For a non-root path, the node cache is brought up to date with the ref database before any
    // subtree is resolved below.
    if (!this.repoRef.isRoot() && !this.nodeCache.isDisabled()) {
      GitRepository handle = holder.getHandle();
      RepositoryLayout layout = handle.getLayout();
      NodeCache commitIndex = NodeCacheRegistry.getInstance().getCommitIndex(layout);
      SubtreeCache refIndex = NodeCacheRegistry.getInstance().getRefIndex(layout);
      Set<Sha1Digest> roots = stashes.getStashIds();
      NodeCacheDelegate nodes = this.nodeCache.createView(commitIndex, SubtreeWalker.forSubtrees(roots));
      this.nodeCache.update(context, Collections.emptySet(), false, nodes, () -> handle,
          refIndex, CommitProgressListener.NOOP, TextSink.NONE);
    }

    // commitTreeId is null when the repository has no head; rootTreeId is null when no root commit
    // was given.
    Sha1Digest commitTreeId = head != null
        ? resolveRoot(holder.getHandle(), new CheckoutParams(head, this.repoRef), abort)
        : null;
    Sha1Digest rootTreeId = this.rootCommit != null
        ? resolveRoot(holder.getHandle(), new CheckoutParams(this.rootCommit, this.repoRef), abort)
        : null;

    GitFlowConfig gitFlow = GitFlowConfig.fromRepository(holder);
    TagGroupingConfig tagConfig = TagGroupingConfig.fromRepository(holder.getHandle());

    GraphRefSnapshot commitSource = GraphRefSnapshot.create(context, commitTreeId, uis.isShowMetaRefs(), this.partialLoad);

    boolean withWorkTree = uis.isCompact();

    Sha1Digest actualTreeId = commitTreeId;

    // The already resolved head id goes through resolveRoot once more; for a root path resolveRoot
    // returns its input unchanged, which the assertion checks, and a null result keeps the
    // previous id.
    if (actualTreeId != null) {
      Sha1Digest resolved = resolveRoot(holder.getHandle(), new CheckoutParams(actualTreeId, this.repoRef), abort);
      if (resolved != null) {
        Assertions.assertTrue(!this.repoRef.isRoot() || resolved.equals(actualTreeId));
        actualTreeId = resolved;
      }
    }

    GraphContext result = new GraphContext(tree, this.repoRef, actualTreeId, head, rootTreeId, context, commitSource,
        uis.getTipFilter(), tree.getBranches(), sort, preferences,
        withWorkTree, stashes, refs, gitFlow, tagConfig
    );

    // The context starts with an empty graph and empty query state, so readers see an empty log
    // until the first build publishes one.
    result.status = CommitGraph.create(tree);
    result.queryContext = createEmptyState(tree, context, gitFlow, tagConfig);

    if (withWorkTree) {
      result.refTable.loadReflogHeads(holder);
    }
    // graphOptions sees only contexts for a root path, together with the caller's initial flag.
    if (this.repoRef.isRoot()) {
      this.graphOptions.accepts(result, holder, initial, true);
    }

    return result;
  }

  @Nullable
  private Sha1Digest resolveRoot(GitRepository handle, CheckoutParams checkoutParams, Flag abort) throws GitException {
    if (checkoutParams.getPath().isRoot()) {
      // a root path needs no subtree lookup
      return checkoutParams.getCommitId();
    }
    // For a sub-path the commit must be in the node cache before the subtree lookup; the cache is
    // probed first and fetched only when the commit is missing.
    NodeCacheDelegate index = new NodeCacheDelegate(NodeCacheRegistry.getInstance().getCommitIndex(handle.getLayout()),
        SubtreeWalker.forRepository(handle));
    BooleanFlag cacheFlag = new BooleanFlag();
    Sha1Digest rootId = checkoutParams.getCommitId();
    index.submit(nodes -> cacheFlag.setValue(nodes.findNode(rootId) != null));
    if (!cacheFlag.getValue()) {
      // not yet in cache
      cacheLog.info("Updating node cache for missing root '" + rootId + "'");
      index.fetch(Collections.singleton(rootId),
          () -> handle, CommitProgressListener.NOOP);
    }
    return new SubtreeLogger(index.getSession()).findSubtreeCommit(
        checkoutParams, handle, new FlagCancellationChecker(abort));
  }

  @NotNull
  private static LogQueryContext createEmptyState(@NotNull RepoPaths ref, @NotNull RepoContext4 context,
                                                  @Nullable GitFlowConfig gitFlow,
                                                  @NotNull TagGroupingConfig tagConfig) {
    // Every ref in the ref database maps to BranchState2.EMPTY, and the commit infos, leaves and
    // selection are all empty, giving a query state with no loaded data.
    Map<CommitRef3, BranchState2> stateMap = new HashMap<>();
    context.getRefs().forEach(h -> stateMap.put(h, BranchState2.EMPTY));
    BranchStateMap branchStates = BranchStateMap.of(context, stateMap);
    BranchStatusInfo status =
        BranchStatusInfo.create(context, Collections.emptyMap(), Collections.emptyMap(),
            Collections.emptyMap(), branchStates, gitFlow, tagConfig);
    return new LogQueryContext(ref, null, Collections.emptySet(), context.getGraph(),
        gitFlow, Collections.emptyMap(), Collections.emptySet(), false, status);
  }

  @SuppressWarnings("ForLoopReplaceableByForEach")
  private static Set<Sha1Digest> collectReachable(@NotNull GraphContext state, @NotNull RefSets filter,
                                            @NotNull Set<Sha1Digest> tags) {
    CommitGraph graph = state.status;
    // Without a graph, nothing is reachable and the set is empty.
    if (graph == null) return Collections.emptySet();

    // nodes matching the filter are replaced by their visible children
    Set<CommitNode> cand = new HashSet<>();
    Set<Sha1Digest> filtered = CollectionUtils.union(new Collection[]{filter.getRefs(), tags});
    List<CommitNode> nodes = graph.getNodes();
    // Works in list order: a candidate with a visible child is replaced by that child, which can
    // pass the mark on if it comes later in the list. Example: A matches, and its visible child B
    // and B's visible child C follow in the list: cand goes {A}, {B}, {C}. Hidden children never
    // replace their parent.
    for (int i = 0; i < nodes.size(); i++) {
      CommitNode node = nodes.get(i);
      Sha1Digest commit = node.getCommitId();
      // A node without a commit id is skipped before any check, so it never passes the mark on,
      // yet it stays in cand if a parent added it.
      if (commit == null) continue;
      if (filtered.contains(commit)) cand.add(node);
      if (cand.contains(node)) {
        List<CommitNode> children = node.getChildren();
        for (int i0 = 0; i0 < children.size(); i0++) {
          CommitNode child = children.get(i0);
          if (!LogGraphBuilder.isHidden(child, false)) {
            cand.add(child);
            cand.remove(node);
          }
        }
      }
    }
    // The result uses getId(), not getCommitId(), cast to Sha1Digest.
    return cand.stream().map(node -> (Sha1Digest) node.getId()).collect(Collectors.toSet());
  }

  @NotNull
  private static LogQueryContext createQueryContext(CommitInfoLoader loader, RepoContext4 ref, boolean wt,
                                                    @NotNull Set<Sha1Digest> selectedSet,
                                                    @Nullable GitFlowConfig gitFlow, TagGroupingConfig tagConfig,
                                                    @Nullable CommitRef3 workTree, @Nullable Sha1Digest headCommit,
                                                    RepositoryInfo tree,
                                                    @NotNull StashLookup selection, @NotNull RepositoryView sourceClient)
      throws GitException {
    // Commit infos are loaded for the head commit, when present, plus every id in selectedSet,
    // which runLogRefresh fills with the remotes; leaves collect the commit of every node in the
    // stash lookup.
    Set<Sha1Digest> required = new HashSet<>();
    if (headCommit != null) required.add(headCommit);
    required.addAll(selectedSet);

    BranchStatusInfo status = BranchStatusInfo.fromSource(sourceClient, gitFlow, tagConfig);
    // The status built from the view must refer to the very same ref database object as ref;
    // identity, not equality, is asserted.
    Assertions.assertTrue(ref == status.getRepository());
    Map infos = CommitInfoLoader.load(ref.getRefStore(), required, loader);
    Set<StashReflogEntry> leaves = new HashSet<>();
    for (Sha1Digest pos : (Set<Sha1Digest>) selection.getNodes()) {
      leaves.add(selection.findCommit(pos));
    }
    return new LogQueryContext(tree, workTree, selectedSet, ref.getGraph(),
        gitFlow, infos, leaves, wt, status);
  }

  private static void checkRepositoryState(@NotNull RepositoryInfo tree) throws GitException {
    ValidityStatus state = tree.getValidity();

    // On failure, the message names the root path and the actual validity state.
    if (isOpenable(tree)) return;

    throw new GitException("Can't create Log for repository.",
        "The repository at '" + tree.getRootPath() + "' is in '" + state + "' state.");
  }

  private static ConnectorHints createDecorator(@Nullable GitFlowConfig gitFlow) {
    // Commit matching wraps an empty set of hints and follows the preserve-parent-order property;
    // git-flow branch ordering is layered on top only when a GitFlowConfig exists.
    DelegatingConnectorHints visualizer = new CommitMatcher(
        ConnectorHints.noHints(), LogGraphBuilder.preserveParentOrderProp.getValueSynchronized());
    if (gitFlow != null) {
      visualizer = new BranchOrderSorter(visualizer, gitFlow);
    }
    return visualizer;
  }

  static void updateGraph(@NotNull GraphContext state, @NotNull CommitGraph graph, boolean tempLoading,
                                        @NotNull LogQueryContext statusCache, @Nullable BranchTracking kind) {
    cacheLog.debug(() -> "Updating graph " + graph.getVersion() + DebugFlags.identityTag(graph) + " for " + state.rootTree + DebugFlags.identityTag(state));
    // All four fields change under the context's monitor, so readers such as getGraph never see a
    // new graph paired with old loading or query data.
    synchronized (state) {
      state.status = graph;
      state.loading = tempLoading;
      state.queryContext = statusCache;
      // The branch tracking value, which may be null, is stored in the error field as given.
      state.error = kind;
    }
  }

  private static boolean isRoot(@NotNull RefSets filter, @NotNull GraphContext context) {
    // True when the filter's others contain HEAD or the currently checked-out ref; with no head
    // ref, only HEAD counts.
    CommitRef3 currentRef = context.getRepoContext().getHead();
    return filter.getOthers().contains(CommitRef3.HEAD) ||
      (currentRef != null && filter.getOthers().contains(currentRef));
  }
}
