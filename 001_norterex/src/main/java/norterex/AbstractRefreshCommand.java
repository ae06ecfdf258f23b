/*
 * Turns a finished command into a model refresh. newRefreshOperation first asks the RefreshManager
 * to refresh each model from the RepoLookup that owns one of the affected roots. It then returns a
 * Finisher that maps each changed root, through an index of repository roots built once up front,
 * to scoped paths per model. The Finisher also adds the paths still pending in the refreshed
 * models' controllers, hands the collected paths per model to the sink's onRemoved and finally
 * flushes WorkingCopyUtils.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

abstract class AbstractRefreshCommand extends AbstractRepoRefresher {
    private static final Logger2 LOGGER = Log.getLogger("norterex.command.refresh");
    private final RepositoryItemsListener sink;
    private final RepoLookup repoLookup;
    private final RefreshManager refreshManager;

    protected AbstractRefreshCommand(@NotNull OutputPane pane, @NotNull EdtExecutor edtExecutor, RepositoryItemsListener sink, @NotNull TaskQueue queue, @NotNull RepoLookup reg, @NotNull RefreshManager refreshMgr) {
        super(queue, edtExecutor, pane);
        this.sink = sink;
        this.repoLookup = reg;
        this.refreshManager = refreshMgr;
    }

    @Override
    protected Finisher newRefreshOperation(Set affectedRoots, CommandHandler handler) {
        // The model list and the index below are captured by the returned Finisher, so it works on
        // the models known when the operation was created.
        final List models = this.repoLookup.getEntries();
        final MultiMap repoIndex = buildRepoIndex(models);
        List modifiedModels = new ArrayList();
        for (WorkTreeModel model : (List<WorkTreeModel>) models) {
            Set sharedRoots = new HashSet();
            for (ScopedRepo key : model.getRepositoryKeys()) {
                sharedRoots.add(key.getRootPath());
            }
            // Models whose repository roots share no path with the affected roots are neither
            // refreshed now nor checked for pending paths later.
            if (!CollectionUtils.containsAny(sharedRoots, affectedRoots)) {
                continue;
            }
            this.refreshManager.refresh(model);
            modifiedModels.add(model);
        }
        return (changedPaths, progress, result) -> {
            // This is evaluated when the Finisher runs, not when it is built: it is true only
            // while the file monitor works and every model's controller is idle.
            boolean refreshable = this.refreshManager.canRefreshAll(models);
            MultiMap relevantRepoScopes = MultiMap.newDefaultMultimap();
            for (Path pathKey : (Set<Path>) changedPaths.keys()) {
                for (ScopedRepo scopedRepo : (Set<ScopedRepo>) repoIndex.get(pathKey)) {
                    WorkTreeModel model = Assertions.requireNotNull(scopedRepo.getRepo());
                    // Every scoped repository at a changed root gets at least a non-recursive
                    // entry for itself resolved against ROOT, even when no event below is kept.
                    relevantRepoScopes.put(model, new SubmoduleRef(scopedRepo.resolveAgainst(FsPath.ROOT), ChangeType.NON_RECURSIVE));
                    Set changes = changedPaths.get(pathKey);
                    // With no usable monitor and no events for this root, nothing says what
                    // changed, so the whole repository is scheduled recursively.
                    if (!refreshable && changes.isEmpty()) {
                        LOGGER.warn("No file monitor, no refresh-paths, hence doing recursive refresh.");
                        relevantRepoScopes.put(model, new SubmoduleRef(FsPath.ROOT, ChangeType.RECURSIVE));
                        WorkingCopyUtils.markChanged(pathKey, ChangeType.RECURSIVE);
                        continue;
                    }
                    for (ChangeEvent ev : (Set<ChangeEvent>) changes) {
                        // with a working file monitor, only events that were refreshed are relevant
                        if (!ev.isRefreshed() && refreshable) {
                            continue;
                        }
                        FsPath repoPath = scopedRepo.resolveAgainst(ev.getRepository());
                        ChangeType changeType = ev.getChange();
                        relevantRepoScopes.put(model, new SubmoduleRef(repoPath, changeType));
                        // The mark uses the changed root combined with the event's repository
                        // path, so it is recorded at the same place that was refreshed.
                        WorkingCopyUtils.markChanged(FsPath.resolveChecked(pathKey, repoPath), changeType);
                    }
                }
            }
            for (WorkTreeModel repo : (List<WorkTreeModel>) modifiedModels) {
                Set paths = this.refreshManager.getPendingPaths(repo);
                // Null means the model's controller was unregistered after the refresh was
                // requested, so its pending paths are skipped rather than treated as an error.
                if (paths == null) {
                    LOGGER.warn("Model " + repo.getRepositoryDirectory() + " not registered anymore; probably project has already been closed.");
                    continue;
                }
                relevantRepoScopes.putAll(repo, paths);
            }
            for (WorkTreeModel repo : (Set<WorkTreeModel>) relevantRepoScopes.keys()) {
                Set repoRoots = relevantRepoScopes.get(repo);
                // Sets below ten entries are logged in full and larger ones only by count, so 12
                // roots are logged as 12 paths.
                LOGGER.info("Post-command refresh for " + String.valueOf(repoRoots.size() < 10 ? (Object) repoRoots : (Object) (repoRoots.size() + " paths")) + " for " + repo.getRepositoryDirectory());
                this.sink.onRemoved(repo, repoRoots);
            }
            WorkingCopyUtils.flush();
            return null;
        };
    }

    /**
     * Maps each repository root path to every ScopedRepo key with that root, iterating over a copy
     * of each model's keys.
     */
    private static MultiMap buildRepoIndex(List models) {
        MultiMap index = MultiMap.newSetMultimap();
        for (WorkTreeModel model : (List<WorkTreeModel>) models) {
            for (ScopedRepo node : new ArrayList<ScopedRepo>(model.getRepositoryKeys())) {
                index.put(node.getRootPath(), node);
            }
        }

        return index;
    }

}
