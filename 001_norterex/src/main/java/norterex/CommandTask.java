/*
 * Wraps a ConfigTask as a ContextOperation: when run, it passes the stored client factory with the
 * monitor, cancel flag and shell scope to the task and returns the task's EdtTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CommandTask extends ContextOperation {

	public CommandTask(@NotNull ConfigTask task, RepositoryClientFactory clientFactory, @NotNull EdtExecutor edt) {
		super(edt);
		
		this.task = task;
		this.clientFactory = clientFactory;
	}

	@Override
	protected EdtTask runWithMonitor(@NotNull ProgressSink monitor, @NotNull Flag canceler, @NotNull ShellScope shellScope) throws CancelledException4, GitException {
		return task.run(clientFactory, monitor, canceler, shellScope);
	}

	private final ConfigTask task;
	private final RepositoryClientFactory clientFactory;
}
