/*
 * Builds and refreshes the commit history model of the one repository named by repoContext.
 * loadNode builds a model synchronously without the repository lock. refresh queues a
 * HistoryRefreshTask on the scheduler, while refreshWithProgress flushes the scheduler and
 * refreshes under the lock on the calling thread. Each entry point does nothing useful when the
 * repository state has no load mode. Paths to refresh collect in the shared pendingNodes set,
 * which is guarded by synchronizing on the set itself. Each refresh works on its own copy of that
 * set, and results and failures go back through the RefreshCallback.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads commit history.
 */
public class HistoryLoader {
	static final Logger2 LOG = Log.getLogger("norterex.log.model");
	final ModelId repoContext;
	private final WorkingTreeIndexState repoState;
	private final RepoLockProvider lockProvider;
	private final NodeCacheSource nodeCacheProvider;
	private final ScopeProvider gitCaller;
	private final GlobalsProvider environmentFactory;
	private final DataLoaderScheduler scheduler;
	/**
	 * Paths waiting to be refreshed.
	 */
	final Set pendingNodes = new HashSet();

	public HistoryLoader(@NotNull ModelId repoContext,
			@NotNull WorkingTreeIndexState repoState,
			@NotNull RepoLockProvider lockProvider,
			@NotNull NodeCacheSource nodeCacheProvider,
			@NotNull ScopeProvider gitCaller,
			@NotNull GlobalsProvider environmentFactory,
			@NotNull DataLoaderScheduler scheduler) {
		this.repoContext = repoContext;
		this.repoState = repoState;
		this.lockProvider = lockProvider;
		this.nodeCacheProvider = nodeCacheProvider;
		this.gitCaller = gitCaller;
		this.environmentFactory = environmentFactory;
		this.scheduler = scheduler;
	}

	/**
	 * Loads history for specified node immediately, without locking.
	 *
	 * @throws CancelledException4
	 */
	@NotNull
	public RefSelector loadNode(@NotNull RepositoryInfo repo,
			@NotNull Repository6 repository,
			@NotNull Collection paths,
			@NotNull RefSelector existingRevisionInfo,
			@NotNull FileEventListener listener, @NotNull Flag cancelled) throws CancelledException4 {

		// Precondition: the repository passed in must be the one this loader was built for.
		Assertions.assertTrue(repo.getRootPath().equals(repoContext.getSourcePath()));

		LoadMode mode = repoState.getMode();
		// Without a load mode nothing is built, and a selector with no error is returned.
		if (mode == null) {
			return RefSelector.of(repoContext, null);
		}

		// No lock is taken here, so the commit id comes from nextToken and not from a LockGuard.
		VersionStamp commitId = lockProvider.nextToken();
		ClientContext clientContext =
				environmentFactory.createClientEnvironmentGlobals();
		LogModelRefresher refresher = new LogModelRefresher(mode, gitCaller,
				clientContext.getGitExecutable(), true, commitId, listener);
		try {
			RepoIndex index = StatusScanner2.prepareIndex(paths, repository,
					clientContext.getGitExecutable().newCommandRunner());
			RefSelector info = refresher.buildModel(repoContext, repo, index, paths,
					existingRevisionInfo, repository.getHandle(), cancelled);
			// The same instance coming back means nothing changed, so the existing selector is
			// returned and the repository check is skipped.
			if (info == existingRevisionInfo) {
				return existingRevisionInfo;
			}
			if (!paths.isEmpty()) {
				checkRepository(listener, repository, repo);
			}
			return info;
		} catch (Cancellation e) {
			throw new CancelledException4();
		} catch (GitException e) {
			LOG.error(e.getMessage(), e);
			// Git failures are logged and returned as a selector that carries the exception, not
			// thrown.
			return RefSelector.of(repoContext, e);
		}
	}

	/** Schedules a refresh in the background. */
	public void refresh(@NotNull Collection paths,
						@NotNull RefreshCallback callback, @NotNull FileEventListener listener, @NotNull VersionStamp commitId) {
		LoadMode mode = repoState.getMode();
		if (mode == null) {
			return;
		}
		synchronized (pendingNodes) {
			pendingNodes.addAll(paths);
		}

		refreshAsync(mode, callback, listener, commitId);
	}

	public void refreshWithProgress(@NotNull Collection paths,
			@NotNull RefreshCallback callback,
			@NotNull FileEventListener listener,
			@NotNull VersionStamp commitId,
			@NotNull Flag cancelled) {
		LoadMode mode = repoState.getMode();
		if (mode == null) {
			return;
		}

		// pendingNodes set is modified when more nodes arrive for refresh,
		// so copy it out.
		Set pendingNodes;
		// The paths passed in join only this copy, not the shared set.
		synchronized (this.pendingNodes) {
			pendingNodes = new HashSet(this.pendingNodes);
			pendingNodes.addAll(paths);
		}
		// The scheduler is flushed before the locked refresh runs on the calling thread.
		scheduler.flush();
		refreshLocked(mode, callback, listener, commitId,
				pendingNodes, cancelled);
	}

	void checkRepository(FileEventListener listener, Repository6 repository,
			RepositoryInfo repo) {
		try {
			RepositoryRefreshChecks.checkForProblems(listener, FsPath.ROOT,
					repository, repo);
		} catch (GitException e) {
			// A Git failure from the check is only logged, so loadNode still returns its result.
			LOG.error(e.getMessage());
		}
	}

	private void refreshAsync(@NotNull LoadMode mode,
			@NotNull RefreshCallback callback,
			@NotNull FileEventListener listener,
			@NotNull VersionStamp commitId) {
		Set pendingNodes;
		synchronized (this.pendingNodes) {
			// This set is modified when more nodes arrive for refresh,
			// so copy it out.
			pendingNodes = new HashSet(this.pendingNodes);
		}

		RepositoryLog nodeCache = nodeCacheProvider.getNodeCache();
		// Without a node cache no task is scheduled and the callback is not called.
		if (nodeCache == null) {
			return;
		}
		scheduler.schedule(new HistoryRefreshTask(this, nodeCache, mode, callback, listener, commitId,
				pendingNodes));
	}

	void refreshLocked(@NotNull LoadMode mode,
			@NotNull RefreshCallback callback,
			@NotNull FileEventListener listener,
			@NotNull VersionStamp commitId, Set pendingNodes,
			Flag cancelled) {
		// try-with-resources closes the LockGuard on every exit path, exceptions included, and
		// LockGuard.close asserts that it runs on the thread that acquired the lock.
		try (LockGuard guard = lockProvider.acquire()) {
			LOG.debug("Locked " + DebugFlags.identityTag(lockProvider));
			try {
				RepositoryLog nodeCache = nodeCacheProvider.getNodeCache();
				// A missing cache, or a repository whose validity is not VALID, ends the refresh
				// with a no-error result and no Git work.
				if (nodeCache == null) {
					completeRefresh(repoContext, callback, null);
					return;
				}
				RepositoryInfo repo = nodeCache.getState().getRepository();
				if (repo.getValidity() != ValidityStatus.VALID) {
					// Skip the refresh unless the head commit is valid.
					completeRefresh(repoContext, callback, null);
					return;
				}

				ClientContext clientContext = environmentFactory.createClientEnvironmentGlobals();
				RepositoryTreeFactory treeProvider = clientContext.getPool();
				LogModelRefresher refresher = new LogModelRefresher(
						mode,
						gitCaller,
						clientContext.getGitExecutable(),
						true, guard.getCommitId(), listener);
				try {
					refresher.refresh(repo.getRootPath(), (repo1, target)->{
						// The state updater may only be called for this repository's root, and it
						// writes the new target into the node cache.
						Assertions.assertTrue(repo1.equals(repo.getRootPath()));
						return nodeCache.updateRepositoryState(target);
					}, treeProvider, repoContext, commitId, pendingNodes, cancelled, new RefreshResultCallback(this, callback, pendingNodes,
							mode, listener, commitId));
					// finish is reached only when refresh returns normally; a cancellation is just
					// logged, and a Git error is reported through completeRefresh.
					callback.finish();
				} catch (Cancellation errorCancelled) {
					// Cancelled.
					LOG.info("Refreshing " + repo.getRootPath()
							+ " cancelled.");
				} catch (GitException e) {
					LOG.error(e.getMessage(), e);
					completeRefresh(repoContext, callback, e);
				}
			} finally {
				LOG.debug("Unlocked " + DebugFlags.identityTag(lockProvider));
			}
		}
	}

	private void completeRefresh(
			@NotNull ModelId repoId, @NotNull RefreshCallback callback,
			@Nullable GitException failed) {
		// Precondition: the callback must already hold a result for repoId, which is passed as the
		// previous result, and the new one carries the error or null.
		callback.setResult(repoId, Assertions.requireNotNull(callback.getResult(repoId)),
				RefSelector.of(repoId, failed));
	}
}
