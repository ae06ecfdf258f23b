package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks on the UI thread for one window or view; once the owner is disposed, tasks that are
 * still queued are dropped.
 */
public final class ComponentDispatcher implements EdtExecutor {

	private final DisposalCondition owner;
	private final ShellScope scope;

	public ComponentDispatcher(@NotNull DisposalCondition owner, @NotNull ShellScope scope) {
		this.owner = owner;
		this.scope = scope;
	}

	@NotNull
	@Override
	public ShellScope getShellScope() {
		return scope;
	}

	@Override
	public void dispatch(@NotNull EdtTask task) {
		DisplayManager.asyncExec(() -> task.runInEdt(scope), owner);
	}
}
