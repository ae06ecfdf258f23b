package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks on the UI thread with a fixed shell scope, without an owner whose disposal could
 * drop them.
 */
public final class AlwaysAliveDispatcher implements EdtExecutor {

	private final ShellScope scope;

	public AlwaysAliveDispatcher(@NotNull ShellScope scope) {
		this.scope = scope;
	}

	@NotNull
	@Override
	public ShellScope getShellScope() {
		return scope;
	}

	@Override
	public void dispatch(@NotNull EdtTask task) {
		DisplayManager.asyncExec(() -> task.runInEdt(scope));
	}
}
