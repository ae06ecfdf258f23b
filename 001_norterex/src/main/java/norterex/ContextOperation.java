/*
 * Variant of CommandOperation whose doRun gets the shell scope from the EdtExecutor and passes it
 * to runWithMonitor, so subclasses receive the scope along with the monitor and cancel flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ContextOperation extends CommandOperation {
	private final EdtExecutor provider;

	protected ContextOperation(@NotNull EdtExecutor provider) {
		this.provider = provider;
	}

	@Override
	@Nullable
	protected final EdtTask doRun(@NotNull ProgressSink monitor, @NotNull Flag cancelCheck) throws CancelledException4, GitException {
		// The scope is fetched on each run, not stored at construction.
		ShellScope context = this.provider.getShellScope();
		return this.runWithMonitor(monitor, cancelCheck, context);
	}

	@Nullable
	protected abstract EdtTask runWithMonitor(@NotNull ProgressSink monitor, @NotNull Flag cancelCheck, @NotNull ShellScope scope) throws CancelledException4, GitException;
}
