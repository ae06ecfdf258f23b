/*
 * Holds one repository's history state: the commit log, its root set manager and repository info,
 * the current model holder and a queue of pending refresh work. A single lock object guards all of
 * it and is shared with every ModelHolder created here, so holders and this model synchronize on
 * the same monitor. setGraph must run once before the graph getters are used. markForRefresh
 * accumulates work that takeRefreshState drains atomically. Refreshes run through HistoryLoader,
 * which reads the graph through a lock-guarded callback and reports back through a callback bound
 * to the holders of this repository and its registered ancestors.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class LogModel {
    static final Logger2 LOG = Log.getLogger("norterex.log.model");
    /**
     * Comes from the system property, which defaults to true only when both the developer flag and
     * the expensive-check flag are on.
     */
    static final boolean ASSERTIONS_ENABLED = SystemProperties.getBoolean("log.model.assertions", DebugFlags.isDeveloper() && DebugFlags.isExpensiveCheckEnabled());
    
    /**
     * Guards graph, graphState, roots, holder, graphNeedsUpdate and pendingPaths; collectHolders
     * also takes the same field on ancestor models.
     */
    final Object lock = new Object();
    
    private final ModelId repository;
    final ModelRegistry context;
    private final HistoryLoader updater;
    /**
     * Paths queued for refresh, touched only under lock and emptied by takeRefreshState.
     */
    private final Set pendingPaths = new HashSet();
    private final FileEventListener listener;
    private boolean graphNeedsUpdate;
    RepositoryLog graph;
    private RootSetManager graphState;
    ModelHolder holder;
    private RepositoryInfo roots;
    
    public LogModel(@NotNull final ModelRegistry context, @NotNull final ModelId repository, @NotNull final WorkingTreeIndexState wtState, @NotNull final ScopeProvider pathNames, @NotNull final GlobalsProvider globalsProvider, @NotNull final DataLoaderScheduler scheduler, @NotNull final FileEventListener listener) {
        final RepoLockProvider cache = context.getCache();
        this.context = context;
        this.repository = repository;
        this.listener = listener;
        // The loader reads the graph through this callback under the lock, so it also sees a graph
        // that setGraph installs after construction.
        final NodeCacheSource nodeCache = () -> {
            synchronized (this.lock) {
            	return this.graph;
            }
        };
        this.updater = new HistoryLoader(repository, wtState, cache, nodeCache, pathNames, globalsProvider, scheduler);
        this.holder = new ModelHolder(RefSelector.create(repository, null), this.lock, wtState, LogModel.this, context);
    }
    
    @NotNull
    public ModelRegistry getContext() {
		return this.context;
	}
    
    public void setGraph(@NotNull final RepositoryLog graph, @NotNull final RootSetManager graphState, @NotNull final RepositoryInfo roots) {
        synchronized (this.lock) {
        	// setGraph may run only once: all three fields must still be unset, so a second call
        	// fails this assertion.
        	Assertions.assertTrue(this.graph == null && this.graphState == null && this.roots == null, "== null");
            // Both the log and the repository info must belong to this model's source path.
            Assertions.assertTrue(Assertions.assertNotNull(graph.getRepository().getRootPath()).equals(this.repository.getSourcePath()), "nodeCache.getRoot()");
            Assertions.assertTrueStrict(roots.getRootPath().equals(this.repository.getSourcePath()), "roots.getRoot()");
            this.graph = graph;
            this.graphState = graphState;
            this.roots = roots;
        }
    }
    
    @NotNull
    public ModelId getRepository() {
		return this.repository;
	}
    
    @NotNull
    public RepoPaths getRootDir() {
		return this.repository.getSource();
	}
    
    @NotNull
    public RepositoryInfo getRoots() {
        synchronized (this.lock) {
			return this.roots;
		}
    }
    
    @NotNull
    public RepositoryLog getGraph() {
        synchronized (this.lock) {
			return this.graph;
		}
    }
    
    @NotNull
    public RootSetManager getRootSetManager() {
        synchronized (this.lock) {
			return this.graphState;
		}
    }
    
    @NotNull
    public RefSelector getModel() {
        synchronized (this.lock) {
			return this.holder.getModel();
		}
    }
    
    public ModelAccess resetModel() {
        synchronized (this.lock) {
            // The new holder keeps the old holder's model and context field; holders already
            // captured by collectHolders keep referring to the old one.
            this.holder = new ModelHolder(this.holder.model, this.lock, this.holder.context, LogModel.this, this.context);
            LogModel.LOG.debug(() -> "Creating new model holder " + DebugFlags.identityTag(this.holder));
            return this.holder;
        }
    }
    
    public Pair takeRefreshState() {
        final boolean needs;
        final Set files;
        synchronized (this.lock) {
        	// Reading and clearing in one locked block means a concurrent mark lands in either
        	// this snapshot or the next one and is not lost. Example: after markForRefresh(true,
        	// [a]) and markForRefresh(false, [b]) this returns (true, {a, b}), and an immediate
        	// second call returns (false, {}).
        	needs = this.graphNeedsUpdate;
        	files = new HashSet(this.pendingPaths);
            this.graphNeedsUpdate = false;
            this.pendingPaths.clear();
        }
        LogModel.LOG.info("Resetting " + this.repository.getSourcePath() + " to require a refresh (graphNeedsUpdate=" + needs + ";wtPathsToUpdate=" + files.size() + ")");
        return new Pair(needs, files);
    }
    
    public void markForRefresh(final boolean needs, final Collection files) {
        // With nothing to record, this skips both the lock and the log line; files must not be
        // null.
        if (!needs && files.isEmpty()) {
            return;
        }
        synchronized (this.lock) {
        	// The OR keeps an earlier true; only takeRefreshState clears the flag.
        	this.graphNeedsUpdate |= needs;
        	this.pendingPaths.addAll(files);
        }
        LogModel.LOG.info("Marking " + this.repository.getSourcePath() + " to require a refresh");
    }
    
    public RefSelector refreshModel(@NotNull final RepositoryInfo repository, @NotNull final Repository6 spec, @NotNull final Collection localChanges, @NotNull final RefSelector model, @NotNull final Flag needs) throws CancelledException4 {
		return this.updater.loadNode(repository, spec, localChanges, model, this.listener, needs);
    }
    
    public void refreshPaths(final Collection paths, @NotNull final VersionStamp currentHead) {
        // Holders are captured before the refresh starts, so results go to the holders that are
        // current at this moment.
        final Map locks = this.collectHolders();
        this.updater.refresh(paths, this.createRefreshCallback(locks), this.listener, currentHead);
    }
    
    public void refreshPathsWithProgress(final Collection paths, @NotNull final VersionStamp currentHead, @NotNull final Flag cancelFlag) {
        final Map locks = this.collectHolders();
        this.updater.refreshWithProgress(paths, this.createRefreshCallback(locks), this.listener, currentHead, cancelFlag);
    }
    
    public void updateGraph(final LogRootSettingsProvider pathNames) {
		// Uses the graph and state installed by setGraph, which must have run first.
		RootSetManager.saveRoots(this.graph, this.graphState, pathNames, false);
    }
    
    public VersionStamp getCurrentRef() {
    	return this.context.getCache().getCurrentRef();
    }
    
    @NotNull
    private Map collectHolders() {
    	// Maps each ModelId to its holder: this repository first, then each ancestor that has a
    	// registered model.
    	final Map locks = new HashMap();
        synchronized (this.lock) {
            LogModel.LOG.debug(() -> "Updating " + this.repository + " to holder " + DebugFlags.identityTag(this.holder));
            locks.put(this.repository, this.holder);
        }
        // Also collect the current holders of all parent repositories.
        ModelId parent = this.repository.getParent();
        // Each model's lock is taken on its own and released before the next one, so two model
        // locks are never held at the same time.
        while (parent != null) {
        	final LogModel slave = this.context.getHolder(parent);
            // An ancestor with no registered model is skipped and gets no map entry.
            if (slave != null) {
                synchronized (slave.lock) {
                	// The copy is needed because parent is reassigned, and the lambda requires an
                	// effectively final value.
                	final ModelId tmp = parent;
                    LogModel.LOG.debug(() -> "Updating " + tmp + " to holder " + DebugFlags.identityTag(slave.holder));
                    locks.put(parent, slave.holder);
                }
            }
            parent = parent.getParent();
        }
        return locks;
    }
    
    @NotNull
    private RefreshCallback createRefreshCallback(final Map locks) {
        return new LogModelRefreshCallback(this, locks);
    }
    
    static {
        if (LogModel.ASSERTIONS_ENABLED) {
        	LogModel.LOG.info("Log Model assertions enabled.");
        }
    }
}
