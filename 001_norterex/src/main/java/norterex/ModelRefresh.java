package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One refresh of a {@link RepositoryModel}, built by {@link ModelManager#createModelRefresh} and
 * thrown away afterwards. It reads the repository from disk (repository info, refs, flow state,
 * Mini-Log, reflog and pull request timeline), scans the working tree into the branch data and
 * builds the commit graph of the model's scope. Results go to a {@link ResultAcceptor}: the
 * intermediate ones with {@code false}, the last one with {@code true}.
 */
final class ModelRefresh {
    static final Logger2 LOG = Log.getLogger("norterex.std.model.refresh");

    /**
     * Commits loaded beyond the graph roots by a first build; extending the graph adds the guard
     * level on top of the depth of the previous build.
     */
    private static final int DEFAULT_DEPTH = 1000;

    /**
     * Refresh ids stamped on the working tree models, so a later scan always counts as newer.
     */
    private static final AtomicLong refreshIds = new AtomicLong();

    @NotNull
    private final ScopeProvider scopeProvider;
    @NotNull
    private final GraphSettings graphSettings;
    @NotNull
    private final NodeCacheProvider nodeCacheProvider;
    @NotNull
    private final ClientContext clientContext;
    @NotNull
    private final WorkingTreeRootFinder pathResolver;
    private final boolean useStatusCache;
    @NotNull
    private final DataSource providerSource;
    private final boolean loadProviderData;
    @NotNull
    private final NetUpdater netUpdater;
    @NotNull
    private final FileEventListener listener;

    /**
     * Set by each graph build: true when the performance limit stopped the walk before every
     * commit to reveal was loaded.
     */
    private volatile boolean limitReached;

    /**
     * True when the model's graph was built for exactly this scope, focus included.
     */
    static boolean isUnchanged(@NotNull RepositoryModel model, @NotNull AncestorScope scope) {
        return Objects.equals(model.getFilterConfig(), scope);
    }

    /**
     * True when the model holds a graph of this scope that stopped before the end of the history,
     * so extending it loads more commits.
     */
    static boolean hasPendingChanges(@NotNull RepositoryModel model, @NotNull AncestorScope scope) {
        CommitGraph graph = model.getRepository();
        return graph != null && isUnchanged(model, scope) && !graph.isClosed();
    }

    ModelRefresh(@NotNull ScopeProvider scopeProvider, @NotNull GraphSettings graphSettings, @NotNull NodeCacheProvider nodeCacheProvider, @NotNull ClientContext clientContext, @NotNull WorkingTreeRootFinder pathResolver, boolean useStatusCache, @NotNull DataSource providerSource, boolean loadProviderData, @NotNull NetUpdater netUpdater, @NotNull FileEventListener listener) {
        this.scopeProvider = scopeProvider;
        this.graphSettings = graphSettings;
        this.nodeCacheProvider = nodeCacheProvider;
        this.clientContext = clientContext;
        this.pathResolver = pathResolver;
        this.useStatusCache = useStatusCache;
        this.providerSource = providerSource;
        this.loadProviderData = loadProviderData;
        this.netUpdater = netUpdater;
        this.listener = listener;
    }

    /**
     * True when the last graph build hit the performance limit before it reached the commits it
     * was asked to reveal.
     */
    boolean isLimitReached() {
        return this.limitReached;
    }

    /**
     * Extends the graph of the model's scope by level commits beyond the depth it was built with;
     * the repository data and the branch data are kept.
     */
    void refresh(@NotNull RepositoryModel model, @NotNull ModelSettings options, int level, @NotNull Flag flag, @NotNull ResultAcceptor acceptor) throws GitException {
        AncestorScope scope = model.getFilterConfig();
        MergeContext graph = model.getHeadHolder();
        if (scope == null || graph == null) {
            this.refresh(model, scope, options, true, Collections.emptyList(), flag, acceptor);
            return;
        }

        int depth = graph.getLeft().selection.getLimit() + level;
        LOG.debug("extending graph of " + model + " to depth " + depth);
        this.refreshGraph(model, scope, options, depth, flag, acceptor);
    }

    /**
     * Rebuilds the graph for the given scope from the repository data the model already holds.
     */
    void refresh(@NotNull RepositoryModel model, @NotNull AncestorScope scope, @NotNull ModelSettings options, @NotNull Flag flag, @NotNull ResultAcceptor acceptor) throws GitException {
        LOG.debug("rebuilding graph of " + model + " for " + scope);
        this.refreshGraph(model, scope, options, this.keptDepth(model, !isUnchanged(model, scope)), flag, acceptor);
    }

    /**
     * Reads everything: repository info, refs and the states derived from them, the working tree
     * below the given paths, and the graph. A null scope keeps the model's scope; a changed scope
     * starts the graph at the default depth, an unchanged one keeps the depth it had.
     */
    void refresh(@NotNull RepositoryModel model, @Nullable AncestorScope scope, @NotNull ModelSettings options, boolean scopeChanged, @NotNull Collection paths, @NotNull Flag flag, @NotNull ResultAcceptor acceptor) throws GitException {
        RepoPaths repoPaths = model.getRepoPaths();
        if (repoPaths == null) {
            // Nothing to read before the model is initialized with its repository paths.
            LOG.warn("Refresh of uninitialized model " + model + " skipped");
            acceptor.accept(model, true);
            return;
        }

        AncestorScope requested = scope != null ? scope : model.getFilterConfig();
        if (requested == null) {
            requested = RepositoryModel.DEFAULT_FILTER;
        }

        Path root = repoPaths.getRootPath();
        GitExecutable git = this.clientContext.getGitExecutable();
        // The repository has gone when its directory has, or when the directory now lies in
        // another working tree. A bare repository has no working tree root of its own.
        Path workingTreeRoot = this.pathResolver.findRoot(root);
        if (workingTreeRoot != null ? !workingTreeRoot.equals(root) : !Files.isDirectory(root)) {
            LOG.info("Repository " + root + " is missing");
            RepositoryInfo missing = RepositoryInfo.createEmpty(root, GitExecutable.getConfig(git.getExecutablePath()));
            acceptor.accept(RepositoryModel.withRepoInfo(RepositoryModel.reset(model, options, git), missing), true);
            return;
        }

        Repository6 repository = this.clientContext.getPool().open(root, TreeChecker.DEFAULT);
        try {
            RepoIndex index = StatusScanner2.prepareIndex(paths, repository, git.newCommandRunner());
            RepositoryInfo repoInfo = RepositoryInfo.openRepository(root, repository, index, git.getExecutablePath());
            // Only valid and bare repositories have refs and commits to read.
            if (!RepositoryLog.isOpenable(repoInfo)) {
                throw new GitException("Can't refresh the repository.", "The repository at '" + root + "' is in '" + repoInfo.getValidity() + "' state.");
            }

            Cancellation.throwIfCancelled(flag);
            GitRepository handle = repository.getHandle();
            // The previous load context hands its commit net and topological cache on.
            LoadContext workspace = LoadContext.create(repoInfo, requested, handle, this.nodeCacheProvider, model.getWorkspace(), this.netUpdater);
            RefSnapshot refs = RefSnapshot.load(repoInfo, workspace, handle);
            GitFlowState flow = GitFlowState.createFromContext(repoInfo, refs);
            PullRequestScope pullRequestScope = PullRequestScope.create(refs, flow);
            CommitList commits = CommitList.build(repoInfo, workspace, flow, handle);
            HistoryBuilder history = HistoryBuilder.buildHistory(workspace, handle);
            PullRequestTimeline provider = this.loadProvider(model.getPullRequestTimeline(), repoInfo, refs, handle);
            Cancellation.throwIfCancelled(flag);

            // The graph of the previous load stays until the new one is built; the branch data is
            // set by the scan below.
            RepositoryModel loaded = RepositoryModel.copyWith(model, repoInfo, null, null, workspace, refs, flow, pullRequestScope, commits, history, provider, null, options);
            StateHolder holder = new StateHolder(this, loaded, acceptor);
            RefSelector branchData = this.scanWorkingTree(model.getBranchData(), repoPaths, repoInfo, repository, index, paths, flag);
            holder.update(branchData, false);
            Cancellation.throwIfCancelled(flag);

            MergeContext graph = this.buildGraph(model, repoInfo, repository, workspace, refs, flow, provider, requested, this.keptDepth(model, scopeChanged), branchData, options, holder, flag);
            holder.applyUpdate((Function<RepositoryModel, Pair>) state -> new Pair(RepositoryModel.withHeadState(state, graph, null, options), true));
        }
        finally {
            repository.release();
        }
    }

    /**
     * The graph-only refreshes need the repository data of an earlier full refresh; without it
     * they fall back to reading everything.
     */
    private void refreshGraph(@NotNull RepositoryModel model, @NotNull AncestorScope scope, @NotNull ModelSettings options, int depth, @NotNull Flag flag, @NotNull ResultAcceptor acceptor) throws GitException {
        RepoPaths repoPaths = model.getRepoPaths();
        RepositoryInfo repoInfo = model.getRepoInfo();
        LoadContext workspace = model.getWorkspace();
        RefSnapshot refs = model.getRemoteState();
        RefSelector branchData = model.getBranchData();
        if (repoPaths == null || repoInfo == null || workspace == null || refs == null || branchData == null || !RepositoryLog.isOpenable(repoInfo)) {
            this.refresh(model, scope, options, true, Collections.emptyList(), flag, acceptor);
            return;
        }

        Repository6 repository = this.clientContext.getPool().open(repoPaths.getRootPath(), TreeChecker.DEFAULT);
        try {
            // Commits that the scope's focus names are loaded into the commit net first.
            LoadContext.populate(scope, repository.getHandle(), workspace);
            StateHolder holder = new StateHolder(this, model, acceptor);
            MergeContext graph = this.buildGraph(model, repoInfo, repository, workspace, refs, model.getGitFlowState(), model.getPullRequestTimeline(), scope, depth, branchData, options, holder, flag);
            holder.applyUpdate((Function<RepositoryModel, Pair>) state -> new Pair(RepositoryModel.withHeadState(state, graph, null, options), true));
        }
        finally {
            repository.release();
        }
    }

    /**
     * A changed scope, or a model without a graph, starts at the default depth; otherwise the depth
     * of the shown graph is kept, so a refresh does not undo an extension.
     */
    private int keptDepth(@NotNull RepositoryModel model, boolean scopeChanged) {
        MergeContext graph = model.getHeadHolder();
        if (scopeChanged || graph == null) {
            return DEFAULT_DEPTH;
        }
        return Math.max(DEFAULT_DEPTH, graph.getLeft().selection.getLimit());
    }

    /**
     * Builds the working tree model ("branch data") for the given scan ranges on top of the
     * model's current one; a base of another repository or without revision info is replaced by
     * an empty one, which makes the scan a full one.
     */
    @NotNull
    private RefSelector scanWorkingTree(@Nullable RefSelector current, @NotNull RepoPaths repoPaths, @NotNull RepositoryInfo repoInfo, @NotNull Repository6 repository, @Nullable RepoIndex index, @NotNull Collection paths, @NotNull Flag flag) throws GitException {
        ModelId id = ModelId.of(repoPaths);
        RefSelector base = current;
        if (base == null || !base.getId().equals(id) || base.getInfo() == null) {
            base = RefSelector.create(id, new MutableRevisionInfo(repoInfo));
        }

        GitExecutable git = this.clientContext.getGitExecutable();
        VersionStamp refreshId = new VersionStamp(refreshIds.incrementAndGet());
        LogModelRefresher refresher = new LogModelRefresher(LoadMode.permanent, this.scopeProvider, git, this.useStatusCache, refreshId, this.listener);
        // the submodules in the scanned ranges get their states (Open a Submodule offers those)
        RefSelector result = refresher.refreshModel(refresher.buildModel(id, repoInfo, index, paths, base, repository.getHandle(), flag), this.clientContext.getPool(), refreshId, paths, flag);
        // Problems of the repository are only looked for when something was scanned.
        if (result != base && !paths.isEmpty()) {
            RepositoryRefreshChecks.checkForProblems(this.listener, FsPath.ROOT, repository, repoInfo);
        }
        return result;
    }

    /**
     * The pull requests are matched to the refs just read; without a provider for the repository
     * the previous timeline stays.
     */
    @NotNull
    private PullRequestTimeline loadProvider(@NotNull PullRequestTimeline previous, @NotNull RepositoryInfo repoInfo, @NotNull RefSnapshot refs, @NotNull GitRepository handle) throws GitException {
        if (!this.loadProviderData) {
            return previous;
        }

        GitHubCommitInfo data = this.providerSource.getData(repoInfo);
        if (data == null) {
            return previous;
        }
        return PullRequestTimeline.load(repoInfo.getRefDatabase().getRefStore(), handle, previous, refs, data.key, PullRequestTimeline.rootUrl(data.value));
    }

    /**
     * Builds the graph of the scope: the roots are the refs the scope collects (stashes too, if it
     * includes them), the commits its focus names are loaded as auxiliary commits, and the walk
     * goes depth commits beyond the roots. While a path filter makes the build slow, the graphs
     * built so far are published as intermediate results. Of the returned context, the left side
     * is the new graph with what it was built from, the right side the same graph with the refs
     * that were asked for before the focus was narrowed, and the ancestor side the graph the
     * model showed before.
     */
    @NotNull
    private MergeContext buildGraph(@NotNull RepositoryModel model, @NotNull RepositoryInfo repoInfo, @NotNull Repository6 repository, @NotNull LoadContext workspace, @NotNull RefSnapshot refs, @NotNull GitFlowState flow, @NotNull PullRequestTimeline provider, @NotNull AncestorScope scope, int depth, @Nullable RefSelector branchData, @NotNull ModelSettings options, @NotNull StateHolder holder, @NotNull Flag flag) throws GitException {
        RepoContext4 refDatabase = repoInfo.getRefDatabase();
        GitRepository handle = repository.getHandle();

        Set requestedRoots = scope.collect2(repoInfo, refs, flow, provider);
        AncestorScope narrowed = scope.narrow(refDatabase, refs, flow, provider);
        Set roots = narrowed == scope ? requestedRoots : narrowed.collect2(repoInfo, refs, flow, provider);
        Set graphIds = resolveIds(roots, refDatabase);
        if (narrowed.includesStashes()) {
            graphIds.addAll(workspace.graphCache.getStashIds());
        }

        Focus focus = narrowed.getFocus();
        Set revealIds = new HashSet(focus != null ? RefWrapper.unwrapRefs(focus.resolve(workspace)) : Collections.emptySet());
        revealIds.remove(null);

        // Explicit ancestor refs, or the first-parent setting, show first parents only; the
        // commits of the ancestor refs keep their merged parents.
        Set ancestorRefs = narrowed.getAncestors().getItems();
        Set ancestorKeys = ancestorRefs != null ? resolveIds(ancestorRefs, refDatabase) : new HashSet();
        RewriteStrategy rewrite = ancestorRefs != null || this.graphSettings.isShowOnlyFirstParents() ? RewriteStrategy.ofKeys(ancestorKeys) : RewriteStrategy.ASIS;
        RebaseStrategy filter = narrowed.getFilter();

        ViewFilter built = new ViewFilter(roots, graphIds, revealIds, ancestorKeys, depth);
        MergeContext previous = model.getHeadHolder();

        LogGraphBuilder builder = LogGraphBuilder.create(new RefSets(graphIds, revealIds, roots), workspace.navigator, filter, workspace.repo, workspace.repoState, handle, true, workspace.rootNode, workspace.refStore, workspace.nodeSet, rewrite, TextSink.NONE, null);
        AtomicBoolean performanceLimit = new AtomicBoolean();
        // The walk goes on until every commit to reveal was seen and, after all roots, depth more
        // commits; the performance limit stops it in any case.
        LimitCondition limit = new OrLimit(LogGraphBuilder.createPerformanceLimit(performanceLimit), new AndLimit(new CommitSetLimit(revealIds), new ConcatLimit(new CommitSetLimit(graphIds), new CountingLimit(depth))));
        // Bare repositories have no working tree row.
        LogUpdater updater = branchData != null && repository.hasWorkTree() ? (logInput, cancelFlag) -> () -> LogGraphPresenter.newCommitState(branchData) : LogUpdater.EMPTY;
        GraphBuilder interim = new ThrottledGraphUpdater(filter, (Consumer<SideInfo>) side -> {
            MergeContext partial = new MergeContext(narrowed, side, side, previous != null ? previous.getLeft() : side, rewrite, filter, workspace, visibleIds(side.node));
            holder.applyUpdate((Function<RepositoryModel, Pair>) state -> new Pair(RepositoryModel.withHeadState(state, partial, null, options), false));
        }, built);
        GitFlowConfig gitFlow = repoInfo.getFlowConfig();
        ConnectorHints hints = createHints(gitFlow);
        LogUpdateInput input = new LogUpdateInput(repoInfo, repository, null);

        CommitGraph graph = workspace.nodeSet.execute(view -> builder.build(repoInfo, FsPath.ROOT, limit, null, null, view, gitFlow, input, workspace.graphCache, updater, hints, interim, TextSink.NONE, flag));
        Set visible = visibleIds(graph);
        this.limitReached = performanceLimit.get() && !visible.containsAll(revealIds);
        LOG.debug("graph of " + repoInfo + " built: " + graph.getNodeCount() + " nodes, " + roots.size() + " roots, depth " + depth + (this.limitReached ? ", limit reached" : ""));

        SideInfo left = new SideInfo(graph, built);
        SideInfo right = new SideInfo(graph, ViewFilter.withFirst(built, requestedRoots));
        return new MergeContext(narrowed, left, right, previous != null ? previous.getLeft() : left, rewrite, filter, workspace, visible);
    }

    /**
     * The commit ids the refs point at; refs that do not resolve are left out.
     */
    @NotNull
    private static Set resolveIds(@NotNull Set refs, @NotNull RepoContext4 refDatabase) {
        Set ids = new HashSet();
        for (CommitRef3 ref : (Set<CommitRef3>) refs) {
            Sha1Digest id = refDatabase.lookupValue(ref);
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * The commits of the graph's nodes; working tree rows have no commit and are left out.
     */
    @NotNull
    private static Set visibleIds(@NotNull CommitGraph graph) {
        Set ids = new HashSet(graph.getCommitIds());
        ids.remove(null);
        return ids;
    }

    /**
     * Merge parents are laid out in the configured order; with a git-flow configuration its
     * branch order is applied on top.
     */
    @NotNull
    private static ConnectorHints createHints(@Nullable GitFlowConfig gitFlow) {
        DelegatingConnectorHints hints = new CommitMatcher(ConnectorHints.noHints(), LogGraphBuilder.preserveParentOrderProp.getValueSynchronized());
        if (gitFlow != null) {
            hints = new BranchOrderSorter(hints, gitFlow);
        }
        return hints;
    }
}
