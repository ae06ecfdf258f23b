/*
 * Finds the Git working tree that contains a chosen path and opens the log for it. The static
 * resolveRepository method can step up to an enclosing repository and fixes the letter case of the
 * path. runWithMonitor resolves against HEAD and returns a deferred warning task when no
 * repository is found. Otherwise it passes the repository context and an optional commit selection
 * to the change handler on the display thread.
 */
package norterex;

import java.nio.file.Path;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static norterex.Assertions.assertNotNull;

final class LogRepositoryTask extends ContextOperation {
	private final @NotNull Path path;
	private final boolean searchParents;
	private final @Nullable String revision;
	private final @NotNull AppContext context;
	private final @NotNull EdtExecutor host;

	/**
	 * Returns null when no working tree contains the path. Otherwise it returns the root and the
	 * path relative to it, with the case corrected through the repository only when
	 * core.ignorecase is true.
	 */
	public static @Nullable RepositoryLocation resolveRepository (
			final @NotNull Path path,
			final boolean searchParents,
			final @NotNull AppContext context,
			final @NotNull ShellScope shellScope,
			final @NotNull NamedRef2 ref) throws GitException {
		final Path absolutePath = path.normalize();

		final ConfigContext config = GitExecutable.getConfig(context.getGlobalSettings().getGitSettings().getExecutable());
		Path repositoryRoot = GitRepository.findWorkingTree(absolutePath, config);
		if (repositoryRoot == null)
			return null;
		// Example: if /a/b is itself a root and /a/b lies inside the working tree /a, the root
		// becomes /a. If /a has no working tree, /a/b is kept.
		if (searchParents && repositoryRoot.equals(absolutePath)) {
			// The selected path is a repository root itself: search higher-level repositories.
			final Path higherLevelRepository = GitRepository.findWorkingTree(absolutePath.getParent(), config);
			if (higherLevelRepository != null)
				repositoryRoot = higherLevelRepository;
		}

		final WritableConfig repositoryConfig = WritableConfig.open(repositoryRoot, config);
		// The root is the path itself or one of its ancestors, so relativizing is expected to
		// succeed.
		final TaskContext side = ChangedEvent.create(
				repositoryRoot,
				assertNotNull(PathConverter.relativize(repositoryRoot, absolutePath)));

		// Handle paths that only differ by case
		if (!repositoryConfig.getBoolean("core", "ignorecase", false))
			return new RepositoryLocation(repositoryRoot, side.getRefName());

		// The client is opened for this lookup only and is closed by try-with-resources.
		try (final RepositoryClient client = context.openClient(side.getLocation(), 0, false, shellScope)) {
			final Repository6 open = client.openRepository();
			final FsPath casedPath = open.resolvePathId(side.getRefName(), ref);
			return new RepositoryLocation(repositoryRoot, casedPath);
		}
	}

	public LogRepositoryTask (
			final @NotNull Path path,
			final boolean searchParents,
			final @Nullable String revision,
			final @NotNull AppContext context,
			final @NotNull EdtExecutor host) {
		super(host);

		this.path = path;
		this.searchParents = searchParents;
		this.revision = revision;
		this.host = host;
		this.context = context;
	}

	@Override
	protected @Nullable EdtTask runWithMonitor (
			final @NotNull ProgressSink progressSink,
			final @NotNull Flag shellInterruptedFlag,
			final @NotNull ShellScope shellScope) throws GitException {
		final RepositoryLocation location = resolveRepository(path, searchParents, context, shellScope, CommitRef3.HEAD);
		if (location == null) {
			// Hands back a task that shows the warning, instead of showing it during the monitored
			// run.
			return (shellScope1) -> {
				MessageDialogs.showWarningLater( // I18n
						"sgLogCantFindRepositoryRoot",
						"Log",
						"Could not find the repository root.",
						"The repository root could neither be found in\n"+
						"\n"+
						FileNames.toDisplayName(path)+"\n"+
						"\n"+
						"nor in its parent directories. " +
						"Maybe the directory has been removed outside "+GitUser.getAuthorEmail()+"?",
						false,
						shellScope1);
			};
		}

		// Builds the context from the resolved root and the case-corrected relative path.
		final TaskContext side = ChangedEvent.create(location.getRoot(), location.getInfo());

		final ExecutorTaskSubmitter taskSubmitter = new ExecutorTaskSubmitter(context.getExecutor(), progressSink, shellInterruptedFlag, host);
		DisplayManager.syncExec(() -> {
			Sha1Digest resolvedRevision;
			try {
				// A revision that cannot be parsed is treated the same as a missing one.
				resolvedRevision = revision != null
						? ObjectIds.parseIdChecked(revision)
						: null;
			}
			catch (final GitException ignore) {
				resolvedRevision = null;
			}

			final CommitSelection4 commitSelection = CommitSelection4.forCommit(resolvedRevision);
			context.getChangeHandler().handle(side, commitSelection, taskSubmitter, host);
		});
		// Null means no follow-up task is needed.
		return null;
	}
}
