/*
 * Fetches remotes of repositories that are in use and selected, on a repeating background
 * schedule. create builds an instance and schedules it on a BackgroundRunner. Each run hops onto
 * the display thread, checks capabilities and the delay throttle, and registers a
 * BackgroundFetchOperation. That operation calls the static fetchRepository for each repository,
 * and run then reschedules itself until cancel sets stopped. fetchRepository fetches each enabled
 * remote, refreshes lock files and repository state, and recurses into submodules when the config
 * asks for it; isEnabled and setEnabled read and write the per-remote switch in git config.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ActiveRepositoryFetcher implements Runnable {
	private final Capabilities capabilities;
	private final CommandContext context;
	private final RepositoryLocator repositories;
	private final @NotNull RepositoryFrame executor;
	private static final IntegerProperty initialDelayProp = new InitialDelayProp();
	private static final IntegerProperty delayProp = new DelayProp();
	final MutableRegistry environments;
	/**
	 * Zero until the first fetch is registered, so the first run passes the throttle check; it is
	 * only written inside the syncExec block in run.
	 */
	private long lastFetchMillis;
	private final BackgroundRunner registry;
	/**
	 * Guarded by the monitor of this; once true, run's finally block no longer reschedules.
	 */
	private boolean stopped;
	private static final Logger2 log = Log.getLogger("norterex.repository.backgroundFetch");

	public static long getDelayMillis () {
		// The property is in seconds, and the long literal makes the multiplication long: the
		// default 1800 gives 1,800,000 ms with no int overflow.
		return delayProp.getValue() * 1000L;
	}

	public static long getInitialDelayMillis () {
		return initialDelayProp.getValue() * 1000L;
	}

	public static boolean isEnabled (Textual remote, Config config) {
		try {
			// A missing entry defaults to true, so background fetch is on for every remote unless
			// it has been switched off.
			return config.getBoolean("remote", remote.toText(), "norterexBackgroundFetch", true);
		} catch (GitConfigException ex) {
			// A bad config value is logged and treated as enabled, so the caller does not fail.
			log.warn(ex.getMessage());
			return true;
		}
	}

	public static void setEnabled (Textual remote, WritableConfig config, boolean enabled) throws SourceException {
		// Enabling removes the entry, so isEnabled falls back to its default of true; only
		// disabling writes a value. The reload afterwards lets later reads see the change.
		if (enabled) {
			config.unsetValue("remote", remote.toText(), "norterexBackgroundFetch");
		} else {
			config.setEntry("remote", remote.toText(), "norterexBackgroundFetch", enabled);
		}

		config.load();
	}

	public static boolean fetchRepository (
		@NotNull RepoPaths paths,
		boolean updateDetails,
		boolean idleHint,
		@NotNull ClientEnvironmentCache cache,
		@NotNull MutableRegistry registry,
		@NotNull OutputListener listener,
		@NotNull Flag flag) throws GitException
	{
		// Checked before an environment is acquired, so a raised flag costs no repository access.
		if (flag.isRaised()) {
			throw new Cancellation();
		}

		// idleHint only chooses whether 2 or 0 is passed to getEnvironment.
		RepositoryClient client = cache.getEnvironment(paths, idleHint ? 2 : 0);
		GitConfig gitConfig;
		try {
			if (!client.isBare()) {
				return false;
			}

			Repository6 repo = client.openRepository();
			WritableConfig config = repo.getConfig();
			for (Remote remote : RemoteConfig.load(repo).getRemotes()) {
				String lockHolder = LockingRepositoryOpener.getLockHolderName(repo);
				// When a lock holder is reported, the current client is closed and replaced by a
				// fresh environment before this remote is handled.
				if (lockHolder != null) {
					log.info("Background fetch paused by " + lockHolder);
					client.close();
					client = cache.getEnvironment(paths, idleHint ? 2 : 0);
				}
				if (!isEnabled(remote, config)) {
					continue;
				}

				client.createRemoteFetch().fetchRemote(remote, null, false, TagMode.DEFAULT, false, 0, listener, ProgressSink.NONE);
				CommitRefs remoteRefs = (new ClientSession(client)).getCommitRefs();
				// refreshRemote runs only when the session's refs contain a ref named exactly like
				// the remote.
				if (remoteRefs != null && remoteRefs.getRefs().contains(new RefName(remote.toText()))) {
					ClientSession.refreshRemote(remote, client, listener);
				}

				// A holder object is needed because the lambda cannot assign a local; any single
				// callback from refreshLockFiles marks the root as changed once.
				BooleanFlag anyChanges = new BooleanFlag();
				FetchOperation.refreshLockFiles(remote, paths, (ref, attributes, nodeType) -> anyChanges.setValue(true), client, listener);
				if (anyChanges.getValue()) {
					WorkingCopyUtils.markChanged(paths.getRootPath(), ChangeType.EMPTY);
				}
			}

			Path rootPath = paths.getRootPath();
			// Only the top-level call asks for details; recursive submodule calls pass false.
			if (updateDetails) {
				RepositoryStateUpdater.updateDetails(rootPath, ClientEnvironmentCache.fromEnvironment(client), registry, Flag.NONE);
				RepositoryStateUpdater.notifyChanged(rootPath, registry);
			}

			// Read inside the try because it needs the repository's file system, which is not used
			// after the environment is released.
			gitConfig = GitConfig.forPath(rootPath, repo.getFileSystem());
		} finally {
			// Releases whatever client currently holds, including a replacement made in the loop.
			cache.releaseEnvironment(client);
		}

		// Reached only after the parent repository was fetched; the early return of false skips
		// submodules.
		if (gitConfig.isEnabled(ConfigKey.NORTEREX_SUBMODULE_FETCH_ALWAYS)) {
			Map updateModes = SubmodulesUpdater.getSubmoduleUpdateModes(paths, cache, true, null, null);
			List modulePaths = CollectionUtils.sortedCopy(updateModes.keySet(), FsPathComparator.hierarchy);
			for (FsPath modulePath : (List<FsPath>) modulePaths) {
				try {
					FilePath location = FilePath.of(paths, modulePath);
					if (!fetchRepository(location, false, idleHint, cache, registry, listener, flag)) {
						log.debug("Skipping invalid submodule " + location.getRootPath());
					}
				} catch (Cancellation ex) {
					throw ex;
				} catch (GitException ex) {
					log.warn(ex.getMessage(), ex);
					String message = ex.getMessage();
					listener.writeOutput(message != null ? message : "<unknown error>");
				}
			}
		}

		return true;
	}

	public static @NotNull ActiveRepositoryFetcher create (
		@NotNull RepositoryLocator locator,
		@NotNull MutableRegistry registry,
		@NotNull RepositoryFrame executor,
		@NotNull CommandContext context,
		@NotNull Capabilities capabilities,
		@NotNull BackgroundRunner runner)
	{
		ActiveRepositoryFetcher fetcher = new ActiveRepositoryFetcher(locator, registry, executor, context, capabilities,
				runner);
		// Scheduling happens at once; the caller keeps the returned fetcher to cancel it later.
		runner.schedule(fetcher);
		return fetcher;
	}

	private ActiveRepositoryFetcher (
		@NotNull RepositoryLocator repositories,
		@NotNull MutableRegistry cache,
		@NotNull RepositoryFrame executor,
		@NotNull CommandContext context,
		@NotNull Capabilities capabilities,
		@NotNull BackgroundRunner registry) {
		this.capabilities = capabilities;
		this.executor = executor;
		this.context = context;
		this.repositories = repositories;
		this.environments = cache;
		this.registry = registry;
	}

	@Override
	public void run () {
		DisplayManager.syncExec(() -> {
			try {
				boolean canFetch = this.capabilities.canFetch();
				boolean canMerge = this.capabilities.canMerge();
				if (!canFetch || !canMerge) {
					return;
				}

				long now = System.currentTimeMillis();
				// With the default 1800 s and a last fetch at time T, any run before T + 1,800,000
				// ms returns here.
				if (this.lastFetchMillis + getDelayMillis() > now) {
					return;
				}

				Set selection = this.executor.getSelection();
				Set paths = new HashSet();
				for (RepositoryListEntry repository : (Set<RepositoryListEntry>) this.repositories.getRepositories()) {
					if (repository.isInUse() && selection.contains(repository)) {
						paths.add(new FilePath(repository.getAbsolutePath()));
					}
				}

				// Returning here leaves lastFetchMillis unchanged, so the next scheduled run tries
				// again.
				if (paths.isEmpty()) {
					return;
				}

				// Stamped when the operation is registered, not when it finishes, so the delay
				// counts from registration.
				this.lastFetchMillis = now;
				LatchFlag flag = LatchFlag.createFlag(true);
				this.context.registerCommand(
					new BackgroundFetchOperation(this, paths, flag),
					((new NamedCommandSpec("Fetch (background)", flag)).setBackground(true)));
			} finally {
				// reschedule unless cancelled
				synchronized (this) {
					// Runs on every exit, including early returns and exceptions. Checking stopped
					// under the same monitor as cancel means nothing is rescheduled once cancel
					// has returned.
					if (!this.stopped) {
						this.registry.schedule(this);
					}
				}
			}
		}, this.executor);
	}

	/**
	 * Stops future runs only; an operation that run has already registered is not touched here.
	 */
	public void cancel () {
		synchronized(this) {
			this.stopped = true;
			this.registry.unschedule(this);
		}
	}
}
