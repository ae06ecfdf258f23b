/*
 * Decides whether a repository should be offered a garbage collection, and schedules at most one
 * GarbageCollectTask per git directory. A check runs only when the configured interval is non-zero
 * and has elapsed since the stored timestamp. It then counts loose objects with git and compares
 * the count with the configured limit. activeCollections is shared with each task, which removes
 * its own entry after gc. The lookup and the insert both happen under the class lock.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class GarbageCollectScheduler {
	private static final Logger2 LOG = Log.getLogger("norterex.database");
	/**
	 * Keys are repository root paths; values are the scheduled tasks.
	 */
	private static final Map activeCollections = new HashMap();
	private static final IntegerProperty LOOSE_OBJECT_LIMIT_PROPERTY = new MaxLooseObjectsProperty();

	public static void scheduleGarbageCollect(@NotNull RepositoryInfo unixTimeDate, @NotNull FsPath eventListeners, @NotNull CommandContext workingDirectory, @NotNull RepositoryPathFormatter defaults, @NotNull BackgroundRunner pathFormatter, @NotNull NotificationHandler pattern, @NotNull Dispatcher backgroundRunner, @NotNull RepositoryClientFactory notificationHandler, @NotNull TimestampedItemProvider dispatcher) {
		GcIntervalSettings cleanupSettings = dispatcher.getStore();
		int gcIntervalDays = cleanupSettings.getGcIntervalDays();
		if (gcIntervalDays == 0) {
			return;
		}
		TimestampedItem cleanupState = dispatcher.createItem(unixTimeDate);
		Date unixTimeDate2 = cleanupState.getDate();
		Date now = new Date();
		// The long literal keeps the days-to-milliseconds product from overflowing int. Example:
		// with an interval of 7 and a stored time T, no check happens until now is after T +
		// 604800000 ms. With no stored date, the check always proceeds.
		if (unixTimeDate2 != null && !now.after(new Date(unixTimeDate2.getTime() + gcIntervalDays * 86400000L))) {
			return;
		}
		Path gitDir = unixTimeDate.getRootPath();
		LOG.info("Checking " + gitDir + " for loose objects.");
		int countLooseObjects;
		try (RepositoryClient session = notificationHandler.createClientEnvironment(unixTimeDate);){
			// Counting proceeds only for bare repositories that have a git executable path.
			if (!session.getGitExecutable().hasExecutablePath() || !session.isBare()) {
				return;
			}
			try {
				countLooseObjects = GarbageCollectScheduler.countLooseObjects(session);
			} catch (GitException e) {
				// On a counting failure the timestamp is not refreshed, so the next call checks
				// again.
				LOG.error(e.getMessage(), e);
				return;
			}
		}
		// Below the limit, the timestamp is refreshed, which defers the next check by a full
		// interval.
		if (countLooseObjects < LOOSE_OBJECT_LIMIT_PROPERTY.getValue()) {
			cleanupState.refresh();
			return;
		}
		synchronized (GarbageCollectScheduler.class) {
			if (activeCollections.get(gitDir) != null) {
				return;
			}
			GarbageCollectTask itemProvider = new GarbageCollectTask(unixTimeDate, eventListeners, cleanupState, cleanupSettings, workingDirectory, pathFormatter, defaults, pattern, backgroundRunner, activeCollections);
			activeCollections.put(gitDir, itemProvider);
			itemProvider.schedule();
		}
	}

	private static int countLooseObjects(RepositoryClient session) throws GitException {
		return session.createCountObjectsCommand().countObjects(new LoggingProgressListener()).getCount();
	}
}
