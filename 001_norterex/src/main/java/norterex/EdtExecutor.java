package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hands the UI part of a finished background operation to the UI thread, together with the shell
 * scope that its dialogs use.
 */
public interface EdtExecutor {

	/**
	 * The scope handed to every dispatched task.
	 */
	@NotNull
	ShellScope getShellScope();

	/**
	 * Runs the task later on the UI thread with {@link #getShellScope()}.
	 */
	void dispatch(@NotNull EdtTask task);
}
