/*
 * Background task that offers, and on demand runs, a plain git gc for a repository flagged by
 * GarbageCollectScheduler. The base class receives the title, identifiers and short notification
 * text, and describeAction supplies the longer explanation. After gc, the task refreshes the
 * shared timestamp and drops its entry from the scheduler's map, so a later check can schedule
 * again.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GarbageCollectTask extends BackgroundTask {
	private final GcIntervalSettings cleanupSettings;
	@NotNull
	private final RepositoryPathFormatter pathFormatter;
	private final TimestampedItem cleanupState;
	private final FsPath file;
	/**
	 * The same map instance as the scheduler's activeCollections, keyed by repository root path.
	 */
	private final Map runningTasks;

	public GarbageCollectTask(@NotNull RepoPaths file, @NotNull FsPath cleanupState, @NotNull TimestampedItem cleanupSettings, @NotNull GcIntervalSettings context, @NotNull CommandContext pathFormatter, @NotNull BackgroundRunner notificationHandler, @NotNull RepositoryPathFormatter dispatcher, @NotNull NotificationHandler runner, @NotNull Dispatcher runningTasks, Map coreProvider) {
		super(file, pathFormatter, notificationHandler, runner, runningTasks, "Run Garbage Collector", "repositoryGitCleanup", "repository-git-cleanup", "Repository needs cleanup.", "git-cleanup", true);
		this.file = cleanupState;
		this.cleanupState = cleanupSettings;
		this.cleanupSettings = context;
		this.pathFormatter = dispatcher;
		this.runningTasks = coreProvider;
	}

	@Override
	protected String describeAction(@NotNull RepoPaths ignored, @NotNull ValueSink reporter) {
		// The message is passed in three pieces. The formatted repository path sits between the
		// fixed opening and the explanation, which includes GitUser.getAuthorEmail(). The returned
		// string is the action text.
		reporter.getLogger("The repository '");
		reporter.getLogger(this.pathFormatter.format(ignored.getRootPath(), this.file));
		reporter.getLogger("' contains a significant amount of loose or even unused 'objects'. Running a cleanup will reduce disk space and increase performance. " + GitUser.getAuthorEmail() + " will try to do so, when it is idle.");
		return "Run Garbage Collector Now";
	}

	@Override
	protected boolean isReady(@NotNull RepoPaths ignored, @Nullable ShellScope shellScope) {
		// No precondition: the task may run whenever it is started.
		return true;
	}

	@Override
	protected void perform(@NotNull RepoPaths repoPaths, @NotNull RepositoryClientFactory sessionFactory, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener complexAction, @NotNull ProgressSink progressSink, @NotNull Flag cancelFlag) throws GitException {
		// The interval is read again at run time; a value of 0 skips gc.
		if (this.cleanupSettings.getGcIntervalDays() == 0) {
			return;
		}
		progressSink.setText(UiStrings.ellipsize("Running garbage collector"));
		try (RepositoryClient session = sessionFactory.createClientEnvironment(repoPaths);){
			// Neither prune-now nor aggressive is set, whereas the user-requested cleanup can set
			// both.
			session.createGarbageCollect().gc(false, false, output.getMonitor(), progressSink);
			this.cleanupState.refresh();
			this.runningTasks.remove(repoPaths.getRootPath());
		}
	}
}
