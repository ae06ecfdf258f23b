/*
 * Manages file-refresh tasks per registered RefreshRoots, keyed in a map guarded by this object's
 * lock. register creates one or two LocalRefreshTask objects and starts them on the executor.
 * unregister disposes of them the same way. pause and resume bracket a period in which the tasks
 * collect changed paths. resume turns those paths plus the caller's into one ChangeResult.
 * refreshPaths marks paths as changed on the tasks of matching roots. isIdle reports whether the
 * network state and all listed tasks are idle.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class RefreshController
{
	private static final Logger2 log = Log.getLogger("norterex.log.refresh");

	/**
	 * Maps each registered RefreshRoots to its ControllerPair; every method except isIdle accesses
	 * it under the object lock.
	 */
	private final Map		controllers;
	private final ChangedPathsListener	listener;
	private final Executor	executor;
	private final FileMonitor networkState;
	private final RefreshSettings credentials;

	public RefreshController(@NotNull ChangedPathsListener listener, @NotNull Executor executor, @NotNull FileMonitor networkState, @NotNull RefreshSettings credentials) {
		controllers = new HashMap();

		this.listener = listener;
		this.executor = executor;
		this.networkState = networkState;
		this.credentials = credentials;
	}

	public synchronized void register(@NotNull RefreshRoots roots) {
		// Registering the same roots twice is rejected by assertion rather than replacing the
		// running pair.
		Assertions.assertTrueLazyDetail(!controllers.containsKey(roots), () -> "containsKey", () -> "roots="+roots.toString());

		Path wcd = roots.getWorkingTreePath();
		Path rrd = roots.getRepositoryPath();
		Path cmd = roots.getCommonPath();

		LocalRefreshTask mainController;
		LocalRefreshTask commonRootController = null;

		// With a repository path, the main task watches it with the non-local flag. A second local
		// task is created only when the relativize call yields null and a common path exists.
		// Without a repository path, one local task watches the working tree.
		if (rrd!=null) {
			mainController = new LocalRefreshTask(rrd, rrd, wcd, false, listener, networkState, credentials, executor);
			if (PathConverter.relativize(rrd, wcd)==null && cmd!=null) {
				commonRootController = new LocalRefreshTask(cmd, rrd, wcd, true, listener, networkState, credentials, executor);
			}
		}
		else {
			mainController = new LocalRefreshTask(wcd, wcd, wcd, true, listener, networkState, credentials, executor);
		}

		ControllerPair pair = new ControllerPair(mainController, commonRootController);
		controllers.put(roots, pair);

		// The tasks are started on the executor, outside the lock, after the pair is already in
		// the map.
		executor.execute(() -> {
			pair.mainController.start();
			if (pair.commonRootController!=null) {
				pair.commonRootController.start();
			}
		});
	}

	/**
	 * Unknown roots are ignored. Disposal runs on the executor, after the pair is already gone
	 * from the map.
	 */
	public synchronized void unregister(@NotNull RefreshRoots roots) {
		ControllerPair pair = (ControllerPair)controllers.remove(roots);
		if (pair==null) return;

		executor.execute(() -> {
			pair.mainController.dispose();
			if (pair.commonRootController!=null) {
				pair.commonRootController.dispose();
			}
		});
	}

	/**
	 * Stops refreshing for the given roots.
	 * @param roots the {@link RefreshRoots} whose refresh tasks should be stopped
	 */
	public synchronized void pause(@NotNull RefreshRoots roots) {
		log.debug("Stop refreshing for "+roots.getRootPath());
		ControllerPair pair = (ControllerPair)controllers.get(roots);
		if (pair==null) return;

		pair.mainController.pause();
		if (pair.commonRootController!=null) {
			pair.commonRootController.pause();
		}
	}

	/**
	 * Resumes refreshing for the given roots and returns the given changes combined with the ones collected meanwhile.
	 * @param roots the {@link RefreshRoots} to refresh
	 * @param changes the known changed paths
	 */
	@NotNull
	public synchronized ChangeResult resume(@NotNull RefreshRoots roots, @NotNull Set changes) {
		log.debug("Resume refreshing for "+roots.getRootPath());
		ControllerPair pair = (ControllerPair)controllers.get(roots);
		// The caller's set is copied so it is never modified; without a registered pair only these
		// changes are evaluated.
		Set actualChanges = new HashSet(changes);
		Set mpToMainChanges = new HashSet();
		boolean commitsAreChanged = false;

		if (pair!=null) {
			// Paths from a local main task are evaluated against the working-tree root; paths from
			// a non-local one are merged with the caller's changes.
			Set mainPaths = pair.mainController.getChangedPaths();
			if (log.isDebugEnabled()) {
				log.debug("  mainPaths: "+mainPaths);
			}
			(pair.mainController.isLocal()? mpToMainChanges: actualChanges).addAll(mainPaths);

			if (pair.commonRootController!=null) {
				Set commonRootPaths = pair.commonRootController.getChangedPaths();
				if (log.isDebugEnabled()) {
					log.debug("  commonRootPaths: "+commonRootPaths);
				}
				// Common-root paths contribute only the commits-changed flag; their paths are not
				// added to the result.
				ChangeResult result = ChangeDetector.detect(commonRootPaths, new DirectRepositoryRoot(pair.commonRootController.getRootPath()));
				commitsAreChanged = result.isCommitsChanged();
			}
		}

		// Note the mapping here: wcd is the root path, rrd the working-tree path and cmd the
		// repository path.
		Path wcd = roots.getRootPath();
		Path rrd = roots.getWorkingTreePath();
		Path cmd = roots.getRepositoryPath();

		// The admin-dir root uses the repository path when present, otherwise the root path.
		ChangeResult mainResult = ChangeDetector.detect(actualChanges, new AdminDirRepositoryRoot(cmd!=null? cmd: wcd, rrd));
		ChangeResult mpToMainResult = ChangeDetector.detect(mpToMainChanges, new DirectRepositoryRoot(rrd));

		Set paths = new HashSet();
		paths.addAll(mainResult.getPaths(false, false));
		paths.addAll(mpToMainResult.getPaths(false, false));
		// Both flags are ORed across the detections; the paths are the union of both results'
		// getPaths(false, false).
		return new ChangeResult(
				mainResult.isIndexChanged()||mpToMainResult.isIndexChanged(),
				mainResult.isCommitsChanged()||mpToMainResult.isCommitsChanged()||commitsAreChanged, paths);
	}

	/**
	 * Returns true only if the network state reports collected changes without failure and every
	 * listed root has idle tasks. Empty roots give true when the network check passes. It reads
	 * the map without taking the lock.
	 */
	public boolean isIdle(Collection roots) {
		try {
			// An IOException from the network state makes the method report not idle.
			boolean isNetwork = networkState.collectChanges()&&!networkState.isFailed();
			if (!isNetwork) return false;
			for (Object rootObject : roots) {
				RefreshRoots root = (RefreshRoots)rootObject;
				ControllerPair pair = (ControllerPair)controllers.get(root);

				// An unregistered root counts as not idle.
				if (pair==null) {
					log.warn("No controllers registered for "+root+".");
					return false;
				}

				if (!pair.mainController.isIdle()||pair.commonRootController!=null&&!pair.commonRootController.isIdle()) {
					return false;
				}
			}
			return true;
		}
		catch (IOException ex) {
			log.warn(ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Marks the given paths as changed for the refresh tasks of all roots matching one of these paths.
	 * @param paths the list of changed paths
	 */
	public synchronized void refreshPaths(List paths) {
		List refreshers = new ArrayList();
		// Each path is matched against roots by repository path or working-tree path.
		for (Object pathObject : paths) {
			Path path = (Path)pathObject;
			for (Object rootObject : controllers.keySet()) {
				RefreshRoots root = (RefreshRoots)rootObject;
				if (!Objects.equals(root.getRepositoryPath(), path)&&!Objects.equals(root.getWorkingTreePath(), path)) continue;
				ControllerPair pair = (ControllerPair)controllers.get(root);
				List refresher = new ArrayList();
				refresher.add(pair.mainController);
				if (pair.commonRootController!=null) {
					refresher.add(pair.commonRootController);
				}
				refreshers.addAll(refresher);
				// Only the first matching root per path adds its tasks; two paths matching the
				// same root add its tasks twice.
				break;
			}
		}
		WorkingCopyUtils[] markedRefreshers = (WorkingCopyUtils[])refreshers.toArray(new WorkingCopyUtils[0]);

		// Every path is marked on all collected tasks, not only on the tasks of the root it
		// matched.
		for (Object pathObject : paths) {
			Path path = (Path)pathObject;
			ChangeDetector.markChanged(path, markedRefreshers);
		}
	}

}
