package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A notification that offers a task on one repository and also runs the task by itself once the
 * repository's windows are idle. The task runs at most once, whichever comes first.
 */
public abstract class BackgroundTask extends Notification2 {
	private final String runAction = createActionId("run");
	@NotNull
	private final RepoPaths repository;
	@NotNull
	private final CommandContext commandContext;
	@NotNull
	private final BackgroundRunner backgroundRunner;
	@NotNull
	private final String operationName;
	@NotNull
	private final String taskName;
	private boolean started;

	protected BackgroundTask(@NotNull RepoPaths repository, @NotNull CommandContext commandContext, @NotNull BackgroundRunner backgroundRunner, @NotNull NotificationHandler handler, @Nullable Dispatcher dispatcher,
	                         @NotNull String operationName, @NotNull String translationKey, @NotNull String id, @NotNull String title, @NotNull String taskName, boolean closable) {
		// The repository root qualifies the notification, so each repository gets its own.
		super(translationKey, id, PathUtils.getAbsolutePath(repository.getRootPath()), title, Severity.INFO, dispatcher, closable, handler);
		this.repository = repository;
		this.commandContext = commandContext;
		this.backgroundRunner = backgroundRunner;
		this.operationName = operationName;
		this.taskName = taskName;
	}

	/**
	 * Writes what the task is about to the sink and returns the label of the action that runs it.
	 */
	@NotNull
	protected abstract String describeAction(@NotNull RepoPaths repository, @NotNull ValueSink sink);

	/**
	 * Whether the task can run now; the shell scope is null when the task runs by itself.
	 */
	protected abstract boolean isReady(@NotNull RepoPaths repository, @Nullable ShellScope shellScope);

	protected abstract void perform(@NotNull RepoPaths repository, @NotNull RepositoryClientFactory clientFactory, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag cancel) throws GitException;

	/**
	 * Shows the notification and queues the task for the next time the repository is idle.
	 */
	public void schedule() {
		show();
		backgroundRunner.schedule(repository.getRootPath(), new Runnable() {
			@Override
			public void run() {
				start(null);
			}

			@Override
			public String toString() {
				return taskName;
			}
		}, null);
	}

	@Override
	public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
		actions.addAction(describeAction(repository, sink), runAction);
		actions.addSeparator();
		actions.addRemindLaterAction();
		actions.addSeparator();
		actions.addCloseAction();
	}

	@Override
	public void handleAction(@NotNull String action) {
		if (action.equals(runAction)) {
			start(null);
		}
		else {
			super.handleAction(action);
		}
	}

	private void start(@Nullable ShellScope shellScope) {
		synchronized (this) {
			if (started || !isReady(repository, shellScope)) {
				return;
			}
			started = true;
		}
		close(0);
		commandContext.registerCommand(new CommandHandler() {
			@NotNull
			@Override
			public Set getCommandNames() {
				return Collections.singleton(repository.getRootPath());
			}

			@Nullable
			@Override
			public EdtTask execute(@NotNull RepositoryClientFactory provider, @NotNull CommandOutputSink out, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag cancellation) throws GitException {
				perform(repository, provider, out, changeListener, progress, cancellation);
				return null;
			}
		}, new OperationName(operationName));
	}
}
