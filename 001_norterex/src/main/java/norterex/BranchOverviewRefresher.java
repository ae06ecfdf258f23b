/*
 * Loads a repository's refs, tip commit data, stashes and branch status, and hands the result to a
 * branch panel. run2 calls loadRefs in a try that logs cancellation and reports Git failures
 * through the EDT executor. loadRefs opens a client environment and uses the settings entry and
 * bare flag to decide whether to clear the view or load. To load, it reuses or builds a commit
 * graph, computes branch status from it, and builds the panel content through
 * DisplayManager.syncExec. Elapsed time is logged in two phases: waiting for the environment, then
 * processing refs.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BranchOverviewRefresher implements StoppableTask {
    private static final Logger2 LOG = Log.getLogger("norterex.branch.manager");

    private final RepoPaths ref;
    private final PrioritizedClientEnvironmentFactory clientFactory;
    private final EdtExecutor target;
    private final BranchPanel view;
    private final BranchContent filter;
    /**
     * When null, loadRefs builds a one-off graph on each run instead of reusing a supplied one.
     */
    private final CommitNet commitGraph;
    private final Registry settings;
    private final NotificationHandler store;
    private final ObjectHolder cache;

    public BranchOverviewRefresher(@NotNull RepoPaths ref, @Nullable BranchContent filter, @Nullable CommitNet commitGraph,
                                   PrioritizedClientEnvironmentFactory clientFactory, @NotNull EdtExecutor target,
                                   @NotNull BranchPanel view, @NotNull Registry settings,
                                   @NotNull NotificationHandler store, @NotNull ObjectHolder cache) {
        if (ref == null) {
            throwNotNull(0);
        }

        if (target == null) {
            throwNotNull(1);
        }

        if (view == null) {
            throwNotNull(2);
        }

        if (settings == null) {
            throwNotNull(3);
        }

        if (store == null) {
            throwNotNull(4);
        }

        if (cache == null) {
            throwNotNull(5);
        }

        this.ref = ref;
        this.filter = filter;
        this.commitGraph = commitGraph;
        this.clientFactory = clientFactory;
        this.target = target;
        this.view = view;
        this.settings = settings;
        this.store = store;
        this.cache = cache;
    }

    @Override
    public String getName() {
        return "Git-Tag-Branch-Browser";
    }

    @Override
    public void run2(@NotNull Flag flag) {
        if (flag == null) {
            throwNotNull(6);
        }

        try {
            // loadRefs returns a task only on the clear-the-view path; after a full load it
            // returns null, because the content was already applied during the call.
            final EdtTask task = this.loadRefs();
            if (task != null) {
                this.target.dispatch(task);
            }

        } catch (Cancellation cancellation) {
            // Cancellation is only logged and leaves the view as it was.
            LOG.warn("Operation cancelled.");
            LOG.debug(cancellation.getMessage(), cancellation);
        } catch (GitException ex) {
            LOG.error(ex.getMessage(), ex);
            // The error is reported through an executor task, which supplies the mc argument that
            // showErrorLater takes.
            this.target.dispatch((mc) -> {
                CommandErrors.showErrorLater(ex, false, mc);
            });
        }
    }

    @Nullable
    private EdtTask loadRefs() throws GitException {
        // lockTime is taken once the client environment is obtained, so start to lockTime covers
        // waiting for it and lockTime to end covers the processing.
        long start = Clock.currentMillis();
        LOG.debug("Starting refreshing");
        long lockTime;
        long end;

        try (RepositoryClient env = this.clientFactory.createClientEnvironment(this.ref)) {
            lockTime = Clock.currentMillis();
            EntryInfo entry = this.settings.findEntry(env.getPath(), false);
            // A missing settings entry counts as not selected.
            boolean isRemote = entry != null && entry.isSelected();

            // otherwise only clear the branch view
            if (!(!isRemote & env.isBare()))
            {
                // Loading goes on only when isRemote is false and the environment reports bare; in
                // every other case the view's content is reset to null, unless the view is
                // disposed by the time the task runs.
                EdtTask task = (mc) -> {
                    if (this.view.isDisposed()) {
                        return;
                    }
                    this.view.setBranch(null);
                };
                return task;
            }

            Repository6 repo = env.openRepository();
            RepoContext4 context = RepoContext4.open(env.openRepository().getHandle(), true);
            GitFlowConfig gitFlowConfig = GitFlowConfig.fromRepository(repo);
            TagGroupingConfig tagRegEx = TagGroupingConfig.fromRepository(repo.getHandle());

            ArrayList e1 = new ArrayList<>();
            ArrayList e2 = new ArrayList<>();
            ArrayList rUL = new ArrayList<>();

            Repository4 refStore = context.getRefStore();
            RefList.collectRefsFiltered(refStore, rUL, e1, e2, null);
            CollectionUtils.union(new Collection[]{e1, e2, rUL}).addAll(RefList.listRefs(refStore));

            CommitInfoLoader loader = new CommitInfoLoader(repo.getHandle());
            Map tips = CommitInfoLoader.load(refStore, Collections.emptySet(), loader);

            Set stashes = new HashSet<>();

            // A failure to list stashes is only warned about, so the overview still builds with
            // whatever stashes were added.
            try {
                stashes.addAll(RefList.getStashes(repo.getHandle()));
            } catch (GitException ex) {
                LOG.warn(ex.getMessage(), ex);
            }

            CommitNet commitNet;


            // A supplied graph is reused as is; otherwise a fresh one is built from the layout's
            // cached commit and ref indexes and filled by one update with no progress reporting.
            if (this.commitGraph != null) {
                commitNet = this.commitGraph;
            } else {
                LOG.info("Building commit graph");
                commitNet = new CommitNet(NetUpdater.NOOP);
                RepositoryLayout layout = repo.getHandle().getLayout();
                NodeCache commitIndex = NodeCacheRegistry.getInstance().getCommitIndex(layout);
                SubtreeCache refIndex = NodeCacheRegistry.getInstance().getRefIndex(layout);
                GitRepository gitRepository = repo.getHandle();

                NodeCacheDelegate delegate = commitNet.createView(commitIndex, SubtreeWalker.forRepository(gitRepository));

                RepositoryProvider2 repositoryProvider = () -> {
                    return gitRepository;
                };

                commitNet.update(context, Collections.emptySet(), false, delegate, repositoryProvider, refIndex, CommitProgressListener.NOOP, TextSink.NONE);
            }


            // Branch status is computed inside the graph's execute, combined with the git-flow and
            // tag grouping settings read from the repository.
            BranchStatusInfo statusInfo = (BranchStatusInfo) commitNet.execute((c) -> {
                BranchStatusInfo b = BranchStatusInfo.fromSource(c, gitFlowConfig, tagRegEx);
                return b;
            });

            // The builder's consumer installs each built BranchContent into the view via
            // setBranch.
            DisplayManager.syncExec(() -> {
                BranchesContentBuilder.create(ref, view, BranchHistoryProvider.DEFAULT,
                        this.store, this.cache, null, this.filter, (Consumer<BranchContent>) (pt) -> {
                            this.view.setBranch(pt);
                        }, statusInfo, Collections.emptySet(), tips, stashes, false);
            }, this.view);


            LOG.debug("  ... obtaining tag messages and branch tracking state");
            end = Clock.currentMillis();
        }

        // Example: start 1000, lockTime 1040, end 1300 gives "40ms waiting for lock, 260ms refs
        // processing" and a summary of "300ms (...)"; this runs only after a full load.
        String timing = lockTime - start + "ms waiting for lock, " + (end - lockTime) + "ms refs processing";
        String summary = end - start + "ms (" + timing + ")";
        LOG.debug("  ... done refreshing in " + summary);
        Stopwatch.logElapsed(start, end, "populating branch/remote overview for " + this.ref.getRootPath() + ": " + timing, RepositoryRefreshChecks.statisticsLog);
        return null;
    }

    /**
     * Maps a check index to the zero-based position of the null argument; index 3 (settings)
     * reports "6", while index 0 and index 6 (the run2 flag) fall to the default "0".
     */
    private static void throwNotNull(int i) {
        Object[] os = new Object[1];
        switch (i) {
            case 1:
                os[0] = "4";
                break;
            case 2:
                os[0] = "5";
                break;
            case 3:
                os[0] = "6";
                break;
            case 4:
                os[0] = "7";
                break;
            case 5:
                os[0] = "8";
                break;
            default:
                os[0] = "0";
        }

        String s = String.format("Argument %s for @NotNull parameter must not be null", os);
        throw new IllegalArgumentException(s);
    }
}
