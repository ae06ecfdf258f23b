/*
 * Clones a repository into a destination and then prepares the new repository. In order it runs
 * git clone, the Git-flow step, the optional post-clone action, writes the submodule and
 * credential-helper settings, and updates submodules when recursion is on. While it runs, the
 * destination path is locked in the registry and the destination stops listening for changes.
 * Failures are gathered into one error message and passed to the command result, whose UI task is
 * combined with a refresh of the destination.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.transport.askpass.AskPassInjector;

public final class CloneTask extends ContextOperation {
	private static final Logger2 LOG3 = Log.getLogger("norterex.command.clone");
	private final ResourceUri url;
	private final boolean recursive;
	private final int depth;
	@Nullable
	private final Long limit;
	private final CommitRef3 branch;
	private final boolean singleBranch;
	private final PostCloneAction postCloneAction;
	private final RepositoryListEntry destination;
	private final CloneContext context;
	private final ExecutorProvider options;
	private final MutableRegistry repoLocker;
	private final boolean useAskPass;
	private final boolean mirror;

	public CloneTask(ResourceUri url, boolean recursive, int depth, @Nullable Long limit, @Nullable CommitRef3 branch, boolean singleBranch, @Nullable PostCloneAction postCloneAction, RepositoryListEntry destination, CloneContext context, ExecutorProvider options, MutableRegistry repoLocker, boolean useAskPass, boolean mirror) {
		super(context.getEdtExecutor());
		this.url = url;
		this.recursive = recursive;
		this.depth = depth;
		this.limit = limit;
		this.branch = branch;
		this.singleBranch = singleBranch;
		this.postCloneAction = postCloneAction;
		this.destination = destination;
		this.context = context;
		this.options = options;
		this.repoLocker = repoLocker;
		this.useAskPass = useAskPass;
		this.mirror = mirror;
	}

	@Override
	@Nullable
	protected EdtTask runWithMonitor(@NotNull ProgressSink progressSink, @NotNull Flag cancelFlag, @NotNull ShellScope shellScope) {
		final Path absolutePath = destination.getAbsolutePath();
		progressSink.setText("Cloning " + url.toString() + " to " + PathAliases.createWithHome().resolve(PathUtils.getAbsolutePath(absolutePath)) + "; this might take a while.");

		// On macOS a lone .DS_Store would make the empty target directory look non-empty to git
		// clone.
		if (Platform2.isMacOs()) {
			cleanUpDsStore();
		}

		GitException gitException = null;
		String errorMessage = null;
		// The latch flag is shared by the command result, the clone and the submodule update;
		// together with the caller's cancel flag it stops the clone.
		final LatchFlag latchFlag = LatchFlag.createFlag(true);
		final CommandResult cloneCommandResult = context.findItem(new NamedCommandSpec("Clone", latchFlag));
		if (cloneCommandResult == null) {
			return null;
		}

		final CompositeFlag updateFlag = new CompositeFlag(cancelFlag, latchFlag);

		// The path stays visible in the registry only while the clone runs; the finally block
		// clears it on success and on failure.
		repoLocker.setVisible(absolutePath, true);

		try {
			// Runs on the display thread because the destination's listener state is UI-owned.
			DisplayManager.syncExec(() -> {
				context.removeChangeListener(destination);
			});
			final RepositoryClientFactory environmentFactory = context.getRepository();
			final ClientContext clientEnvironment = context.getClientEnvironment(false);
			final FilePath target = new FilePath(absolutePath);
			final OutputListener processMonitor = cloneCommandResult.getOutput().getMonitor();
			final GitCommandRunner gitCommandRunner = clientEnvironment.getGitExecutable().newCommandRunner();
			final CloneCommand cloneCommand = new CloneCommand(
					clientEnvironment.getPath(), gitCommandRunner);
			Consumer<ProgressPhase> progressCallback = progressPhase -> {
				if (cloneCommandResult instanceof CloneProgressListener) {
					((CloneProgressListener) cloneCommandResult).onProgress(progressPhase);
				}
			};
			cloneCommand.clone(url, branch, singleBranch, depth, limit, absolutePath, mirror, processMonitor, progressCallback, progressSink, updateFlag);
			// A fresh client on the new repository runs the Git-flow step and then the post-clone
			// action; a GitException from either lands in the catch below.
			try (RepositoryClient client = environmentFactory.createClientEnvironment(target)) {
				GitFlowFacade.execute(false, client, processMonitor);
				performPostClone(postCloneAction, client, progressSink, processMonitor);
			}
			// A second client writes config after the post-clone action has run. The
			// submodule-init flag is always written, true or false.
			try (RepositoryClient client = environmentFactory.createClientEnvironment(target)) {
				final GitConfig gitConfig = GitConfig.forPath(absolutePath, client.openRepository().getFileSystem());
				gitConfig.setBoolean(ConfigKey.NORTEREX_SUBMODULE_INIT_NEW, recursive);
				if (useAskPass) {
					AskPassInjector.applyCredentialHelper(gitConfig, context.getUiContext());
				}
				gitConfig.save();
				if (recursive) {
					final SubmodulesUpdater updater = SubmodulesUpdater.create(target, true, ClientEnvironmentCache.fromEnvironment(client), context, options);
					try {
						updater.updateSubmodules(null, true, false, OnOffAlways.always, false, (submodule, message, submoduleProgress) -> {
						}, processMonitor, progressSink, latchFlag);
					} catch (GitException e) {
						CommandErrors.showError(e, false, shellScope);
					}
				}
			}
			DisplayManager.syncExec(() -> {
				// Reached only when every step above succeeded, so a failed clone leaves the
				// destination marked as initializing.
				destination.setInitializing(false);
			});
		} catch (GitException e) {
			gitException = e;
			// Cancellation is logged as a warning and given a fixed message; other errors keep
			// their own message and stack trace.
			if (e instanceof Cancellation) {
				LOG3.warn("Operation cancelled.");
				errorMessage = "Operation cancelled.";
			} else {
				LOG3.error(e.getMessage(), e);
				errorMessage = e.getMessage();
			}
		} finally {
			repoLocker.setVisible(absolutePath, false);
		}

		// On success both errorMessage and gitException are null.
		final EdtTask cloneCommandEdtTask = cloneCommandResult.execute(errorMessage, gitException);
		// The refresh and listener removal run after the result's own UI task, whether or not the
		// clone failed.
		final EdtTask combinedTask = EdtTask.combine(cloneCommandEdtTask, shellScope1 -> {
			this.context.getRefreshCallback().refresh(this.destination.getAbsolutePath());
			this.context.removeChangeListener(this.destination);
		});
		// The combined task may be null, so the wrapper guards the call rather than returning
		// null.
		return scope -> {
			if (combinedTask != null) {
				combinedTask.runInEdt(scope);
			}
		};
	}

	/**
	 * Acts only when the destination holds exactly one entry named ".DS_Store". A failed delete is
	 * only logged, so the clone proceeds and may fail on the non-empty directory.
	 */
	private void cleanUpDsStore() {
		List<Path> paths = FileUtils2.listFilesQuietly(destination.getAbsolutePath());
		if (paths.size() == 1) {
			final Path filePath = paths.getFirst();
			if (Objects.equals(PathUtils.getName(filePath), ".DS_Store")) {
				if (!PathUtils.deleteFile(filePath)) {
					LOG3.warn("Could not delete file " + PathUtils.getAbsolutePath(filePath));
				}
			}
		}
	}

	private static void performPostClone(@Nullable PostCloneAction postCloneAction, @NotNull RepositoryClient client, @NotNull ProgressSink progressSink, @NotNull OutputListener processMonitor) throws GitException {
		if (postCloneAction != null) {
			postCloneAction.perform(client, processMonitor, progressSink);
		}
	}
}
