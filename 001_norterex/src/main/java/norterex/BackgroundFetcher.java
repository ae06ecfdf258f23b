/*
 * Drives background polling and fetching of the listed repositories. The static start method
 * builds a fetcher and runs one poll at once on the caller's thread. The constructor schedules
 * later polls on the given executor. Each poll reads the scan flag on the display thread, takes
 * the background-operation slot from the BackgroundTaskTracker, and builds a PollPlan on the
 * display thread. It then polls remote state for the planned paths and fetches those that survived
 * polling. Authentication failures, cancelled-authentication paths and the suspended flag carry
 * over from one poll to the next and shape the next plan.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

/**
 * This class is responsible for updating repository tracking data and performing background fetches.
 */
public class BackgroundFetcher
{
	static final Logger2 log = Log.getLogger("norterex.repository.backgroundFetch");

	/**
	 * Per-path count of polls that ended in GitException. It only ever grows, so a path that
	 * reaches 3 is skipped by selectRepositories for the life of this fetcher.
	 */
	private final Map authFailures;
	private final RepositoryLocator repositories;
	private final MutableRegistry trackingStore;
	private final PrioritizedClientEnvironmentFactory clientEnvironmentFactory;
	private final BackgroundTaskTracker semaphore;
	private final GlobalsProvider globalsFactory;
	private final NotificationHandler authStore;
	private final UsageStats remoteStore;
	/**
	 * Gates every poll and fetch step: isEnabled must hold for both, and canFetch as well for
	 * fetches.
	 */
	final ExtendedRepository pollState;
	@NotNull
	private final ConnectivityState connectivity;
	private final long startTime;
	private final BackgroundCommandTracker backgroundTask;
	private static final IntegerProperty pollDelayProp = new PollDelayProp();

	/**
	 * Paths whose poll ended in Cancellation while connectivity was not ready. It is replaced, not
	 * merged, after each polling run, and becomes empty once connectivity is ready.
	 */
	private Set authCancelledPaths;
	/**
	 * Set by the connectivity listener and cleared once a plan has been built. While true,
	 * selectRepositories treats every last poll and last fetch as time 0, so every candidate
	 * counts as overdue.
	 */
	private boolean suspended;

	/**
	 * Starts updating repository tracking information and performing background fetch operations.
	 */
	public static void start(
			@NotNull final RepositoryLocator repositories,
			@NotNull final MutableRegistry registry,
			@NotNull final ExtendedRepository pollState,
			@NotNull final ConnectivityState connectivity,
			@NotNull final PrioritizedClientEnvironmentFactory clientEnvironmentFactory,
			@NotNull final BackgroundTaskTracker semaphore,
			@NotNull final GlobalsProvider globalsFactory,
			@NotNull final NotificationHandler notificationHandler,
			@NotNull final UsageStats usageStats,
			@NotNull final Executor executor
	) {
		// The constructor already schedules repeating polls, so this first poll only avoids
		// waiting for the first scheduled run.
		new BackgroundFetcher(repositories, registry, clientEnvironmentFactory, semaphore, globalsFactory, notificationHandler, usageStats, pollState, connectivity, executor).poll();
	}

	private BackgroundFetcher(
			@NotNull final RepositoryLocator repositories,
			@NotNull final MutableRegistry trackingStore,
			@NotNull final PrioritizedClientEnvironmentFactory clientEnvironmentFactory,
			@NotNull final BackgroundTaskTracker semaphore,
			@NotNull final GlobalsProvider globalsFactory,
			@NotNull final NotificationHandler authStore,
			@NotNull final UsageStats remoteStore,
			@NotNull final ExtendedRepository pollState,
			@NotNull ConnectivityState connectivity,
			@NotNull final Executor executor
	) {
		authFailures = new HashMap();
		authCancelledPaths = new HashSet();

		this.repositories = repositories;
		this.trackingStore = trackingStore;
		this.clientEnvironmentFactory = clientEnvironmentFactory;
		this.semaphore = semaphore;
		this.globalsFactory = globalsFactory;
		this.authStore = authStore;
		this.remoteStore = remoteStore;
		this.pollState = pollState;
		this.connectivity = connectivity;

		backgroundTask = new BackgroundCommandTracker("Background fetch");

		// Each run of the repeating task only hands poll to the executor, so the polling work
		// never runs on the timer's own thread.
		DelayedTask.startRepeating(10000L, () -> executor.execute(this::poll));

		// background fetches only start after an initial delay measured from this time
		startTime = System.currentTimeMillis();

		// Any connectivity change marks the state as suspended under this object's lock. This
		// forces the next plan to poll every eligible repository.
		connectivity.addListener(() -> {
			synchronized (this) {
				suspended = true;
			}
		});
	}

	private void poll() {
		// A null result from the display-thread call skips this run; otherwise the Boolean decides
		// whether favorites may be fetched.
		Boolean scanResult = (Boolean)DisplayManager.syncCall(new ScanStateSupplier(this), () -> false);
		if (scanResult==null) return;

		boolean scanForRepositories = scanResult;

		// A non-null string names what holds the background slot. The run is skipped without
		// calling backgroundOperationFinished, because the slot was never taken.
		final String blocker = semaphore.tryStartBackgroundOperation();
		if (blocker!=null) {
			log.debug("semaphore: "+blocker);
			return;
		}

		try {
			// The plan is built on the display thread because selectRepositories checks that it
			// runs there.
			final PollPlan plan = (PollPlan)DisplayManager.syncCall(() -> selectRepositories(scanForRepositories), (DisposalCondition)(() -> false));
			if (plan==null) return;

			// The suspended flag is cleared only after a plan was built under it, so the forced
			// polls are planned exactly once per connectivity change.
			synchronized (this) {
				suspended = false;
			}

			List repositoriesToPoll = plan.polls;
			List repositoriesToFetch = plan.fetches;
			Set polledRepositories = new HashSet();

			if (repositoriesToPoll.size()>0) {
				log.info("Running background poll: "+repositoriesToPoll);
				Set cancelledPaths = new HashSet();
				Set failedPaths = new HashSet();
				// If polling stopped early (busy, disabled or task running), nothing is fetched
				// and the auth bookkeeping is left unchanged; the finally block still releases the
				// slot.
				boolean success = pollRepositories(repositoriesToPoll, polledRepositories, cancelledPaths, failedPaths);
				if (!success) return;

				// Cancelled paths are kept only while connectivity is not ready;
				// selectRepositories skips them under that same condition.
				if (!connectivity.isReady()) {
					authCancelledPaths = cancelledPaths;
				}
				else {
					authCancelledPaths = Collections.emptySet();
				}
				// Failure counts are bumped per failed path, for example null to 1, then 2, then
				// 3, after which the path is no longer planned.
				for (Object failedPath : failedPaths) {
					Path path = (Path)failedPath;
					authFailures.compute(path, (BiFunction<Path, Integer, Integer>)((p, count) -> count==null? 1: count+1));
				}
			}

			// Only paths that pollRepositories reported as kept (entry hidden after the update)
			// are fetched. Every other planned fetch has its tracking path cleared and is dropped.
			Iterator iterator = repositoriesToFetch.iterator();
			while (iterator.hasNext()) {
				Path repository = (Path)iterator.next();

				if (!polledRepositories.contains(repository)) {
					trackingStore.clearPath(repository);
					iterator.remove();
				}
			}

			if (repositoriesToFetch.size()>0) {
				log.info("Running background fetch: "+repositoriesToFetch);
				fetchRepositories(repositoriesToFetch);
			}

		}
		finally {
			semaphore.backgroundOperationFinished();
		}
	}

	@NotNull
	private PollPlan selectRepositories(boolean scanForRepositories) {
		// Reading the repository list and favorites must happen on the display thread.
		DisplayManager.checkSwtThread();

		final long now = System.currentTimeMillis();
		final List repositoriesToPoll = new ArrayList();
		final List repositoriesToFetch = new ArrayList();
		final Set favorites = RepositoryBackgroundScanner.filterFavorites(repositories, authStore, remoteStore);
		// Holds connectivity.isReady(); it is used only in the cancelled-authentication check
		// below.
		final boolean isOffline = connectivity.isReady();

		for (Object repoObject : CollectionUtils.sortedCopy(repositories.getRepositories(), NodeOrderComparator.INSTANCE)) {
			RepositoryListEntry repo = (RepositoryListEntry)repoObject;
			boolean isFavorite = favorites.contains(repo);
			Path path = repo.getAbsolutePath();
			EntryInfo entry = Assertions.requireNotNull(trackingStore.findEntry(path, true));
			long lastRemotePoll;
			long lastRemoteFetch;

			// The entry's modification and creation times serve as last poll and last fetch. They
			// are read under the lock so a concurrent suspend is seen consistently.
			synchronized (this) {
				lastRemotePoll = suspended? 0: entry.getModificationTime();
				lastRemoteFetch = suspended? 0: entry.getCreationTime();
			}

			if (log.isDebugEnabled()) {
				log.debug("Repository: "+(isFavorite? "*": " ")+repo);
				log.debug("Last remote poll: "+new Date(lastRemotePoll));
				log.debug("Last remote fetch: "+new Date(lastRemoteFetch));
			}

			Integer failures = (Integer)authFailures.get(path);
			// Three or more recorded GitException polls exclude the path from both polling and
			// fetching.
			if (failures!=null&&failures.intValue()>=3) {
				log.warn("Skipping "+path+" due to multiple authentication failures.");
				continue;
			}
			// A cancelled path waits here until connectivity is ready.
			if (authCancelledPaths.contains(path)&&!isOffline) {
				log.debug("Authentication was cancelled for "+path+" -- waiting for passwords to be read.");
				continue;
			}
			if (repo.isInitializing()) {
				log.debug("Skipping initializing repository "+path);
				continue;
			}

			// A fetch needs a favorite not in use, scanning allowed, the initial delay past
			// startTime, and the fetch delay past the last fetch. A fetched path is also polled,
			// because the fetch list is later filtered by the poll results.
			if (isFavorite&&!repo.isInUse()&&scanForRepositories&&startTime+ActiveRepositoryFetcher.getInitialDelayMillis()<=now&&lastRemoteFetch+ActiveRepositoryFetcher.getDelayMillis()<now) {
				repositoriesToFetch.add(path);
				repositoriesToPoll.add(path);
			}

			else {
				// Repositories that are neither in use nor favorites are never polled; favorites
				// that are in use are polled but not fetched.
				if (!repo.isInUse()&&!isFavorite) continue;
				// The property is in seconds. With the default 300 and a last poll at 1,000,000
				// ms, a poll is due once now passes 1,300,000.
				if (lastRemotePoll+pollDelayProp.getValue()*1000l<now) {
					repositoriesToPoll.add(path);
				}
			}
		}

		return new PollPlan(repositoriesToPoll, repositoriesToFetch);
	}

	/**
	 * Polls each path in order and reports through the three sets. It returns false as soon as a
	 * gate fails, leaving later paths unpolled; otherwise it returns true even if some paths
	 * failed.
	 */
	private boolean pollRepositories(Collection polls, Set kept, Set authCancelled, Set failed) {
		for (Object pathObject : polls) {
			Path path = (Path)pathObject;

			// The gates are checked before each path, so another operation or a disable request
			// stops the loop between repositories.
			if (semaphore.isBusy()) {
				return false;
			}
			if (!pollState.isEnabled()) {
				return false;
			}
			if (backgroundTask.isRunning()) {
				return false;
			}

			// The path is marked selected and the task pending for the whole update; the outer
			// finally undoes both, even when an exception escapes.
			trackingStore.setSelected(path, true);
			backgroundTask.updatePending(true);
			try {
				try {
					ClientContext clientContext = globalsFactory.createClientEnvironmentGlobals();
					ClientEnvironmentCache client = ClientEnvironmentCache.create(clientEnvironmentFactory, clientContext);
					RepositoryStateUpdater.updateDetails(path, client, trackingStore, backgroundTask.getProgress());
					RepositoryStateUpdater.updateRemoteState(path, client, clientContext, trackingStore, backgroundTask.getProgress());
					// The entry must exist after the update; its hidden flag decides whether the
					// path goes on to be fetched.
					Object entry = Assertions.requireNotNull(trackingStore.findEntry(path, false));
					if (((EntryInfo)entry).isHidden()) {
						kept.add(path);
					}
				}
				catch (Cancellation ex) {
					// Cancellation is recorded apart from failures, so it does not count toward
					// the three-failure limit.
					log.info("Authentication cancelled for "+path);
					authCancelled.add(path);
				}
				catch (GitException ex) {
					log.error(ex.getMessage(), ex);
					failed.add(path);
				}
				finally {
					// The tracking path is removed whether the update succeeded, was cancelled or
					// failed.
					trackingStore.removePath(path);
				}
			}
			finally {
				backgroundTask.updatePending(false);
				trackingStore.setSelected(path, false);
			}
		}
		return true;
	}

	/**
	 * Fetches each path in turn. A failed gate ends the whole loop silently, while Cancellation or
	 * GitException on one path is logged and the loop moves on.
	 */
	private void fetchRepositories(Collection repositoriesToFetch) {
		ClientEnvironmentCache clientEnvironment;

		for (Object pathObject : repositoriesToFetch) {
			Path path = (Path)pathObject;

			if (semaphore.isBusy()) {
				return;
			}

			boolean enabled1 = pollState.isEnabled();
			boolean enabled2 = pollState.canFetch();
			// Fetching needs both isEnabled and canFetch; either one false stops all remaining
			// fetches.
			if (!enabled1||!enabled2) {
				return;
			}

			if (backgroundTask.isRunning()) {
				return;
			}

			trackingStore.setSelected(path, true);
			try {
				ClientContext clientContext = globalsFactory.createClientEnvironmentGlobals();
				clientEnvironment = ClientEnvironmentCache.create(clientEnvironmentFactory, clientContext);
				boolean success = ActiveRepositoryFetcher.fetchRepository(new FilePath(path), true, true, clientEnvironment, trackingStore, OutputListener.ECHO, Flag.NONE);
				// A false result is only logged; the details are still refreshed for that path.
				if (!success) {
					log.warn("Skipping invalid "+path);
				}
				// A separate client is opened for the details update and closed by
				// try-with-resources before the path is cleared.
				try (RepositoryClient client = clientEnvironmentFactory.createClientEnvironment(new FilePath(path))) {
					RepositoryStateUpdater.updateDetails(path, ClientEnvironmentCache.fromEnvironment(client), trackingStore, backgroundTask.getProgress());
				}
				finally {
					// The tracking path is cleared even if opening the client or updating the
					// details throws.
					trackingStore.clearPath(path);
				}
			}
			catch (Cancellation ex) {
				// Cancellation stops only the current path; the loop goes on to the next one.
				log.info("Cancelled");
			}
			catch (GitException ex) {
				log.error("Failed to update repository tracking state for "+path+": "+ex.getMessage());
			}
			finally {
				trackingStore.setSelected(path, false);
			}
		}
	}
}
