/*
 * Builds a fresh log model for one repository as a background job and returns an EdtTask that
 * hands the outcome to a LogModelCallback. The refresh method opens a client for the model id's
 * source path and reads the repository state. It sets up the root set and, when the selection has
 * a path spec, an anchor commit. It then runs the log refresh with a LogRefsFilter that keeps that
 * anchor in the graph, stores the graph in the LogModel and reports the new counts to the file
 * listener. Cancellation propagates to the caller; a GitException is logged and passed to the
 * callback as the error.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogInitTask extends PathRefreshJob {
    /**
     * The constructor only stores its arguments; the job's path given to the superclass is the
     * model id's source path.
     */
    public LogInitTask(@NotNull ModelRegistry modelRegistry, @NotNull ModelId id, @NotNull ResolvedLog resolvedLog, @NotNull LogRootSelection selectionFilter, @NotNull DelegatingEnvironmentProvider environmentProvider, GraphSettings settings, EntryKind entryKind, NodeAcceptor nodeAcceptor, WtStateFactory wtStateFactory, @NotNull GitFlowBranchSettings scheduler, LogRootSettings rootSettings, @NotNull WorkingTreeIndexState indexState, @NotNull ScopeProvider scopeProvider, @NotNull LogGraphPresenter refStore, @NotNull NetUpdater netUpdater, @NotNull StatLogger statLogger, @NotNull DataLoaderScheduler taskScheduler, @NotNull FileEventListener fileListener, @NotNull LogUpdateExtra logUpdateExtra, @NotNull LogModelCallback callback) {
        super(id.getSourcePath());

        this.modelRegistry = modelRegistry;
        this.id = id;
        this.resolvedLog = resolvedLog;
        this.selectionFilter = selectionFilter;
        this.environmentProvider = environmentProvider;
        this.settings = settings;
        this.entryKind = entryKind;
        this.nodeAcceptor = nodeAcceptor;
        this.wtStateFactory = wtStateFactory;
        this.scheduler = scheduler;
        this.rootSettings = rootSettings;
        this.indexState = indexState;
        this.scopeProvider = scopeProvider;
        this.refStore = refStore;
        this.netUpdater = netUpdater;
        this.statLogger = statLogger;
        this.taskScheduler = taskScheduler;
        this.fileListener = fileListener;
        this.logUpdateExtra = logUpdateExtra;
        this.callback = callback;
    }

    private static final Logger2 LOG = Log.getLogger("norterex.log");

    private final ModelRegistry modelRegistry;
    private final LogModelCallback callback;
    private final EntryKind entryKind;
    private final ModelId id;
    private final DelegatingEnvironmentProvider environmentProvider;
    private final GraphSettings settings;
    private final NodeAcceptor nodeAcceptor;
    private final ScopeProvider scopeProvider;
    @NotNull
	private final NetUpdater netUpdater;
    @NotNull
	private final StatLogger statLogger;
    private final DataLoaderScheduler taskScheduler;
    private final FileEventListener fileListener;
    private final LogUpdateExtra logUpdateExtra;
    private final WtStateFactory wtStateFactory;
    @NotNull
    private final GitFlowBranchSettings scheduler;
    private final LogRootSettings rootSettings;
	private final WorkingTreeIndexState indexState;
    /**
     * Reloads the tree session and supplies the graph filter, update strategy, log filter,
     * progress wrapper and gravatar match count used during refresh.
     */
    private final LogGraphPresenter refStore;
	
    private final ResolvedLog resolvedLog;
    private final LogRootSelection selectionFilter;

    /**
     * Creates the model first, because the working-tree updater is built from it, and keeps the
     * tree session open across both the client block and refreshRun.
     */
    @Override
    @Nullable
    protected EdtTask refresh(@NotNull ProgressSink progress, @NotNull Flag flag) throws Cancellation {
        LOG.debug("Initialize " + id + " (anchorToDisplay=" + selectionFilter.getPathSpec() + ";anchorCommits=" + resolvedLog + ")");
        RepoPaths source = id.getSource();

        // These stay null unless the try block reaches its end or a GitException is caught, so the
        // returned task passes nulls for whatever was not produced.
        LogModel model = null;
        Revelation revelation = null;
        GitException exception = null;
        try
        {
            final LogModel newModel = new LogModel(modelRegistry, id, indexState, scopeProvider, environmentProvider, taskScheduler, fileListener);

            RepositoryInfo repository;
            GraphOptions options;
            RepositoryLog repositoryLog;
            RootSetManager roots;
            Sha1Digest anchorId;
            Revelation newRevelation;
            // Timing starts before the session and client are opened, so the logged total includes
            // that setup.
            long startTime = Clock.currentMillis();
            try (  ScopedSession session = refStore.reloadTree(source, progress)) {
                try (
                        RepositoryClient client = environmentProvider.createClientEnvironment(source);
                ) {
                    repository = RepositoryInfo.openWithDefaults(client.getPath(), client.openRepository(), client.getGitExecutable().getExecutablePath());
                    options = new GraphOptions(GraphOptions.DEFAULT_PREFERENCES, RenameFollowMode.NONE, false, refStore.getGraphFilter().getActiveFilter());
                    LogUpdater wtState = wtStateFactory.createWtState(newModel);

                    repositoryLog = RepositoryLog.create(id.getSource(), false, entryKind, nodeAcceptor, FsPath.ROOT, resolvedLog.path, false, client, options, wtState, statLogger, netUpdater, flag);

                    final RepositoryInfo repo = repositoryLog.getState().getRepository();
                    // An unopenable repository returns at once with a null model and no error,
                    // passing only the repository; leaving the try-with-resources blocks closes
                    // the client and the session, and the new model is dropped.
                    if ( ! RepositoryLog.isOpenable(repo)) {
                        return task1 -> callback.setModel(modelRegistry, id, null, null, repo, null);
                    }

                    roots = new RootSetManager(settings, true, nodeAcceptor, scheduler, true);
                    final Titled pathSpec = selectionFilter.getPathSpec();

                    final GraphSource graphSource = repositoryLog.getState();
                    NodeRegistry map = roots.getRootMap(graphSource);
                    // Without a path spec there is no anchor, and the log selection is built from
                    // the resolved log alone.
                    anchorId = pathSpec != null ? map.getValue(pathSpec) : null;
                    newRevelation = LogAction.createLogSelection(resolvedLog, pathSpec, anchorId);

                    // Roots must be updated here, before the client closes, because the refs
                    // filter below reads them during refreshRun.
                    roots.updateRoots(graphSource, CommitSelection4.applyFilter(rootSettings, selectionFilter), pathSpec);
                }

                // The client is already closed at this point, so refreshRun receives the
                // environment provider instead.
                repositoryLog.refreshPrepare();
                repositoryLog.refreshRun(
                        environmentProvider,
                        new LogRefsFilter(graphSource -> options.getLayout(), roots.getAdditionalRoots(), true, Collections.<Sha1Digest>emptySet(), roots, anchorId),
                        options,
                        refStore.createUpdateStrategy(true),
                        logUpdateExtra,
                        refStore.getLogFilter(),
                        refStore.withProgress(session),
                        flag);
            }
            // The "gravatar" time spans from here to endTime, so it covers the match count and
            // setGraph as well.
            long afterBuildGraph = Clock.currentMillis();
            int loadedGravatars = refStore.countMatches(repositoryLog.getGraph());

            newModel.setGraph(repositoryLog, roots, repository);

            long endTime = Clock.currentMillis();
            LOG.info("Initial building of Log for " + repositoryLog.getRepoRef() + " took " + (endTime - startTime) + "ms (logOnlyHead=" + repositoryLog.isPartialLoad() + ", " + loadedGravatars + " gravatar loaded in " + (endTime - afterBuildGraph) + "ms)");

            // Model and selection are published only after setGraph has succeeded.
            model = newModel;
            revelation = newRevelation;
            RefSelector refSelector = newModel.getModel();
            // Reports the entry count, submodule count, graph node count and config of the built
            // model.
            fileListener.onRepositoryUpdated(refSelector.getRepository(), new ChangeRange(refSelector.getEntries().size(), refSelector.getSubmoduleMap().size(), repositoryLog.getNodeCache().getNodeCount(), refSelector.getConfig()));
        }
        catch (Cancellation e) {
            // Rethrown so that a cancelled job returns no callback task at all.
            throw e;
        }
        catch (GitException e) {
            // Other Git failures are logged and reach the callback with a null selection and the
            // exception.
            LOG.error(e.getMessage(), e);
            exception = e;
        }

        // Final copies are needed because the returned lambda can capture only effectively final
        // locals.
        final LogModel finalModel = model;
        final Revelation finalRevelation = revelation;
        final GitException finalException = exception;
        return task -> callback.setModel(modelRegistry, id, finalModel, finalRevelation, null, finalException);
    }
}
