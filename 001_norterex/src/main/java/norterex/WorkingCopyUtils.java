package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Watches the files of one repository and hands the changed paths, relative to the watched root
 * and with how deep each changed, as {@link SubmoduleRef}s to {@link #refreshPaths}. Changes that the application makes itself are marked with
 * {@link #markChanged} and delivered with {@link #flush()}, so the watchers see them without
 * waiting for the file system.
 */
public abstract class WorkingCopyUtils {
	private static final Logger2 LOG = Log.getLogger("norterex.refresh.watcher");
	/**
	 * Shared by all instances and guarded by its own monitor; flush and refresh reach only these
	 * watchers.
	 */
	private static final Set<WorkingCopyUtils> started = new LinkedHashSet<>();
	/**
	 * Absolute paths marked since the last flush; repeated marks of a path merge via
	 * ChangeType.max.
	 */
	private static final Map<Path, ChangeType> marks = new LinkedHashMap<>();

	@NotNull
	private final Path rootPath;
	@NotNull
	private final FileMonitor fileMonitor;
	@NotNull
	private final Executor executor;
	private final Map<FsPath, ChangeType> changedPaths = new LinkedHashMap<>();
	@Nullable
	private VirtualFileMonitor monitor;
	private boolean paused = true;
	private boolean scheduled;

	/**
	 * Marks an absolute path as changed; {@link #flush()} delivers the marks.
	 */
	public static void markChanged(@NotNull Path path, @NotNull ChangeType type) {
		synchronized (marks) {
			marks.put(path, ChangeType.max(marks.get(path), type));
		}
	}

	/**
	 * Delivers the marked paths to the started watchers whose root holds them.
	 */
	public static void flush() {
		final Map<Path, ChangeType> toDeliver;
		synchronized (marks) {
			// Marks are taken under the lock and delivered outside it; marks made during the
			// delivery wait for the next flush.
			toDeliver = new LinkedHashMap<>(marks);
			marks.clear();
		}
		for (WorkingCopyUtils watcher : startedWatchers()) {
			for (Path path : toDeliver.keySet()) {
				// Path.startsWith compares whole name elements. Marks under no started root are
				// dropped, since the map is already cleared.
				if (path.startsWith(watcher.rootPath)) {
					watcher.addChange(VirtualFileMonitor.toChild(watcher.rootPath, path, FsPath.ROOT), toDeliver.get(path));
				}
			}
		}
	}

	/**
	 * Tells the given watchers at once that the absolute path changed.
	 */
	public static void markPath(@NotNull Path path, @NotNull ChangeType type, @NotNull WorkingCopyUtils... targets) {
		// Unlike markChanged, this skips the shared marks and reaches watchers even when they are
		// not started.
		LOG.debug(() -> "Marking " + path + " as " + type);
		for (WorkingCopyUtils target : targets) {
			target.addChange(VirtualFileMonitor.toChild(target.rootPath, path, FsPath.ROOT), type);
		}
	}

	/**
	 * Lets every started watcher check its whole root again.
	 */
	public static void refresh() {
		for (WorkingCopyUtils watcher : startedWatchers()) {
			markChanged(watcher.rootPath, ChangeType.INFINITY);
		}
		flush();
	}

	/**
	 * The directory where the watcher of a working copy places its trigger files: the admin
	 * directory, which the working tree status ignores.
	 */
	@NotNull
	public static Path workingCopy(@NotNull Path directory, @NotNull Path adminDirectory) {
		return adminDirectory;
	}

	private static List<WorkingCopyUtils> startedWatchers() {
		// A copy, so callers iterate without holding the lock while watchers start or stop.
		synchronized (started) {
			return new ArrayList<>(started);
		}
	}

	protected WorkingCopyUtils(@NotNull Path rootPath, @NotNull FileMonitor fileMonitor, @NotNull Object settings, @NotNull Executor executor) {
		this.rootPath = rootPath;
		this.fileMonitor = fileMonitor;
		this.executor = executor;
	}

	/**
	 * Creates the file watching for the root; null watches nothing, so only marked changes are
	 * seen.
	 */
	@Nullable
	protected VirtualFileMonitor createMonitor(@NotNull Path path, @NotNull FileMonitor fileMonitor, @NotNull FileChangeListener fileChangeListener) throws IOException {
		return null;
	}

	protected abstract void refreshPaths(Set changedPaths);

	@NotNull
	public final Path getRootPath() {
		return rootPath;
	}

	/**
	 * Starts watching, or continues after {@link #pause()}; changes collected meanwhile are
	 * delivered now.
	 */
	public void start() {
		synchronized (this) {
			// The monitor is created once; after an IOException it stays null and the next start
			// tries again.
			if (monitor == null) {
				try {
					monitor = createMonitor(rootPath, fileMonitor, (path, type, timestamp) -> addChange(path, type));
				}
				catch (IOException e) {
					LOG.error("Can't watch " + rootPath + ": " + e.getMessage(), e);
				}
			}
			// The watcher is unpaused before it is registered, and the changes collected while
			// paused are scheduled below.
			paused = false;
		}
		synchronized (started) {
			started.add(this);
		}
		scheduleDelivery();
	}

	/**
	 * Collects changes without delivering them until the next {@link #start()}.
	 */
	public synchronized void pause() {
		paused = true;
	}

	public void dispose() {
		synchronized (started) {
			started.remove(this);
		}
		synchronized (this) {
			paused = true;
			monitor = null;
			changedPaths.clear();
		}
	}

	/**
	 * The changed paths not delivered yet; they are taken, so the next call gets only new ones.
	 */
	@NotNull
	public synchronized Set<SubmoduleRef> getChangedPaths() {
		final Set<SubmoduleRef> paths = new LinkedHashSet<>();
		changedPaths.forEach((path, type) -> paths.add(new SubmoduleRef(path, type)));
		changedPaths.clear();
		return paths;
	}

	/**
	 * Lets this watcher check its whole root again.
	 */
	public void requestRefresh() {
		markPath(rootPath, ChangeType.INFINITY, this);
	}

	public synchronized boolean isIdle() {
		// Idle only when nothing is pending and no delivery is queued.
		return changedPaths.isEmpty() && !scheduled;
	}

	private void addChange(@NotNull FsPath path, @NotNull ChangeType type) {
		synchronized (this) {
			changedPaths.put(path, ChangeType.max(changedPaths.get(path), type));
		}
		scheduleDelivery();
	}

	private void scheduleDelivery() {
		synchronized (this) {
			// At most one delivery is queued; changes that arrive meanwhile are taken by that
			// delivery.
			if (paused || scheduled || changedPaths.isEmpty()) {
				return;
			}
			scheduled = true;
		}
		executor.execute(() -> {
			final Set<SubmoduleRef> paths;
			synchronized (this) {
				// Cleared before the paths are taken, so a change added after this point queues a
				// new delivery. When paused, the changes stay for the next start.
				scheduled = false;
				if (paused) {
					return;
				}
				paths = getChangedPaths();
			}
			if (!paths.isEmpty()) {
				// Runs on the executor, outside the watcher's lock.
				refreshPaths(paths);
			}
		});
	}
}
