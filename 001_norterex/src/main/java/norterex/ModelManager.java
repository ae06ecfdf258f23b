/*
 * Keeps a RepositoryModel current as requests and file events arrive. Each request merges into a
 * shared RevisionSpec target with a fresh version, kept in GuardController and guarded by its
 * monitor. refreshModel runs one refresh at a time behind busyGate, skips targets that are no
 * longer current, and hands results to onRefreshDone. That callback moves to the GUI thread,
 * rechecks the version and merges provider and CI state changed meanwhile. It then stores the
 * model, notifies graph listeners and, for devops targets, chains provider refreshes on workQueue.
 * The mutating public methods check they run on the SWT thread.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;

/**
 * Loads {@link RepositoryModel}'s, perhaps in the background. Also refreshes the
 * {@link RepositoryModel}'s, if the file system has changed.
 */
public final class ModelManager {
    static final Logger2 log = Log.getLogger("norterex.std.model.manager");

    final Object lock = new Object();
    /**
     * Created with true; refreshModel awaits and resets it on entry and signals it in its finally
     * block, so refreshes run one after another.
     */
    private final BooleanLatch busyGate = new BooleanLatch(true);

    /**
     * Holds the current guard (model, scope, level) and the target RevisionSpec; every read and
     * write in this class synchronizes on this object.
     */
    final GuardController stateHolder;

    private final AppContext services;
    private final TaskQueue taskRunner;
    private final ProviderConnector settings;
    private final OperationsFactory ciService;
    @NotNull
    private final SerialTaskQueue serialExecutor;
    @NotNull
    private final SerialTaskQueue workQueue;
    @NotNull
    private final FileEventListener pathFilter;
    @NotNull
    final EdtExecutor guiInvoker;

    final RefreshController fileMonitor;
    /**
     * Sentinel guard: dispose installs this exact instance and isDisposed and refreshModel compare
     * by reference, so it must stay a separate object from the initial guard even though both hold
     * the same empty model.
     */
    private final GuardSpec disposedState;
    private final List graphListeners = new ArrayList();
    private final List refreshListeners = new ArrayList();
    @NotNull
    final ShellScope progressMonitor;

    public ModelManager(@NotNull PathRef modelSetup, @NotNull AppContext services, @NotNull TaskQueue taskRunner, @NotNull ProviderConnector settings, @NotNull OperationsFactory ciService, @NotNull Executor executor, @NotNull FileEventListener pathFilter, @NotNull EdtExecutor guiInvoker, @NotNull ShellScope progressMonitor) {
        this.services = services;
        this.taskRunner = taskRunner;
        this.settings = settings;
        this.ciService = ciService;
        this.serialExecutor = new SerialTaskQueue(executor);
        this.workQueue = new SerialTaskQueue(services.getExecutor());
        this.pathFilter = pathFilter;
        this.guiInvoker = guiInvoker;
        // File events merge into the target with partial=false and go straight to serialExecutor
        // (sync=true), unlike refresh(), which defers through taskRunner.
        this.fileMonitor = new RefreshController((commits, paths, path) -> {
            RevisionSpec target = this.updateTarget(commits, paths, false, null, false, null, "refreshControllers");
            log.debug("file monitor events (target " + target + ")");
            this.scheduleRefresh(target, true);
        }, services.getExecutor(), services.getFileMonitor(), services.getGitSettings());
        // Revision 0 is the starting version for both the empty model and the holder's target.
        RevisionSpec initial = RevisionSpec.of(0);
        RepositoryModel emptyModel = RepositoryModel.create(modelSetup.getPath(), initial);
        this.disposedState = GuardSpec.of(emptyModel, RepositoryModel.DEFAULT_FILTER);
        this.stateHolder = new GuardController(GuardSpec.of(emptyModel, RepositoryModel.DEFAULT_FILTER), initial);
        this.progressMonitor = progressMonitor;
    }

    public RepositoryModel getModel() {
        return this.getCurrentModel();
    }

    public void dispose() {
        DisplayManager.checkSwtThread();
        log.debug("dispose");

        // Pending refreshes are cancelled before the disposed guard goes in; a refresh already
        // past its checks sees the new version in onRefreshDone and is dropped there.
        this.serialExecutor.cancel();
        RepoPaths repository = this.getCurrentModel().getRepoPaths();
        if(repository!=null) {
            this.fileMonitor.unregister((RefreshRoots)repository);
        }

        synchronized(this.stateHolder) {
            // A fresh version makes every in-flight target obsolete.
            this.stateHolder.update(this.disposedState, RevisionSpec.of(this.stateHolder.nextVersion()), "dispose");
        }
    }

    public void setGraphRoots(@NotNull AncestorScope roots, boolean revealFocus) {
        DisplayManager.checkSwtThread();
        RevisionSpec target;
        synchronized(this.stateHolder) {
            GuardSpec guard = this.stateHolder.getGuard();
            RevisionSpec current = this.stateHolder.getTarget();

            RepositoryModel model = guard.model;
            // Unchanged roots need no work, and without a graph there is nothing to reveal or
            // refresh.
            if(roots.equals(guard.scope)) {
                return;
            }

            if(model.getRepository()==null) {
                return;
            }

            Runnable runnable;
            // When the model was built for the current target revision and the new roots are
            // equivalent to its filter config, the graph is not reloaded; only the focus is
            // revealed.
            if(((RevisionSpec)guard.model.getOptions()).revision==current.revision && AncestorScope.isEquivalent(roots, model.getFilterConfig())) {
                runnable = this.createRevealer(roots, revealFocus, model);
            }
            else {
                runnable = null;
            }

            // A null revealer means the focus refs are not all visible, so the method falls
            // through to a full refresh.
            if(runnable!=null) {
                GuardSpec guard1 = GuardSpec.of(guard.model, roots);
                this.stateHolder.update(guard1, null, "revealGraphRoots");
                // The revealer notifies graph listeners while the stateHolder monitor is still
                // held.
                runnable.run();
                return;
            }

            this.stateHolder.update(GuardSpec.of(guard.model, roots), null, "setGraphRoots");
            // Keeps the current commit, node and devops flags; the new version supersedes any
            // refresh already running.
            target = this.updateTarget(current.commit, current.nodes, current.devops, null, revealFocus, null, "setGraphRoots");
        }

        log.debug("set graph roots " + roots + ", revealFocus=" + revealFocus + " (target " + target + ")");
        this.submitRefresh(target, this.guiInvoker.getShellScope());
    }

    /**
     * True while a refresh of the graph is queued or running.
     */
    public boolean isLoading() {
        return this.serialExecutor.isBusy();
    }

    public void extendGraph() {
        DisplayManager.checkSwtThread();
        RevisionSpec target;
        synchronized(this.stateHolder) {
            GuardSpec guard = this.stateHolder.getGuard();
            RevisionSpec current = this.stateHolder.getTarget();

            if(guard.model.getRepository()==null) {
                return;
            }

            // No extension while a refresh is queued or running.
            if(this.serialExecutor.isBusy()) {
                return;
            }

            // Same model and scope with level 1000; refreshModel later passes guard.level to the
            // pending-changes refresh path.
            this.stateHolder.update(GuardSpec.of(guard.model, guard.scope, 1000), null, "extendGraph");
            target = this.updateTarget(current.commit, current.nodes, current.devops, null, false, null, "extendGraph");
        }

        log.debug("extends graph");
        this.submitRefresh(target, this.guiInvoker.getShellScope());
    }

    /**
     * Flags are ORed and paths unioned into the current target (see updateTarget), then the
     * refresh is deferred through taskRunner.
     */
    public void refresh(boolean commits, @NotNull Collection paths, boolean partial) {
        DisplayManager.checkSwtThread();
        RevisionSpec target = this.updateTarget(commits, paths, partial, null, false, null, "refresh");
        log.debug("refresh: commits=" + commits + ";paths=" + paths.size() + " (target " + target + ")");
        this.scheduleRefresh(target, false);
    }

    public void addGraphListener(GraphModelListener listener) {
        this.graphListeners.add(listener);
    }

    public void addRefreshListener(RefreshListener listener) {
        this.refreshListeners.add(listener);
    }

    void initialize(@NotNull BiConsumer consumer) {
        synchronized(this.stateHolder) {
            // Non-null repo paths mean initialization already happened; otherwise a ModelInitTask
            // on taskRunner receives the consumer.
            if(this.stateHolder.getModel().getRepoPaths()!=null) {
                return;
            }
        }

        log.debug("initializing model");
        this.taskRunner.submit(new ModelInitTask(this, this.guiInvoker, consumer));
    }

    /**
     * True once dispose() ran; the caller must hold the stateHolder lock.
     */
    boolean isDisposed() {
        return this.stateHolder.getGuard()==this.disposedState;
    }

    /**
     * The clients that open the model's repository.
     */
    @NotNull
    RepositoryClientFactory getClientFactory() {
        return this.services.getClientFactory();
    }

    void pauseFileMonitoring(RepoPaths repository) {
        this.fileMonitor.pause((RefreshRoots)repository);
    }

    /**
     * Resumes monitoring and folds the changes gathered while paused into the target. The commits
     * argument goes into updateTarget's partial slot, which sets the target's devops flag. It then
     * runs refreshModel on the calling thread, with holder as consumer.
     */
    EdtTask refreshAndResumeFileMonitoring(@NotNull RepoPaths repository, @NotNull Set set, boolean commits, @Nullable Sha1Digest digest, @Nullable ViewSection section, @NotNull ShellScope shellScope) {
        ChangeResult change = this.fileMonitor.resume((RefreshRoots)repository, set);
        RevisionSpec target = this.updateTarget(change.isCommitsChanged(), change.getPaths(true, false), commits, digest, false, section, "refreshAndResumeFileMonitoring");
        log.debug("refresh and resume file monitoring (target " + target + ")");
        ObjectHolder holder = new ObjectHolder();

        try {
            this.refreshModel(target, Flag.NONE, shellScope, holder);
        }
        catch(GitException e) {
            log.error(e.getMessage());
        }

        // holder gets its callback only after the GUI dispatch in onRefreshDone runs, so it stays
        // empty if refreshModel returned early, failed or that dispatch has not run yet.
        return shellScope1 -> {
            ModelBuildCallback build = (ModelBuildCallback)holder.getValue();
            if(build!=null) {
                build.build(null);
            }

        };
    }

    boolean isFileMonitorIdle() {
        RepositoryModel model = this.getCurrentModel();
        // Only the current model's repo paths are checked; they are null before initialization.
        return this.fileMonitor.isIdle(Collections.singleton(model.getRepoPaths()));
    }

    /**
     * Merges a request into the current target. Node paths are unioned; commit, devops (from
     * partial) and partial (from forceCommits) are ORed; digest and section replace the old values
     * only when non-null. Example: current {commit=false, nodes={a}, devops=true} plus
     * commits=true, paths={b}, partial=false gives {commit=true, nodes={a,b}, devops=true}. Each
     * call takes a new version, which obsoletes any refresh for the previous one; the guard stays
     * unchanged (null).
     */
    RevisionSpec updateTarget(boolean commits, Collection collection, boolean partial, @Nullable Sha1Digest digest, boolean forceCommits, @Nullable ViewSection section, @NotNull String reason) {
        RevisionSpec target;
        synchronized(this.stateHolder) {
            RevisionSpec current = this.stateHolder.getTarget();
            Set set = new HashSet(current.nodes);
            set.addAll(collection);
            boolean partial1 = forceCommits || current.partial;
            ViewSection section1 = section!=null ? section : current.mode;
            boolean commits1 = current.commit || commits;
            boolean devops = current.devops || partial;
            Sha1Digest select = digest!=null ? digest : current.select;
            int version = this.stateHolder.nextVersion();
            target = new RevisionSpec(commits1, set, devops, version, select, partial1, section1);
            log.info("Updating target for " + this.stateHolder.getModel() + " to " + target + ", requested was " + RevisionSpec.describe(version, commits, partial, collection.size(), null) + ": " + reason);
            this.stateHolder.update(null, target, reason);
        }

        return target;
    }

    /**
     * Without a focus reveal this returns a no-op. Otherwise it tries the focus node set, then the
     * focus's filtered refs, and notifies listeners with the first one that is fully visible. If
     * neither is, it returns null, which makes setGraphRoots reload instead.
     */
    @Nullable
    private Runnable createRevealer(@NotNull AncestorScope roots, boolean revealFocus, RepositoryModel model) {
        Set set = model.getVisibleRefs();
        Focus root = roots.getFocus();
        if(revealFocus && root!=null) {
            NodeSelection node = this.findRevelation(root.getNodeSet(), model, set);
            if(node!=null) {
                log.debug("Reveal Node: " + node);
                return () -> this.fireGraphChanged(model, node, false, true);
            }
            else {
                NodeSelection focus = this.findRevelation(model.getFilteredRefs(root), model, set);
                if(focus!=null) {
                    log.debug("Reveal Focus: " + focus);
                    return () -> this.fireGraphChanged(model, focus, false, true);
                }
                else {
                    return null;
                }
            }
        }
        else {
            log.debug("Reveal: no revelation");
            return () -> {
            };
        }
    }

    @Nullable
    private NodeSelection findRevelation(@NotNull Set set, @NotNull RepositoryModel model, @NotNull Set set1) {
        if(set.isEmpty()) {
            return null;
        }
        else {
            CommitGraph graph = model.getRepository();
            if(graph==null) {
                return null;
            }
            else {
                Set set2 = new HashSet();

                for (RefWrapper wrapper: (Set<RefWrapper>) set) {
                    Sha1Digest ref = wrapper.getRef();
                    if(graph.findNode(ref)==null || ref!=null && !set1.contains(ref)) {
                        return null;
                    }

                    set2.add(wrapper);
                }

                if(set2.isEmpty()) {
                    return null;
                }
                else {
                    return NodeSelection.of(set2, null);
                }
            }
        }
    }

    /**
     * sync queues directly on serialExecutor; otherwise pending refreshes are cancelled and a
     * DeferredRefreshTask carries the target through taskRunner.
     */
    private void scheduleRefresh(RevisionSpec target, boolean sync) {
        if(sync) {
            this.submitRefresh(target, this.guiInvoker.getShellScope());
        }
        else {
            this.serialExecutor.cancel();
            this.taskRunner.submit(new DeferredRefreshTask(this, this.guiInvoker, target));
        }

    }

    private void submitRefresh(@NotNull RevisionSpec target, @NotNull ShellScope shellScope) {
        this.serialExecutor.submit(new ModelRefreshTask(this, target, shellScope));
    }

    @NotNull
    private RepositoryModel getCurrentModel() {
        RepositoryModel model;
        synchronized(this.stateHolder) {
            model = this.stateHolder.getModel();
        }

        return model;
    }

    /**
     * Waits on busyGate so refreshes never overlap; the finally block reports refreshing=false and
     * reopens the gate even on early return, cancellation or failure.
     */
    void refreshModel(@NotNull RevisionSpec target, @NotNull Flag flag, @NotNull ShellScope shellScope, @NotNull Consumer consumer) throws GitException {
        traceRefresh("waiting to start", target);
        this.busyGate.awaitAndReset();

        try {
            traceRefresh("started", target);
            this.fireRefreshing(true);
            // A raised flag stops before any work.
            if(flag.isRaised()) {
                traceRefresh("stopped", target);
                return;
            }

            GuardSpec guard;
            synchronized(this.stateHolder) {
                guard = this.stateHolder.getGuard();
                // Another request took a newer version since this target was made, so this run is
                // skipped.
                if(this.stateHolder.getTarget().revision!=target.revision) {
                    log.info("Skipping obsolete model refresh for " + guard.model);
                    traceRefresh("skipping obsolete", target);
                    return;
                }

                if(guard==this.disposedState) {
                    log.info("Skipping refresh for disposed model " + guard.model);
                    traceRefresh("skipping disposed", target);
                    return;
                }
            }

            ModelRefresh refresh = this.createModelRefresh(shellScope);
            // holder starts with the model as seen now; onRefreshDone compares it with the live
            // guard model to detect concurrent changes and swaps in each result, so later
            // callbacks of the same refresh compare against the last stored model.
            ObjectHolder holder = new ObjectHolder(guard.model);
            RepositoryModel model = (RepositoryModel)holder.getNonNullValue();
            AncestorScope scope = guard.scope;
            // Partial only when the target asks for neither commits nor devops and the model
            // already has changes.
            boolean needPartialRefresh = !target.commit && !target.devops && model.hasChanges();
            RepositoryInfo repository = model.getRepoInfo();
            ValidityStatus validity = repository!=null ? repository.getValidity() : null;
            // Without branch data, and unless the repository is bare, the whole tree is rescanned
            // recursively from the root instead of the target's nodes.
            Collection refreshPaths = model.getBranchData()==null && validity!=ValidityStatus.BARE ? Collections.singleton(new SubmoduleRef(FsPath.ROOT, ChangeType.RECURSIVE)) : target.nodes;

            log.info("Starting refresh of " + model + ", target=" + target);
            traceRefresh("progressing", target);
            boolean scopeChanged = !ModelRefresh.isUnchanged(model, scope);
            // With no paths to rescan, the pending-changes variant runs when the scope is
            // unchanged and changes are pending; otherwise the scope-based variant runs.
            if(needPartialRefresh && refreshPaths.size()<1) {
                if(!scopeChanged && ModelRefresh.hasPendingChanges(model, scope)) {
                    refresh.refresh(model, target, guard.level, flag, (model1, finished) -> this.onRefreshDone(target, consumer, model1, holder, scope, refresh, finished));
                    return;
                }

                refresh.refresh(model, scope, target, flag, (model1, finished) -> this.onRefreshDone(target, consumer, model1, holder, scope, refresh, finished));
                return;
            }

            AncestorScope scope2 = model.getFilterConfig();
            AncestorScope scope1;
            if(needPartialRefresh && Objects.equals(scope, scope2)) {
                scope1 = null;
            }
            else {
                scope1 = scope;
            }

            refresh.refresh(model, scope1, target, scopeChanged, refreshPaths, flag, (model1, finished) -> this.onRefreshDone(target, consumer, model1, holder, scope, refresh, finished));
        }
        catch(Cancellation e) {
            Path path;
            synchronized(this.stateHolder) {
                path = this.stateHolder.getModel().getPath();
            }

            log.info("refresh of " + path + " cancelled");
            return;
        }
        catch(GitException e) {
            traceRefresh("failed (" + e.getMessage() + ")", target);
            throw e;
        }
        finally {
            this.fireRefreshing(false);
            this.busyGate.signal();
        }

    }

    /**
     * Runs on the refresh thread and only traces. The real work is dispatched to the GUI thread,
     * wrapped as a ModelBuildCallback handed to consumer. It therefore runs only when the consumer
     * calls build, and the nullable argument receives the applied model.
     */
    private void onRefreshDone(@NotNull RevisionSpec target, @NotNull Consumer consumer, RepositoryModel model, @NotNull ObjectHolder holder, AncestorScope oldScope, ModelRefresh refresh, boolean finished) {
        traceRefresh(finished ? "finished" : "concluded", target);
        this.guiInvoker.dispatch(mc -> consumer.accept((ModelBuildCallback) consumer2 -> {
            Focus revelation;
            DisplayManager.checkSwtThread();
            RepositoryModel model3 = model;
            RepositoryModel model1;
            synchronized(this.stateHolder) {
                RevisionSpec current = this.stateHolder.getTarget();
                int revision = target.revision;
                // A newer target exists, so the result is dropped without touching state.
                if(current.revision!=revision) {
                    log.info("Dropping obsolete model refresh R" + revision + " for " + model3 + ", finished=" + finished + ", stateModel=" + this.stateHolder.getModel());
                    traceRefresh("skipping from GUI", target);
                    return;
                }

                model1 = this.stateHolder.getGuard().model;
                RepositoryModel latest = (RepositoryModel)holder.getNonNullValue();
                // The guard model was replaced during the refresh. A three-way merge of pull
                // request and CI state follows, with the refresh result, the model at refresh
                // start as base, and the live model.
                if(model1!=latest) {
                    log.info("Model has changed since refresh start from " + latest + " to " + model1 + " (finished=" + finished + ")");
                    RepositoryModel model4 = mergeProviderState(model3, latest, model1);
                    model3 = mergeCiState(model4, latest, model1);
                }

                holder.swapValue(model3);
                revelation = target.partial ? oldScope.getFocus() : null;
                AncestorScope scope1 = oldScope;
                GuardSpec guard = GuardSpec.of(model3, scope1);
                // A finished refresh replaces the target with RevisionSpec.of(revision), keeping
                // its version; an intermediate one leaves the current target as is.
                RevisionSpec next = finished ? RevisionSpec.of(revision) : current;
                this.stateHolder.update(guard, next, finished ? "finishModelRefresh" : "concludeModelRefresh");
            }

            traceRefresh("setting to GUI", target);
            // An intermediate result whose heads disagree (see isIncomplete) is stored but not
            // shown to listeners.
            if(!finished && isIncomplete(model3)) {
                log.info("Skipping update for refresh R" + target.revision + " for too incomplete model " + model3);
                return;
            }

            RepositoryInfo repository = model3.getRepoInfo();
            // With no repository info or a missing repository, only the consumer is notified; the
            // graph is neither prepared nor shown.
            if(repository==null || repository.getValidity()==ValidityStatus.MISSING) {
                if(consumer2!=null) {
                    consumer2.accept(model3, mc);
                }

                return;
            }

            assertConsistent(model3);
            NodeSelection revelation1 = null;
            CommitGraph graph = prepareGraph(model3);
            Set set = revelation!=null ? revelation.getNodeSet() : Collections.emptySet();
            ViewSection mode = target.mode;
            Sha1Digest select = target.select;
            // Selection priority: commit-limit notice, then the selected digest if it is in the
            // graph, the focus node set, the focus's filtered refs, the mode alone, and finally
            // empty. revelation is non-null only for partial targets.
            if(refresh.isLimitReached()) {
                revelation1 = NodeSelection.EMPTY;
                MessageDialogs.showInfoLater("stdModelRefreshGraphPerformanceLimitReached", "Reveal", "Revealing the requested commit has failed.", "It is not possible to reveal the requested commit in the current graph, because the graph would grow too large.\n\nIf you really need to load a large number of old commits, you can adjust this limit in the Preferences, section Low-level Properties, using 'log.graph.refresh.commitLimit'.", false, mc);
            }
            else if(select!=null && graph.findNode(select)!=null) {
                revelation1 = NodeSelection.of(new RefWrapper(select), mode);
            }
            else if(set.size()>0) {
                revelation1 = NodeSelection.of(set, mode);
            }
            else if(revelation!=null) {
                revelation1 = NodeSelection.of(model3.getFilteredRefs(revelation), mode);
            }
            else if(mode!=null) {
                revelation1 = NodeSelection.of(Collections.emptySet(), mode);
            }
            else {
                revelation1 = NodeSelection.EMPTY;
            }

            log.debug("new state (target " + target + "): " + oldScope + ", finished=" + finished + ", revelation=" + revelation1);
            this.fireGraphChanged(model3, revelation1, true, true);
            // For devops targets, the two providers are chained starting at iteration 0, after
            // listeners have seen the new graph.
            if(target.devops) {
                List providers = List.of(new ModelRefreshProvider(this.settings), new CiRefreshProvider(this.ciService));
                this.refreshProviders(model3, providers, providers, 0);
            }

            if(consumer2!=null) {
                consumer2.accept(model3, mc);
            }

        }));
    }

    @NotNull
    ModelRefresh createModelRefresh(@NotNull ShellScope shellScope) {
        ScopeProvider scope = ScopeProvider.create(new RenameDetectionSettings(RenameDetectionMode.untrackedMissing));
        // This updater only asserts the license type is professional or evaluation; it does no
        // other work.
        NetUpdater updater = (set, queue, t, monitor, callback) -> {
            LicenseType type = this.services.getAppModel().getLicense().getType();
            Assertions.assertTrue(type==LicenseType.professional || type==LicenseType.evaluation);
        };
        return new ModelRefresh(scope, this.services.getGraphSettings(), (v) -> {
            return NodeCacheRegistry.getInstance().getCommitIndex(v);
        }, this.services.getClientContext(false, shellScope), this.services.getPathResolver(), true, this.settings.getSource(), true, updater, this.pathFilter);
    }

    void fireGraphChanged(RepositoryModel model, @NotNull NodeSelection selection, boolean z, boolean z1) {
        for (Object o: this.graphListeners) {
            GraphModelListener listener = (GraphModelListener)o;
            listener.notifyChanged(model, selection, z, z1);
        }

    }

    private void fireRefreshing(boolean refreshing) {
        for (Object o: this.refreshListeners) {
            RefreshListener listener = (RefreshListener)o;
            listener.notifyRefreshing(refreshing);
        }

    }

    /**
     * Walks list front to back. A provider whose createOperations returns null is skipped at the
     * same iteration. Otherwise a ProviderRefreshTask on workQueue gets the provider, its
     * operations, the rest of the list, list1 and the full list. list2 holds the names for
     * logging, and the chain gives up with a warning once iteration reaches 10.
     */
    void refreshProviders(RepositoryModel model, List list, List list1, int iteration) {
        if(list.isEmpty()) {
            return;
        }

        List list2 = (((List<RefreshProvider>) list).stream().map(provider -> {
            return provider.getName();
        })).toList();
        if(iteration>=10) {
            log.warn("Could not successfully refresh " + list2 + " within 10 iterations.");
            return;
        }

        RefreshProvider first = (RefreshProvider)list.getFirst();
        List list3 = list.subList(1, list.size());
        Object o = first.createOperations(model);
        if(o==null) {
            this.refreshProviders(model, list3, list1, iteration);
        }
        else {
            this.workQueue.submit(new ProviderRefreshTask(this, list2, iteration, first, model, o, list3, list1, list));
        }
    }

    /**
     * Requires a graph and filter config. When the focus resolves to exactly one ref, that commit
     * goes to updateBranches, otherwise null. Example: a focus with one branch passes its commit,
     * while two refs pass null.
     */
    static CommitGraph prepareGraph(@NotNull RepositoryModel model) {
        CommitGraph graph = Assertions.requireNotNull(model.getRepository());
        AncestorScope scope = Assertions.requireNotNull(model.getFilterConfig());
        Focus root = scope.getFocus();
        Set refs = root!=null ? RefWrapper.unwrapRefs(model.getFilteredRefs(root)) : Set.of();
        Sha1Digest commit = refs.size()==1 ? (Sha1Digest)refs.iterator().next() : null;
        RepositoryModel.updateBranches(graph, model.getPullRequestTimeline(), commit, true);
        return graph;
    }

    /**
     * True when repo info is missing, when branch data names another head, when the graph or its
     * head is missing or differs from the repo head, or when a non-empty graph lacks the head
     * commit.
     */
    private static boolean isIncomplete(RepositoryModel model) {
        RepositoryInfo repository = model.getRepoInfo();
        if(repository==null) {
            return true;
        }
        else {
            RefSelector selector = model.getBranchData();
            if(selector!=null && !Objects.equals(repository.getHeadId(), selector.getHeadId())) {
                return true;
            }
            else {
                CommitGraph graph = model.getRepository();
                if(graph!=null && graph.getHead()!=null && Objects.equals(repository.getHeadId(), graph.getHead().getId())) {
                    Sha1Digest root = repository.getHeadId();
                    if(root!=null && !graph.isEmpty() && graph.findNode(root)==null) {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                else {
                    return true;
                }
            }
        }
    }

    /**
     * Developer-only checks of the same head agreements isIncomplete tests; finished results reach
     * this without the isIncomplete gate.
     */
    private static void assertConsistent(RepositoryModel model) {
        if(DebugFlags.isDeveloper()) {
            RepositoryInfo repository = Assertions.requireNotNull(model.getRepoInfo());
            CommitGraph graph = Assertions.requireNotNull(model.getRepository());
            Assertions.assertTrueLazy(graph.getHead()==null || Objects.equals(repository.getHeadId(), graph.getHead().getId()), () -> {
                return "root=" + repository.getHeadId() + ";logGraph=" + graph.getHead().getId();
            });
            RefSelector selector = model.getBranchData();
            Assertions.assertTrue(selector==null || Objects.equals(repository.getHeadId(), selector.getHeadId()));
        }
    }

    /**
     * model is the refresh result, model1 the base at refresh start, model2 the live model. A null
     * merge means divergence and keeps the result; the same instance means nothing to apply.
     */
    private static RepositoryModel mergeProviderState(@NotNull RepositoryModel model, @NotNull RepositoryModel model1, @NotNull RepositoryModel model2) {
        PullRequestTimeline merged = PullRequestTimeline.merge(model.getPullRequestTimeline(), model1.getPullRequestTimeline(), model2.getPullRequestTimeline());
        if(merged==null) {
            log.warn("Diverging change in ProviderState detected; ignoring the latest state: newModel=" + model + ",model=" + model1 + ",latestModel=" + model2);
            return model;
        }
        else if(merged==model.getPullRequestTimeline()) {
            return model;
        }
        else {
            log.info("Updating merged ProviderState for " + model + " from " + model2);
            return RepositoryModel.withProvider(model, merged);
        }
    }

    private static RepositoryModel mergeCiState(@NotNull RepositoryModel model, @NotNull RepositoryModel model1, @NotNull RepositoryModel model2) {
        // Same rules as mergeProviderState, applied to CI status.
        StatusSnapshot merged = StatusSnapshot.merge(model.getCiStatus(), model1.getCiStatus(), model2.getCiStatus());
        if(merged==null) {
            log.warn("Diverging change in CiState detected; ignoring the latest state: newModel=" + model + ",model=" + model1 + ",latestModel=" + model2);
            return model;
        }

        if(merged==model.getCiStatus()) {
            return model;
        }
        log.info("Updating merged CiState for " + model + " from " + model2);
        return RepositoryModel.withCiStatus(model, merged);
    }

    private static void traceRefresh(@NotNull String reason, @NotNull RevisionSpec target) {
        // Returns early so the message string is not built when tracing is off.
        if(!log.isTraceEnabled()) {
            return;
        }

        log.trace("refreshing " + target.revision + ": " + reason + ": " + target);
    }

}
