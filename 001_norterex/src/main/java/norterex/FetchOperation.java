package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fetches, or pulls, each repository of the map from its remote; a null remote fetches all
 * remotes. Chosen options are stored as the repository's defaults when asked to.
 */
final class FetchOperation extends MultiRepositoryOperation {
	private static final Logger2 log = Log.getLogger("norterex.std.pull");

	private final Map repositoryMap;
	private final boolean pull;
	@Nullable
	private final Boolean rebase;
	private final ActionContext2 context;
	private final ActionOptions application;
	@Nullable
	private final Boolean updateTags;
	private final boolean rememberDefault;
	private final boolean updateSubmodules;
	private final ShellScope shellScope;

	/**
	 * Rereads the remote and local LFS lock lists into the lock cache files and reports a status
	 * change for the repository when one of them changed. Does nothing while LFS locks are
	 * disabled.
	 */
	public static void refreshLockFiles(@Nullable Remote remote, @NotNull RepoPaths repository, @NotNull RepositoryChangeListener listener, @NotNull RepositoryClient client, @NotNull OutputListener output) throws GitException {
		if (!LfsLockCache.isEnabled()) {
			return;
		}

		GitRepository gitRepository = client.openRepository().getHandle();
		boolean changed = updateLockFile(LfsLockCache.remoteLocksPath(gitRepository), false, client, output);
		changed |= updateLockFile(LfsLockCache.localLocksPath(gitRepository), true, client, output);
		if (changed) {
			log.debug("LFS locks changed" + (remote != null ? " after fetching " + remote : ""));
			listener.notifyChanged(new ChangedEvent(repository, FsPath.ROOT), ChangeType.INFINITY, false);
		}
	}

	private static boolean updateLockFile(@NotNull Path file, boolean localOnly, @NotNull RepositoryClient client, @NotNull OutputListener output) throws GitException {
		ByteArrayOutputStream locks = new ByteArrayOutputStream();
		client.createLfsCommand().listLocks(locks, localOnly, true, output);
		byte[] content = locks.toByteArray();
		try {
			if (Files.isRegularFile(file) && Arrays.equals(Files.readAllBytes(file), content)) {
				return false;
			}

			Files.createDirectories(file.getParent());
			Files.write(file, content);
			return true;
		}
		catch (IOException e) {
			throw new GitException("Could not write '" + file + "'.", e);
		}
	}

	public FetchOperation(@NotNull Map repositoryMap, boolean pull, @Nullable Boolean rebase, @NotNull ActionContext2 context, @NotNull ActionOptions application, @Nullable Boolean updateTags, boolean rememberDefault, boolean updateSubmodules, @NotNull MutableRegistry executor, @NotNull BranchStateStore dataStore, @NotNull ShellScope shellScope) {
		super(repositoryMap.keySet(), true);
		this.repositoryMap = repositoryMap;
		this.pull = pull;
		this.rebase = rebase;
		this.context = context;
		this.application = application;
		this.updateTags = updateTags;
		this.rememberDefault = rememberDefault;
		this.updateSubmodules = updateSubmodules;
		this.shellScope = shellScope;
	}

	@Override
	@Nullable
	protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag cancel) throws GitException {
		RepoPaths repository = context.getLocation();
		Remote remote = (Remote) this.repositoryMap.get(repository);
		if (this.rememberDefault) {
			GitConfig config = GitConfig.forRepository(client.openRepository());
			if (this.rebase != null) {
				config.setPullRebase(this.rebase, ConfigScope.LOCAL);
			}
			if (this.updateTags != null) {
				config.setFetchTags(this.updateTags);
			}
			config.save();
		}

		// Submodules are only updated with an operation host, so none is passed when they are off.
		PullOperation operation = new PullOperation(repository, remote, this.pull, remote == null, this.updateSubmodules ? this.context : null, this.application, this.shellScope);
		operation.rebase = this.rebase;
		return operation.runOnRepository(context, client, output, listener, progress, cancel);
	}
}
