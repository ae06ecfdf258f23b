/*
 * Shows a repository's commit log graph in a panel and keeps it in step with the repository, the
 * filter bar and reveal (select-commit) requests. Log parameters are built from the node cache and
 * root set read together from the shared holder, and wrapped tasks run through a scheduler.
 * Finished graphs are applied back on the UI thread, which saves and restores each repository's
 * view snapshot and then applies any pending reveal. Preference changes, filter changes, selection
 * tracking and scrolling near the end all end up in refreshInternal or createLogRootsTask, and
 * from there in runTaskQueued. Three flags, refreshing, relaying and updatingGraph, mute the
 * listeners that this class's own updates would otherwise set off, and initialize must run before
 * anything that reads dataView.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogGraphPresenter
implements DisposalCondition, RevealProvider {
    static final Logger2 log = Log.getLogger("norterex.log.graph.content");
    /**
     * Read when the tab title is rebuilt: when there is no status message and this is true, the
     * title shows the number of listed commits.
     */
    private static final BooleanProperty showFetchCount = new LogCommitCountInTabTitleProperty();
    /**
     * Runs every log task after runTaskQueued wraps it; disposeTasks shuts it down.
     */
    private final GraphRefreshScheduler taskRunner;
    final RefLogPanelModel graphPanel;
    /**
     * Kept in a field so that dispose can unregister the same instance it registered.
     */
    private final ChangedKeysListener preferencesListener;
    /**
     * Holds saved view snapshots keyed by repository location; setGraph stores one when leaving a
     * repository and clears it after restoring it.
     */
    private final RevisionCache laneStore;
    @NotNull
    private final Function summaryFactory;
    private final ChangeRegistry settingsRegistry;
    @NotNull
    private final GravatarCache countingService;
    /**
     * IndexedRef entries sorted by descending depth; they are added and removed only inside
     * DisplayManager.syncExec and feed the status text in the title.
     */
    private final List pendingRequests;
    /**
     * Several methods lock this holder so the node cache and root set are read as one consistent
     * pair.
     */
    private final RootSetHolder nodeCacheHolder;
    @Nullable
    private final WorkingTreeIndexState wtModeConfig;
    private final LogGraphFilter graphOptions;
    private final boolean allowsExtension;
    /**
     * Used only for incremental refreshes started through refreshGraph.
     */
    private final LogUpdateExtra filterPolicy;
    @NotNull
    private final NodeAcceptor selectionModel;
    @NotNull
    private final StatLogger styleSet;
    final RepositoryClientFactory clientFactory;
    private final GraphSettings viewSettings;
    /**
     * Assigned in initialize; getLogFilter, setShowOnlyFirstParents and refreshLayout dereference
     * it, so they must not run before that.
     */
    private MarkedCommitsTracker dataView;
    @Nullable
    private RepoPaths currentTip;
    /**
     * Stays null until bindTitle runs, and notifyRefreshTimer does nothing while it is null.
     */
    private ThrottledJob updateTimer;
    /**
     * True while prepareReveal clears the filter, so the filter listener does not start a second
     * refresh.
     */
    private boolean refreshing;
    /**
     * True while applyLog hands a graph to the panel, so the visible-range listener does not load
     * more commits in response.
     */
    private boolean relaying;
    /**
     * True while applyGraph runs, so that a nested applyLog returns UPDATED at once instead of
     * laying out again.
     */
    private boolean updatingGraph;
    private FilterBarController graphListener;
    private boolean showOnlyFirstParents;
    @NotNull
    private ParentMode colorMode;
    @Nullable
    private Sha1Digest lastRevision;

    /**
     * The first flag is set when refs were added or removed or an error is present, and the second
     * when refs changed. For example, 0 added, 0 removed, 2 changed and no error give (false,
     * true).
     */
    @NotNull
    public static LogUpdateDetails newCommitState(RefSelector result) {
        return new LogUpdateDetails(result.getAddedCount() > 0 || result.getRemovedCount() > 0 || result.getError() != null, result.getChangedCount() > 0, result);
    }

    /**
     * Registers the preference and filter listeners before the other fields are assigned. The
     * lambdas only reach those fields when they fire, which is after construction.
     */
    public LogGraphPresenter(boolean start, @NotNull RootSetHolder cache, @Nullable WorkingTreeIndexState config, @NotNull LogGraphFilter options, @NotNull RefLogPanelModel panel, @NotNull RevisionCache store, @NotNull GraphSettings settings, boolean extended, @NotNull Function summary, @Nullable LogUpdateExtra filterPolicy, @NotNull NodeAcceptor acceptor, @NotNull ChangeRegistry registry, @NotNull StatLogger set, @NotNull GravatarCache service, @NotNull RepositoryClientFactory factory, @NotNull Executor executor, @NotNull EdtExecutor edtExecutor) {
        this.pendingRequests = new ArrayList();
        this.graphPanel = panel;
        this.laneStore = store;
        this.summaryFactory = summary;
        this.settingsRegistry = registry;
        this.countingService = service;
        this.taskRunner = new GraphRefreshScheduler(executor, edtExecutor);
        // Any preference change starts an incremental RESET refresh with no reveal and no revision
        // filter.
        this.preferencesListener = changes -> this.refreshInternal(GraphUpdateMode.RESET, true, null, Collections.emptySet());
        registry.register("settings.preferences", this.preferencesListener);
        options.addListener(enabled -> {
            CommitQuery session;
            DisplayManager.checkSwtThread();
            // Skipped while setRefreshing(true) is in force, which prepareReveal uses around its
            // own clearFilter call.
            if (this.refreshing) {
                return;
            }
            Set revisionFilter = Collections.emptySet();
            // With an active filter, the selected commits become the revision filter but nothing
            // is revealed. With an empty filter and enabled, a reveal query is built only when
            // exactly one commit is selected, for example one selected commit becomes a
            // CommitQuery on that id.
            if (!options.isFilterEmpty()) {
                session = null;
                revisionFilter = RefNodeInfo.collectRefs(panel.getSelectedCommits());
            } else if (enabled) {
                revisionFilter = RefNodeInfo.collectRefs(panel.getSelectedCommits());
                session = revisionFilter.size() == 1 ? new CommitQuery((Sha1Digest)revisionFilter.iterator().next(), CommitGraphController.refNamesOf(panel.getGraphView())) : null;
            } else {
                session = null;
            }
            this.refreshInternal(GraphUpdateMode.RESET, false, session, revisionFilter);
        });
        this.nodeCacheHolder = cache;
        this.wtModeConfig = config;
        this.graphOptions = options;
        this.viewSettings = settings;
        this.allowsExtension = extended;
        this.filterPolicy = filterPolicy;
        this.selectionModel = acceptor;
        this.styleSet = set;
        this.clientFactory = factory;
        // First parents only needs both permission from the constructor and the stored setting.
        this.showOnlyFirstParents = extended && settings.isShowOnlyFirstParents();
        // The subtree follow mode comes from the settings only when start is true; otherwise the
        // default preferences are used.
        this.colorMode = start ? settings.getSubtreeFollowMode() : GraphOptions.DEFAULT_PREFERENCES;
    }

    @Override
    @NotNull
    public RefNameSet getNode() {
        // Ref names are read from the panel's graph view each time, not cached.
        RefNameSet refNameSet = CommitGraphController.refNamesOf(this.graphPanel.getGraphView());
        return refNameSet;
    }

    @Override
    public boolean canReveal(@NotNull Revelation request) {
        DisplayManager.checkSwtThread();
        Assert.notNull(request.getState());
        RootSetManager rootSet = this.nodeCacheHolder.getRootSet();
        if (rootSet == null) {
            return false;
        }
        // A direct request for commits that are not all anchors needs its roots widened, which
        // only prepareReveal does.
        if (!rootSet.getCurrentRoots().getAnchors().containsAll(request.getCommits()) && request.isDirect()) {
            return false;
        }
        Revelation discarded = Revelation.discardIfOutdated(request, this.graphPanel);
        if (discarded == null) {
            return false;
        }
        NullablePair resolved = this.refreshFromRequest(discarded, false, false);
        return discarded.isFullyRevealed() || resolved.second == null;
    }

    @Override
    @Nullable
    public Runnable prepareReveal(@NotNull Revelation request, @NotNull ProgressSink sink, @NotNull Flag monitor) throws GitException {
        DisplayManager.checkNotSwtThread();
        Assert.notNull(request.getState());
        log.debug("Reveal " + request);
        HashSet<Object> additionalRoots = new HashSet<Object>();
        HashSet<Object> tasks = new HashSet<Object>();
        request.collectKeys(additionalRoots, tasks);
        if (tasks.size() > 0) {
            RepositoryLog store = this.nodeCacheHolder.getNodeCache();
            if (store != null) {
                // try-with-resources closes the client once the existence checks are done,
                // including when one of them throws.
                try (RepositoryClient tracker = this.clientFactory.createClientEnvironment(store.getRepository())) {
                    Repository6 rawClient = tracker.openRepository();
                    for (Object oid : tasks) {
                        if (rawClient.hasObject((Sha1Digest)oid)) continue;
                        throw new GitException("Commit not found.", "Commit '" + oid + "' does not exist in the repository and thus can't be displayed.");
                    }
                }
            }
        }
        // The lambda runs on the UI thread; a null result means nothing is left to run in the
        // background.
        Pair roots = (Pair)DisplayManager.syncCall(() -> {
            RepositoryLog store;
            RootSetManager rootSet;
            RootSetHolder rootSetHolder = this.nodeCacheHolder;
            // Locked so that the cache and root set come from the same state of the holder.
            synchronized (rootSetHolder) {
                store = this.nodeCacheHolder.getNodeCache();
                rootSet = this.nodeCacheHolder.getRootSet();
            }
            if (store == null || rootSet == null) {
                log.debug("  ... nodeCache == null");
                return null;
            }
            for (Object commit : tasks) {
                rootSet.addAdditionalRoot((Sha1Digest)commit);
            }
            // Checked again after the roots were added, because the panel may have moved on while
            // the existence check ran.
            if (Revelation.discardIfOutdated(request, this.graphPanel) == null) {
                log.debug("  ... obsolete");
                this.graphPanel.clearSelection();
                return null;
            }
            LogRoots oldRootSet = rootSet.getCurrentRoots();
            GraphSource graphInfo = store.getState();
            // The new anchors are the union of the old anchors and the requested roots, so
            // revealing never drops an existing anchor.
            LogRoots newRootSet = LogRoots.of(CollectionUtils.union(new Collection[]{oldRootSet.getAnchors(), additionalRoots}));
            rootSet.setCurrentRoots(newRootSet, graphInfo, additionalRoots);
            // The cheap in-place reveal is tried only when the roots are unchanged; when they
            // changed, && skips it and a fresh log is built.
            if (newRootSet.equals(oldRootSet) && this.applyRevealRequest(request)) {
                log.debug("  ... revealed existing");
                return null;
            }
            // The flag is set around clearFilter so that the filter listener returns early instead
            // of queuing a RESET refresh.
            this.setRefreshing(true);
            try {
                this.graphListener.clearFilter(false);
            }
            finally {
                this.setRefreshing(false);
            }
            log.debug("  ... starting log");
            RefSets visibility = this.addSelectedRefs(rootSet.buildNodeSet(store.getState()));
            RenameFollowMode renameDetection = (RenameFollowMode)this.summaryFactory.apply(graphInfo);
            GraphOptions options = new GraphOptions(this.colorMode, renameDetection, rootSet.hasRecyclableCommits(), this.graphOptions.getActiveFilter());
            // A null result from prepareLog means the parameters are unchanged, which is reported
            // as a possible duplicate reveal.
            GraphState desiredState = store.prepareLog(visibility, request.getPaths(), rootSet.getAdditionalRoots(), this.getLogFilter(), options, 1000);
            if (desiredState == null) {
                log.warn("Log params didn't change -- is an identical reveal already in progress?");
                return null;
            }
            return new Pair(store, desiredState);
        }, this.graphPanel);
        if (roots == null) {
            return null;
        }
        // Waits for the log task to finish, so the caller's progress only ends once the graph has
        // been relaid with the request.
        BooleanLatch result = this.runTask(this.createLogRootsTask((GraphState)roots.second, request, (RepositoryLog)roots.first), false, sink, monitor);
        result.await();
        return null;
    }

    @Override
    public final boolean isDisposed() {
        return this.graphPanel.isDisposed();
    }

    @Nullable
    public RepositoryLog getNodeCache() {
        return this.nodeCacheHolder.getNodeCache();
    }

    /**
     * Returns the given sets when every anchor ref is already a ref or tag; otherwise the missing
     * anchor refs are added to the tags. For example, refs {A}, tags {B} and anchor refs {A, C}
     * give tags {B, C}.
     */
    public RefSets addSelectedRefs(RefSets visibility) {
        HashSet<Sha1Digest> all = new HashSet<Sha1Digest>(this.graphPanel.getAnchor().getRefs());
        all.removeAll(visibility.getRefs());
        all.removeAll(visibility.getTags());
        if (all.isEmpty()) {
            return visibility;
        }
        return new RefSets(visibility.getRefs(), CollectionUtils.union(new Collection[]{visibility.getTags(), all}), visibility.getOthers());
    }

    public void refreshGraph(@NotNull Set items, @NotNull GraphUpdateMode refType, boolean incremental, @Nullable HostingQuery request, @NotNull ProgressSink sink, @NotNull Flag monitor) throws GitException {
        // The incremental policy is passed only when incremental is true, and the sink is wrapped
        // in a ProgressBridge tied to this presenter.
        this.refreshGraphWith(items, refType, request, incremental ? this.filterPolicy : null, new ProgressBridge(this, sink), monitor);
    }

    protected boolean isGraphSet(@Nullable CommitGraph graph, @Nullable GraphSource maxCommits, @Nullable Revelation request) {
        // Only the graph is used: maxCommits and request are ignored, and no parent is passed to
        // setGraph.
        return this.setGraph(graph, null) != SetState.notSet;
    }

    public void setRefreshListener(@NotNull FilterBarController listener) {
        this.graphListener = listener;
    }

    /**
     * CommitListQuery requests are rejected. RefreshRunner's callback runs the task and then, on
     * the UI thread, applies the result along with the reveal request. When the reveal fails, the
     * graph is applied again without a request so the refreshed graph still shows. When the commit
     * limit is reached, the graph is reloaded with an empty RESET refresh and a GitException is
     * thrown.
     */
    public void refreshGraphWith(@NotNull Set items, @NotNull GraphUpdateMode refType, @Nullable HostingQuery request, @Nullable LogUpdateExtra filterPolicy, @NotNull ScopedSession sink, @NotNull Flag monitor) throws GitException {
        Assert.isTrue(!(request instanceof CommitListQuery));
        RepositoryLog nodeCache = null;
        RootSetManager rootSet = null;
        RootSetHolder rootSetHolder = this.nodeCacheHolder;
        synchronized (rootSetHolder) {
            nodeCache = this.nodeCacheHolder.getNodeCache();
            rootSet = this.nodeCacheHolder.getRootSet();
        }
        if (nodeCache == null || rootSet == null) {
            return;
        }
        // The callback returns REVELATION_COMMIT_LIMIT_REACHED only for a non-null request, which
        // the assertions inside it require.
        if ((RevelationStatus)RefreshRunner.refresh(nodeCache, rootSet, items, this.summaryFactory, refType, filterPolicy, this.getLogFilter(), this.clientFactory, this.createUpdateStrategy(refType.isReloadOnChange()), this.graphOptions.getActiveFilter(), (task, worker, context) -> {
            task.run(worker, context);
            Revelation revelation2 = this.toRevealRequest(request);
            return (RevelationStatus)DisplayManager.syncCall(() -> {
                NullablePair status = this.refreshFromRequest(revelation2, false, false);
                RevelationStatus value = (RevelationStatus)status.first;
                if (value == RevelationStatus.REVELATION_COMMIT_LIMIT_REACHED) {
                    Assert.notNull(request);
                    return value;
                }
                if (value == RevelationStatus.REVELATION_FAILED) {
                    Assert.notNull(request);
                    this.refreshFromRequest(null, false, false);
                }
                return value;
            }, this.graphPanel);
        }, this, sink, monitor) == RevelationStatus.REVELATION_COMMIT_LIMIT_REACHED) {
            // This reload passes a null request, so its callback always yields UPDATED.
            this.refreshGraphWith(Set.of(), GraphUpdateMode.RESET, null, filterPolicy, sink, Flag.NONE);
            throw new GitException("Revealing the requested commit has failed.", "It is not possible to reveal the requested commit in the current graph, because the graph would grow too large.\n\nIf you really need to load a large number of old commits, you can adjust this limit in the Preferences, section Low-level Properties, using 'log.graph.refresh.commitLimit'.");
        }
    }

    @NotNull
    public RewriteStrategy getLogFilter() {
        // With first parents only this reads dataView, so initialize must have run first.
        RewriteStrategy strategy = this.showOnlyFirstParents ? RewriteStrategy.ofKeys(this.dataView.getPending()) : RewriteStrategy.ASIS;
        return strategy;
    }

    public GraphSettings getViewSettings() {
        return this.viewSettings;
    }

    /**
     * Runs on the UI thread. A change in compactness cannot reuse the prepared log and goes
     * through a full RefDiffJob refresh instead; otherwise a log-roots task is started directly.
     */
    public void showCommits(@NotNull RefSets visibility, @NotNull Set ids, boolean compact) {
        DisplayManager.checkSwtThread();
        // The current state is applied to the panel first, before the cache and root set are read.
        this.reloadGraph();
        RepositoryLog cache = null;
        RootSetManager rootSet = null;
        RootSetHolder rootSetHolder = this.nodeCacheHolder;
        synchronized (rootSetHolder) {
            cache = this.nodeCacheHolder.getNodeCache();
            rootSet = this.nodeCacheHolder.getRootSet();
        }
        if (cache == null || rootSet == null) {
            return;
        }
        GraphSource source = cache.getState();
        // Reloading a new graph can change the roots (the Branches view turns on a new local branch), so they are read now
        visibility = rootSet.buildNodeSet(source);
        // When the compactness differs from the loaded graph, a DEFAULT refresh is queued with ids
        // as its items.
        if (compact != source.getGraphState().isCompact()) {
            this.refreshInternal(GraphUpdateMode.DEFAULT, false, null, ids);
        } else {
            RefSets filterSets = this.addSelectedRefs(visibility);
            RenameFollowMode renameDetection = (RenameFollowMode)this.summaryFactory.apply(source);
            GraphOptions options = new GraphOptions(this.colorMode, renameDetection, compact, this.graphOptions.getActiveFilter());
            GraphState params = cache.prepareLog(filterSets, ids, rootSet.getAdditionalRoots(), this.getLogFilter(), options, 1000);
            // A null result means the log parameters did not change, so there is no task to run.
            if (params != null) {
                LogTask task = this.createLogRootsTask(params, null, cache);
                this.runTask(task, true, ProgressSink.NONE, Flag.NONE);
            }
        }
    }

    @Nullable
    public Revelation createHeadRequest(@NotNull RefSelectionMode state, boolean activate) {
        RepositoryLog cache = this.getNodeCache();
        if (cache == null) {
            return null;
        }
        Sha1Digest id = cache.getState().getHeadId();
        if (id == null) {
            return null;
        }
        Set commits = Collections.singleton(new ResetRefSelection(id, RefAnchor.ROOT, activate));
        return new Revelation(commits, state, true, true, false);
    }

    public final ScopedSession reloadTree(@NotNull RepoPaths items, @NotNull ProgressSink progress) {
        // Queued with scope 1 and no label, so the title shows the generic loading text for it.
        return this.queueRefresh(1, null, items, progress);
    }

    public boolean isShowOnlyFirstParents() {
        return this.showOnlyFirstParents;
    }

    /**
     * Only allowed when the constructor permitted extension. Clearing the pending keys of dataView
     * makes RewriteStrategy.ofKeys start from an empty set, and the setting is persisted; no
     * refresh is started here.
     */
    public void setShowOnlyFirstParents(boolean extended) {
        Assert.isTrue(this.allowsExtension);
        if (extended == this.showOnlyFirstParents) {
            return;
        }
        this.showOnlyFirstParents = extended;
        this.dataView.clearPending();
        this.viewSettings.setShowOnlyFirstParents(extended);
    }

    @NotNull
    public ParentMode getColorMode() {
        ParentMode parentMode = this.colorMode;
        return parentMode;
    }

    /**
     * Persists the new mode but starts no refresh; the next prepared log picks it up in
     * GraphOptions.
     */
    public void setColorMode(@NotNull ParentMode colorMode) {
        if (colorMode == this.colorMode) {
            return;
        }
        this.colorMode = colorMode;
        this.viewSettings.setSubtreeFollowMode(colorMode);
    }

    public void refreshLayout() {
        this.dataView.clearPending();
    }

    public LogGraphFilter getGraphFilter() {
        return this.graphOptions;
    }

    public TextSetter withProgress(TextSink target) {
        // Messages tied to a cache other than the current one are dropped; when there is no
        // current cache, every message is passed through.
        return (cache, message) -> {
            RepositoryLog nodeCache = this.getNodeCache();
            if (nodeCache != null && cache != nodeCache) {
                return;
            }
            target.setText(message);
        };
    }

    /**
     * Tasks are stopped and the graph is cleared before the listener is unregistered and the panel
     * reloads.
     */
    public void dispose() {
        this.disposeTasks();
        this.settingsRegistry.unregister(this.preferencesListener);
        this.graphPanel.reloadGraph();
    }

    public RefLogPanelModel getGraphPanel() {
        return this.graphPanel;
    }

    public final void disposeTasks() {
        // The scheduler is shut down first, and then the graph is set to null. setGraph then saves
        // the current repository's view snapshot.
        this.taskRunner.shutdown();
        this.isGraphSet(null, null, null);
    }

    public final void reloadGraph() {
        // Applies the current state again without a reveal, laying out only when needed.
        this.refreshFromRequest(null, false, false);
    }

    public final void reloadGraphFull() {
        // allRows forces applyGraph even when the shown graph is already laid out.
        this.refreshFromRequest(null, true, false);
    }

    /**
     * Must run before any use of dataView. Selection tracking triggers a refresh without
     * intermediate updates, and the visible-range listener loads more commits when the view nears
     * its last row.
     */
    public final void initialize(Composite parent) {
        this.graphPanel.createGraphView(parent);
        this.graphPanel.initGraphHandle();
        this.dataView = this.graphPanel.trackSelection(this::refreshWithoutIntermediate);
        GraphView graph = this.graphPanel.getGraphViewComponent();
        graph.addVisibleRangeListener((first, last) -> {
            // Ignored while applyLog sets the graph, because the rows shown change then without
            // any user scrolling.
            if (this.relaying) {
                return;
            }
            if (!this.graphPanel.hasRepository()) {
                return;
            }
            RepositoryLog cache = this.getNodeCache();
            if (cache == null) {
                return;
            }
            // createScrollTask returns null unless the last visible row is near the end and the
            // graph may grow.
            LogTask task = this.createScrollTask(cache, graph, last);
            if (task == null) {
                return;
            }
            this.runTaskQueued(task, true, ProgressSink.NONE, Flag.NONE);
        });
    }

    public final void bindTitle(RefLogPanelModel panel, FocusGroupPanel group) {
        // Builds the title from the graph label plus either the status message or, when the
        // property is on, the commit count, both in parentheses.
        Runnable refreshTitle = () -> {
            if (panel.isDisposed()) {
                return;
            }
            String text = this.getStatusMessage();
            StringBuilder builder = new StringBuilder();
            builder.append(HistoryLabels.getGraphLabel());
            if (text != null) {
                builder.append(" (");
                builder.append(text);
                builder.append(")");
            } else if (showFetchCount.getValueSynchronized()) {
                builder.append(" (");
                builder.append(panel.listCommits().size());
                builder.append(")");
            }
            group.setTitle(builder.toString());
        };
        // Content changes update the title at once, and the ActionTask lets notifyRefreshTimer
        // request further updates.
        panel.addContentListener((ContentChangeListener)refreshTitle::run);
        this.updateTimer = new ActionTask(this, 100, false, this, refreshTitle);
    }

    public final ScopedSession queueRefresh(int scope, @Nullable String entity, @NotNull RepoPaths items, @NotNull ProgressSink sink) {
        // The entry is inserted by depth on the UI thread, and the returned handle is bound to
        // that entry and the sink.
        IndexedRef entry = new IndexedRef(items, scope);
        entry.label = entity;
        this.addPendingRequest(entry);
        return new RefreshHandleImpl(this, entry, sink);
    }

    public final void refreshInternal(GraphUpdateMode mode, boolean incremental, @Nullable HostingQuery request, Set items) {
        // Does nothing without a node cache; otherwise the RefDiffJob is queued as a background
        // task.
        RepositoryLog cache = this.getNodeCache();
        if (cache == null) {
            return;
        }
        RefDiffJob task = new RefDiffJob(this, cache.getRepository(), "Log-Graph-Refresh", items, mode, incremental, request);
        this.runTaskQueued(task, true, ProgressSink.NONE, Flag.NONE);
    }

    @NotNull
    public final LogProcessor createUpdateStrategy(boolean reloadOnChange) {
        return new UpdateDelegate(this, reloadOnChange);
    }

    public final void setRefreshing(boolean refreshing) {
        // The assertion requires each call to flip the flag, so a nested setRefreshing(true)
        // fails.
        Assert.isTrue(refreshing != this.refreshing);
        this.refreshing = refreshing;
    }

    public int countMatches(CommitGraph graph) {
        // Must run off the UI thread, because it blocks on a UI-thread call. It collects distinct
        // author names and committer logins from the first visible rows of the layout plus ten,
        // then loads their images with the top row's adjusted index as the featured one. With 30
        // visible rows the counter starts at 40 and is decremented before the check, so at most 39
        // nodes are read. A null result from the UI call gives 0.
        DisplayManager.checkNotSwtThread();
        Set names = (Set)DisplayManager.syncCall(() -> {
            HashSet<String> logins = new HashSet<String>();
            int rows = this.graphPanel.getGraphViewComponent().getVisibleRowCount() + 10;
            for (CommitNode node : (List<CommitNode>)graph.computeLayout(this.createDisplayState())) {
                if (--rows <= 0) break;
                String authorName = node.getAuthorName();
                if (authorName != null) {
                    logins.add(authorName);
                }
                String committerLogin = node.getCommitterLogin();
                if (committerLogin == null) continue;
                logins.add(committerLogin);
            }
            return logins;
        }, this.graphPanel);
        if (names == null) {
            return 0;
        }
        int featured = AuthorColumn.adjustIndex(this.graphPanel.getGraphViewComponent().getTopRow());
        return this.countingService.loadImages(names, featured);
    }

    protected final SetState setGraph(@Nullable CommitGraph graph, @Nullable Updatable parent) {
        // Applies a graph, or null, to the panel. It rejects a graph that is not the current node
        // cache's graph; developer builds throw instead. When the repository location changes, it
        // saves the old location's view snapshot and restores and removes the new one's.
        // isFirstLoad is true only on a location change with no saved snapshot.
        log.debug(() -> "Set graph to " + (graph != null ? graph.getRepository() + DebugFlags.identityTag(graph) : "<null>"));
        DisplayManager.checkSwtThread();
        RepositoryLog nodeCache = this.getNodeCache();
        if (graph != null && (nodeCache == null || nodeCache.getState().getGraph() != graph)) {
            if (DebugFlags.isDeveloper()) {
                throw new BugException();
            }
            log.warn("Skipping obsolete graph " + graph.getRepository() + DebugFlags.identityTag(graph) + " for " + String.valueOf(nodeCache != null ? (Object)nodeCache.getRepository() : "<null>"));
            return SetState.notSet;
        }
        RepoPaths location = graph != null ? graph.getRepository() : null;
        ViewSnapshot snapshot = null;
        boolean isFirstLoad = false;
        if (!FilePath.isSameLocation(this.currentTip, location)) {
            if (this.currentTip != null) {
                ViewSnapshot snapshot2 = this.graphPanel.getGraphViewComponent().saveState();
                this.laneStore.storeRevision(this.currentTip, snapshot2);
            }
            if (location != null) {
                snapshot = this.laneStore.findRevision(location);
                // Clearing the entry after reading it means a snapshot is restored only once,
                // until the repository is left again.
                this.laneStore.storeRevision(location, null);
            }
            isFirstLoad = snapshot == null;
        }
        SetState result = this.graphPanel.updateSelection(graph, snapshot, isFirstLoad, this.graphPanel.isShowAllRefs(), null, parent);
        this.currentTip = location;
        return result;
    }

    @Nullable
    public Revelation toRevealRequest(@Nullable HostingQuery request) {
        if (request == null) {
            return null;
        }
        RepositoryLog cache = this.getNodeCache();
        if (cache == null) {
            return null;
        }
        Revelation result;
        if (request instanceof CommitListQuery) {
            CommitListQuery uiInput = (CommitListQuery)request;
            result = new Revelation(uiInput.getCommit(), RefAnchor.of(uiInput.getCommitDetails()), RefSelectionMode.SET, true, true);
        } else if (request instanceof CommitQuery) {
            CommitQuery uiInput = (CommitQuery)request;
            result = new Revelation(uiInput.getCommit(), null, RefSelectionMode.SET, true, true);
        } else if (request instanceof ToggleableRepositoryOption) {
            ToggleableRepositoryOption uiInput = (ToggleableRepositoryOption)request;
            Sha1Digest oid = cache.getGraph().getHead().getCommitId();
            if (oid == null) {
                return null;
            }
            Set commits = Collections.singleton(new ResetRefSelection(oid, null, uiInput.getEnabled()));
            result = new Revelation(commits, RefSelectionMode.SET, true, false, false);
        } else {
            throw new BugException();
        }
        result.setState(request.getRepository());
        return result;
    }

    @Nullable
    private LogTask createScrollTask(@NotNull RepositoryLog nodeCache, @NotNull GraphView container, int bottom) {
        if (bottom <= container.getItemCount() - 100 || nodeCache.getGraph().isClosed() || nodeCache.getGraph().hasNodeFilter()) {
            return null;
        }
        GraphSource graphInfo = nodeCache.getState();
        GraphState nextParams = graphInfo.getGraphState();
        int size = graphInfo.getGraph().getNodeCount();
        if (size >= LogGraphBuilder.graphLimitProp.getValue()) {
            return null;
        }
        GraphState desiredState = GraphState.withDepth(nextParams, size + 1000);
        return this.createLogRootsTask(desiredState, null, nodeCache);
    }

    /**
     * Selects the nodes named by the request in the loaded graph and returns false when none
     * match. Each commit id maps to its entry so that a matched node marks that entry revealed. At
     * most one reset entry is allowed, and it targets the last node with a label source.
     */
    private boolean applyRevealRequest(@NotNull Revelation request) {
        boolean highPriority = request.isTransitive();
        HashMap<Sha1Digest, RefSelectionBase> commits = new HashMap<Sha1Digest, RefSelectionBase>();
        ResetRefSelection resetInfo = null;
        for (RefSelectionBase entry2 : (Set<RefSelectionBase>)request.getEntries()) {
            if (entry2 instanceof CommitIdSelection) {
                CommitIdSelection refEntry = (CommitIdSelection)entry2;
                for (Sha1Digest id : refEntry.getRefs()) {
                    commits.put(id, entry2);
                }
                continue;
            }
            if (entry2 instanceof ResetRefSelection) {
                ResetRefSelection resetEntry = (ResetRefSelection)entry2;
                Assert.isTrue(resetInfo == null);
                resetInfo = resetEntry;
                continue;
            }
            throw new BugException();
        }
        if (resetInfo != null) {
            // A reset entry needs the working-tree config, so it must be non-null past this point.
            Assertions.requireNotNull(this.wtModeConfig, "wtModeConfig");
        }
        Set commitIds = commits.keySet();
        ArrayList<CommitNode> nodes = new ArrayList<CommitNode>();
        CommitNode resetTarget = null;
        CommitNode headNode = null;
        boolean hasHead = false;
        for (CommitNode node : this.graphPanel.listCommits()) {
            if (node.isHead()) {
                headNode = node;
                hasHead = true;
            }
            Sha1Digest id = node.getCommitId();
            if (id != null && commitIds.contains(id)) {
                nodes.add(node);
                request.markRevealed(commits.get(id));
                continue;
            }
            ResetEntry labelNode = node.getLabelSource();
            if (resetInfo == null || labelNode == null) continue;
            resetTarget = node;
        }
        // When a head exists but no labelled node was found, an intermediate, non-transitive
        // request in on-demand mode switches to temporary mode and remembers the head before
        // scanning the nodes again. The head node is the fallback target.
        if (hasHead && resetInfo != null && resetTarget == null) {
            if (resetInfo.isIntermediate() && this.wtModeConfig.getMode() == LoadMode.ondemand && !highPriority) {
                RepositoryLog repo = this.getNodeCache();
                this.lastRevision = repo != null ? repo.getState().getGraph().getHead().getCommitId() : null;
                this.wtModeConfig.setMode(LoadMode.temporary);
                for (CommitNode node : this.graphPanel.listCommits()) {
                    if (node.getLabelSource() == null) continue;
                    resetTarget = node;
                }
            }
            if (resetTarget == null) {
                resetTarget = headNode;
            }
        }
        if (resetTarget != null) {
            nodes.add(resetTarget);
            // resetTarget is set only when resetInfo is non-null, so this assertion holds.
            request.markRevealed((RefSelectionBase)Assert.notNull(resetInfo));
        }
        List selected = this.graphPanel.listSelectedCommits();
        // Revealing just the head while the only selected node is a labelled one clears the
        // selection and counts as success instead of selecting the head.
        if (request.isMerged() && nodes.size() == 1 && nodes.getFirst().isHead() && selected.size() == 1 && ((CommitNode)selected.getFirst()).hasLabelSource()) {
            this.graphPanel.clearSelection();
            return true;
        }
        if (nodes.size() < 1) {
            return false;
        }
        // EXTEND keeps the current selection alongside the new nodes.
        if (request.getKind() == RefSelectionMode.EXTEND) {
            nodes.addAll(selected);
        }
        // When the selection moves from a single labelled node to the head, demotion happens
        // before the selection changes; otherwise it happens after.
        boolean hadWorkDir = selected.size() == 1 && ((CommitNode)selected.getFirst()).hasLabelSource() && nodes.size() == 1 && nodes.getFirst().isHead();
        if (this.wtModeConfig != null && highPriority && hadWorkDir) {
            this.wtModeConfig.demoteTemporaryToOnDemand();
        }
        this.graphPanel.setSelectedCommits(nodes, true);
        if (request.isActive()) {
            this.graphPanel.refreshGraph();
        }
        if (this.wtModeConfig != null && highPriority && !hadWorkDir) {
            this.wtModeConfig.demoteTemporaryToOnDemand();
        }
        return true;
    }

    private void applyGraph(@NotNull CommitGraph graph) {
        // Temporary mode reverts to on-demand when refs were added, removed or changed, when the
        // load failed, or when the head moved since it was remembered.
        // The empty graph shown before the log is read has no HEAD and tells nothing of it.
        if (this.wtModeConfig != null && this.wtModeConfig.getMode() == LoadMode.temporary && graph.getHead() != null) {
            RefSelector result = graph.getWorkingTree();
            LogUpdateDetails state = result != null ? LogGraphPresenter.newCommitState(result) : null;
            boolean refsChanged = state != null && (state.getReset() || state.getChanged());
            Sha1Digest headId = graph.getHead().getCommitId();
            if (refsChanged || !Objects.equals(headId, this.lastRevision)) {
                this.wtModeConfig.setMode(LoadMode.ondemand);
            }
        }
        // After the mode check, the acceptor sees the graph and it is laid out with the current
        // sort order.
        this.selectionModel.accepts(graph, true);
        graph.layoutGraph(GraphLayoutSettings.fromProperties(), this.createDisplayState(), true, this.styleSet);
    }

    @NotNull
    private CommitSorter createDisplayState() {
        // The sort order comes from the view settings, and the mode from CommitSorter's own
        // setting.
        return new CommitSorter(this.viewSettings.getCommitSortOrder(), CommitSorter.getSortMode(), null);
    }

    private boolean isEmptyLog(@NotNull GraphSource graphInfo) {
        GraphState nextParams = graphInfo.getGraphState();
        return graphInfo.isUnloaded() || nextParams.getSort() != RewriteStrategy.ASIS && nextParams.getRefs().isEmpty();
    }

    @NotNull
    NullablePair refreshFromRequest(@Nullable Revelation request, boolean allRows, boolean adaptive) {
        DisplayManager.checkSwtThread();
        RepositoryLog cache = this.getNodeCache();
        if (cache == null || this.graphPanel.isDisposed()) {
            return new NullablePair(RevelationStatus.UPDATED, null);
        }
        GraphSource graphInfo = cache.getState();
        RevelationStatus result = this.applyLog(graphInfo, request, allRows, adaptive);
        CommitGraph oldGraph = graphInfo.getGraph();
        if (result == RevelationStatus.UPDATED && !adaptive && !oldGraph.hasNodeFilter()) {
            GraphView graph = this.graphPanel.getGraphViewComponent();
            int topRow = graph.getTopRow();
            LogTask task = this.createScrollTask(cache, graph, topRow);
            if (task != null) {
                this.runTaskQueued(task, true, ProgressSink.NONE, Flag.NONE);
            }
        }
        return new NullablePair(result, oldGraph);
    }

    private BooleanLatch runTask(@NotNull LogTask worker, boolean background, @NotNull ProgressSink sink, @NotNull Flag monitor) {
        // Forwards to runTaskQueued with the same arguments.
        return this.runTaskQueued(worker, background, sink, monitor);
    }

    private void refreshWithoutIntermediate() {
        // Used as the selection-tracking callback that initialize installs.
        this.refreshInternal(GraphUpdateMode.NO_INTERMEDIATE_UPDATES, false, null, Collections.emptySet());
    }

    @NotNull
    private LogTask createLogRootsTask(@NotNull GraphState nextParams, @Nullable Revelation request, @NotNull RepositoryLog nodeCache) {
        // Every log-roots task carries the repository of the cache it was built from, with the
        // description "refresh".
        RepositoryLog.traceRefresh("createLogLogRootsTask");
        return new LogRootsTask(this, nodeCache.getRepository(), "refresh", nextParams, request);
    }

    /**
     * Runs on the UI thread. It lays out the graph when forced, when the graph is not laid out yet
     * or when it differs from the one shown. A reveal naming a node missing from the graph returns
     * before the graph is set on the panel. Otherwise the graph is set and the reveal is applied.
     */
    private RevelationStatus applyLog(@NotNull GraphSource graphInfo, @Nullable Revelation request, boolean allRows, boolean adaptive) {
        DisplayManager.checkSwtThread();
        // A nested call made during applyGraph returns UPDATED without doing anything.
        if (this.updatingGraph) {
            return RevelationStatus.UPDATED;
        }
        CommitGraph oldGraph = this.graphPanel.getGraphSelection();
        CommitGraph newGraph = graphInfo.getGraph();
        if (allRows || !newGraph.isLaidOut() || newGraph != oldGraph) {
            this.updatingGraph = true;
            try {
                this.applyGraph(newGraph);
            }
            finally {
                this.updatingGraph = false;
            }
        }
        Revelation request2 = Revelation.discardIfOutdated(request, this.graphPanel);
        if (request2 != null) {
            // The commit limit matters only when a requested node is missing. Once the limit is
            // hit, callers then get REVELATION_COMMIT_LIMIT_REACHED rather than REVELATION_FAILED.
            for (Sha1Digest id : (Set<Sha1Digest>)request2.getPaths()) {
                if (newGraph.findNode(id) != null) continue;
                return graphInfo.isLimitReached() ? RevelationStatus.REVELATION_COMMIT_LIMIT_REACHED : RevelationStatus.REVELATION_FAILED;
            }
        }
        // relaying mutes the visible-range listener while the panel changes. Afterwards it is left
        // equal to adaptive, so adaptive callers keep scroll loading muted.
        this.relaying = true;
        try {
            this.isGraphSet(newGraph, graphInfo, request2);
        }
        finally {
            this.relaying = adaptive;
        }
        if (request2 == null) {
            return RevelationStatus.UPDATED;
        }
        return this.applyRevealRequest(request2) ? RevelationStatus.UPDATED : RevelationStatus.REVELATION_FAILED;
    }

    @Nullable
    private String getStatusMessage() {
        RepositoryLog cache = this.getNodeCache();
        if (cache == null) {
            for (IndexedRef entry : (List<IndexedRef>)this.pendingRequests) {
                // Each label is read while holding the entry's lock.
                synchronized (entry) {
                    if (entry.label == null) continue;
                    return entry.label;
                }
            }
            if (this.pendingRequests.size() > 0) {
                return RepositoryLog.loadingText;
            }
            return null;
        }
        for (IndexedRef entry : (List<IndexedRef>)this.pendingRequests) {
            if (!FilePath.isSameLocation(entry.source, cache.getRepository())) continue;
            synchronized (entry) {
                return entry.label != null ? entry.label : RepositoryLog.loadingText;
            }
        }
        return null;
    }

    private BooleanLatch runTaskQueued(@NotNull LogTask worker, boolean background, @NotNull ProgressSink sink, @NotNull Flag monitor) {
        // The wrapper keeps the worker's scope and description and is handed to the scheduler,
        // which returns the latch that runTask's callers await.
        LogTask action = new ScopedWalker(this, worker.getScope(), worker.getDescription(), worker);
        return this.taskRunner.schedule(action, background, sink, monitor);
    }

    final void notifyRefreshTimer() {
        // Null until bindTitle runs, so requests made earlier are dropped.
        if (this.updateTimer == null) {
            return;
        }
        this.updateTimer.requestRun();
    }

    private void addPendingRequest(IndexedRef entry) {
        // Runs on the UI thread. The cursor shows as active whenever a status message exists, and
        // a title update is requested.
        DisplayManager.syncExec(() -> {
            // keeps the pending requests ordered by descending depth
            CollectionUtils.insertSorted(this.pendingRequests, entry, (Comparator<IndexedRef>)(first, second) -> -Integer.compare(first.depth, second.depth), false);
            this.graphPanel.setCursorActive(this.getStatusMessage() != null);
            this.notifyRefreshTimer();
        }, this.graphPanel);
    }

    void removePendingRequest(IndexedRef entry) {
        DisplayManager.syncExec(() -> {
            // The assertion requires the entry to be present, so removing the same entry twice
            // fails.
            Assert.isTrue(this.pendingRequests.remove(entry));
            this.graphPanel.setCursorActive(this.getStatusMessage() != null);
            this.notifyRefreshTimer();
        }, this.graphPanel);
    }
}
